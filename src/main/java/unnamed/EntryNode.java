package unnamed;

/**
 * An entry ordered by its int key (EntryComparator).
 */
public class EntryNode {
    public int key;

    public EntryNode(int key) {
        this.key = key;
    }
}
