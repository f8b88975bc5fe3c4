package unnamed;

public final class PlayerHandler extends CommandHandlerBase {
    public static PlayerHandler instance;
    private FrameTicker player;

    public PlayerHandler() {
        // The handler takes opcodes from 0x70 and registers itself in slot 7. Every operation
        // except start uses player, so start must run first.
        super(0x70);
        ScriptInterpreter.handlers[7] = instance = this;
    }

    public final void start(ScriptInterpreter code, RecordView _instance) {
        player =
                new FrameTicker(100, (TaskQueue) code.getLocal(1), (Visitor2) code.getLocal(3));

        // With no input reference, the record is pushed and popped again at once, so setSource
        // receives it through the stack.
        if (_instance.inputRef != 0) {
            player.lock.queueScript(
                    _instance.data, _instance.inputRef, 0, _instance);
        } else {
            code.pushObject(_instance);
            setSource(code);
        }
        // The ticker starts only after its first source is in place.
        player.start();
    }

    private void setSource(ScriptInterpreter code) {
        player.submit((RecordView) code.popObject());
    }

    private void getState(ScriptInterpreter code) {
        code.pushObject(player.getPending());
    }

    private void stopPlayer() {
        player.stopTicker();
    }

    private void pausePlayer() {
        player.requestTick();
    }

    private void seekTo(ScriptInterpreter code) {
        // Java evaluates arguments left to right. The top int becomes the second argument, the
        // next int the third, and the object beneath them the fourth.
        player.lock.queueScript(code.code, code.popInt(), code.popInt(), code.popObject());
    }

    private void setVolume(ScriptInterpreter code) {
        // The stack order is the same as seekTo: two ints on top, then the object.
        player.owner.enqueue(
                code.code, code.popInt(), code.popInt(), code.popObject());
    }

    private void attachEffect(ScriptInterpreter code) {
        int xin = code.popInt();
        Block colorTable = (Block) code.popObject();
        // The record lies deepest, under the block and the int on top.
        RecordView trans = (RecordView) code.popObject();
        trans.setChild(player.owner, colorTable, xin);
    }

    private void readEffectParam(ScriptInterpreter code) {
        int xin = code.popInt();
        RecordView trans = (RecordView) code.popObject();
        // Detaching happens only when a child exists at the index, so an empty slot is ignored.
        if (trans.childAt(xin) != null) {
            trans.clearChild(player.owner, xin);
        }
    }

    private static void getEffectParam(ScriptInterpreter code) {
        int xin = code.popInt();
        RecordView trans = (RecordView) code.popObject();
        code.pushObject(trans.childAt(xin));
    }

    private static void getDuration(ScriptInterpreter code) {
        RecordView trans = (RecordView) code.popObject();
        code.pushInt(trans.cursor);
    }

    private static void resetEffect(ScriptInterpreter code) {
        RecordView trans = (RecordView) code.popObject();
        trans.markClean();
    }

    private static void isLooping(ScriptInterpreter code) {
        RecordView trans = (RecordView) code.popObject();
        // The boolean flag is pushed as 1 or 0.
        code.pushInt(trans.flagA ? 1 : 0);
    }

    private static void setLooping(ScriptInterpreter code) {
        // Here the record is on top and the int beneath it, the reverse of loadBytes.
        RecordView trans = (RecordView) code.popObject();
        int looping = code.popInt();
        trans.seek(looping);
    }

    private void loadBytes(ScriptInterpreter code) {
        byte[] in = (byte[]) code.popObject();
        int dictSize = code.popInt();
        RecordView trans = new RecordView(in, dictSize);
        // A buffer is registered only when the record has an input reference. The record is always
        // pushed.
        if (trans.inputRef != 0) {
            player.lock.queueScript(trans.data, trans.inputRef, 0, trans);
        }
        code.pushObject(trans);
    }

    private void loadDescriptor(ScriptInterpreter code) {
        DataBlock desc = (DataBlock) code.popObject();
        // The descriptor's pixels and height serve as the data and the size.
        RecordView trans = new RecordView(desc.pixels, desc.height);
        if (trans.inputRef != 0) {
            player.lock.queueScript(trans.data, trans.inputRef, 0, trans);
        }
        code.pushObject(trans);
    }

    public final int dispatch(ScriptInterpreter code, int operationID, int value) {
        // Unknown offsets are ignored, and value is returned unchanged.
        switch (operationID - baseOpcode) {
            case 0:
                setSource(code);
                break;
            case 1:
                getState(code);
                break;
            case 2:
                stopPlayer();
                break;
            case 3:
                pausePlayer();
                break;
            case 4:
                seekTo(code);
                break;
            case 5:
                setVolume(code);
                break;
            case 6:
                attachEffect(code);
                break;
            case 7:
                readEffectParam(code);
                break;
            case 8:
                getEffectParam(code);
                break;
            case 9:
                getDuration(code);
                break;
            case 10:
                resetEffect(code);
                break;
            case 11:
                isLooping(code);
                break;
            case 12:
                setLooping(code);
                break;
            case 13:
                loadBytes(code);
                break;
            case 14:
                loadDescriptor(code);
                break;
        }
        return value;
    }

}
