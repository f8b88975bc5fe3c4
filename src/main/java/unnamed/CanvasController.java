package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Runs the player: builds the renderer chain and the interpreter locals, loads the bundled movie,
 * and runs everything queued (scripts, callbacks, frame ticks) on one loop thread. MidletDisplay
 * supplies the platform side.
 *
 * Script event slots in handlerOffsets/handlerCode (registered by opcode 0x54): 0 key pressed,
 * 1 key released (both with the mapped key code), 2 text entered (int 1, the text as the object).
 */
public abstract class CanvasController implements Runnable {

    public static final int KEY_PRESSED = 0;
    public static final int KEY_RELEASED = 1;
    public static final int TEXT_ENTERED = 2;

    /** The bundled root movie: a zlib-compressed DataBlock, as opcode 0x64 unpacks it. */
    public static final String MOVIE = "/movie.bin";

    public final ScriptInterpreter interp;
    public final TaskQueue queue;
    public final Renderer renderer;
    public final ClipRenderer clip;
    public final EditContext ctx;
    public final ConnectionCloseListener net;
    public final HttpClient client;
    public final JobQueue jobs;
    public final StateStore store;

    /** Event slot i: handlerCode[i] is the code, handlerOffsets[i] the entry offset (0 = none). */
    public int[] handlerOffsets = new int[16];
    public Object[] handlerCode = new Object[16];

    private Thread loop;
    private boolean alive = true;
    private boolean paused;
    private boolean destroyed;

    public CanvasController(ScriptInterpreter interp, TaskQueue queue, Renderer renderer, StreamOpener opener, StateStore store, JobQueue jobs, ImageDecoder decoder) {
        this.interp = interp;
        this.queue = queue;
        this.renderer = renderer;
        this.store = store;
        this.jobs = jobs;
        clip = new ClipRenderer(renderer);
        ctx = new EditContext(clip, interp);
        net = new ConnectionCloseListener();
        client = new HttpClient(opener, net);
        interp.setLocal(this, 0);
        interp.setLocal(queue, 1);
        interp.setLocal(clip, 2);
        interp.setLocal(ctx, 3);
        interp.setLocal(net, 5);
        interp.setLocal(store, 6);
        OpcodeHandler.setTarget(this);
        HttpCommandHandler.instance.client = client;
        MediaHandler.instance.imageDecoder = decoder;
    }

    /**
     * Sizes the surface to the canvas and starts the bundled movie. Called once by the subclass
     * when its canvas is set, before the loop runs.
     */
    protected final void setup() {
        resize(getCanvasWidth(), getCanvasHeight());
        try {
            InputStream in = getClass().getResourceAsStream(MOVIE);
            DataInputStream data = new DataInputStream(new DecompressInputStream(in));
            DataBlock block = DataBlock.read(data);
            data.close();
            PlayerHandler.instance.start(interp, new RecordView(block.data, block.clipOffset));
        } catch (Exception e) {
            // Without a readable movie the player shows the empty surface.
        }
    }

    // Resizes the surface, scales the 176x208 content to it and marks it all for the next frame,
    // through opcode 0x53.
    private void resize(int w, int h) {
        interp.pushInt(w);
        interp.pushInt(h);
        ScriptInterpreter.handlers[5].execute(interp, 0x53, 0);
    }

    /** Opcode 0x50: starts the loop thread, or lets a paused loop go on. */
    public void start() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            paused = false;
            notifyAll();
            if (loop != null) {
                return;
            }
            loop = new Thread(this);
        }
        loop.start();
    }

    /** Opcode 0x51: the application asks to exit. */
    public void stop() {
        hideDisplayFinal();
        destroyApp();
    }

    /** The loop: runs whatever is queued, one batch at a time; nothing runs while paused. */
    public final void run() {
        while (true) {
            synchronized (this) {
                while (paused && alive) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (!alive) {
                    return;
                }
            }
            queue.awaitWork(1000L);
            synchronized (this) {
                if (paused || !alive) {
                    continue;
                }
            }
            try {
                queue.runPending();
            } catch (Throwable t) {
                // A failing callback ends its batch only.
            }
        }
    }

    // Queues the script registered in the slot; an empty slot has offset 0, which queues nothing.
    protected final void fire(int slot, int arg, Object obj) {
        if (slot >= 0 && slot < handlerCode.length) {
            queue.queueScript((byte[]) handlerCode[slot], handlerOffsets[slot], arg, obj);
        }
    }

    public final void keyPressed(int keyCode) {
        fire(KEY_PRESSED, mapKeyCode(keyCode), null);
    }

    public final void keyReleased(int keyCode) {
        fire(KEY_RELEASED, mapKeyCode(keyCode), null);
    }

    public final void sizeChanged(final int w, final int h) {
        queue.post(new Runnable() {
            public void run() {
                resize(w, h);
            }
        });
    }

    /** The text box was closed with OK. */
    public final void handleText(String text) {
        fire(TEXT_ENTERED, 1, text);
    }

    public void pauseApp() {
        pauseWork();
    }

    public void destroyApp() {
        destroyWork();
    }

    public void hideDisplay() {
        pauseWork();
    }

    public void hideDisplayFinal() {
        synchronized (this) {
            alive = false;
            notifyAll();
        }
        queue.post(new Runnable() {
            public void run() {
            }
        });
    }

    public void resumeDisplay() {
        resumeWork();
    }

    final void pauseWork() {
        synchronized (this) {
            paused = true;
        }
    }

    // Repaints the whole surface on the loop thread, then lets the loop go on.
    final void resumeWork() {
        queue.post(new Runnable() {
            public void run() {
                clip.paintRegion(null);
            }
        });
        synchronized (this) {
            paused = false;
            notifyAll();
        }
    }

    // Ends the loop, the frame ticker and the workers; runs once.
    final void destroyWork() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
        }
        hideDisplayFinal();
        try {
            PlayerHandler.instance.dispatch(interp, 0x72, 0);
        } catch (Exception e) {
            // No movie was started.
        }
        if (jobs instanceof WorkerPool) {
            WorkerPool pool = (WorkerPool) jobs;
            synchronized (pool) {
                pool.pendingStops = pool.workerCount;
                pool.notifyAll();
            }
        }
    }

    public abstract boolean executeCommand(String cmd);

    public abstract void setFullScreen(boolean fs);

    public abstract int getCanvasWidth();

    public abstract int getCanvasHeight();

    public abstract int mapKeyCode(int keyCode);

    public abstract void showTextBox(String text, int maxLength, int constraints);
}
