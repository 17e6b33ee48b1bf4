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
* Phases: 22 ready, 23 running, 24 in the air, 25 standing while the angle meter rises (the
* second and third jumps of the triple jump), 26 result shown.
*
*/

final public class GameState extends Canvas implements Runnable {

    Image trackImage, athleteImage, hurdleImage, lineImage;
    Image imageE, imageF, imageG, imageH, imageI, imageJ, imageK, imageL, imageM, imageN, imageO,
            imageP, imageQ, imageR, imageS, imageT, imageU, imageV, imageW, imageX, imageY, imageZ;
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
    // The angle meter: 0 to 90 degrees; meter 0 off, 1 rising, 2 stopped
    int angle;
    int meter;
    private int jumps;
    private int landing;
    int airTicks;
    int knocked;
    // The event's result: its time in hundredths of a second, or a length or height in cm
    private int figure;
    int points;
    // Where each event's run ends: the finish line of the races, the take-off line of the
    // long and triple jump, the bar of the high jump
    private static final int[] TARGET = {10000, 11000, 4000, 4000, 2000};
    private static final String[] FIGURE_NAMES = {"Time", "Time", "Jump", "Total", "Height"};
    private static final int FIRST_HURDLE = 1372;
    private static final int HURDLE_SPACING = 914;
    private static final int HURDLES = 10;
    // The high jump's meter starts rising this far before the bar
    private static final int METER_START = 800;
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
        angle = 0;
        meter = 0;
        jumps = 0;
        airTicks = 0;
        knocked = 0;
        figure = 0;
        points = 0;
        phase = 22;
    }

    final void loadResources() {
        try {
            trackImage = Image.createImage("/track.png");
            athleteImage = Image.createImage("/athlete.png");
            hurdleImage = Image.createImage("/hurdle.png");
            lineImage = Image.createImage("/line.png");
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
    // Purpose		: One step of the event: the clock, the run, the angle meter, the flight
    //=============================================================================================
    final void tick() {
        if (meter == 1) {
            angle = Math.min(90, angle + 5);
            if (phase == 25 && angle == 90) {
                takeOff();
            }
        }
        if (phase == 24) {
            // In the air to the landing point
            distance = Math.min(landing, distance + Math.max(speed, 10));
            if (distance == landing) {
                land();
            }
        } else if (phase == 23) {
            ticks++;
            // The speed holds while the angle is being set
            if (meter == 0) {
                speed = Math.max(0, speed - speed / 16 - 1);
            }
            int before = distance;
            distance += speed;
            if (eventNumber == 2) {
                jumpHurdles(before);
            }
            if (eventNumber == 5 && meter == 0 && distance >= TARGET[4] - METER_START) {
                meter = 1;
            }
            if (distance >= TARGET[eventNumber - 1]) {
                if (eventNumber <= 2) {
                    figure = ticks * 5;
                    showResult();
                } else if (eventNumber == 5 && meter == 2) {
                    figure = 100 + speed * angle * (90 - angle) / 1000;
                    showResult();
                } else {
                    // Foul: the take-off line or the bar reached without taking off
                    competitionMode = 0;
                    game.screenState = 9999;
                    game.display.setCurrent(game.screenCanvas);
                }
            }
        }
    }

    // A hurdle reached on the ground is knocked and cuts the speed
    private void jumpHurdles(int before) {
        if (airTicks > 0) {
            airTicks--;
            return;
        }
        for (int i = 0; i < HURDLES; i++) {
            int hurdle = FIRST_HURDLE + i * HURDLE_SPACING;
            if (before < hurdle && distance >= hurdle) {
                knocked++;
                speed /= 2;
            }
        }
    }

    // The jump's length comes from the speed and the angle, best at 45 degrees
    private void takeOff() {
        meter = 2;
        jumps++;
        landing = distance + speed * speed * angle * (90 - angle) / 8575;
        phase = 24;
    }

    private void land() {
        figure = Math.max(0, distance - TARGET[eventNumber - 1]);
        if (eventNumber == 4 && jumps < 3) {
            // The next jump of the triple: its meter rises by itself
            speed = speed * 4 / 5;
            angle = 0;
            meter = 1;
            phase = 25;
        } else {
            showResult();
        }
    }

    private void showResult() {
        switch (eventNumber) {
            case 1:
            case 2:
                // A second faster is worth 200 points
                points = Math.max(0, 3000 - figure * 2);
                break;
            case 5:
                points = figure * 5;
                break;
            default:
                points = figure * 2;
        }
        score += points;
        phase = 26;
    }

    // After the result: the next event of a competition, or back to the menus
    private void nextEvent() {
        if (competitionMode == 1 && eventNumber < 5) {
            eventNumber++;
            initEvent();
        } else {
            game.screenState = competitionMode == 1 ? 19 : 16;
            competitionMode = 0;
            game.display.setCurrent(game.screenCanvas);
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
        } else if (keyCode == KEY_NUM0) {
            if (phase == 25) {
                takeOff();
            } else if (phase == 23 && eventNumber == 2 && airTicks == 0) {
                airTicks = 8;
            } else if (phase == 23 && (eventNumber == 3 || eventNumber == 4) && meter == 0) {
                // Held 0 raises the meter; releasing it takes off
                meter = 1;
            } else if (phase == 23 && eventNumber == 5 && meter == 1) {
                meter = 2;
            }
        } else if (phase == 26 && (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE)) {
            nextEvent();
        }
    }

    protected void keyReleased(int keyCode) {
        if (keyCode == KEY_NUM0 && phase == 23 && eventNumber != 5 && meter == 1) {
            takeOff();
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(trackImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawLine(0, GROUND_Y, game.screenWidth, GROUND_Y);
        // A mark every 10 m, so the track moves past the athlete
        for (int mark = distance / 1000 * 1000; mark < distance + 2000; mark += 1000) {
            int x = RUNNER_X + (mark - distance) / 5;
            g.drawLine(x, GROUND_Y, x, GROUND_Y + 10);
        }
        for (int i = 0; eventNumber == 2 && i < HURDLES; i++) {
            g.drawImage(hurdleImage, RUNNER_X + (FIRST_HURDLE + i * HURDLE_SPACING - distance) / 5, GROUND_Y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.drawImage(lineImage, RUNNER_X + (TARGET[eventNumber - 1] - distance) / 5, GROUND_Y, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(athleteImage, RUNNER_X, phase == 24 || airTicks > 0 ? GROUND_Y - 20 : GROUND_Y, Graphics.BOTTOM | Graphics.HCENTER);

        int middle = game.screenWidth / 2;
        TextRenderer text = game.normalText;
        int anchor = Graphics.TOP | Graphics.HCENTER;
        text.drawString(g, game.screenCanvas.eventNames[eventNumber - 1], middle, 20, anchor);
        text.drawString(g, "Time " + hundredths(ticks * 5) + " s", middle, 45, anchor);
        text.drawString(g, "Speed " + hundredths(speed * 20) + " m/s", middle, 65, anchor);
        text.drawString(g, "Distance " + hundredths(distance) + " m", middle, 85, anchor);
        if (eventNumber == 2) {
            text.drawString(g, "Knocked " + knocked, middle, 105, anchor);
        } else if (eventNumber > 2) {
            // The angle meter, marked at its middle
            g.setColor(0xffffff);
            g.drawRect(middle - 45, 108, 90, 10);
            g.drawLine(middle, 104, middle, 122);
            g.setColor(0xffcc00);
            g.fillRect(middle - 44, 110, angle, 7);
        }
        if (figure > 0 || phase == 26) {
            game.highlightText.drawString(g, FIGURE_NAMES[eventNumber - 1] + " " + hundredths(figure) + (eventNumber <= 2 ? " s" : " m"), middle, 130, anchor);
        }
        if (phase == 22) {
            text.drawString(g, "Press 4 and 6 to run", middle, 150, anchor);
        } else if (phase == 26) {
            game.highlightText.drawString(g, "Points " + points, middle, 150, anchor);
            text.drawString(g, "Press 5", middle, 170, anchor);
        }
    }

    // 1234 as "12.34"
    private static String hundredths(int value) {
        int rest = value % 100;
        return value / 100 + (rest < 10 ? ".0" : ".") + rest;
    }
}
