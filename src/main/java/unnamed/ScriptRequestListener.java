package unnamed;

/**
 * Forwards each request event to the queue as a script call into code, tagged by a one-character
 * string or the body.
 */
public final class ScriptRequestListener extends RequestListener {

    private TaskQueue queue;

    private int dataHandler;

    private int closeHandler;

    private int statusHandler;

    private byte[] code;

    public ScriptRequestListener(TaskQueue queue, byte[] code, int dataHandler, int closeHandler, int statusHandler) {
        this.queue = queue;
        this.code = code;
        this.dataHandler = dataHandler;
        this.closeHandler = closeHandler;
        this.statusHandler = statusHandler;
    }

    public final void closed(int handle) {
        this.queue.queueScript(this.code, this.closeHandler, handle, "c");
    }

    public final void connected(int handle) {
        this.queue.queueScript(this.code, this.statusHandler, handle, "o");
    }

    public final void received(int handle, byte[] body) {
        this.queue.queueScript(this.code, this.dataHandler, handle, body);
    }

    public final void progress(int percent) {
        // connected, progress and failed share statusHandler and differ only in the tag.
        this.queue.queueScript(this.code, this.statusHandler, percent, "%");
    }

    public final void failed(int handle) {
        this.queue.queueScript(this.code, this.statusHandler, handle, "b");
    }
}
