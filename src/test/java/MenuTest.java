/*
 * Drives the menus by key codes and checks the screen state, the music player's state and the
 * saved trial counters. Star on the sound prompt starts the music and pound leaves it off; the
 * sound item toggles it, and showing another screen pauses it until the menu returns. Instructions
 * and about lead back to the main menu, and exit saves the trial counts.
 */
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class MenuTest extends GameTestBase {

    @Test
    public void startGoesThroughSoundPromptAndSplashToMainMenu() {
        press(STAR);
        assertEquals(1, game.screenState);
        assertEquals(Player.STARTED, game.player.getState());
        press(SELECT);
        waitFor(2);
    }

    @Test
    public void soundItemStopsAndStartsTheMusic() {
        press(POUND);
        press(SELECT);
        waitFor(2);
        assertNotSame(Player.STARTED, game.player.getState());
        press(DOWN, DOWN, SELECT);
        assertEquals(Player.STARTED, game.player.getState());
        // Leaving the menu screen pauses the music, coming back restarts it
        game.display.setCurrent(game.scoreForm);
        waitUntil(() -> game.player.getState() != Player.STARTED);
        game.display.setCurrent(game.screenCanvas);
        waitUntil(() -> game.player.getState() == Player.STARTED);
        press(SELECT);
        assertNotSame(Player.STARTED, game.player.getState());
    }

    @Test
    public void instructionsAndAboutGoBackByStarAndSelect() {
        toMainMenu();
        press(DOWN, SELECT);
        waitFor(21);
        press(DOWN, SELECT);
        assertEquals(211, game.screenState);
        press(STAR);
        assertEquals(2, game.screenState);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(25, game.screenState);
        press(SELECT);
        assertEquals(2, game.screenState);
    }

    @Test
    public void exitEndsTheMidletWithTrialCountsSaved() {
        toMainMenu();
        // Set just before exit, so the 3 a fresh TrialManager reads back can only come from the
        // save made on exit.
        game.trialManager.trialPlays = 3;
        press(UP, SELECT);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game);
        assertEquals(3, new TrialManager().trialPlays);
    }
}
