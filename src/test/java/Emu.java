import org.microemu.app.Headless;

/** Starts the real MIDlet once per test JVM in MicroEmulator's headless launcher and drives it by key codes. */
final class Emu implements C2S_Const {
    /**
     * The arrow and FIRE codes are the negative values the launched device sends for those keys.
     * KEY_1 is 49, the character code of '1'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, KEY_1 = 49;

    interface Check {
        boolean ok();
    }

    private Emu() {
    }

    /**
     * Synchronized so that two callers can never launch the emulator twice in one JVM. Later calls
     * find the instance and only wait.
     */
    static synchronized Main c() {
        if (Midlet.instance == null) {
            // The device comes from the "device" system property, which the test run has to set.
            Headless.main(new String[] {"--usesystemclassloader", "--device", System.getProperty("device"), "Midlet"});
        }
        // Waits until the MIDlet has also built its Main, not just set its instance.
        waitFor("MIDlet started", () -> Midlet.instance != null && Midlet.instance.c != null);
        return Midlet.instance.c;
    }

    static Logic logic() {
        return c().logic;
    }

    static void key(int code) {
        c().keyPressed(code);
        c().keyReleased(code);
        // Gives the game loop time to act on the key before the next step reads state.
        sleep(150);
    }

    static void hold(int code, int millis) {
        c().keyPressed(code);
        sleep(millis);
        c().keyReleased(code);
        sleep(200);
    }

    /** Puts the menu cursor on a row and presses FIRE. */
    static void select(int index) {
        // Sets the cursor directly rather than scrolling to it, so rows are picked by index.
        c().menu_index = index;
        key(FIRE);
    }

    /** Holds a direction key until the check holds or the player stops moving (blocked). */
    static void walk(int code, Check until) {
        Player_and_NPC p = logic().player1;
        c().keyPressed(code);
        try {
            long end = System.currentTimeMillis() + 30000;
            long still = 0;
            int x = p.x, y = p.y;
            // 700 ms with no change in position, which is 14 polls of 50 ms, counts as blocked.
            // Checks that stay false therefore walk until the player meets a wall.
            while (!until.ok() && still < 700) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("walk with key " + code + " timed out at " + p.x + "," + p.y);
                }
                sleep(50);
                still = p.x == x && p.y == y ? still + 50 : 0;
                x = p.x;
                y = p.y;
            }
        } finally {
            // Releases the key even when the walk fails, so no key stays held into later tests.
            c().keyReleased(code);
        }
        sleep(200);
    }

    /** From the start of stage 1, down, east past the block and up into the east gate to the field. */
    static Logic toField() {
        Logic logic = logic();
        Player_and_NPC p = logic.player1;
        walk(DOWN, () -> p.y >= 260);
        walk(RIGHT, () -> p.x >= 388);
        walk(UP, () -> logic.stage == 2);
        settle();
        return logic;
    }

    /** FIRE facing what stands in front, then pages and closes what it opens. */
    static void talk() {
        key(FIRE);
        waitFor("dialog", () -> c().logic.Round == Round_dialog_start);
        settle();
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
        // FIRE then acts on whichever row the cursor is on. Row 0 is "新游戏".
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
        // Play counts as settled only after six quiet 100 ms polls in a row. Any dialog, popup or
        // loading round starts the count again.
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
