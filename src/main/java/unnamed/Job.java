package unnamed;

/**
 * A flow replicated from a server: a row layout (header), one layout and one table per segment
 * (children, tables), and the listener that messages for the job are applied to.
 */
public abstract class Job {
    public RowLayout header;
    public RowLayout[] children;
    public ObservableTable[] tables;
    public StateTask task;
    public int flags;
    private Visitor listener;

    /**
     * Without a listener set, messages go to a TimelineEditor over the job's segments.
     */
    public synchronized Visitor getListener() {
        if (this.listener == null) {
            this.listener = createEditor();
        }
        return this.listener;
    }

    public synchronized void setListener(Visitor listener) {
        this.listener = listener;
    }

    /**
     * Each segment's log count. It depends only on the content, so a reloaded job gives the same
     * values as the one saved.
     */
    public synchronized long[] getTimestamps() {
        long[] counts = new long[this.tables.length];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = this.tables[i].journal.count;
        }
        return counts;
    }

    /**
     * One snapshot per segment table.
     */
    public synchronized SnapshotHandle[] createSlots() {
        SnapshotHandle[] slots = new SnapshotHandle[this.tables.length];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = this.tables[i].openSnapshot();
        }
        return slots;
    }

    /**
     * Visits the job once, holding the listener's lock and then the job's. TimelineEditor applies
     * each message under its own lock, so the visit sees no half-applied message.
     */
    public void accept(JobVisitor visitor) {
        Visitor target = getListener();
        synchronized (target) {
            synchronized (this) {
                visitor.visit(this);
            }
        }
    }

    /**
     * A TimelineEditor over the segment views; getSegments gives the segments.
     */
    public TimelineEditor createEditor() {
        ObservableTable.SegmentView[] views = new ObservableTable.SegmentView[this.tables.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = this.tables[i].view;
        }
        return new TimelineEditor(views);
    }
}
