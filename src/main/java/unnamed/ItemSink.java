package unnamed;

/**
 * Each add call appends one entry made of its one to four objects.
 */
public interface ItemSink {

    // --- Append one entry to the action list ---
    void add(Object obj1);

    // --- Append one entry of two objects ---
    void add(Object obj1, Object obj2);

    // --- Append one entry of three objects ---
    void add(Object obj1, Object obj2, Object obj3);

    // --- Append one entry of four objects ---
    void add(Object obj1, Object obj2, Object obj3, Object obj4);
}
