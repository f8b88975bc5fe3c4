package unnamed;

/**
 * Constructed by ScriptInterpreter.registerHandlers. It gives scripts no opcodes; the calendar
 * and clock are built-in opcodes 60 to 62.
 */
public final class TimeModule {

    public TimeModule() {
    }
}
