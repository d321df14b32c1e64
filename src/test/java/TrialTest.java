import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The trial as a JAD switches it on: MicroEmulator gives the MIDlet the properties of trial.jad
 * (Glu-Demo-Enabled, Glu-Demo-URL, Glu-Demo-Time-Limit 5 minutes).
 */
public class TrialTest {

    @Test
    public void aMatchEndsWhenThePlayTimeRunsOutAndPlayMatchLeadsToTheBuyPageEvenAfterARestart() {
        GameHarness.jad = TrialTest.class.getResource("/trial.jad").getPath();
        Front.start();
        final OptionsScreen o = Front.options();
        assertTrue(Component.demoEnabled);
        // Five minutes at 33 ms per tick: 300000 / 33 = 9090 ticks, because integer division drops
        // the remainder.
        assertEquals(5 * 60000 / 33, o.demoTicksLeft);
        // Buy first; no Continue and no Training
        assertArrayEquals(new int[] {OptionsScreen.ACT_BUY, OptionsScreen.ACT_NEW, OptionsScreen.ACT_OPTIONS,
            OptionsScreen.ACT_ABOUT, OptionsScreen.ACT_HELP, OptionsScreen.ACT_EXIT}, o.mainActions);

        Front.newSeason(0, 1);
        // most of the play time used up: three seconds of play left
        GameHarness.onGameThreadPause(new Runnable() {
            public void run() {
                // The counter is written while the game thread is paused, so the write cannot race
                // the tick loop. 90 ticks × 33 ms is about 3 s.
                o.demoTicksLeft = 90;
            }
        });
        MatchScreen m = GameHarness.nextMatch(1);
        GameHarness.playMatch();
        assertEquals(2, o.outcome);
        // A match the clock ends runs to minute 45 or later, so an earlier minute shows the trial
        // stopped it.
        assertTrue("ended by the trial, not the clock", m.matchMinute < 45);
        Front.waitForPage(OptionsScreen.PAGE_BUY);
        // The match cut short by the trial leaves the season at round 0.
        assertEquals(0, Front.view().currentRound);
        Front.back(OptionsScreen.PAGE_MAIN);

        Front.restart();
        // Used-up play time must survive a restart; otherwise restarting would grant a fresh
        // trial.
        assertTrue(Front.options().demoTicksLeft <= 0);
        Front.newSeason(2, 3);
        // Play match with no trial time left opens the buy page instead of a match, so the screen
        // index stays 2.
        Front.hub(OptionsScreen.HUB_PLAY, OptionsScreen.PAGE_BUY);
        assertEquals(2, GameHarness.screenIndex());
    }
}
