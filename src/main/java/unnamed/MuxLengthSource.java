/*
 * Single-method interface that supplies an int length when a channel opens.
 */
package unnamed;

public interface MuxLengthSource {
	int length();
}
