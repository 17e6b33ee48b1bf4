import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
************************************************************************************************
* Class   GameState
************************************************************************************************
* The game canvas: plays the event eventNumber (1 to 5, in eventNames order). A loop ticks the
* event and repaints while the canvas is shown. Distances are in centimetres, speed in
* centimetres a tick and the clock in ticks of 50 ms.
*
* Phases: 22 ready, 23 running, 26 result shown.
*
*/

final public class GameState extends Canvas implements Runnable {

    Image imageA, imageB, imageC, imageD, imageE, imageF, imageG, imageH, imageI, imageJ, imageK,
            imageL, imageM, imageN, imageO, imageP, imageQ, imageR, imageS, imageT, imageU, imageV,
            imageW, imageX, imageY, imageZ;
    Image imageUpperF, imageUpperG, imageUpperH, imageUpperI, imageUpperJ, imageUpperK, imageUpperL,
            imageUpperM;
    boolean imagesReleased = true;
    int score;
    int eventNumber;
    int competitionMode;
    int phase;

    private MedalChase1_N240_320 game;
    private Thread eventLoop;
    int ticks;
    int distance;
    private int speed;
    private int lastKey;
    private int points;
    // Where each event's run ends: the finish line of the two races
    private static final int[] TRACK_LENGTH = {10000, 11000};
    private static final int RUNNER_X = 60;
    private static final int GROUND_Y = 260;

    GameState(MedalChase1_N240_320 m) {
        game = m;
    }

    //=============================================================================================
    // Method   	: void initEvent()
    //=============================================================================================
    // Purpose		: Puts the athlete at the start of eventNumber, ready to run
    //=============================================================================================
    final void initEvent() {
        ticks = 0;
        distance = 0;
        speed = 0;
        lastKey = 0;
        points = 0;
        phase = 22;
    }

    final void loadResources() {
        try {
            imageA = Image.createImage("/track.png");
            imageB = Image.createImage("/athlete.png");
            imageD = Image.createImage("/line.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        imagesReleased = false;
    }

    // Loads the images again if the menus released them
    final void resume() {
        if (imagesReleased) {
            loadResources();
        }
    }

    protected void showNotify() {
        resume();
        eventLoop = new Thread(this);
        eventLoop.start();
    }

    protected void hideNotify() {
        eventLoop = null;
    }

    public void run() {
        while (eventLoop == Thread.currentThread()) {
            tick();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    //=============================================================================================
    // Method   	: void tick()
    //=============================================================================================
    // Purpose		: One step of the running event: the clock, the speed falling off and the
    //                athlete moving on
    //=============================================================================================
    final void tick() {
        if (phase != 23) {
            return;
        }
        ticks++;
        speed = Math.max(0, speed - speed / 16 - 1);
        distance += speed;
        if (distance >= TRACK_LENGTH[eventNumber - 1]) {
            // Time events: a second faster is worth 200 points
            points = Math.max(0, 3000 - ticks * 10);
            score += points;
            phase = 26;
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7 || keyCode == KEY_POUND) {
            // Pause: the screen canvas shows the pause menu
            game.screenState = 15;
            game.display.setCurrent(game.screenCanvas);
        } else if (keyCode == KEY_NUM4 || keyCode == KEY_NUM6) {
            // The first key starts the run; after that only the other key than the last one
            // gives speed
            if (phase == 22) {
                phase = 23;
            } else if (phase == 23 && keyCode != lastKey) {
                speed = Math.min(60, speed + 8);
            }
            lastKey = keyCode;
        } else if (phase == 26 && (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE)) {
            game.screenState = 16;
            game.display.setCurrent(game.screenCanvas);
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(imageA, 0, 0, 20);
        g.setColor(0xffffff);
        g.drawLine(0, GROUND_Y, game.screenWidth, GROUND_Y);
        // A mark every 10 m, so the track moves past the athlete
        for (int mark = distance / 1000 * 1000; mark < distance + 2000; mark += 1000) {
            int x = RUNNER_X + (mark - distance) / 5;
            g.drawLine(x, GROUND_Y, x, GROUND_Y + 10);
        }
        g.drawImage(imageD, RUNNER_X + (TRACK_LENGTH[eventNumber - 1] - distance) / 5, GROUND_Y, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(imageB, RUNNER_X, GROUND_Y, Graphics.BOTTOM | Graphics.HCENTER);

        int middle = game.screenWidth / 2;
        TextRenderer text = game.normalText;
        text.drawString(g, game.screenCanvas.eventNames[eventNumber - 1], middle, 20, Graphics.TOP | Graphics.HCENTER);
        text.drawString(g, "Time " + hundredths(ticks * 5) + " s", middle, 45, Graphics.TOP | Graphics.HCENTER);
        text.drawString(g, "Speed " + hundredths(speed * 20) + " m/s", middle, 65, Graphics.TOP | Graphics.HCENTER);
        text.drawString(g, "Distance " + hundredths(distance) + " m", middle, 85, Graphics.TOP | Graphics.HCENTER);
        if (phase == 22) {
            text.drawString(g, "Press 4 and 6 to run", middle, 130, Graphics.TOP | Graphics.HCENTER);
        } else if (phase == 26) {
            game.highlightText.drawString(g, "Points " + points, middle, 130, Graphics.TOP | Graphics.HCENTER);
            text.drawString(g, "Press 5", middle, 150, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // 1234 as "12.34"
    private static String hundredths(int value) {
        int rest = value % 100;
        return value / 100 + (rest < 10 ? ".0" : ".") + rest;
    }
}
