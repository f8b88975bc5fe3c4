/*
 * Script command handler registered in slot 7 with base opcode 0x70 that drives a FrameTicker.
 * Each operation pops its operands from the interpreter stack to set or read the ticker's root,
 * stop the ticker or request a tick, queue scripts, manage the children and frame of RecordView
 * records, or build new records. Operations that touch the ticker need start to have run first,
 * because start creates it.
 */
package unnamed;

public final class PlayerHandler extends CommandHandlerBase {
    public static PlayerHandler instance;
    private FrameTicker player;

    public PlayerHandler() {
        super(0x70);
        ScriptInterpreter.handlers[7] = instance = this;
    }

    public final void start(ScriptInterpreter code, RecordView root) {
        // The ticker is built with 100, the task queue held in interpreter local 1 and the scene
        // visitor in local 3, so those locals must be set before start.
        player =
                new FrameTicker(100, (TaskQueue) code.getLocal(1), (SceneVisitor) code.getLocal(3));

        // With no creation script, the record is pushed and popped again at once, so setRoot
        // receives it through the stack.
        if (root.createScript != 0) {
            player.queue.queueScript(
                    root.data, root.createScript, 0, root);
        } else {
            code.pushObject(root);
            setRoot(code);
        }
        // The ticker starts only after the root has been queued or submitted.
        player.start();
    }

    private void setRoot(ScriptInterpreter code) {
        player.submit((RecordView) code.popObject());
    }

    private void getRoot(ScriptInterpreter code) {
        code.pushObject(player.getRoot());
    }

    private void stopTicker() {
        player.stopTicker();
    }

    private void requestTick() {
        player.requestTick();
    }

    private void queueCall(ScriptInterpreter code) {
        // Java evaluates the arguments left to right, so the top int is the script offset, the int
        // below it is the extra argument and the object beneath both is the target.
        player.queue.queueScript(code.code, code.popInt(), code.popInt(), code.popObject());
    }

    private void queueFrameCall(ScriptInterpreter code) {
        // The stack order is the same as queueCall: two ints on top, then the object.
        player.owner.enqueue(
                code.code, code.popInt(), code.popInt(), code.popObject());
    }

    private void setChild(ScriptInterpreter code) {
        int slot = code.popInt();
        Block child = (Block) code.popObject();
        RecordView trans = (RecordView) code.popObject();
        // The stack holds, top first, the slot, the child block and the record. The ticker's owner
        // is passed along to the record.
        trans.setChild(player.owner, child, slot);
    }

    private void removeChild(ScriptInterpreter code) {
        int slot = code.popInt();
        RecordView trans = (RecordView) code.popObject();
        // An empty slot is left alone, so removing from it does nothing.
        if (trans.childAt(slot) != null) {
            trans.clearChild(player.owner, slot);
        }
    }

    private static void getChild(ScriptInterpreter code) {
        int slot = code.popInt();
        RecordView trans = (RecordView) code.popObject();
        // Pushes whatever childAt returns for the slot, which is null for an empty slot as
        // removeChild treats it.
        code.pushObject(trans.childAt(slot));
    }

    private static void getFrame(ScriptInterpreter code) {
        RecordView trans = (RecordView) code.popObject();
        code.pushInt(trans.cursor);
    }

    private static void stopClip(ScriptInterpreter code) {
        RecordView trans = (RecordView) code.popObject();
        trans.markClean();
    }

    private static void isPlaying(ScriptInterpreter code) {
        RecordView trans = (RecordView) code.popObject();
        code.pushInt(trans.needsUpdate ? 1 : 0);
    }

    private static void goToFrame(ScriptInterpreter code) {
        // Here the record is popped before the int, the reverse of getChild.
        RecordView trans = (RecordView) code.popObject();
        int frame = code.popInt();
        trans.seek(frame);
    }

    private void newClip(ScriptInterpreter code) {
        byte[] in = (byte[]) code.popObject();
        // The byte array is on top of the stack with the clip offset beneath it.
        int clipOffset = code.popInt();
        RecordView trans = new RecordView(in, clipOffset);
        // A script is queued only when the record has a creation script. The record is always
        // pushed.
        if (trans.createScript != 0) {
            player.queue.queueScript(trans.data, trans.createScript, 0, trans);
        }
        code.pushObject(trans);
    }

    private void clipFromDataBlock(ScriptInterpreter code) {
        DataBlock desc = (DataBlock) code.popObject();
        // The descriptor's data and clipOffset serve as the clip's data and offset.
        RecordView trans = new RecordView(desc.data, desc.clipOffset);
        if (trans.createScript != 0) {
            player.queue.queueScript(trans.data, trans.createScript, 0, trans);
        }
        code.pushObject(trans);
    }

    public final int dispatch(ScriptInterpreter code, int operationID, int value) {
        // The offset from 0x70 picks the operation; for example, opcode 0x7C gives 12, which is
        // goToFrame. Offsets outside 0 to 14 do nothing, and value is returned unchanged in every
        // case.
        switch (operationID - baseOpcode) {
            case 0:
                setRoot(code);
                break;
            case 1:
                getRoot(code);
                break;
            case 2:
                stopTicker();
                break;
            case 3:
                requestTick();
                break;
            case 4:
                queueCall(code);
                break;
            case 5:
                queueFrameCall(code);
                break;
            case 6:
                setChild(code);
                break;
            case 7:
                removeChild(code);
                break;
            case 8:
                getChild(code);
                break;
            case 9:
                getFrame(code);
                break;
            case 10:
                stopClip(code);
                break;
            case 11:
                isPlaying(code);
                break;
            case 12:
                goToFrame(code);
                break;
            case 13:
                newClip(code);
                break;
            case 14:
                clipFromDataBlock(code);
                break;
        }
        return value;
    }

}
