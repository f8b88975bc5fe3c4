package unnamed;

/**
 * Base of the opcode handlers registered in ScriptInterpreter.handlers. baseOpcode is the first
 * opcode of the handler's range; execute hands the opcode and the read position to dispatch.
 */
public abstract class CommandHandlerBase extends ExtensionHandler {

    public final int baseOpcode;

    public CommandHandlerBase(int base) {
        this.baseOpcode = base;
    }

    public final int execute(ScriptInterpreter vm, int opcode, int position) {
        return dispatch(vm, opcode, position);
    }

    /**
     * Runs the opcode and returns the position to read the next opcode from.
     */
    public abstract int dispatch(ScriptInterpreter vm, int opcode, int position);
}
