package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public final class MidletDisplay extends CanvasController implements CommandListener {

    private final MIDlet midlet;

    private final Canvas canvas;

    private TextBox textBox;

    private Command okCommand;

    private Command cancelCommand;

    public MidletDisplay(ScriptInterpreter interp, TaskQueue queue, Renderer renderer, MIDlet midlet, Canvas canvas) {
        super(interp, queue, renderer, new StreamOpener(), new RmsFileSystem(), new WorkerPool(1), new ImageLoader());
        this.midlet = midlet;
        this.canvas = canvas;
        PlatformDetector.INSTANCE.init(midlet, canvas);
        setup();
    }

    // --- Execute a platform-specific URL command ---
    // Delegates to the platform engine.
    public final boolean executeCommand(String cmd) {
        return PlatformDetector.INSTANCE.openUrl(cmd);
    }

    // --- Set full-screen display mode ---
    public final void setFullScreen(boolean fs) {
        this.canvas.setFullScreenMode(fs);
    }

    // --- Pause the application and notify MIDP shell ---
    public final void pauseApp() {
        // The base pause work runs before the shell is told the midlet is paused.
        super.pauseApp();
        this.midlet.notifyPaused();
    }

    // --- Destroy the application and notify MIDP shell ---
    public final void destroyApp() {
        // notifyDestroyed comes last because the shell may end the midlet once told, so cleanup
        // has to run first.
        super.destroyApp();
        this.midlet.notifyDestroyed();
    }

    // --- Get canvas width in pixels ---
    public final int getCanvasWidth() {
        return this.canvas.getWidth();
    }

    // --- Get canvas height in pixels ---
    public final int getCanvasHeight() {
        return this.canvas.getHeight();
    }

    // --- Signal that the display should be hidden (background) ---
    // Sets the MIDP Display to null (no current displayable), then calls the base implementation.
    public final void hideDisplay() {
        // In MIDP, setCurrent(null) asks for the application to be moved to the background.
        Display.getDisplay(this.midlet).setCurrent(null);
        super.hideDisplay();
    }

    // --- Final cleanup during app exit ---
    // Like hideDisplay but calls the final base implementation.
    public final void hideDisplayFinal() {
        Display.getDisplay(this.midlet).setCurrent(null);
        super.hideDisplayFinal();
    }

    // --- Restore the display after resume ---
    // Calls the base implementation, then makes the canvas current again.
    public final void resumeDisplay() {
        super.resumeDisplay();
        // The canvas is made current only after the base resume has run.
        Display.getDisplay(this.midlet).setCurrent(this.canvas);
    }

    // --- Map a MIDP key code to an internal key code ---
    // Queries the platform key mapping table. Digit and special keys pass through directly;
    // other keys are replaced by their MIDP game action if they have one.
    public final int mapKeyCode(int keyCode) {
        int k;
        // The digit keys, pound, star and the two other listed codes are returned unchanged.
        if (((k = PlatformDetector.INSTANCE.mapKey(keyCode)) < Canvas.KEY_NUM0 || k > Canvas.KEY_NUM9) && k != Canvas.KEY_POUND && k != Canvas.KEY_STAR && k != 65517 && k != 65518) {
            int gameAction = 0;
            try {
                // getGameAction throws IllegalArgumentException for a code that is not a valid
                // key. The key then keeps its mapped value.
                gameAction = this.canvas.getGameAction(k);
            } catch (IllegalArgumentException iae) {
            }

            // Zero means the key has no game action.
            if (gameAction != 0) {
                k = gameAction;
            }
        }
        return k;
    }

    // --- Show a text input dialog ---
    // Creates a TextBox with OK/Cancel commands and makes it the current displayable.
    public final void showTextBox(String text, int maxLength, int constraints) {
        // TextBox throws IllegalArgumentException if maxLength is not positive or the text is
        // longer than maxLength.
        this.textBox = new TextBox("Sample App", text, maxLength, constraints);
        // New commands are made on every call, and commandAction compares against these.
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.textBox.addCommand(this.okCommand);
        this.textBox.addCommand(this.cancelCommand);
        this.textBox.setCommandListener(this);
        Display.getDisplay(this.midlet).setCurrent(this.textBox);
    }

    // --- MIDP CommandListener callback ---
    // When OK is pressed, restores the canvas as current displayable and passes the entered text to handleText. For Cancel, restores canvas without passing text.
    public final void commandAction(Command cmd, Displayable disp) {
        // Commands from any other source are ignored. The text is read before textBox is cleared,
        // and the canvas is current again before handleText runs.
        if (cmd.equals(this.okCommand) || cmd.equals(this.cancelCommand)) {
            Display.getDisplay(this.midlet).setCurrent(this.canvas);
            String text = this.textBox.getString();
            this.textBox = null;
            if (cmd.equals(this.okCommand)) {
                this.handleText(text);
            }
        }
    }
}
