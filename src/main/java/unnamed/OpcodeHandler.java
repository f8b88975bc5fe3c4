/*
 * Executes a block of ten interpreter opcodes that link scripts to the canvas controller, the
 * rendering surface and platform properties. Constructing it registers this instance in slot 5 of
 * ScriptInterpreter.handlers. dispatch turns the opcode into an offset from baseOpcode and calls
 * one static helper. Each helper pops its operands from the vm stack and, for queries, pushes a
 * result. Context comes from interpreter locals: 0 holds the CanvasController, 2 the ClipRenderer,
 * 3 the SceneVisitor and 5 the ConnectionCloseListener. Start and stop use the static target
 * instead.
 */
package unnamed;

public final class OpcodeHandler extends CommandHandlerBase {

    /**
     * start and stop go only to this static target, set through setTarget; it is separate from the
     * controller in local 0.
     */
    public static CanvasController target = null;

    public OpcodeHandler() {
        super(0x50);
        ScriptInterpreter.handlers[5] = this;
    }

    private static void invokeOnStart() {
        if (target != null) {
            target.start();
        }
    }

    private static void invokeOnStop() {
        if (target != null) {
            target.stop();
        }
    }

    private static void setFullScreen(ScriptInterpreter vm) {
        int flag = vm.popInt();
        CanvasController tgt;
        if ((tgt = (CanvasController) vm.getLocal(0)) != null) {
            tgt.setFullScreen(flag != 0);
        }
    }

    private static void setViewport(ScriptInterpreter vm) {
        // Operands come off in reverse push order, with y on top of the stack and x under it.
        int y = vm.popInt();
        int x = vm.popInt();
        ClipRenderer renderer;
        (renderer = (ClipRenderer) vm.getLocal(2)).setSize(x, y);
        // Each axis's path scale is recomputed from the new size with FixedMath.divideWide.
        renderer.pathState.setScale(FixedMath.divideWide(x << 16, 11534336), FixedMath.divideWide(y << 16, 13631488));
        // The new surface starts blank, so the next frame redraws everything.
        ((SceneVisitor) vm.getLocal(3)).invalidate();
    }

    private static void registerHandler(ScriptInterpreter vm) {
        CanvasController tgt = (CanvasController) vm.getLocal(0);
        // Both operands are popped even when tgt is null, which keeps the stack balanced. slot
        // must be valid for both handlerOffsets and handlerCode.
        int offset = vm.popInt();
        int slot = vm.popInt();
        if (tgt != null) {
            tgt.handlerOffsets[slot] = offset;
            tgt.handlerCode[slot] = vm.code;
        }
    }

    private static void platformRequest(ScriptInterpreter vm) {
        CanvasController tgt = (CanvasController) vm.getLocal(0);
        String s = vm.popObject().toString();
        // Without a controller the request fails, and 0 is still pushed.
        vm.pushInt(tgt != null && tgt.executeCommand(s) ? 1 : 0);
    }

    private static void showTextBox(ScriptInterpreter vm) {
        CanvasController tgt = (CanvasController) vm.getLocal(0);
        Object text = vm.popObject();
        // Pop order is text, then constraints, then maxLength, so the script pushes maxLength
        // first; a null text is passed on as null.
        int constraints = vm.popInt();
        int maxLength = vm.popInt();
        if (tgt != null) {
            tgt.showTextBox(text == null ? null : text.toString(), maxLength, constraints);
        }
    }

    private static void getAppProperty(ScriptInterpreter vm) {
        String key = vm.popObject().toString();
        // null is pushed when no MIDlet is set or the lookup throws.
        vm.pushObject(PlatformDetector.INSTANCE.getAppProperty(key));
    }

    private static void getSystemProperty(ScriptInterpreter vm) {
        vm.pushObject(PlatformDetector.getSystemProperty(vm.popObject().toString()));
    }

    private static void getFlags(ScriptInterpreter vm) {
        ConnectionCloseListener cls = (ConnectionCloseListener) vm.getLocal(5);
        // 0 is pushed when local 5 holds no listener.
        byte v = 0;
        if (cls != null) {
            v = cls.flags;
        }
        vm.pushInt(v);
    }

    /**
     * Offsets outside 0 to 9 do nothing, and position is returned unchanged in every case.
     */
    public final int dispatch(ScriptInterpreter vm, int opcode, int position) {
        // An opcode equal to baseOpcode + 3, for example, runs setViewport.
        int index = opcode - baseOpcode;
        switch (index) {
            case 0:
                invokeOnStart();
                break;
            case 1:
                invokeOnStop();
                break;
            case 2:
                setFullScreen(vm);
                break;
            case 3:
                setViewport(vm);
                break;
            case 4:
                registerHandler(vm);
                break;
            case 5:
                platformRequest(vm);
                break;
            case 6:
                showTextBox(vm);
                break;
            case 7:
                getAppProperty(vm);
                break;
            case 8:
                getSystemProperty(vm);
                break;
            case 9:
                getFlags(vm);
                break;
        }

        return position;
    }

    public static void setTarget(CanvasController tgt) {
        target = tgt;
    }
}
