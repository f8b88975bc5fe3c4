/*
 * Maps an int value under an int mode; each implementation decides the meaning.
 */
package unnamed;

public interface Filter {
    int filter(int value, int mode);
}
