/*
 * Maps script opcodes onto an HTTP client. The constructor passes 208 to the base and registers
 * itself in slot 13 of the interpreter's handler table, and dispatch turns each opcode offset into
 * a handler that pops its arguments from the interpreter stack and calls client. Arguments pop in
 * reverse push order, so the handle, pushed first, always comes off last. client is read by every
 * handler.
 */
package unnamed;

public final class HttpCommandHandler extends CommandHandlerBase {

    /**
     * Holds the most recently constructed handler, the same object placed in handler slot 13.
     */
    public static HttpCommandHandler instance;

    public HttpClient client;

    public HttpCommandHandler() {
        super(208);

        // Registration happens in the constructor, so creating a second handler replaces the first
        // in both the static field and the table.
        ScriptInterpreter.handlers[13] = instance = this;
    }

    private void handleOpen(ScriptInterpreter interp) {
        // Values pop in reverse push order, so the script pushes the url, dataHandler, closeHandler,
        // then statusHandler.
        int statusHandler = interp.popInt();
        int closeHandler = interp.popInt();
        int dataHandler = interp.popInt();
        String url = interp.popObject().toString();
        // Local 1 is cast to TaskQueue and handed to the listener together with the interpreter's
        // code and the three handler values.
        TaskQueue queue = (TaskQueue) interp.getLocal(1);
        // The result of open is pushed back for the script.
        interp.pushInt(this.client.open(url, new ScriptRequestListener(queue, interp.code, dataHandler, closeHandler, statusHandler)));
    }

    private void handleClose(ScriptInterpreter interp) {
        int handle = interp.popInt();
        this.client.close(handle);
    }

    private void handleWrite(ScriptInterpreter interp) {
        // The body bytes are on top of the stack and the handle is below them.
        byte[] bytes = (byte[]) interp.popObject();
        int handle = interp.popInt();
        this.client.write(handle, bytes);
    }

    private void handleSend(ScriptInterpreter interp) {
        int handle = interp.popInt();
        this.client.send(handle);
    }

    private void handlePost(ScriptInterpreter interp) {
        int handle = interp.popInt();
        this.client.post(handle);
    }

    private void handleWriteString(ScriptInterpreter interp) {
        String s = interp.popObject().toString();
        int handle = interp.popInt();
        this.client.writeString(handle, s);
    }

    private void handleSetHeader(ScriptInterpreter interp) {
        // The top of the stack is the header value, below it the header name, then handle.
        String value = interp.popObject().toString();
        String name = interp.popObject().toString();
        int handle = interp.popInt();
        this.client.setHeader(handle, name, value);
    }

    private void handleQuery(ScriptInterpreter interp) {
        String s = interp.popObject().toString();
        int handle = interp.popInt();
        // The object returned by the client's query is pushed for the script to pop.
        interp.pushObject(this.client.query(handle, s));
    }

    private void handleClockSync(ScriptInterpreter interp) {
        String url = interp.popObject().toString();
        TaskQueue queue = (TaskQueue) interp.getLocal(1);
        // Nothing is pushed back here; the queue, client, url and interpreter all go to
        // ResourceCache.syncClock.
        ResourceCache.syncClock(queue, this.client, url, interp);
    }

    public final int dispatch(ScriptInterpreter interp, int opcode, int position) {
        // Opcodes are taken relative to baseOpcode. Opcode 8 and any unlisted value do nothing,
        // and position is always returned unchanged.
        int cmd = opcode - this.baseOpcode;
        // If baseOpcode is 208, opcode 213 gives cmd 5 and runs handleWriteString.
        switch (cmd) {
            case 0:
                handleOpen(interp);
                break;
            case 1:
                handleClose(interp);
                break;
            case 2:
                handleWrite(interp);
                break;
            case 3:
                handleSend(interp);
                break;
            case 4:
                handlePost(interp);
                break;
            case 5:
                handleWriteString(interp);
                break;
            case 6:
                handleSetHeader(interp);
                break;
            case 7:
                handleQuery(interp);
                break;
            case 9:
                handleClockSync(interp);
                break;
        }
        return position;
    }

}
