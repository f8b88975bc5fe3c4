package unnamed;

/**
 * Each add call appends one entry made of its one to four objects.
 */
public interface ItemSink {

    // --- Append one entry to the action list ---
    void add(Object obj1);

    // --- Append two entries ---
    void add(Object obj1, Object obj2);

    // --- Append three entries ---
    void add(Object obj1, Object obj2, Object obj3);

    // --- Append four entries ---
    void add(Object obj1, Object obj2, Object obj3, Object obj4);
}
