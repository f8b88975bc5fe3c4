package unnamed;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The player's canvas. Builds the interpreter, the queue, the renderer and the controller, hands
 * the controller to AppLifecycle, and forwards key events and size changes to it.
 */
public final class Launcher extends GameCanvas {

    private final MidletDisplay controller;

    private final CanvasRenderer renderer;

    public Launcher(MIDlet midlet) {
        super(false);
        ScriptInterpreter interp = new ScriptInterpreter();
        SwappingBuffer queue = new SwappingBuffer(interp);
        renderer = new CanvasRenderer(this, getGraphics());
        controller = new MidletDisplay(interp, queue, renderer, midlet, this);
        AppLifecycle.INSTANCE.setTarget(controller);
    }

    protected void keyPressed(int keyCode) {
        controller.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        controller.keyReleased(keyCode);
    }

    protected void sizeChanged(int w, int h) {
        // The platform may report a size while the canvas is still being built.
        if (controller != null) {
            // The canvas may draw into a new buffer now; the resize hands it to the renderer.
            renderer.nextGraphics = getGraphics();
            controller.sizeChanged(w, h);
        }
    }
}
