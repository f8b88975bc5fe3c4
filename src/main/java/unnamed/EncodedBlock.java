package unnamed;

/**
 * Holds decoded operands for a single instruction.
 * 
 * Different opcodes fill different fields.
 *
 */
public final class EncodedBlock {

	public int opcode;
	public int operand1;
	public int operand2;
	public int operand3;
	public int operand4;
	public byte flags;
	public int operandCount;
	public int operand5;
	public int[] deltas = new int[6];
	public int offset;

	/**
	 * Decode an instruction from bytecode.
	 * 
	 * The first byte is the opcode; the operands that follow
	 * depend on it.
	 *
	 * @param data bytecode buffer
	 * @param pc program counter pointing to the opcode
	 */
	public final void decode(byte[] data, int pc) {
		// The opcode's position, passed to the renderer with the block.
		offset = pc;
		// Opcodes outside 0..4 set nothing, and fields keep values from any earlier decode into
		// this block.
		opcode = data[pc++];
		switch (opcode) {
			case 0:
				operand1 = ByteCodec.readInt(data, pc);
				break;
			case 1:
				operand1 = ByteCodec.readInt(data, pc);
				// The low two bits of the byte at pc+4 choose the width readBits uses from pc+5.
				operand3 = data[pc + 4] & 3;
				operand3 = BitReader.readBits(operand3, data, pc + 5);
				break;
			case 2: {
				// Two bits per delta give its encoded width
				int opcodeInfo = ByteCodec.readUnsignedShort(data, pc);
				pc += 2;
				for (int i = 0; i < 6; i++) {
					int width = opcodeInfo & 3;
					deltas[i] = BitReader.readBits(width, data, pc) << 8;
					pc += BitReader.byteCount(width);
					opcodeInfo >>>= 2;
				}

				break;
			}
			case 3:
				operand2 = ByteCodec.readUnsignedMedium(data, pc);
				break;
			case 4:
				// The two bytes after the opcode are skipped. TextRenderer reads operand1 as
				// blend, operand4 as size, flags as alignment, operandCount as line limit and
				// operand5 as wrap width.
				operand1 = ByteCodec.readInt(data, pc + 2);
				operand4 = ByteCodec.readUnsignedShort(data, pc + 6);
				flags = data[pc + 8];
				operandCount = data[pc + 9] & 255;
				operand5 = ByteCodec.readUnsignedMedium(data, pc + 10);
		}
	}
}
