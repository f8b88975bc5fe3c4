package unnamed;

/**
 * Constructed by ScriptInterpreter.registerHandlers. It gives scripts no opcodes.
 */
public final class ColorModule {

    public ColorModule() {
    }
}
