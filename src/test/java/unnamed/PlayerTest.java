/*
 * Runs the whole player end to end: the first test to call startPlayer boots it inside
 * MicroEmulator's headless runner, and every later test reuses that one CanvasController. Tests
 * feed it small bytecode scripts through its queue and send keys and command actions through the
 * emulator's DisplayAccess. They then poll interpreter locals or raster pixels for up to about
 * three seconds. Because every test shares one running player, each test writes to its own local
 * index. The name-ordered runner keeps the exit test, which shuts the player down, last.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** EVPT started under MicroEmulator's Headless in this JVM; the exit test runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest {

    /**
     * Null until startPlayer copies OpcodeHandler.target after booting; shared by every test in
     * the class.
     */
    static CanvasController player;

    /**
     * The null check means the emulator boots only once per JVM, and synchronized makes the check
     * and the boot one step.
     */
    static synchronized CanvasController startPlayer() throws Exception {
        if (player == null) {
            // Record stores live in memory, so nothing persists between runs. The system class
            // loader means the MIDlet's static fields, such as OpcodeHandler.target, are the same
            // ones this test reads.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.fennovan.player.EVPT"});
            player = OpcodeHandler.target;
        }
        return player;
    }

    /**
     * Looks up the MIDlet held by PlatformDetector, so it only works after startPlayer has booted
     * the player.
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(PlatformDetector.INSTANCE.midlet).getDisplayAccess();
    }

    /** Queues the script at offset 1 of code on the player's loop. */
    static void queue(byte[] code) throws Exception {
        startPlayer().queue.queueScript(code, 1, 0, null);
    }

    /**
     * Polls up to 100 times at 30 ms and returns the last value seen, so on a timeout the caller's
     * assertion shows what the local really held. A null expected accepts any non-null value.
     * Reads the static player directly, so startPlayer must already have run.
     */
    static Object waitLocal(int index, String expected) throws Exception {
        Object v = null;
        for (int i = 0; i < 100; i++) {
            v = player.interp.getLocal(index);
            if (v != null && (expected == null || expected.equals(v.toString()))) {
                break;
            }
            Thread.sleep(30);
        }
        return v;
    }

    @Test
    public void aStartShowsTheBundledMovie() throws Exception {
        startPlayer();
        PixelSurface surface = (PixelSurface) player.renderer;
        int w = surface.width, h = surface.height;
        assertTrue(w > 0 && h > 0);
        // The movie's rectangle spans x 40..136 of 176 and y 40..168 of 208, scaled to the screen.
        int inside = (h / 2) * surface.raster.width + w / 2;
        int outside = (h / 2) * surface.raster.width + 5;
        // The first frame may not be drawn yet, so the test waits for the rectangle's colour.
        for (int i = 0; i < 100 && surface.raster.pixels[inside] != 0xFF2060C0; i++) {
            Thread.sleep(30);
        }
        assertEquals(0xFF2060C0, surface.raster.pixels[inside]);
        assertEquals(0xFFFFFFFF, surface.raster.pixels[outside]);
    }

    @Test
    public void bKeysReachTheRegisteredHandlersWithMappedCodes() throws Exception {
        startPlayer();
        // Handlers append "p<code>," (pressed, slot 0) or "r<code>," (released, slot 1) to local 20.
        byte[] code = VmTest.b(64,
                59, 0x80, 66, 0, 20, 74,                         // 1: local 20 = ""
                0, 0, 0, 18, 0x54, 0, 1, 0, 28, 0x54, 64,        // 7: slot 0 at 18, slot 1 at 28
                71, 0, 20, 73, 59, 0x81, 'p', 66, 19, 8,         // 18: local 20, "p", on to 36
                71, 0, 20, 73, 59, 0x81, 'r', 66,                // 28: local 20, "r"
                67, 65, 67, 59, 0x81, ',', 66, 67, 0, 20, 74, 64); // 36: + code + "," to local 20
        queue(code);
        // Waiting for the empty string proves the script ran and registered both handlers before
        // any key is sent.
        waitLocal(20, "");
        int[] keys = {'5', '*', '#', -1, -2, -3, -4, -5, -6, -7};
        for (int i = 0; i < keys.length; i++) {
            display().keyPressed(keys[i]);
        }
        display().keyReleased('0');
        // Character keys arrive as their codes ('5' gives 53, '*' 42, '#' 35). Device codes -1 to
        // -7 come out as 1, 6, 2, 5, 8, 65517 and 65518.
        String expect = "p53,p42,p35,p1,p6,p2,p5,p8,p65517,p65518,r48,";
        assertEquals(expect, String.valueOf(waitLocal(20, expect)));
    }

    /**
     * getCommands is not publicly callable, hence reflection with setAccessible. Returns null when
     * no command carries the label.
     */
    static Command command(Displayable d, String label) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector v = (Vector) m.invoke(d);
        for (int i = 0; i < v.size(); i++) {
            if (((Command) v.elementAt(i)).getLabel().equals(label)) {
                return (Command) v.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void cTextBoxOkReachesTheTextHandlerCancelDoesNot() throws Exception {
        startPlayer();
        // slot 2 -> 23: local 21 = local 21 + text; then a text box (max 10, constraints 0) "ab".
        byte[] code = VmTest.b(64,
                59, 0x80, 66, 0, 21, 74, 0, 2, 0, 23, 0x54, 0, 10, 0, 0, 59, 0x82, 'a', 'b', 66, 0x56, 64,
                0, 21, 73, 72, 67, 0, 21, 74, 64);
        queue(code);
        TextBox box = null;
        // box stays null until a TextBox is current, so on a timeout the assertNotNull below
        // fails.
        for (int i = 0; i < 100 && !((box = (TextBox) (display().getCurrent() instanceof TextBox ? display().getCurrent() : null)) != null); i++) {
            Thread.sleep(30);
        }
        assertNotNull(box);
        // Local 21 starts empty and gains each delivered text, so a delivered Cancel would turn
        // the final value into "cancelledcd" instead of "cd".
        box.setString("cancelled");
        display().commandAction(command(box, "Cancel"), box);
        // The old box must close first, or the next poll would find it again.
        for (int i = 0; i < 100 && display().getCurrent() instanceof TextBox; i++) {
            Thread.sleep(30);
        }
        assertFalse(display().getCurrent() instanceof TextBox);
        // Opens a box only; delivering "cd" relies on the slot 2 handler the first script
        // registered.
        queue(VmTest.b(64, 0, 10, 0, 0, 59, 0x82, 'c', 'd', 66, 0x56, 64));
        for (int i = 0; i < 100 && !((box = (TextBox) (display().getCurrent() instanceof TextBox ? display().getCurrent() : null)) != null); i++) {
            Thread.sleep(30);
        }
        display().commandAction(command(box, "OK"), box);
        assertEquals("cd", String.valueOf(waitLocal(21, "cd")));
    }

    @Test
    public void dPauseStopsScriptsAndResumeGoesOn() throws Exception {
        startPlayer();
        // While the lifecycle holds value 5, the queued script must stay unrun for 400 ms. After
        // update(2) it must run and store 7.
        AppLifecycle.INSTANCE.update(5);
        queue(VmTest.b(64, 0, 7, 65, 0, 22, 74, 64));
        Thread.sleep(400);
        assertNull(player.interp.getLocal(22));
        AppLifecycle.INSTANCE.update(2);
        assertEquals("7", String.valueOf(waitLocal(22, "7")));
    }

    @Test
    public void eFailingScriptsDoNotStopTheLoop() throws Exception {
        startPlayer();
        // A key handler that divides by zero, then a script that still runs.
        queue(VmTest.b(64, 0, 0, 0, 12, 0x54, 64, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 28, 64));
        // Two presses make the handler fail twice before the next script is queued.
        display().keyPressed('1');
        display().keyPressed('2');
        queue(VmTest.b(64, 0, 8, 65, 0, 23, 74, 64));
        assertEquals("8", String.valueOf(waitLocal(23, "8")));
    }

    @Test
    public void fFullScreenOnAndOffKeepsShowingTheScene() throws Exception {
        startPlayer();
        Launcher canvas = (Launcher) display().getCurrent();
        int[] middle = new int[1];
        // Runs flag 1 and then flag 0. The image is recreated each poll at the canvas's current
        // size, which may differ per mode.
        for (int flag = 1; flag >= 0; flag--) {
            queue(VmTest.b(64, 0, flag, 0x52, 64));
            Thread.sleep(300);
            // What the canvas shows, taken from its current buffer: the rectangle in the middle.
            for (int i = 0; i < 100 && middle[0] != 0xFF2060C0; i++) {
                Image shown = Image.createImage(canvas.getWidth(), canvas.getHeight());
                canvas.paint(shown.getGraphics());
                shown.getRGB(middle, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, 1);
                Thread.sleep(30);
            }
            assertEquals("full screen " + flag, 0xFF2060C0, middle[0]);
            // Reset, or the next flag's loop would exit at once on the old result.
            middle[0] = 0;
        }
    }

    @Test
    public void gSoftKeysNamedSoft1AndSoft2MapToLeftAndRight() throws Exception {
        startPlayer();
        String platform = System.getProperty("microedition.platform");
        // init runs with no microedition.platform property. The old value is restored in finally,
        // and only when non-null, since System.setProperty rejects a null value.
        System.clearProperty("microedition.platform");
        try {
            // Stub canvas naming -202 SOFT1 and -203 SOFT2. They must map to 65517 and 65518, the
            // values -6 and -7 gave in the key test.
            PlatformDetector.INSTANCE.init(PlatformDetector.INSTANCE.midlet, new javax.microedition.lcdui.Canvas() {
                protected void paint(javax.microedition.lcdui.Graphics g) {}
                public int getWidth() { return 176; }
                public String getKeyName(int code) { return code == -202 ? "SOFT1" : code == -203 ? "SOFT2" : "X"; }
            });
        } finally {
            if (platform != null) System.setProperty("microedition.platform", platform);
        }
        assertEquals(65517, PlatformDetector.INSTANCE.mapKey(-202));
        assertEquals(65518, PlatformDetector.INSTANCE.mapKey(-203));
    }

    @Test
    public void hAThrowingTaskLeavesTheWorkerForTheNext() throws Exception {
        WorkerPool pool = new WorkerPool(1);
        final StringBuffer log = new StringBuffer();
        // Uses its own one-worker pool, not the player's. canRun false sends bad to the pool,
        // where execute throws.
        StateTask bad = new StateTask(pool, new Scheduler()) {
            public void execute() { throw new RuntimeException(); }
            public boolean canRun() { return false; }
        };
        bad.onStop = new Runnable() {
            public void run() { log.append("stop;"); }
        };
        bad.tick(); // canRun false: onto the pool
        StateTask good = new StateTask(pool, new Scheduler()) {
            public void execute() { log.append("ran;"); }
            public boolean canRun() { return log.indexOf("ran;") >= 0; } // parks once it has run
        };
        good.tick();
        for (int i = 0; i < 100 && log.indexOf("ran;") < 0; i++) {
            Thread.sleep(20);
        }
        // "stop;" first shows the failing task's onStop ran, and a worker count of 1 shows the
        // pool still had its worker to run good.
        assertEquals("stop;ran;", log.toString());
        assertEquals(1, pool.workerCount);
        // Under the pool's monitor, pendingStops is set to the worker count and waiting threads
        // are woken, so the idle worker is not left waiting after the test.
        synchronized (pool) {
            pool.pendingStops = 1;
            pool.notifyAll();
        }
    }

    @Test
    public void zExitFromAScriptEndsOnce() throws Exception {
        startPlayer();
        // After this script ends the player, a second script that would store 9 in local 12 must
        // never run, even after update(1), and the pool must end with no workers.
        queue(VmTest.b(64, 0x51, 64));
        Thread.sleep(400);
        queue(VmTest.b(64, 0, 9, 65, 0, 12, 74, 64));
        AppLifecycle.INSTANCE.update(1);
        Thread.sleep(300);
        assertNull(player.interp.getLocal(12));
        assertEquals(0, ((WorkerPool) player.jobs).workerCount);
    }
}
