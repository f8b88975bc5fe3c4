package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A flow that selects every row of its source, optionally filtered, ordered by comparator. A root
 * flow has no source and is its own; rows a derived flow accepts go to sink.
 */
public class SelectAllFlow extends Job {
    public Job source;
    public ConditionMatcher filter;
    public ValueComparator comparator;
    public ObservableTable sink;

    public SelectAllFlow() {
    }

    public Job getSource() {
        return this.source == null ? this : this.source;
    }

    /**
     * Layout: the header layout, int n, n segment layouts, then the ORDER BY spec
     * (RowOrder). Each segment gets an empty table ordered by that spec.
     */
    public void readFrom(DataInput in) throws IOException {
        this.header = RowLayout.read(in);
        this.children = new RowLayout[in.readInt()];
        for (int i = 0; i < this.children.length; i++) {
            this.children[i] = RowLayout.read(in);
        }
        RowOrder order = new RowOrder();
        order.read(in);
        this.comparator = order;
        this.tables = new ObservableTable[this.children.length];
        for (int i = 0; i < this.tables.length; i++) {
            this.tables[i] = new ObservableTable(order);
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        this.header.write(out);
        out.writeInt(this.children.length);
        for (int i = 0; i < this.children.length; i++) {
            this.children[i].write(out);
        }
        ((Writable) this.comparator).write(out);
    }
}
