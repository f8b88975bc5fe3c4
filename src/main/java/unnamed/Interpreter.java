/*
 * Runs a byte-coded drawing program stored in code. A block is a count byte followed by that many
 * 3-byte references; each reference is decoded by Instruction and its opcode chooses path stroking
 * (with or without queueing the path), loading a matrix into the renderer's path state, running a
 * nested block recursively, or drawing a text string. The shared PathDecoder is pointed at the
 * renderer's pathState, so a matrix loaded by opcode 2 affects paths loaded afterwards.
 */
package unnamed;

public final class Interpreter {
	public byte[] code;
	public Instruction decoder = new Instruction();
	public PathDecoder path = new PathDecoder();
	public OperandQueue pendingQueue = new OperandQueue();
	public TextRenderer textRenderer = new TextRenderer();

	private static void emit(ClipRenderer renderer, PathIterator path, Bounds bounds, int flags, int opcode) {
		renderer.render(path, bounds, flags, opcode);
	}

	/**
	 * Restores the pathState depth after count instructions, but only when no exception escapes.
	 */
	public final void execute(ClipRenderer renderer, Bounds bounds, int offset) {
		int savedDepth = renderer.pathState.depth;
		// The count is one unsigned byte, so a block holds at most 255 instructions.
		int count = this.code[offset] & 255;
		offset++;
		this.path.pathState = renderer.pathState;

		// Each instruction is a 3-byte reference into the code array.
		while (count-- > 0) {
			int instruction = ByteCodec.readUnsignedMedium(this.code, offset);
			offset += 3;
			this.decoder.decode(this.code, instruction);
			switch (this.decoder.opcode) {
				case 0: {
					renderer.setStrokeColor(this.decoder.color);
					// Opcodes 0 and 1 read an extra 3-byte path operand after the instruction
					// reference, so they advance offset by 6 in total.
					int operand = ByteCodec.readUnsignedMedium(this.code, offset);
					offset += 3;
					this.path.load(this.code, operand);
					emit(renderer, this.path, bounds, operand, instruction);
					continue;
				}
				case 1: {
					renderer.setStrokeColor(this.decoder.color);
					int operand = ByteCodec.readUnsignedMedium(this.code, offset);
					offset += 3;
					this.path.load(this.code, operand);
					this.pendingQueue.push(this.decoder.operand3);
					// The queue receives the shared path object itself, which later instructions
					// reload.
					this.pendingQueue.push(this.path);
					emit(renderer, this.path, bounds, operand, instruction);
					continue;
				}
				case 2:
					renderer.pathState.readMatrix(this.decoder.deltas, 0);
					continue;
				case 3:
					// Runs the nested block at blockRef recursively; that call restores the depth
					// when it returns.
					this.execute(renderer, bounds, this.decoder.blockRef);
					continue;
				case 4: {
					int textOffset = ByteCodec.readUnsignedMedium(this.code, offset);
					offset += 3;
					// Text is stored as a 2-byte length followed by its bytes, decoded with the
					// platform default charset.
					int length = ByteCodec.readUnsignedShort(this.code, textOffset);
					String text = new String(this.code, textOffset + 2, length);
					this.textRenderer.renderText(renderer, bounds, this.decoder, text);
					continue;
				}
				default:
					// An unknown opcode throws before the path-state depth is restored.
					throw new RuntimeException();
			}
		}

		renderer.pathState.depth = savedDepth;
	}
}
