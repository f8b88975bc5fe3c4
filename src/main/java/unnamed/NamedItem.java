/*
 * Holds a fixed name and an optional, reassignable Job, plus a shared comparator that orders items
 * by name.
 */
package unnamed;

public class NamedItem {
    public final String name;
    public Job group;

    public NamedItem(String name, Job group) {
        this.name = name;
        this.group = group;
    }

    /**
     * Leaves group null.
     */
    public NamedItem(String name) {
        this.name = name;
    }

    public static final ValueComparator NAME_COMPARATOR
        = new ValueComparator() {
              public final int compare(Object a, Object b) {
                  final NamedItem aItem = (NamedItem) a,
                          bItem = (NamedItem) b;
                  // Uses case-sensitive String order, so "Zed" sorts before "abe".
                  return aItem.name.compareTo(bItem.name);
              }
          };
}
