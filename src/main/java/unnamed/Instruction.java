package unnamed;

/**
 * Holds decoded operands for a single instruction.
 * 
 * Different opcodes fill different fields.
 *
 */
public final class Instruction {

	public int opcode;
	public int color;
	public int blockRef;
	public int operand3;
	public int textSize;
	public byte align;
	public int maxLines;
	public int wrapWidth;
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
				color = ByteCodec.readInt(data, pc);
				break;
			case 1:
				color = ByteCodec.readInt(data, pc);
				// The low two bits of the byte at pc+4 choose the width readSigned uses from pc+5.
				operand3 = data[pc + 4] & 3;
				operand3 = BitReader.readSigned(operand3, data, pc + 5);
				break;
			case 2: {
				// Two bits per delta give its encoded width
				int opcodeInfo = ByteCodec.readUnsignedShort(data, pc);
				pc += 2;
				for (int i = 0; i < 6; i++) {
					int width = opcodeInfo & 3;
					deltas[i] = BitReader.readSigned(width, data, pc) << 8;
					pc += BitReader.byteCount(width);
					opcodeInfo >>>= 2;
				}

				break;
			}
			case 3:
				blockRef = ByteCodec.readUnsignedMedium(data, pc);
				break;
			case 4:
				// The two bytes after the opcode are skipped.
				color = ByteCodec.readInt(data, pc + 2);
				textSize = ByteCodec.readUnsignedShort(data, pc + 6);
				align = data[pc + 8];
				maxLines = data[pc + 9] & 255;
				wrapWidth = ByteCodec.readUnsignedMedium(data, pc + 10);
		}
	}
}
