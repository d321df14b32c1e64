import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Key-level helpers for the front end (screen 2), on top of GameHarness: they press what a
 * player presses and wait for the page to change.
 */
final class Front {
    private Front() {
    }

    static OptionsScreen options() {
        return (OptionsScreen) Component.canvas.screens[2];
    }

    static int page() {
        return options().currentIndex;
    }

    static RoundRobinSchedule view() {
        return (RoundRobinSchedule) GameScreen2.dataStore.competition;
    }

    /** Sound question answered, logos skipped, the main menu shown. */
    static void start() {
        // Leaves the front end alone when it is already up, so later tests start from the page
        // they left.
        if (Component.canvas == null || GameHarness.screenIndex() != 2) {
            GameHarness.toFrontEnd();
            waitForPage(OptionsScreen.PAGE_MAIN);
        }
    }

    static void waitForPage(final int page) {
        try {
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return GameHarness.screenIndex() == 2 && page() == page;
                }
            }, 5000);
        } catch (AssertionError e) {
            // Rethrown with the page wanted and the harness state, so a timeout shows where the
            // game stood.
            throw new AssertionError("page " + page + " not shown; " + GameHarness.describe());
        }
        GameHarness.frames(2);
    }

    static void down(int n) {
        for (int i = 0; i < n; i++) {
            GameHarness.press("downPressed");
        }
    }

    static void up(int n) {
        for (int i = 0; i < n; i++) {
            GameHarness.press("upPressed");
        }
    }

    static void right(int n) {
        for (int i = 0; i < n; i++) {
            GameHarness.press("rightPressed");
        }
    }

    /** Fire, then the page it leads to. */
    static void fire(int nextPage) {
        GameHarness.fire();
        waitForPage(nextPage);
    }

    /** Fire on a table row: TileMap blinks the row for four ticks before it reports it. */
    static void fireRow() {
        GameHarness.fire();
        // Six frames cover the four blink ticks, with two to spare for the row to be reported.
        GameHarness.frames(6);
    }

    /** Left soft key (select), pressed and released. */
    static void select() {
        // Held three frames so it is read as down, then released three so the next press counts as
        // new.
        GameState.softKey1Pressed = true;
        GameHarness.frames(3);
        GameState.softKey1Pressed = false;
        GameHarness.frames(3);
    }

    /** Right soft key (back), pressed and released, then the page it leads to. */
    static void back(int nextPage) {
        GameState.softKey2Pressed = true;
        GameHarness.frames(3);
        GameState.softKey2Pressed = false;
        waitForPage(nextPage);
    }

    /** Back to the main menu from wherever the front end is (saving the season on the way). */
    static void toMainMenu() {
        start();
        // At most four backs; if the main menu is still not reached, the wait below fails.
        for (int i = 0; i < 4 && page() != OptionsScreen.PAGE_MAIN; i++) {
            GameState.softKey2Pressed = true;
            GameHarness.frames(3);
            GameState.softKey2Pressed = false;
            GameHarness.frames(4);
        }
        waitForPage(OptionsScreen.PAGE_MAIN);
    }

    /** On the main menu: moves the highlight down to the entry of the action, then fires. */
    static void menu(int action, int nextPage) {
        waitForPage(OptionsScreen.PAGE_MAIN);
        int entry = -1;
        // If an action appears twice, the last entry wins.
        for (int i = 0; i < options().mainActions.length; i++) {
            if (options().mainActions[i] == action) {
                entry = i;
            }
        }
        assertTrue("no such entry", entry >= 0);
        // At most ten steps down; the assert then catches a highlight that never reached the
        // entry.
        for (int i = 0; i < 10 && options().menuView().selectedIndex != entry; i++) {
            down(1);
        }
        assertEquals(entry, options().menuView().selectedIndex);
        fire(nextPage);
    }

    /** New league from the main menu; returns on the hub of the chosen club. */
    static void newSeason(int league, int club) {
        toMainMenu();
        menu(OptionsScreen.ACT_NEW, OptionsScreen.PAGE_LEAGUE);
        // Moving up by the current index puts the highlight on the first row whatever was chosen
        // before.
        up(options().list.selectedIndex);
        down(league);
        fire(OptionsScreen.PAGE_CLUB);
        assertEquals(league, Component.league);
        down(club);
        fire(OptionsScreen.PAGE_HUB);
    }

    /** Hub entry by its position (the hub list keeps the last entry chosen, so go to the top first). */
    static void hub(int entry, int nextPage) {
        waitForPage(OptionsScreen.PAGE_HUB);
        up(options().list.selectedIndex);
        down(entry);
        fire(nextPage);
    }

    /** The number of data rows of the table on the page (TileMap content height / row height - header). */
    static int tableRows() {
        TileMap pane = options().scrollPane;
        // For example, 84 px of content with 12 px lines is 7 lines, less the header gives 6 rows.
        return pane.contentHeight / Component.defaultFont.getLineHeight() - 1;
    }

    /**
     * A restart of the MIDlet: what it keeps is the RMS (in memory, in this JVM). The season and
     * the league go, and a new front end, whose constructor reads the options record as at the
     * start, takes screen 2's place and shows the main menu.
     */
    static void restart() {
        // Runs while the game thread is paused, so no frame sees a half-swapped screen.
        GameHarness.onGameThreadPause(new Runnable() {
            public void run() {
                GameState canvas = Component.canvas;
                canvas.currentScreen.unload();
                Component.league = 0;
                // The new screen fills both the current slot and slot 2, so later lookups find it.
                canvas.currentScreen = canvas.screens[2] = new OptionsScreen();
                // The index is set before load, which runs with it already in place.
                canvas.currentScreen.screenIndex = 2;
                canvas.currentScreen.load();
            }
        });
        waitForPage(OptionsScreen.PAGE_MAIN);
    }

    /** Reads a private field of the match screen (what setup stored). */
    static int matchField(String name) {
        try {
            java.lang.reflect.Field f = MatchScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(Component.canvas.screens[3]);
        } catch (Exception e) {
            // A misspelt name or a non-int field fails the test here.
            throw new RuntimeException(e);
        }
    }
}
