package com.fennovan.player;

import javax.microedition.midlet.MIDlet;

import unnamed.AppLifecycle;
import unnamed.Launcher;

public class EVPT extends MIDlet {

    /**
     * Each lifecycle callback reports its own code to AppLifecycle: 0 on construction, 2 on
     * start, 5 on pause and 1 on destroy.
     */
    public EVPT() {
        new Launcher(this);
        AppLifecycle.INSTANCE.update(0);
    }

    public void startApp() {
        AppLifecycle.INSTANCE.update(2);
    }

    public void pauseApp() {
        AppLifecycle.INSTANCE.update(5);
    }

    public void destroyApp(boolean unconditional) {
        AppLifecycle.INSTANCE.update(1);
    }
}
