package unnamed;

/**
 * Forwards each request event to the target as a script call into data, tagged by a one-character
 * string or the body.
 */
public final class ChunkWriter extends RequestListener {

    private TaskQueue target;

    private int bytesOffset;

    private int cursorA;

    private int cursorB;

    private byte[] data;

    public ChunkWriter(TaskQueue target, byte[] data, int bytesOffset, int cursorA, int cursorB) {
        this.target = target;
        this.data = data;
        this.bytesOffset = bytesOffset;
        this.cursorA = cursorA;
        this.cursorB = cursorB;
    }

    public final void closed(int handle) {
        this.target.queueScript(this.data, this.cursorA, handle, "c");
    }

    public final void connected(int handle) {
        this.target.queueScript(this.data, this.cursorB, handle, "o");
    }

    public final void received(int handle, byte[] body) {
        this.target.queueScript(this.data, this.bytesOffset, handle, body);
    }

    public final void progress(int percent) {
        // connected, progress and failed share cursorB and differ only in the tag.
        this.target.queueScript(this.data, this.cursorB, percent, "%");
    }

    public final void failed(int handle) {
        this.target.queueScript(this.data, this.cursorB, handle, "b");
    }
}
