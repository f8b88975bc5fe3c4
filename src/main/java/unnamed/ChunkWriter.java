package unnamed;

/**
 * Forwards each setting to the target as a write into data, tagged by a one-character string or a
 * palette.
 */
public final class ChunkWriter extends DrawSink {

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

    public final void setFont(int font) {
        this.target.queueScript(this.data, this.cursorA, font, "c");
    }

    public final void setColor(int color) {
        this.target.queueScript(this.data, this.cursorB, color, "o");
    }

    public final void setPixels(int pixels, byte[] palette) {
        this.target.queueScript(this.data, this.bytesOffset, pixels, palette);
    }

    public final void setMode(int mode) {
        // setColor, setMode and setSize share cursorB and differ only in the tag.
        this.target.queueScript(this.data, this.cursorB, mode, "%");
    }

    public final void setSize(int size) {
        this.target.queueScript(this.data, this.cursorB, size, "b");
    }
}
