import org.microemu.app.Headless;

/** Starts the real MIDlet once per test JVM in MicroEmulator's headless launcher and drives it by key codes. */
final class Emu implements C2S_Const {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, KEY_1 = 49;

    interface Check {
        boolean ok();
    }

    private Emu() {
    }

    static synchronized Main c() {
        if (Midlet.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--device", System.getProperty("device"), "Midlet"});
        }
        waitFor("MIDlet started", () -> Midlet.instance != null && Midlet.instance.c != null);
        return Midlet.instance.c;
    }

    static Logic logic() {
        return c().logic;
    }

    static void key(int code) {
        c().keyPressed(code);
        c().keyReleased(code);
        sleep(150);
    }

    static void hold(int code, int millis) {
        c().keyPressed(code);
        sleep(millis);
        c().keyReleased(code);
        sleep(200);
    }

    static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    /** Back to the main menu, new game, then FIRE through the opening script's dialogs and popups. */
    static Logic newGame() {
        Main c = c();
        c.change_state(STATE_mianmenu);
        key(FIRE);
        settle();
        return c.logic;
    }

    /** Pages dialogs and closes popups until play is back in round 1 and stays there. */
    static void settle() {
        Main c = c();
        long calm = 0;
        long end = System.currentTimeMillis() + 40000;
        while (calm < 600) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("game did not settle: state " + c.STATE + " round " + c.logic.Round);
            }
            if (c.STATE == STATE_popup_message || c.logic.Round == Round_dialog_start) {
                key(FIRE);
                calm = 0;
            } else if (c.STATE == STATE_play && c.logic.Round == Round_play) {
                sleep(100);
                calm += 100;
            } else {
                sleep(100);
                calm = 0;
            }
        }
    }
}
