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
        return (RoundRobinSchedule) GameScreen2.dataStore.view;
    }

    /** Sound question answered, logos skipped, the main menu shown. */
    static void start() {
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
        GameHarness.frames(6);
    }

    /** Left soft key (select), pressed and released. */
    static void select() {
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
        for (int i = 0; i < options().mainActions.length; i++) {
            if (options().mainActions[i] == action) {
                entry = i;
            }
        }
        assertTrue("no such entry", entry >= 0);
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
        return pane.contentHeight / Component.defaultFont.getLineHeight() - 1;
    }

    /** A screen that stands for the match screen: the switch to it and back runs as with the match. */
    static final class StandIn extends GameScreen2 {
        int entered;

        StandIn() {
            selection = 3;
        }

        public void deactivate() {
            super.deactivate();
            entered++;
        }

        public void onTick() {
        }

        public void handleItem(AbstractEntity item, int code) {
        }
    }

    /**
     * Plays the hub's next match the way the match screen ends one, without the match itself:
     * the hub starts it (MatchScreen.setup, saveSelection(4)), screen 3 is a stand-in, and the
     * stand-in's turn sets outcome and the stats and calls restoreSelection.
     */
    static StandIn playRound(int outcome, ListModel home, ListModel away) {
        waitForPage(OptionsScreen.PAGE_HUB);
        return throughMatch(new Runnable() {
            public void run() {
                options().hubEntry = OptionsScreen.HUB_PLAY;
                options().hubAction(OptionsScreen.HUB_PLAY);
            }
        }, outcome, home, away);
    }

    /**
     * Runs start on the game thread's turn (it must end in saveSelection, as the hub's and the
     * club page's fire do), with a stand-in as screen 3 once MatchScreen.setup has run; then ends
     * the "match" as MatchScreen does (outcome, stats, restoreSelection) and waits for screen 2.
     */
    static StandIn throughMatch(final Runnable start, final int outcome, final ListModel home, final ListModel away) {
        final OptionsScreen o = options();
        final GameScreen2 match = Component.canvas.screens[3];
        final StandIn standIn = new StandIn();
        GameHarness.onGameThreadPause(new Runnable() {
            public void run() {
                start.run();
                Component.canvas.screens[3] = standIn;
            }
        });
        GameHarness.waitForScreen(3, 5000);
        GameHarness.frames(2);
        GameHarness.onGameThreadPause(new Runnable() {
            public void run() {
                o.outcome = outcome;
                o.homeStats = home;
                o.awayStats = away;
                GameScreen2.restoreSelection();
            }
        });
        GameHarness.waitForScreen(2, 5000);
        GameHarness.frames(3);
        Component.canvas.screens[3] = match;
        return standIn;
    }

    /** Reads a private field of the match screen (what setup stored). */
    static int matchField(String name) {
        try {
            java.lang.reflect.Field f = MatchScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(Component.canvas.screens[3]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Match statistics with goals; each scorer is a line-up slot of that side. */
    static ListModel stats(int goals, int[] scorers) {
        ListModel m = new ListModel();
        m.rows = goals;
        for (int i = 0; i < scorers.length; i++) {
            m.rowItems.addElement(new Integer(scorers[i]));
            m.rowItems.addElement(new Integer(i * 10));
            m.rowItems.addElement(Boolean.FALSE);
        }
        return m;
    }
}
