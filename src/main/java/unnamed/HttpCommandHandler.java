package unnamed;

public final class HttpCommandHandler extends CommandHandlerBase {

    public static HttpCommandHandler instance;

    public HttpClient manager;

    public HttpCommandHandler() {
        super(208);

        ExtensionHandler[] handlers = ScriptInterpreter.handlers;
        instance = this;
        // Registers in slot 13 and as instance. A later constructor call replaces both.
        handlers[13] = this;
    }

    private void handleOpen(ScriptInterpreter interp) {
        // Values pop in reverse push order, so the script pushes the url, dataHandler, closeHandler,
        // then statusHandler.
        int statusHandler = interp.popInt();
        int closeHandler = interp.popInt();
        int dataHandler = interp.popInt();
        String url = interp.popObject().toString();
        TaskQueue queue = (TaskQueue) interp.getLocal(1);
        // The result of open is pushed back for the script.
        interp.pushInt(this.manager.open(url, new ScriptRequestListener(queue, interp.code, dataHandler, closeHandler, statusHandler)));
    }

    private void handleClose(ScriptInterpreter interp) {
        int handle = interp.popInt();
        this.manager.close(handle);
    }

    private void handleWrite(ScriptInterpreter interp) {
        byte[] bytes = (byte[]) interp.popObject();
        int handle = interp.popInt();
        this.manager.write(handle, bytes);
    }

    private void handleSkip(ScriptInterpreter interp) {
        int handle = interp.popInt();
        this.manager.send(handle);
    }

    private void handleFill(ScriptInterpreter interp) {
        int handle = interp.popInt();
        this.manager.fill(handle);
    }

    private void handleWriteString(ScriptInterpreter interp) {
        String s = interp.popObject().toString();
        int handle = interp.popInt();
        this.manager.writeString(handle, s);
    }

    private void handleRename(ScriptInterpreter interp) {
        // The top of the stack is name (the header value), below it newName (the header name), then handle.
        String name = interp.popObject().toString();
        String newName = interp.popObject().toString();
        int handle = interp.popInt();
        this.manager.setHeader(handle, newName, name);
    }

    private void handleQuery(ScriptInterpreter interp) {
        String s = interp.popObject().toString();
        int handle = interp.popInt();
        interp.pushObject(this.manager.query(handle, s));
    }

    private void handleFind(ScriptInterpreter interp) {
        String s1 = interp.popObject().toString();
        TaskQueue target = (TaskQueue) interp.getLocal(1);
        ResourceCache.preload(target, this.manager, s1, interp);
    }

    public final int dispatch(ScriptInterpreter interp, int idx, int off) {
        // Opcodes are taken relative to baseOpcode. Opcode 8 and any unlisted value do nothing,
        // and off is always returned unchanged.
        int cmd = idx - this.baseOpcode;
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
                handleSkip(interp);
                break;
            case 4:
                handleFill(interp);
                break;
            case 5:
                handleWriteString(interp);
                break;
            case 6:
                handleRename(interp);
                break;
            case 7:
                handleQuery(interp);
                break;
            case 9:
                handleFind(interp);
                break;
        }
        return off;
    }

}
