import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/*
************************************************************************************************
* Class   MedalChase1_N240_320
************************************************************************************************
* The MIDlet. Holds what the screens share: the display, both canvases, the screen state, the
* fonts, the music, the trial counter and the score form, and runs the loop that refreshes the
* screen canvas.
*
*/

public class MedalChase1_N240_320 extends MIDlet implements Runnable {

    Display display;
    GameScreenCanvas screenCanvas;
    GameState gameCanvas;
    int screenState;
    int screenWidth = 240;
    int screenHeight = 320;
    Font font;
    TextRenderer normalText;
    TextRenderer highlightText;
    Player player;
    TrialManager trialManager;
    GameResult lastResult;
    ScoreForm scoreForm;
    String scoreInfo;
    private Thread refreshLoop;

    //=============================================================================================
    // Method   	: public void startApp()
    // Arguments 	: None
    // Returns		: Void
    //=============================================================================================
    // Purpose		: Creates everything once, shows the screen canvas and starts the refresh loop
    //=============================================================================================
    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            normalText = new TextRenderer(font, 0xffffff);
            highlightText = new TextRenderer(font, 0xffcc00);
            trialManager = new TrialManager();
            lastResult = new GameResult();
            scoreForm = new ScoreForm(this);
            try {
                // Background music, looping; the sound prompt starts it.
                player = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
                player.setLoopCount(-1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenCanvas = new GameScreenCanvas(this);
            screenCanvas.setFullScreenMode(true);
            gameCanvas = new GameState(this);
            gameCanvas.setFullScreenMode(true);
            display.setCurrent(screenCanvas);
        }
        if (refreshLoop == null) {
            refreshLoop = new Thread(this);
            refreshLoop.start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        refreshLoop = null;
    }

    // The loading bar and the state changes of the screens happen in paint, on each refresh.
    public void run() {
        while (refreshLoop == Thread.currentThread()) {
            screenCanvas.refresh();
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
            }
        }
    }
}
