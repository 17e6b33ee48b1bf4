/*
 * Drives the game through GameTestBase's key and wait helpers and checks state on the game and its
 * canvas, always in the first single event. The tests cover a full run that ends with a score, one
 * key alone never moving the runner, a paused run resuming without losing distance, and the eighth
 * play in a row ending the trial, whose third option exits.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SprintTest extends GameTestBase {

    /**
     * 52 and 54 are the character codes of '4' and '6'.
     */
    static final int KEY_4 = 52, KEY_6 = 54;

    @Test
    public void alternating4And6RunsToAScoreAndTheSubmissionPrompt() {
        toMainMenu();
        startSingleEvent(0);
        pressEachTick(() -> game.gameCanvas.phase == 26, KEY_4, KEY_6);
        press(SELECT);
        waitFor(13);
        assertTrue(game.lastResult.score > 0);
    }

    @Test
    public void onlyOneKeyLeavesTheRunnerAtTheStart() {
        toMainMenu();
        startSingleEvent(0);
        // Holding down only one of the two keys for over 20 ticks must leave distance at 0, so
        // only alternating keys move the runner.
        pressEachTick(() -> game.gameCanvas.ticks > 20, KEY_4);
        assertEquals(0, game.gameCanvas.distance);
    }

    @Test
    public void pausedRunGoesOnFromThePauseMenuAndTheMainMenu() {
        toMainMenu();
        startSingleEvent(0);
        pressEachTick(() -> game.gameCanvas.distance > 1000, KEY_4, KEY_6);
        press(RIGHT_SOFT);
        waitFor(100);
        assertTrue(game.gameCanvas.imagesReleased);
        press(SELECT);
        waitUntil(() -> game.gameCanvas.isShown());
        assertFalse(game.gameCanvas.imagesReleased);
        pressEachTick(() -> game.gameCanvas.distance > 3000, KEY_4, KEY_6);
        press(POUND);
        waitFor(100);
        int distance = game.gameCanvas.distance;
        press(DOWN, DOWN, SELECT);
        assertEquals(2, game.screenState);
        press(SELECT);
        waitUntil(() -> game.gameCanvas.isShown());
        assertTrue(game.gameCanvas.distance >= distance);
        pressEachTick(() -> game.gameCanvas.phase == 26, KEY_4, KEY_6);
    }

    @Test
    public void eighthSingleEventPlayShowsTrialEndedScreenWhoseThirdOptionExits() {
        toMainMenu();
        startSingleEvent(0);
        // Seven restarts, plays two to eight; the first play came from startSingleEvent.
        for (int play = 2; play <= 8; play++) {
            press(POUND);
            waitFor(100);
            press(DOWN, SELECT);
            waitFor(20);
            press(SELECT);
            waitFor(3);
            press(SELECT);
            // The last pass lands on the trial-ended screen, not the race, so either state ends
            // the wait.
            waitUntil(() -> game.gameCanvas.isShown() || game.screenState == 7777);
        }
        assertEquals(7, game.trialManager.trialPlays);
        assertEquals(7777, game.screenState);
        press(DOWN, DOWN, SELECT);
        waitUntil(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != game);
    }
}
