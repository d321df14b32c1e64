/*
 * Drives the front end as a player would, through the helpers in Front and GameHarness: it sets
 * the game's key flags, waits for frames and pages, and then asserts on OptionsScreen, SaveData
 * and RoundRobinSchedule state. All tests share one running game and run in name order, so each
 * builds on what earlier ones left. t01 expects no saved season, t04 saves one, t05 to t07 change
 * and reload their own new seasons, and t10 plays a round and checks it survives a restart. Direct
 * calls into screen objects go through onGameThreadPause, so they run while the game thread is
 * blocked on the canvas monitor.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The front end as a player uses it, through the real screens as GameState joins them
 * (headless MicroEmulator, key flags). One game for the whole class, in the order of the names:
 * the first test sees no saved season, the later ones build on the season saved before.
 *
 * Where a match is played, it is the match screen's own, at match length 1 with quick finish.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

    /**
     * Must see the game before any season has been saved: the season record is null and Continue
     * is unselectable. So one step down from entry 0 lands on entry 2, and one step up returns to
     * 0.
     */
    @Test
    public void t01_mainMenuOffersItsEntriesAndSkipsContinueWithoutASave() {
        Front.start();
        final OptionsScreen o = Front.options();
        assertNull(Component.loadData(OptionsScreen.SEASON_STORE));
        assertArrayEquals(new int[] {OptionsScreen.ACT_NEW, OptionsScreen.ACT_CONTINUE, OptionsScreen.ACT_TRAINING,
            OptionsScreen.ACT_OPTIONS, OptionsScreen.ACT_ABOUT, OptionsScreen.ACT_HELP, OptionsScreen.ACT_EXIT}, o.mainActions);
        ItemList menu = o.menuView();
        assertEquals(7, menu.items.length);
        assertFalse("Continue without a saved season", menu.items[1].selectable);
        assertEquals(0, menu.selectedIndex);
        Front.down(1);
        assertEquals("the highlight skips Continue", 2, menu.selectedIndex);
        Front.up(1);
        assertEquals(0, menu.selectedIndex);

        // the menu's tree on the same page: fire on a submenu that follows one holding a nested
        // submenu opens that later submenu, on its own first entry (flattened entry 5)
        final int[] opened = new int[1];
        // Builds a throwaway MenuTree inside the game thread's pause, so select, activate and poll
        // cannot race the game loop; the tree is closed again before the pause ends.
        GameHarness.onGameThreadPause(new Runnable() {
            public void run() {
                byte[] l = Component.toBytes("x");
                MenuTree tree = new MenuTree(o, new Object[] {l, new Object[] {l, new Object[] {l, l}, l},
                    new Object[] {l, l, l}}, Component.getImage(4), Component.getImage(5), Component.getImage(6), null);
                tree.style = Component.boldFont;
                tree.select(4);
                tree.activate();
                // The fire flag is set directly and poll is called in the same pause, so the tree
                // sees fire without any frame passing in between.
                GameState.firePressed = true;
                tree.poll();
                opened[0] = tree.currentCell();
                tree.closeView();
            }
        });
        assertEquals(5, opened[0]);
    }

    /**
     * Help opens on text layout 0; its text must be taller than the panel so that scrolling can be
     * seen at all.
     */
    @Test
    public void t02_helpAndAboutShowTheirPagesAndScroll() {
        Front.toMainMenu();
        // Help is the bottom-left corner entry (image 5, no label)
        Front.menu(OptionsScreen.ACT_HELP, OptionsScreen.PAGE_TEXT);
        OptionsScreen o = Front.options();
        assertEquals(0, o.textLayout);
        TextPanel help = o.textPanel;
        assertTrue("help text longer than the page", help.contentHeight > help.visibleHeight);
        assertEquals(0, help.scrollY);
        // Holding the flag across ten frames, instead of a single press, lets the panel scroll on
        // each frame; scrollY goes negative as the text moves up.
        GameState.downPressed = true;
        GameHarness.frames(10);
        GameState.downPressed = false;
        GameHarness.frames(1);
        assertTrue("scrolled down", o.textPanel.scrollY < 0);
        // The position after holding right is recorded first, so left is only checked to move
        // scrollY back up relative to it, whatever distance right covered.
        GameState.rightPressed = true;
        GameHarness.frames(5);
        GameState.rightPressed = false;
        int scrolled = o.textPanel.scrollY;
        GameState.leftPressed = true;
        GameHarness.frames(5);
        GameState.leftPressed = false;
        assertTrue("left scrolls back", o.textPanel.scrollY > scrolled);
        // select shows the next page of the group, 0 -> 1 -> 2 -> 0
        Front.select();
        assertEquals(1, o.textLayout);
        // Fire steps the layout just as select does; the page index stays PAGE_TEXT, so two frames
        // are waited for instead of a page change.
        GameHarness.fire();
        GameHarness.frames(2);
        assertEquals(2, o.textLayout);
        Front.select();
        assertEquals(0, o.textLayout);
        Front.back(OptionsScreen.PAGE_MAIN);

        // About belongs to a second group of layouts, 3 to 5; select steps through it the same way
        // Help steps through 0 to 2.
        Front.menu(OptionsScreen.ACT_ABOUT, OptionsScreen.PAGE_TEXT);
        assertEquals(3, o.textLayout);
        assertTrue(o.textPanel.contentHeight > 0);
        Front.select();
        assertEquals(4, o.textLayout);
        Front.select();
        assertEquals(5, o.textLayout);
        Front.back(OptionsScreen.PAGE_MAIN);
    }

    /**
     * soundSelected 0 means sound on and 1 means off: right moves it to 0 and enables the sound
     * manager, and fire moves it back. Tempo 3 plus two steps right gives 5.
     */
    @Test
    public void t03_optionsTakeEffectAtOnceAndAreSavedForTheNextStart() throws Exception {
        Front.toMainMenu();
        OptionsScreen o = Front.options();
        Front.menu(OptionsScreen.ACT_OPTIONS, OptionsScreen.PAGE_OPTIONS);
        ItemList list = o.list;
        // the rows show the current values
        assertEquals(o.soundSelected, list.getOptionValue(0));
        // Row 1 shows the tempo offset by one, so tempo 3 appears as option value 2.
        assertEquals(o.tempo - 1, list.getOptionValue(1));
        assertEquals(OptionsScreen.quickFinish ? 1 : 0, list.getOptionValue(2));

        // sound on (the start-up question said No), then off again: applied to the AudioPlayer
        assertEquals(1, o.soundSelected);
        assertFalse(GameState.soundManager.enabled);
        Front.right(1);
        assertEquals(0, o.soundSelected);
        assertTrue(GameState.soundManager.enabled);
        GameHarness.fire();
        assertEquals(1, o.soundSelected);
        assertFalse(GameState.soundManager.enabled);
        // match length 3 -> 5, quick finish on
        Front.down(1);
        Front.right(2);
        assertEquals(5, o.tempo);
        Front.down(1);
        Front.right(1);
        assertTrue(OptionsScreen.quickFinish);

        // Leaving the options page with back writes the options record. As read below, it holds
        // the sound selection as an unsigned byte, then the tempo as an unsigned byte, then quick
        // finish as a boolean.
        Front.back(OptionsScreen.PAGE_MAIN);
        byte[] record = Component.loadData(OptionsScreen.OPTIONS_STORE);
        assertNotNull(record);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        assertEquals(1, in.readUnsignedByte());
        assertEquals(5, in.readUnsignedByte());
        assertTrue(in.readBoolean());

        // leaving the game writes the same record (GameState.shutdownGame -> writeTo)
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        // writeTo must produce exactly the bytes that back stored, so both ways of saving keep one
        // format.
        o.writeTo(new java.io.DataOutputStream(bytes));
        assertArrayEquals(record, bytes.toByteArray());

        // the next start reads it back
        Front.restart();
        // Front.options() now returns the OptionsScreen that restart built, so these values come
        // from the record it read, not from the old object.
        assertEquals(1, Front.options().soundSelected);
        assertEquals(5, Front.options().tempo);
        assertTrue(OptionsScreen.quickFinish);
    }

    /**
     * League 4 is reached by first moving the list to its top (up by the current index) and then
     * down four. Its club file and schedule file are then checked by name.
     */
    @Test
    public void t04_aNewSeasonListsTheLeaguesClubsAndStartsItsSchedule() {
        Front.toMainMenu();
        Front.menu(OptionsScreen.ACT_NEW, OptionsScreen.PAGE_LEAGUE);
        Front.up(Front.options().list.selectedIndex);
        Front.down(4);
        Front.fire(OptionsScreen.PAGE_CLUB);
        SaveData data = GameScreen2.dataStore;
        assertEquals(4, Component.league);
        assertEquals("international_a_clubs.bin", data.name);
        assertTrue(data.teamCount >= 8);
        ItemList clubs = Front.options().list;
        assertEquals(data.teamCount, clubs.items.length);
        assertNotNull("badges loaded", ResourceEntry.registry[4]);
        Front.down(2);
        Front.fire(OptionsScreen.PAGE_HUB);
        assertEquals(2, data.selected);
        assertSame(data.teams[2], data.selectedTeam);
        assertEquals("international_a_ls.bin", Front.view().name);
        assertEquals(0, Front.view().currentRound);
        // In a double round robin each club meets every other twice, which gives 2*(teamCount-1)
        // round slots; for example, 8 clubs give 14.
        assertEquals(2 * (data.teamCount - 1), Front.view().roundSlots);
        // a new season is saved at once, so Continue is there now
        Front.toMainMenu();
        // Choosing a club saves the season straight away, so after returning to the main menu,
        // Continue is selectable without a match having been played.
        assertNotNull(Component.loadData(OptionsScreen.SEASON_STORE));
        assertTrue(Front.options().menuView().items[1].selectable);
    }

    /**
     * Firing a squad row marks it in markedRow; firing a second row swaps the two players and
     * clears the mark. Players are compared by identity throughout.
     */
    @Test
    public void t05_squadSwapsStickAndAKeeperSwapsOnlyWithAKeeper() {
        Front.newSeason(1, 2);
        StrategyRecord club = GameScreen2.dataStore.selectedTeam;
        // Slot 0 must be a keeper (position 0), and slots 1 and 2 outfield players, for the swap
        // cases below to mean what they check.
        FrameInfo first = club.getPlayer(1), second = club.getPlayer(2), keeper = club.getPlayer(0);
        assertEquals(0, keeper.position);
        assertTrue(first.position > 0 && second.position > 0);

        Front.hub(OptionsScreen.HUB_SQUAD, OptionsScreen.PAGE_SQUAD);
        OptionsScreen o = Front.options();
        assertEquals(GameScreen2.dataStore.squadSize, Front.tableRows());
        Front.down(1);
        Front.fireRow();
        assertEquals(1, o.markedRow);
        Front.down(1);
        Front.fireRow();
        assertEquals(-1, o.markedRow);
        assertSame(second, club.getPlayer(1));
        assertSame(first, club.getPlayer(2));

        // keeper with an outfield player: refused, the keeper stays marked
        Front.up(2);
        Front.fireRow();
        assertEquals(0, o.markedRow);
        Front.down(1);
        Front.fireRow();
        assertSame(keeper, club.getPlayer(0));
        assertSame(second, club.getPlayer(1));
        assertEquals(0, o.markedRow);
        // the same row again unmarks it
        Front.up(1);
        Front.fireRow();
        assertEquals(-1, o.markedRow);
        // keeper with the reserve keeper (row 11): swapped
        FrameInfo reserve = club.getPlayer(11);
        assertEquals(0, reserve.position);
        // The highlight is still on row 0 after the unmark, so this fire marks the keeper again
        // before moving down eleven rows to the reserve.
        Front.fireRow();
        Front.down(11);
        Front.fireRow();
        assertSame(reserve, club.getPlayer(0));
        assertSame(keeper, club.getPlayer(11));

        // kept: back to the hub and in again, and in the saved season
        Front.back(OptionsScreen.PAGE_HUB);
        Front.hub(OptionsScreen.HUB_SQUAD, OptionsScreen.PAGE_SQUAD);
        assertSame(second, club.getPlayer(1));
        Front.back(OptionsScreen.PAGE_HUB);
        Front.toMainMenu();
        // loadSeason rebuilds dataStore from the saved record, so players are compared by their
        // name bytes rather than by identity.
        assertTrue(OptionsScreen.loadSeason());
        StrategyRecord reloaded = GameScreen2.dataStore.selectedTeam;
        assertArrayEquals(second.name, reloaded.getPlayer(1).name);
        assertArrayEquals(first.name, reloaded.getPlayer(2).name);
    }

    /**
     * Moving the highlight in the tactics list changes club.formation at once, before fire
     * confirms it. The test expects nine formations that wrap, so from 8 one step down gives 0.
     */
    @Test
    public void t06_aNewFormationShowsInThePreviewAndIsKept() {
        Front.newSeason(2, 0);
        StrategyRecord club = GameScreen2.dataStore.selectedTeam;
        int mode = club.formation;
        Front.hub(OptionsScreen.HUB_TACTICS, OptionsScreen.PAGE_TACTICS);
        OptionsScreen o = Front.options();
        assertEquals(mode, o.tactics.selectedIndex);
        int next = (mode + 1) % 9;
        Front.down(1);
        assertEquals(next, o.tactics.selectedIndex);
        assertEquals("the preview draws club.mode", next, club.formation);
        Front.fire(OptionsScreen.PAGE_HUB);
        assertEquals(next, club.formation);
        Front.hub(OptionsScreen.HUB_TACTICS, OptionsScreen.PAGE_TACTICS);
        assertEquals(next, o.tactics.selectedIndex);
        // Back returns to the hub after the formation was confirmed by fire; the reload below
        // checks that the value also reached the saved season.
        Front.back(OptionsScreen.PAGE_HUB);
        Front.toMainMenu();
        assertTrue(OptionsScreen.loadSeason());
        assertEquals(next, GameScreen2.dataStore.selectedTeam.formation);
    }

    /**
     * Row counts tie each table to the season: one row per round slot for fixtures, clubs/2
     * matches for the round, one row per club in the standings, and squadSize rows for scorers.
     */
    @Test
    public void t07_fixturesRoundStandingsAndScorersShow() {
        Front.newSeason(3, 1);
        RoundRobinSchedule view = Front.view();
        int clubs = GameScreen2.dataStore.teamCount;
        Front.hub(OptionsScreen.HUB_FIXTURES, OptionsScreen.PAGE_FIXTURES);
        assertEquals(view.roundSlots, Front.tableRows());
        // the season is longer than the page: it scrolls
        TileMap table = Front.options().scrollPane;
        assertEquals(0, table.scrollY);
        // Holding down for four frames scrolls the fixtures table, so scrollY drops below zero.
        GameState.downPressed = true;
        GameHarness.frames(4);
        GameState.downPressed = false;
        assertTrue(table.scrollY < 0);
        Front.back(OptionsScreen.PAGE_HUB);
        Front.hub(OptionsScreen.HUB_ROUND, OptionsScreen.PAGE_ROUND);
        assertEquals(clubs / 2, Front.tableRows());
        Front.back(OptionsScreen.PAGE_HUB);
        Front.hub(OptionsScreen.HUB_STANDINGS, OptionsScreen.PAGE_STANDINGS);
        assertEquals(clubs, Front.tableRows());
        Front.back(OptionsScreen.PAGE_HUB);
        Front.hub(OptionsScreen.HUB_SCORERS, OptionsScreen.PAGE_SCORERS);
        assertEquals(GameScreen2.dataStore.squadSize, Front.tableRows());
        Front.back(OptionsScreen.PAGE_HUB);
        // no results before the first round
        Front.hub(OptionsScreen.HUB_RESULTS, OptionsScreen.PAGE_HUB);
    }

    /**
     * Plays one match in league 5 as club 2 at tempo 1, then takes snapshots of the round,
     * standings and scorer rows. It compares them with what Continue loads after a restart.
     */
    @Test
    public void t10_continueAfterARestartHasTheSameRoundResultsAndStandings() {
        GameHarness.startMatch(5, 2, 1);
        GameHarness.playMatch();
        Front.waitForPage(OptionsScreen.PAGE_RESULTS);
        RoundRobinSchedule view = Front.view();
        assertEquals(1, view.currentRound);
        // The snapshots are kept from the old view object; Front.view() is read again after
        // Continue, so it reflects the season loaded from the record.
        final byte[][][] standings = view.getStandingsRows();
        final byte[][][] scorers = view.getScorerRows();
        Front.toMainMenu();
        Front.restart();
        Front.menu(OptionsScreen.ACT_CONTINUE, OptionsScreen.PAGE_HUB);
        assertEquals(5, Component.league);
        assertEquals(2, GameScreen2.dataStore.selected);
        assertEquals(1, Front.view().currentRound);
        // Compares columns 2 and 3 of every match of the played round 0; t11 reads columns 0 and 1
        // of the same entries as the home and away clubs.
        for (int m = 0; m < view.matchesPerRound; m++) {
            assertEquals(view.schedule[0][m][2], Front.view().schedule[0][m][2]);
            assertEquals(view.schedule[0][m][3], Front.view().schedule[0][m][3]);
        }
        assertEquals(standings.length, Front.view().getStandingsRows().length);
        // clubs level on every count may stand in either order: the table's selection sort is not stable
        java.util.List<String> before = new java.util.ArrayList<String>(), after = new java.util.ArrayList<String>();
        for (int i = 0; i < standings.length; i++) {
            for (int c = 0; c < standings[i].length; c++) {
                // Every column except 1 must match row for row; column 1 is gathered into lists,
                // sorted and compared below.
                if (c != 1) {
                    assertArrayEquals("standings row " + i + " column " + c, standings[i][c], Front.view().getStandingsRows()[i][c]);
                }
            }
            before.add(new String(standings[i][1]));
            after.add(new String(Front.view().getStandingsRows()[i][1]));
        }
        java.util.Collections.sort(before);
        java.util.Collections.sort(after);
        assertEquals(before, after);
        // Only column 3 of each scorer row is compared, row by row.
        for (int i = 0; i < scorers.length; i++) {
            assertArrayEquals(scorers[i][3], Front.view().getScorerRows()[i][3]);
        }
    }

    /**
     * First checks the whole schedule: it counts each ordered pair of clubs (a at home, b away)
     * over every match of every round slot. It then jumps to the last round and plays it,
     * expecting final standings, and Play match only shows them again.
     */
    @Test
    public void t11_afterTheLastRoundTheFinalStandingsShowAndTheSeasonIsOver() {
        Front.newSeason(1, 0);
        final RoundRobinSchedule view = Front.view();
        // every pair of clubs meets twice, once at each ground
        int clubs = GameScreen2.dataStore.teamCount;
        for (int a = 0; a < clubs; a++) {
            for (int b = 0; b < clubs; b++) {
                int met = 0;
                for (int r = 0; r < view.roundSlots; r++) {
                    for (int m = 0; m < view.matchesPerRound; m++) {
                        // Column 0 is the home club and column 1 the away club. A club never meets
                        // itself, and every other ordered pair meets once, so each pair of clubs
                        // meets twice in all.
                        met += view.schedule[r][m][0] == a && view.schedule[r][m][1] == b ? 1 : 0;
                    }
                }
                assertEquals(a == b ? 0 : 1, met);
            }
        }
        // currentRound is set inside the game thread's pause, so the jump to the last round cannot
        // race a frame that reads it.
        GameHarness.onGameThreadPause(new Runnable() {
            public void run() {
                view.currentRound = view.roundSlots - 1;
            }
        });
        GameHarness.nextMatch(1);
        GameHarness.playMatch();
        assertEquals(view.roundSlots, view.currentRound);
        Front.waitForPage(OptionsScreen.PAGE_STANDINGS);
        // Play match once the season is over: the final table again, no match
        Front.back(OptionsScreen.PAGE_HUB);
        Front.hub(OptionsScreen.HUB_PLAY, OptionsScreen.PAGE_STANDINGS);
        // Screen 2 is still current: once the season is over, Play match starts no match screen.
        assertEquals(2, GameHarness.screenIndex());
        Front.back(OptionsScreen.PAGE_HUB);
        Front.hub(OptionsScreen.HUB_ROUND, OptionsScreen.PAGE_ROUND);
        Front.back(OptionsScreen.PAGE_HUB);
    }
}
