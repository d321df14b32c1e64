/*
 * Checks applyResults and the standings and scorer rows built from it, without playing any match.
 * Each test starts from a fresh season in the France A league, with club 0 as the user and a
 * Random seeded with 7, and feeds rounds as hand-built ListModel results. round() finds the user's
 * match in the current round, passes the two models as home and away, and then advances
 * currentRound.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the front end rests on: the standings after applyResults.
 */
public class FrontRulesTest {

    /**
     * Runs before each test: Front.start brings the game to its main menu only if it is not
     * already there, and a new SaveData replaces the shared one, so no season carries over between
     * tests.
     */
    @Before
    public void season() throws Exception {
        // the game at its main menu: the splash screen has loaded the text table the rows read
        Front.start();
        Component.random = new Random(7);
        GameScreen2.dataStore = new SaveData();
        Component.league = 0;
        GameScreen2.dataStore.set("france_a_clubs.bin", "en_PF2011_INDIVIDUAL");
        GameScreen2.dataStore.setSelected(0);
        GameScreen2.dataStore.createCompetition("france_a_ls.bin", OptionsScreen.LEAGUE_VIEW);
    }

    static RoundRobinSchedule view() {
        return (RoundRobinSchedule) GameScreen2.dataStore.competition;
    }

    /**
     * Builds a result with n goals. Each goal adds three elements to goalEvents, in order: the
     * scorer slot, 0 and false.
     */
    static ListModel goals(int n, int scorerSlot) {
        ListModel m = new ListModel();
        m.goals = n;
        for (int i = 0; i < n; i++) {
            m.goalEvents.addElement(new Integer(scorerSlot));
            m.goalEvents.addElement(new Integer(0));
            m.goalEvents.addElement(Boolean.FALSE);
        }
        return m;
    }

    /** One round with the user's match given as user goals : other goals. */
    static void round(int userGoals, int otherGoals) {
        RoundRobinSchedule v = view();
        // indexOfTeam gives the position of club 0's match in the current round; when column 0 of
        // that match is club 0, the user's model goes in as the home result.
        int m = v.indexOfTeam(v.currentRound, (byte) 0);
        boolean home = v.schedule[v.currentRound][m][0] == 0;
        ListModel user = goals(userGoals, 9), other = goals(otherGoals, 9);
        v.applyResults(home ? user : other, home ? other : user);
        v.currentRound++;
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
            // As the assertions read them, column 0 is the place (1 to n in order), 2 is points, 4
            // to 6 are wins, draws and losses, and 7 and 8 are goals for and against.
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
        int clubs = GameScreen2.dataStore.teamCount;
        // Each of the clubs/2 matches in a round gives out 2 points for a draw or 3 for a win.
        // Over two rounds the total is therefore between 4 and 6 times clubs/2; for example, 20
        // clubs give 40 to 60.
        assertTrue(total >= 2 * 2 * (clubs / 2) && total <= 2 * 3 * (clubs / 2));
        // the user's four goals went to slot 9
        assertArrayEquals(Component.toBytes("4"), v.getScorerRows()[0][3]);
    }
}
