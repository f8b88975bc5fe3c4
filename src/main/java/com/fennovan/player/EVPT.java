package com.fennovan.player;

import javax.microedition.midlet.MIDlet;

import unnamed.CounterSingleton;
import unnamed.Launcher;

public class EVPT extends MIDlet {

    /**
     * Each lifecycle callback reports its own code to the shared counter: 0 on construction, 2 on
     * start, 5 on pause and 1 on destroy.
     */
    public EVPT() {
        new Launcher(this);
        CounterSingleton.INSTANCE.update(0);
    }

    public void startApp() {
        CounterSingleton.INSTANCE.update(2);
    }

    public void pauseApp() {
        CounterSingleton.INSTANCE.update(5);
    }

    public void destroyApp(boolean unconditional) {
        CounterSingleton.INSTANCE.update(1);
    }
}
