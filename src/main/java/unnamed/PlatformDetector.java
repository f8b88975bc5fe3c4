/*
 * Singleton that wraps MIDlet services and translates key codes. init detects the handset family
 * once and builds a small key-code translation table. openUrl, getAppProperty and
 * getSystemProperty wrap platformRequest, getAppProperty and System.getProperty, returning false
 * or null when those throw. keyMap is a flat array of (raw code, mapped code) pairs, grown by
 * addMapping; mapKey searches it and passes unmapped codes through unchanged. keyMapped records
 * whether init took one of the branches that sets it. Until init stores a MIDlet, openUrl returns
 * false and getAppProperty returns null.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public final class PlatformDetector {

    public static final PlatformDetector INSTANCE = new PlatformDetector();
    public MIDlet midlet;
    public boolean keyMapped;
    /** keyCode -> mapKeyCode */
    private int[] keyMap = new int[0];

    private PlatformDetector() {
    }

    public final int mapKey(int keyCode) {
        // Pairs are scanned last to first, so a later mapping for the same code wins; with {-6,
        // 65517, -7, 65518}, mapKey(-7) matches at ptr 4 and returns 65518.
        for (int ptr = keyMap.length; ptr >= 2; ptr -= 2) {
            if (keyMap[ptr - 2] == keyCode) {
                return keyMap[ptr - 1];
            }
        }
        return keyCode;
    }

    private void addMapping(int keyCode, int realKeyCode) {
        int index = keyMap.length;
        // ArrayUtils.resizeInts must return an array at least two slots longer, because the new
        // pair goes at the old length and the slot after it.
        keyMap = ArrayUtils.resizeInts(keyMap, 2);
        keyMap[index] = keyCode;
        keyMap[index + 1] = realKeyCode;
    }

    public final boolean openUrl(String url) {
        try {
            if (midlet == null) {
                return false;
            }
            // Exceptions from platformRequest come back as false instead of propagating.
            return midlet.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }

    public final String getAppProperty(String key) {
        try {
            if (midlet == null) {
                return null;
            }
            return midlet.getAppProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Detects the handset vendor and registers the soft key mappings for it.
     */
    public final void init(MIDlet midlet, Canvas canvas) {
        this.midlet = midlet;
        // A missing property becomes an empty string, so every indexOf test below fails instead of
        // throwing.
        String platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "";
        }

        // Checks run in a fixed order: the platform string first, then the Siemens properties,
        // then Nokia, then the key-name and class probes.
        if (platform.indexOf("SonyEricsson") != -1) {
            if (platform.indexOf("P9") != -1) {
                this.addMapping(2, 65517);
                this.addMapping(5, 65518);
            } else {
                // keyMapped is set only in some branches: the P9, Siemens, Nokia, -202/-203 and
                // final fallback cases leave it false.
                this.keyMapped = true;
                this.addMapping(-6, 65517);
                this.addMapping(-7, 65518);
            }
        } else if (System.getProperty("com.siemens.IMEI") != null || System.getProperty("com.siemens.MNC") != null) {
            this.addMapping(-1, 65517);
            this.addMapping(-4, 65518);
        } else if (platform.indexOf("Nokia") != -1) {
            this.addMapping(-6, 65517);
            this.addMapping(-7, 65518);
        } else {
            boolean motorola = false;
            boolean reversed = false;

            //SOFT1 check
            try {
                // MIDP's getKeyName throws IllegalArgumentException for a code the canvas does not
                // know, so that case simply fails the probe; a -21 key named SOFT1 selects the
                // negative code set.
                if (canvas.getKeyName(-21).equals("SOFT1")) {
                    motorola = true;
                    reversed = true;
                }
            } catch (IllegalArgumentException ignored) {
            }

            if (!motorola) {
                //SOFT1 check
                try {
                    if (canvas.getKeyName(21).equals("SOFT1")) {
                        motorola = true;
                    }
                } catch (IllegalArgumentException ignored) {
                }

                if (!motorola) {
                    //ClassNotFound check "com.motorola.funlight.FunLight"
                    try {
                        // Each probe counts a class from this package as a match; only
                        // ClassNotFoundException is caught, so the next probe runs only after a
                        // miss.
                        Class.forName("com.motorola.funlight.FunLight");
                        motorola = true;
                    } catch (ClassNotFoundException ignored) {
                    }

                    if (!motorola) {
                        //ClassNotFound check "com.motorola.graphics.j3d.Vector3D"
                        try {
                            Class.forName("com.motorola.graphics.j3d.Vector3D");
                            motorola = true;
                        } catch (ClassNotFoundException ignored) {
                        }

                        if (!motorola) {
                            //ClassNotFound check "com.motorola.multimedia.Lighting"
                            try {
                                Class.forName("com.motorola.multimedia.Lighting");
                                motorola = true;
                            } catch (ClassNotFoundException ignored) {
                            }

                            if (!motorola) {
                                //ClassNotFound check "com.motorola.multimedia.Vibrator"
                                try {
                                    Class.forName("com.motorola.multimedia.Vibrator");
                                    motorola = true;
                                } catch (ClassNotFoundException ignored) {
                                }


                                if (!motorola) {
                                    //ClassNotFound check "com.motorola.phonebook.PhoneBookRecord"
                                    try {
                                        Class.forName("com.motorola.phonebook.PhoneBookRecord");
                                        motorola = true;
                                    } catch (ClassNotFoundException ignored) {
                                    }


                                    if (!motorola) {
                                        //ClassNotFound check "com.motorola.io.FileConnection"
                                        try {
                                            Class.forName("com.motorola.io.FileConnection");
                                            motorola = true;
                                        } catch (ClassNotFoundException ignored) {
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            if (motorola) {
                this.keyMapped = true;
                // The negative codes -21 to -23 are used when the SOFT1 name was found at -21,
                // otherwise the positive codes 21 to 23; the third key maps to 42.
                if (reversed) {
                    this.addMapping(-21, 65517);
                    this.addMapping(-22, 65518);
                    this.addMapping(-23, 42);
                } else {
                    this.addMapping(21, 65517);
                    this.addMapping(22, 65518);
                    this.addMapping(23, 42);
                }
            } else if (platform.indexOf("intent") != -1) {
                this.keyMapped = true;
                this.addMapping(57345, 65517);
                this.addMapping(57346, 65518);
            } else if (canvas.getWidth() == 208) {
                this.keyMapped = true;
                this.addMapping(2, 65517);
                this.addMapping(5, 65518);
            } else {
                try {
                    // Both names must match; the early return skips the -6 and -7 pair added
                    // below.
                    if (canvas.getKeyName(-202).equals("SOFT1") && canvas.getKeyName(-203).equals("SOFT2")) {
                        this.addMapping(-202, 65517);
                        this.addMapping(-203, 65518);
                        return;
                    }
                } catch (IllegalArgumentException ignored) {
                }

                // This is the fallback when no earlier test matched or the -202 probe threw.
                this.addMapping(-6, 65517);
                this.addMapping(-7, 65518);
            }
        }
    }
}
