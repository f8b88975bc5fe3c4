/*
 * Combines StreamReader and Writable into one type and adds no methods.
 */
package unnamed;

public interface Streamable extends StreamReader, Writable {
}
