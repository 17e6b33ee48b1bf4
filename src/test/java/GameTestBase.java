import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/*
 * Starts the MIDlet headless for each test and drives it with key codes, waiting on what the
 * game's own loops do rather than on time.
 */
abstract class GameTestBase {

    static final int UP = -1, DOWN = -2, SELECT = -5, RIGHT_SOFT = -7, STAR = 42, POUND = 35;
    MedalChase1_N240_320 game;

    @Before
    public void start() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "MedalChase1_N240_320"});
        game = (MedalChase1_N240_320) MIDletBridge.getCurrentMIDlet();
        waitFor(-1);
    }

    void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out in state " + game.screenState, condition.getAsBoolean());
    }

    void waitFor(int state) {
        waitUntil(() -> game.screenState == state);
    }

    void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            if (game.display.getCurrent() == game.gameCanvas) {
                game.gameCanvas.keyPressed(keyCode);
            } else {
                game.screenCanvas.keyPressed(keyCode);
            }
        }
    }

    // Through the sound prompt (sound on) and the splash screen to the main menu
    void toMainMenu() {
        press(STAR);
        press(SELECT);
        waitFor(2);
    }

    // START GAME, Single Event, then the event at that position in the list
    void startSingleEvent(int eventIndex) {
        press(SELECT);
        waitFor(20);
        press(SELECT);
        waitFor(3);
        for (int i = 0; i < eventIndex; i++) {
            press(DOWN);
        }
        press(SELECT);
        waitUntil(() -> game.gameCanvas.isShown() || game.screenState == 7777);
    }

    // The step done once each tick of the event, until the condition holds
    void eachTick(BooleanSupplier until, Runnable step) {
        for (int i = 0; i < 2000 && !until.getAsBoolean(); i++) {
            int ticks = game.gameCanvas.ticks;
            int distance = game.gameCanvas.distance;
            int angle = game.gameCanvas.angle;
            step.run();
            waitUntil(() -> game.gameCanvas.ticks != ticks || game.gameCanvas.distance != distance
                    || game.gameCanvas.angle != angle || until.getAsBoolean());
        }
    }

    void pressEachTick(BooleanSupplier until, int... keyCodes) {
        eachTick(until, () -> press(keyCodes));
    }
}
