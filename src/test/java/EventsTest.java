/*
 * Plays events through key presses on the game canvas and checks what they end with. playWell
 * steers each tick from the canvas's phase, meter, angle and distance: it alternates 4 and 6 to
 * run, times 0 for the hurdles and the high jump, and presses and releases 0 near 40 degrees for
 * the long and triple jumps. The tests check that good play scores, that ignoring hurdles knocks
 * all ten and takes longer, that running through the line or bar is a foul, and that a competition
 * sums its five events.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventsTest extends GameTestBase {

    static final int KEY_0 = 48, KEY_4 = 52, KEY_6 = 54;

    // Plays the event on the game canvas with good timing up to its result; gives its points
    int playWell() {
        GameState g = game.gameCanvas;
        eachTick(() -> g.phase == 26, () -> {
            boolean running = g.phase == 22 || g.phase == 23;
            if (g.eventNumber == 3 || g.eventNumber == 4) {
                // Pressing 0 at 3300 cm leaves 700 cm to the line at 4000; the meter needs 8 ticks
                // of 5 degrees to reach 40, at most 8 × 60 = 480 cm at top speed, so take-off
                // comes before the line.
                if (running && g.meter == 0 && g.distance < 3300) {
                    press(KEY_4, KEY_6);
                } else if (running && g.meter == 0) {
                    press(KEY_0);
                } else if (running && g.angle >= 40) {
                    g.keyReleased(KEY_0);
                } else if (g.phase == 25 && g.angle >= 40) {
                    press(KEY_0);
                }
                return;
            }
            press(KEY_4, KEY_6);
            // 0 when a hurdle is one to three metres ahead, or when the high jump's meter is
            // near the middle
            int toHurdle = (g.distance - 1372 + 914 * 20) % 914;
            if (g.eventNumber == 2 && g.airTicks == 0 && toHurdle >= 614 && toHurdle <= 814
                    || g.eventNumber == 5 && g.meter == 1 && g.angle >= 40) {
                press(KEY_0);
            }
        });
        return g.points;
    }

    int[] figures(int eventIndex) {
        start();
        toMainMenu();
        startSingleEvent(eventIndex);
        playWell();
        // Ticks and knocked hurdles are returned too, so a test can compare one run against
        // another.
        return new int[]{game.gameCanvas.points, game.gameCanvas.ticks, game.gameCanvas.knocked};
    }

    @Test
    public void eachEventPlayedWellEndsWithAScore() {
        // Index 0, the first race, is left out; each pass presses SELECT on the result and waits
        // for state 13 before starting again.
        for (int eventIndex = 1; eventIndex < 5; eventIndex++) {
            assertTrue("event " + (eventIndex + 1), figures(eventIndex)[0] > 0);
            press(SELECT);
            waitFor(13);
        }
    }

    @Test
    public void hurdlesKnockedOnTheGroundTakeLonger() {
        int[] cleared = figures(1);
        assertEquals(0, cleared[2]);
        start();
        toMainMenu();
        startSingleEvent(1);
        // Only the running keys are pressed, never 0, so every hurdle is met on the ground and
        // each halves the speed.
        pressEachTick(() -> game.gameCanvas.phase == 26, KEY_4, KEY_6);
        assertEquals(10, game.gameCanvas.knocked);
        assertTrue(game.gameCanvas.ticks > cleared[1]);
    }

    @Test
    public void jumpsRunThroughTheLineOrToTheBarAreFouls() {
        for (int eventIndex = 2; eventIndex < 5; eventIndex++) {
            start();
            toMainMenu();
            startSingleEvent(eventIndex);
            // With no take-off the run reaches the line or bar and the canvas is replaced by the
            // screen canvas.
            pressEachTick(() -> !game.gameCanvas.isShown(), KEY_4, KEY_6);
            waitFor(910);
            press(SELECT);
            assertEquals(13, game.screenState);
        }
    }

    @Test
    public void competitionPlaysTheFiveEventsAndSumsTheScore() {
        toMainMenu();
        press(SELECT);
        waitFor(20);
        // DOWN then SELECT picks the second start option, which plays all five events in order.
        press(DOWN, SELECT);
        waitUntil(() -> game.gameCanvas.isShown());
        int sum = 0;
        for (int event = 1; event <= 5; event++) {
            assertEquals(event, game.gameCanvas.eventNumber);
            sum += playWell();
            press(SELECT);
        }
        waitFor(13);
        assertEquals(sum, game.lastResult.score);
        assertEquals(0, game.gameCanvas.competitionMode);
    }
}
