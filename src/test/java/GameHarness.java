import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator's headless mode, with the system
 * class loader so the tests see the game's own statics, and drives it through GameState's key
 * flags.
 */
final class GameHarness {
    private GameHarness() {
    }

    interface Condition {
        boolean holds();
    }

    static Thread gameThread;
    /** A JAD file whose properties the MIDlet reads (MicroEmulator's --propertiesjad), or null. */
    static String jad;

    /**
     * Synchronized, and Headless.main runs only while no canvas exists, so the MIDlet starts once
     * per JVM however many tests call this.
     */
    static synchronized void start() {
        if (Component.canvas == null) {
            // The system class loader lets the tests and the game share the same statics, such as
            // GameState's key flags.
            Headless.main(jad == null ? new String[]{"--usesystemclassloader", "midlet"}
                    : new String[]{"--usesystemclassloader", "midlet", "--propertiesjad", jad});
        }
        waitFor(new Condition() {
            public boolean holds() {
                return Component.canvas != null && Component.canvas.currentScreen != null
                        && findThread("GameState.run") != null;
            }
        }, 10000);
        gameThread = findThread("GameState.run");
        // showNotify clears the key flags once the canvas is shown
        frames(10);
    }

    /** Where the game is, for failure messages. */
    static String describe() {
        StringBuffer b = new StringBuffer("screen ").append(screenIndex());
        if (Component.canvas != null && Component.canvas.screens != null && Component.canvas.screens[2] != null) {
            b.append(", front-end page ").append(Component.canvas.screens[2].currentIndex);
        }
        b.append(", frame ").append(Component.frameTicks);
        if (gameThread != null) {
            b.append(", game thread ").append(gameThread.isAlive() ? gameThread.getState().toString() : "ended");
            StackTraceElement[] stack = gameThread.getStackTrace();
            for (int i = 0; i < stack.length && i < 8; i++) {
                b.append("\n    at ").append(stack[i]);
            }
        }
        return b.toString();
    }

    /**
     * Matches a frame by simple class name and method, with the package stripped, anywhere in a
     * thread's stack. Returns the first such thread, or null.
     */
    static Thread findThread(String frame) {
        java.util.Iterator it = Thread.getAllStackTraces().entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry e = (java.util.Map.Entry) it.next();
            StackTraceElement[] stack = (StackTraceElement[]) e.getValue();
            for (int i = 0; i < stack.length; i++) {
                String name = stack[i].getClassName();
                name = name.substring(name.lastIndexOf('.') + 1) + "." + stack[i].getMethodName();
                if (name.equals(frame)) {
                    return (Thread) e.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Runs r while the game thread is parked outside the screens: it holds the canvas monitor and
     * waits until the game thread blocks on it (in updateFrame or renderFrame, never in onTick).
     */
    static void onGameThreadPause(Runnable r) {
        // The game thread can only block on the monitor once this thread holds it. BLOCKED then
        // means it waits outside a frame until r has run.
        synchronized (Component.canvas) {
            waitFor(new Condition() {
                public boolean holds() {
                    return gameThread.getState() == Thread.State.BLOCKED;
                }
            }, 5000);
            r.run();
        }
    }

    static GameScreen2 screen() {
        return Component.canvas.currentScreen;
    }

    static int screenIndex() {
        GameScreen2 s = screen();
        return s == null ? -1 : s.screenIndex;
    }

    /**
     * Checks before the first sleep, so a condition that already holds returns at once. Polls
     * every 10 ms and throws after the timeout.
     */
    static void waitFor(Condition c, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(10);
        }
    }

    static void waitForScreen(final int index, long timeoutMs) {
        waitFor(new Condition() {
            public boolean holds() {
                return screenIndex() == index;
            }
        }, timeoutMs);
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n) {
        // The target is taken before waiting. The timeout grows 100 ms per frame, so 10 frames
        // allow 6000 ms.
        final int target = Component.frameTicks + n;
        waitFor(new Condition() {
            public boolean holds() {
                return Component.frameTicks >= target;
            }
        }, 5000 + 100L * n);
    }

    static void fire() {
        // Held for three frames so at least one full update sees fire as pressed.
        GameState.firePressed = true;
        frames(3);
        GameState.firePressed = false;
    }

    static void press(String key) {
        try {
            // key must name a public static boolean field of GameState. Anything else ends in a
            // RuntimeException.
            GameState.class.getField(key).setBoolean(null, true);
            frames(3);
            GameState.class.getField(key).setBoolean(null, false);
            // One frame after the release, so the next press is seen as new.
            frames(1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From the sound question through the logos to the front end (screen 2). */
    static void toFrontEnd() {
        start();
        waitForScreen(0, 5000);
        fire();
        waitForScreen(1, 5000);
        // At most four fires through the logos, stopping as soon as screen 1 is left.
        for (int i = 0; i < 4 && screenIndex() == 1; i++) {
            fire();
        }
        waitForScreen(2, 10000);
    }

    /**
     * Next match as the front end starts it: a new season in the league with the club, the
     * match length (tempo 1..5) set in the options, Next match on the hub; returns once the match
     * screen (screen 3) is current and loaded.
     */
    static MatchScreen startMatch(int league, int club, int tempo) {
        Front.newSeason(league, club);
        return nextMatch(tempo);
    }

    /** Next match on the hub at the match length (tempo 1..5); returns once screen 3 is current and loaded. */
    static MatchScreen nextMatch(final int tempo) {
        onGameThreadPause(new Runnable() {
            public void run() {
                Front.options().tempo = tempo;
            }
        });
        // Back to row 0 of the hub, Next match, whatever row was highlighted before.
        Front.up(Front.options().list.selectedIndex);
        GameState.firePressed = true;
        waitForScreen(3, 10000);
        // Fire is held until the match screen is current, then released so the match does not take
        // it.
        GameState.firePressed = false;
        // the screen is current before its load() has loaded the match; one frame later it has
        loaded();
        return (MatchScreen) Component.canvas.screens[3];
    }

    /**
     * Plays the match on screen 3 to its end as a player sits it out with quick finish on: fire
     * skips the presentation and the closing panels and takes the user's kick-offs and restarts,
     * never in live play. Returns once the front end is back.
     */
    static void playMatch() {
        OptionsScreen.quickFinish = true;
        // Five minutes at most for a match at tempo 1 with quick finish.
        long end = System.currentTimeMillis() + 300000;
        while (screenIndex() == 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the match did not end; " + describe());
            }
            // Fire only outside live play, where it skips panels or takes a kick-off.
            if (!((MatchScreen) Component.canvas.screens[3]).running) {
                fire();
            }
            frames(10);
        }
        frames(3);
    }

    /** Training from the main menu with the club of the league; returns once screen 3 is current and loaded. */
    static MatchScreen startTraining(int league, int club) {
        Front.toMainMenu();
        Front.menu(OptionsScreen.ACT_TRAINING, OptionsScreen.PAGE_LEAGUE);
        Front.up(Front.options().list.selectedIndex);
        Front.down(league);
        Front.fire(OptionsScreen.PAGE_CLUB);
        Front.down(club);
        GameState.firePressed = true;
        waitForScreen(3, 10000);
        GameState.firePressed = false;
        // the screen is current before its load() has loaded the match; one frame later it has
        loaded();
        return (MatchScreen) Component.canvas.screens[3];
    }

    private static void loaded() {
        final int next = Component.frameTicks + 1;
        waitFor(new Condition() {
            public boolean holds() {
                return Component.frameTicks >= next;
            }
        }, 20000);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
