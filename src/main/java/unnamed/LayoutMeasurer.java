package unnamed;

/**
 * Computes a measurement using a script interpreter.
 *
 */
public abstract class LayoutMeasurer {

	/**
	 * Measures using the given interpreter and two integer arguments.
	 *
	 * @param text the interpreter to use
	 * @param charCount first integer argument
	 * @param maxWidth second integer argument
	 * @return the measured value
	 */
	public abstract int measure(ScriptInterpreter text, int charCount, int maxWidth);
}
