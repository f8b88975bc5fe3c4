package unnamed;

/**
 * Runs an opcode that is not built into the script interpreter.
 *
 */
public abstract class ExtensionHandler {

	/**
	 * Runs the opcode on the given interpreter.
	 *
	 * @param vm the interpreter to use
	 * @param opcode the opcode
	 * @param position the position after the opcode byte
	 * @return the position to read the next opcode from
	 */
	public abstract int execute(ScriptInterpreter vm, int opcode, int position);
}
