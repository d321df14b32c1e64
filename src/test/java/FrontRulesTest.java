import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the front end rests on, without the emulator: squad swaps by layoutMask, standings
 * after applyResults, the season and options records, the end of a season.
 */
public class FrontRulesTest {

    @Before
    public void season() throws Exception {
        Component.random = new Random(7);
        GameScreen2.dataStore = new SaveData();
        Component.league = 0;
        GameScreen2.dataStore.set("france_a_clubs.bin", "en_PF2011_INDIVIDUAL");
        GameScreen2.dataStore.setSelected(0);
        GameScreen2.dataStore.createView("france_a_ls.bin", OptionsScreen.LEAGUE_VIEW);
    }

    static RoundRobinSchedule view() {
        return (RoundRobinSchedule) GameScreen2.dataStore.view;
    }

    static ListModel goals(int n, int scorerSlot) {
        ListModel m = new ListModel();
        m.rows = n;
        for (int i = 0; i < n; i++) {
            m.rowItems.addElement(new Integer(scorerSlot));
            m.rowItems.addElement(new Integer(0));
            m.rowItems.addElement(Boolean.FALSE);
        }
        return m;
    }

    /** One round with the user's match given as user goals : other goals. */
    static void round(int userGoals, int otherGoals) {
        RoundRobinSchedule v = view();
        int m = v.indexOfTeam(v.currentRound, (byte) 0);
        boolean home = v.schedule[v.currentRound][m][0] == 0;
        ListModel user = goals(userGoals, 9), other = goals(otherGoals, 9);
        v.applyResults(home ? user : other, home ? other : user);
        v.currentRound++;
    }

    @Test
    public void swapsAreAllowedBetweenOutfieldPlayersAndBetweenKeepersOnly() {
        boolean[][] mask = GameScreen2.layoutMask;
        assertTrue(mask[0][0]);
        for (int p = 1; p <= 3; p++) {
            assertFalse("keeper with position " + p, mask[0][p]);
            assertFalse(mask[p][0]);
            for (int q = 1; q <= 3; q++) {
                assertTrue(mask[p][q]);
            }
        }
        StrategyRecord club = GameScreen2.dataStore.currentGroup;
        assertEquals(0, club.getCell(0).offset);
        assertTrue(club.getCell(1).offset > 0);
    }

    @Test
    public void standingsAfterARoundGiveThreePointsForAWinAndSortByPointsThenGoalDifference() {
        round(4, 1);
        RoundRobinSchedule v = view();
        assertEquals(3, v.standings[0].points);
        assertEquals(1, v.standings[0].wins);
        assertEquals(4, v.standings[0].goalsFor);
        assertEquals(1, v.standings[0].goalsAgainst);
        round(0, 0);
        assertEquals(4, v.standings[0].points);
        byte[][][] rows = v.getStandingsRows();
        int total = 0;
        for (int i = 0; i < rows.length; i++) {
            assertEquals(i + 1, Integer.parseInt(Component.toText(rows[i][0])));
            int points = Integer.parseInt(Component.toText(rows[i][2]));
            total += points;
            int wins = Integer.parseInt(Component.toText(rows[i][4]));
            int draws = Integer.parseInt(Component.toText(rows[i][5]));
            int losses = Integer.parseInt(Component.toText(rows[i][6]));
            assertEquals(2, wins + draws + losses);
            assertEquals(3 * wins + draws, points);
            if (i > 0) {
                int abovePoints = Integer.parseInt(Component.toText(rows[i - 1][2]));
                assertTrue(abovePoints >= points);
                if (abovePoints == points) {
                    int above = Integer.parseInt(Component.toText(rows[i - 1][7])) - Integer.parseInt(Component.toText(rows[i - 1][8]));
                    int here = Integer.parseInt(Component.toText(rows[i][7])) - Integer.parseInt(Component.toText(rows[i][8]));
                    assertTrue(above >= here);
                }
            }
        }
        int clubs = GameScreen2.dataStore.groupCount;
        assertTrue(total >= 2 * 2 * (clubs / 2) && total <= 2 * 3 * (clubs / 2));
        // the user's four goals went to slot 9
        assertArrayEquals(Component.toBytes("4"), v.getScorerRows()[0][3]);
    }

    @Test
    public void theSeasonRecordComesBackWithRoundStandingsResultsSquadAndTactics() throws Exception {
        round(2, 1);
        round(1, 3);
        StrategyRecord club = GameScreen2.dataStore.currentGroup;
        club.swapOrder(3, 4);
        club.mode = 6;
        RoundRobinSchedule v = view();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameScreen2.dataStore.writeTo(new DataOutputStream(bytes));
        byte[][][] standings = v.getStandingsRows();
        byte[][][] scorers = v.getScorerRows();
        byte[] order = (byte[]) club.order.clone();

        GameScreen2.dataStore = new SaveData();
        GameScreen2.dataStore.set("france_a_clubs.bin", "en_PF2011_INDIVIDUAL");
        GameScreen2.dataStore.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        RoundRobinSchedule back = view();
        assertEquals(0, GameScreen2.dataStore.selected);
        assertEquals(2, back.currentRound);
        assertArrayEquals(order, GameScreen2.dataStore.currentGroup.order);
        assertEquals(6, GameScreen2.dataStore.currentGroup.mode);
        for (int i = 0; i < standings.length; i++) {
            for (int c = 0; c < standings[i].length; c++) {
                assertArrayEquals(standings[i][c], back.getStandingsRows()[i][c]);
            }
        }
        for (int i = 0; i < scorers.length; i++) {
            assertArrayEquals(scorers[i][3], back.getScorerRows()[i][3]);
        }
        for (int r = 0; r < 2; r++) {
            for (int m = 0; m < back.matchesPerRound; m++) {
                assertEquals(v.schedule[r][m][2], back.schedule[r][m][2]);
                assertEquals(v.schedule[r][m][3], back.schedule[r][m][3]);
            }
        }
    }

    @Test
    public void theOptionsRecordComesBack() throws Exception {
        OptionsScreen a = new OptionsScreen();
        assertEquals(0, a.soundSelected);
        assertEquals(3, a.tempo);
        assertFalse(OptionsScreen.quickFinish);
        a.soundSelected = 1;
        a.tempo = 5;
        OptionsScreen.quickFinish = true;
        a.demoTicksLeft = 1234;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        a.writeTo(new DataOutputStream(bytes));
        assertEquals(1 + 1 + 1 + 4, bytes.size());
        OptionsScreen.quickFinish = false;
        OptionsScreen b = new OptionsScreen();
        b.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(1, b.soundSelected);
        assertEquals(5, b.tempo);
        assertTrue(OptionsScreen.quickFinish);
        assertEquals(1234, b.demoTicksLeft);
        OptionsScreen.quickFinish = false;
    }

    @Test
    public void theSeasonEndsAfterTwoRoundsPerOpponentAndAFinishedSeasonTakesNoMoreResults() {
        RoundRobinSchedule v = view();
        OptionsScreen front = new OptionsScreen();
        GameScreen2.dataStore = new SaveData();
        try {
            GameScreen2.dataStore.set("france_a_clubs.bin", "en_PF2011_INDIVIDUAL");
            GameScreen2.dataStore.setSelected(0);
            GameScreen2.dataStore.createView("france_a_ls.bin", OptionsScreen.LEAGUE_VIEW);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        v = view();
        int clubs = GameScreen2.dataStore.groupCount;
        assertEquals(2 * (clubs - 1), v.roundSlots);
        for (int r = 0; r < v.roundSlots - 1; r++) {
            round(1, 0);
        }
        // the last round comes back from the match screen
        front.matchKind = OptionsScreen.MATCH_LEAGUE;
        front.outcome = 0;
        front.homeStats = goals(1, 9);
        front.awayStats = goals(1, 9);
        assertEquals(OptionsScreen.PAGE_STANDINGS, front.takeResult(OptionsScreen.PAGE_HUB));
        assertEquals(v.roundSlots, v.currentRound);
        for (int g = 0; g < clubs; g++) {
            Standing s = v.standings[g];
            assertTrue(s.wins + s.losses <= v.roundSlots);
        }
        // every pair met twice: home and away
        for (int a = 0; a < clubs; a++) {
            for (int b = a + 1; b < clubs; b++) {
                int met = 0;
                for (int r = 0; r < v.roundSlots; r++) {
                    for (int m = 0; m < v.matchesPerRound; m++) {
                        if ((v.schedule[r][m][0] == a && v.schedule[r][m][1] == b) || (v.schedule[r][m][0] == b && v.schedule[r][m][1] == a)) {
                            met++;
                        }
                    }
                }
                assertEquals(2, met);
            }
        }
        byte[][][] table = v.getStandingsRows();
        front.matchKind = OptionsScreen.MATCH_LEAGUE;
        front.outcome = 0;
        assertEquals(OptionsScreen.PAGE_HUB, front.takeResult(OptionsScreen.PAGE_HUB));
        assertEquals(v.roundSlots, v.currentRound);
        assertArrayEquals(table[0][2], v.getStandingsRows()[0][2]);
    }
}
