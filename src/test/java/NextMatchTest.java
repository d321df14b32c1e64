import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Next match on the hub, pressed as a player does, with the real match screen as screen 3 (a
 * JVM of its own: what the match does after its set-up is the match screen's business).
 */
public class NextMatchTest {

    @Test
    public void nextMatchSetsUpTheRoundsFixtureAndOpensTheMatchScreen() {
        Front.start();
        Front.newSeason(2, 5);
        RoundRobinSchedule view = Front.view();
        int m = view.indexOfTeam(0, (byte) 5);
        int home = view.schedule[0][m][0];
        int away = view.schedule[0][m][1];
        int side = home == 5 ? 0 : 1;
        GameScreen2 match = Component.canvas.screens[3];

        Front.up(Front.options().list.selectedIndex);
        // fire without waiting for frames: on this branch the match screen's loading may stop
        // the game loop (Player, Team and Ball are still skeletons)
        GameState.firePressed = true;
        GameHarness.waitForScreen(3, 5000);
        assertSame(match, Component.canvas.currentScreen);
        assertEquals(home, Front.matchField("homeTeamIndex"));
        assertEquals(away, Front.matchField("awayTeamIndex"));
        assertEquals(side, Front.matchField("kickoffSide"));
        assertEquals(side ^ 1, Front.matchField("awayTeamId"));
        assertEquals(1, Front.matchField("halfTimeTicks"));
        assertEquals(Front.options().tempo, Front.matchField("tempo"));
        assertEquals((GameScreen2.dataStore.groups[home].flagByte & 0xFF) % 4, Front.matchField("seed"));
        assertEquals(OptionsScreen.MATCH_LEAGUE, Front.options().matchKind);
        // the front end let go of its page when it was left
        assertEquals(0, Front.options().items.size());
    }
}
