package unnamed;

/**
 * Receives EVPT's lifecycle codes (0 constructed, 2 start, 5 pause, 1 destroy) and runs the
 * controller's start/resume, pause and destroy work.
 */
public final class AppLifecycle {

    public static final AppLifecycle INSTANCE = new AppLifecycle();

    private CanvasController target;

    private AppLifecycle() {
    }

    public final void setTarget(CanvasController controller) {
        target = controller;
    }

    public final void update(int code) {
        CanvasController c = target;
        if (c == null) {
            return;
        }
        switch (code) {
            case 2:
                c.start();
                c.resumeDisplay();
                break;
            case 5:
                c.pauseWork();
                break;
            case 1:
                c.destroyWork();
                break;
        }
    }
}
