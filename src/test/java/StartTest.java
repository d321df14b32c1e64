import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start as a player sees it: sound question, logos, front end; pause and resume; exit.
 */
public class StartTest {

    @Test
    public void soundQuestionThenLogosThenFrontEnd() {
        GameHarness.start();
        // Screen 0 is the sound question; every wait in these tests takes a timeout in
        // milliseconds.
        GameHarness.waitForScreen(0, 5000);
        // "No" is preselected; down, up, down leaves "Yes" highlighted
        GameHarness.press("downPressed");
        GameHarness.press("upPressed");
        GameHarness.press("downPressed");
        GameHarness.fire();
        GameHarness.waitForScreen(1, 5000);
        // logos 0 and 1 are decoded and the front end's fonts and texts are loaded on the way
        assertNotNull(Component.getImage(1));
        // Up to four presses skip the logos. The loop stops once the screen leaves index 1, so no
        // extra press reaches the front end.
        for (int i = 0; i < 4 && GameHarness.screenIndex() == 1; i++) {
            GameHarness.fire();
        }
        GameHarness.waitForScreen(2, 10000);
        assertNotNull(Component.defaultFont);
        assertTrue(Component.getText(98).length > 0);
        assertEquals(0, ((OptionsScreen) GameHarness.screen()).soundSelected);
        assertTrue(GameState.soundManager.enabled);

        // hideNotify pauses the loop; it stays paused after showNotify until fire is pressed
        Component.canvas.hideNotify();
        Component.canvas.showNotify();
        GameHarness.sleep(200);
        // The frame counter is read after a 200 ms settle. If it is unchanged 300 ms later, no
        // frame ran while the game was paused.
        int ticks = Component.frameTicks;
        GameHarness.sleep(300);
        assertEquals(ticks, Component.frameTicks);
        // The fire flag is set directly and five frames are run, so the press is handled on the
        // game's own loop. The game resumes and stays on the front end.
        GameState.firePressed = true;
        GameHarness.frames(5);
        assertEquals(2, GameHarness.screenIndex());

        // leaving the game saves the options record
        Component.canvas.shutdownGame();
        assertNotNull(Component.loadData("en_PF2011CFG"));
    }
}
