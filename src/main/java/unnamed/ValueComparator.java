/*
 * Compares two objects to an int result and declares equals.
 */
package unnamed;

public interface ValueComparator {

    // --- Compare two values ---
    int compare(Object first, Object second);

    boolean equals(Object obj);
}
