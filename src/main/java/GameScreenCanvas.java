/*
 * Drives every screen outside actual play from the one integer game.screenState: paint draws the
 * screen that value names, and keyPressed and handleSelect change it, so most navigation is a
 * state change followed by the next repaint. Several states are transitional and do their work
 * inside paint itself: they release gameplay images, reload the menu background, start an event on
 * gameCanvas or exit, then move screenState on so the following paint shows the target screen.
 * Menu cursors, the sound label in mainMenuItems[2], the trial counters on game.trialManager and
 * the score fields on gameCanvas are shared state that these paths read and write. The global
 * scorecard is fetched over HTTP on a background thread, split by decodeEntries and unescaped by
 * decodeString before state 255 draws it.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/*
************************************************************************************************
* Class   GameScreenCanvas
************************************************************************************************
* This class is responsible for screen handling, User Interface and key handling.
*
*/

final public class GameScreenCanvas extends Canvas {

    private int focusIndex;

    /**
     * Owning object whose fields (screenState, display, player, text renderers, screen size,
     * gameCanvas, trialManager, scoreForm) are the shared state this canvas reads and writes; it
     * is set once in the constructor and used by every method.
     */
    private MedalChase1_N240_320 game;
    /**
     * Cursor shared by the event list (state 3) and the instructions list (state 21), 0 to 4 over
     * eventNames; state 7778 turns it into a 1-based event number, and choosing instructions
     * resets it to 0.
     */
    private int eventIndex;
    //
    private Image loadingImage;

    private Image introImage;
    private Image menuBackground;
    private Image soundImage;
    private int pressCount;
    /**
     * Frame counter for the timed screens 0, 8888 and 88888: each paint adds 5 and the screen
     * moves on at 120, which takes 24 paints; 120 is below the byte maximum of 127, and steps of 5
     * from 0 land on it exactly, so the counter never wraps.
     */
    private byte progress;
    /**
     * Set when a running game is paused (state 15); while it is set, the mode menu (state 20) does
     * not draw and returns straight to gameCanvas. PLAY AGAIN and the pause menu's NEW GAME clear
     * it.
     */
    private boolean gameStarted;
    /**
     * Six names here and six scores on the next line, overwritten slot by slot by
     * parseScoreRecord; the top score screen draws only scores 0 to 4.
     */
    String parsedNames[] = {"A", "B", "C", "D", "E", "F"};
    int[] topScores = new int[6];
    /**
     * Centre anchor used for both images and text, so each x and y names the middle of what is
     * drawn.
     */
    private int textAnchor = Graphics.VCENTER | Graphics.HCENTER;
    //
    private String[] mainMenuItems = {"START GAME", "INSTRUCTIONS", "SOUND ON", "TOP SCORE", "GLOBAL SCORECARD", "ABOUT ZESTARPLAY", "EXIT",};
    /**
     * Pause menu rows, acted on by pauseMenuIndex 0 to 3 in this order in handleSelect: resume,
     * new game through the mode menu, main menu, exit.
     */
    private String[] pauseMenuItems = {"CONTINUE", "NEW GAME", "MAIN MENU", "EXIT",};
    /**
     * Order matters: row i opens instruction state 210 + i and starts event number i + 1 in state
     * 7778.
     */
    String[] eventNames = new String[]
            {"100 Meters Sprint", "110 Meters Hurdles", "Long Jump", "Triple Jump", "High Jump"};
    /**
     * Row 0 leads to the event list (state 3); row 1 goes straight to the competition start (state
     * 7779).
     */
    private String[] modeNames = {"Single Event", "Competition"};
    /**
     * Scratch array rebuilt on each paint of states 13 and 213.
     */
    private String[] textLines;
    /**
     * 26 letters, one per row of countryGroups; the country screen shows a 15-letter window of
     * them.
     */
    private String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    private int mainMenuIndex;
    private int pauseMenuIndex;
    /**
     * Set to 2 whenever gameCanvas is made current and back to 0 when a teardown state returns to
     * the menus; the top score table in state 23 is drawn only while it is 0.
     */
    int viewMode;
    private int modeIndex;
    /**
     * One row of country names per letter of alphabet, filled in the constructor; every row ends
     * with "other".
     */
    private String[][] countryGroups;

    /**
     * Letter chosen on the country screen, 0 to 25, wrapping at both ends; countrySelection is the
     * row within that letter's group and goes back to 0 whenever the letter changes.
     */
    private int countryIndex;
    private int countrySelection;
    /**
     * Highlighted option on the trial warning screen (state 7777), 0 to 2 with wrapping;
     * handleSelect acts only on option 2.
     */
    private int warningSelection;
    /**
     * Raw and unescaped scorecard entries, one pair per slot; decodeEntries writes slots 0 to 10
     * at most, and state 255 draws slots 0 to 9 of globalScores.
     */
    private String[] parsedEntries = new String[11];
    String[] globalScores = new String[11];
    /**
     * Response text built up by the fetch thread and then consumed by decodeEntries, which cuts
     * each entry off its front.
     */
    private String responseBuffer;
    private String requestUrl;
    private HttpConnection connection;
    /**
     * Moved by up and down while the scorecard (state 255) shows, and kept between 0 and 5.
     */
    private int scrollOffset;
    /**
     * Static settings table, built anew on each pass through the exit state 26 and passed with
     * game to the manager shown at exit.
     */
    static Hashtable configHashTable;

    /**
     * Splash Screen
     */
    public GameScreenCanvas(MedalChase1_N240_320 m) {
        // 26 rows, index 0 for a through 25 for z, matching the 0 to 25 wrap of countryIndex in
        // keyPressed; rows 22 and 23 hold only "other". The longest row, index 18, has 12 names,
        // so its last name is drawn at y = 50 + 11 × 15 = 215.
        countryGroups = new String[][]
                {
                        {
                                "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"
                        },
                        {
                                "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"
                        },
                        {
                                "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"
                        },
                        {
                                "Denmark", "other"
                        },
                        {
                                "Ecuador", "Egypt", "Estonia", "Ethiopia", "other"
                        },
                        {
                                "Finland", "France", "other"
                        },
                        {
                                "Germany", "Ghana", "Greece", "other"
                        },
                        {
                                "Hong Kong", "Hungary", "other"
                        },
                        {
                                "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"
                        },
                        {
                                "Jamaica", "Japan", "Jordan", "other"
                        },
                        {
                                "Kazakhstan", "Kenya", "Kuwait", "other"
                        },
                        {
                                "Latvia", "Lebanon", "Libya", "Lithuania", "other"
                        },
                        {
                                "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"
                        },
                        {
                                "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"
                        },
                        {
                                "Oman", "other"
                        },
                        {
                                "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"
                        },
                        {
                                "Qatar", "other"
                        },
                        {
                                "Romania", "Russia", "other"
                        },
                        {
                                "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"
                        },
                        {
                                "Taiwan", "Tanzania", "Thailand", "Turkey", "other"
                        },
                        {
                                "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"
                        },
                        {
                                "Venezuela", "Vietnam", "other"
                        },
                        {
                                "other"
                        },
                        {
                                "other"
                        },
                        {
                                "Yemen", "other"
                        },
                        {
                                "Zambia", "Zimbabwe", "other"
                        }
                };

        // The three images share one try block, so a failed load is only printed and also skips
        // every load after it, leaving those fields null for the screens that draw them.
        this.game = m;
        try {
            loadingImage = Image.createImage("/loading.png");
            soundImage = Image.createImage("/sound.png");
            introImage = Image.createImage("/intro.png");      //Splash screen
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //=============================================================================================
    // Method   	: public void releaseImages()
    // Arguments 	: None
    // Returns		: Void
    //=============================================================================================
    // Purpose		: Release Images
    //=============================================================================================
    public final void releaseImages() {
        // Drops this canvas's image references so the System.gc() call below can reclaim them;
        // screens that need the menus afterwards must call resetAndLoadMenu next, because that is
        // what loads menuBackground again.
        loadingImage = null;
        introImage = null;
        menuBackground = null;
        soundImage = null;
        System.gc();

    }

    /**
     * Clears every gameplay image field on gameCanvas, marks them released and then loads the menu
     * background. Run it after releaseImages, never before: releaseImages clears menuBackground,
     * so the other order would leave every menu screen drawing a null background.
     */
    private void resetAndLoadMenu() {
        GameState gameCanvas = game.gameCanvas;
        try {
            gameCanvas.trackImage = null;
            gameCanvas.imageF = null;
            gameCanvas.imageG = null;
            gameCanvas.imageH = null;
            gameCanvas.imageI = null;
            gameCanvas.imageJ = null;
            gameCanvas.imageK = null;
            gameCanvas.imageL = null;
            gameCanvas.imageM = null;
            gameCanvas.imageN = null;
            gameCanvas.imageO = null;
            gameCanvas.imageP = null;
            gameCanvas.imageQ = null;
            gameCanvas.imageR = null;
            gameCanvas.imageS = null;
            gameCanvas.imageT = null;
            gameCanvas.imageU = null;
            gameCanvas.imageV = null;
            gameCanvas.imageW = null;
            gameCanvas.imageX = null;
            gameCanvas.imageY = null;
            gameCanvas.imageZ = null;
            gameCanvas.athleteImage = null;
            gameCanvas.hurdleImage = null;
            gameCanvas.lineImage = null;
            gameCanvas.imageE = null;
            gameCanvas.imageUpperF = null;
            gameCanvas.imageUpperG = null;
            gameCanvas.imageUpperH = null;
            gameCanvas.imageUpperI = null;
            gameCanvas.imageUpperJ = null;
            gameCanvas.imageUpperL = null;
            gameCanvas.imageUpperM = null;
            gameCanvas.imageUpperK = null;
        } catch (Exception e) {
            System.out.println("Error in image loading" + e);
        }

        // Sits outside the try, so gameCanvas is marked released even if the clearing above
        // stopped early.
        gameCanvas.imagesReleased = true;

        try {
            // A load failure is only printed and leaves menuBackground null for the menu screens
            // that follow.
            menuBackground = Image.createImage("/menubg.png");   // Menu background image

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //=============================================================================================
    // Method   	: public void showNotify()
    // Arguments 	: None
    // Returns		: Void
    //=============================================================================================
    // Purpose		: Re-starts the background sound on return from notification
    //=============================================================================================
    public final void showNotify() {
        // The label in mainMenuItems[2] is the sound setting itself: playback resumes on return
        // only while it reads SOUND ON and the loading screen (state 0) is not the current state.
        if (mainMenuItems[2] == "SOUND ON" && game.screenState != 0) {
            try {
                // Start the Player
                game.player.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }


    //=============================================================================================
    // Method   	: public void hideNotify()
    // Arguments 	: None
    // Returns		: Void
    //=============================================================================================
    // Purpose		: Pauses the background sound on receiving notification
    //=============================================================================================
    public final void hideNotify() {
        try {
            // Returns early while no player exists; otherwise playback stops whatever the sound
            // label says, and showNotify decides later whether it starts again.
            if (game.player == null) {
                return;
            }
            // Pause the player
            game.player.stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    //=============================================================================================
    // Method   	: public void paint(Graphics displayGraphics)
    // Arguments 	: displayGraphics (Graphics Object)
    // Returns		: Void
    //=============================================================================================
    // Purpose		: Draws different game state images
    //=============================================================================================

    public final void paint(Graphics displayGraphics) {

        /*
            This block of code will assure that the screen
            will be refreshed completely.
        */
        {
            // Fills a 100-pixel strip below the game area and one to its right, in whatever colour
            // the Graphics already holds, covering display area beyond game.screenWidth by
            // game.screenHeight.
            int deviceWidth = game.screenWidth;
            int deviceHeight = game.screenHeight;
            displayGraphics.fillRect(0, deviceHeight, deviceWidth, 100);
            displayGraphics.fillRect(deviceWidth, 0, 100, deviceHeight);
        }

        // Sets the Graphics font; menu text itself is drawn through game.normalText and
        // game.highlightText, which take the Graphics as an argument.
        displayGraphics.setFont(game.font);
        // Each case either draws one screen or, for a transitional state, does its work and
        // assigns a new screenState, which the next paint then draws.
        switch (game.screenState) {
            case 0:           //Loading screen

                displayGraphics.setColor(255, 255, 255);
                displayGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                displayGraphics.drawImage(loadingImage, game.screenWidth / 2, game.screenHeight / 2, textAnchor);

                displayGraphics.setColor(255, 255, 255);
                // The bar track is 120 pixels wide, centred and 40 pixels above the bottom; the
                // red fill grows by 5 each paint, so on a 240-pixel width it spans x 60 to 180 and
                // is full after 24 paints.
                displayGraphics.fillRect(game.screenWidth / 2 - 60, game.screenHeight - 40, 120, 10);
                displayGraphics.setColor(255, 0, 0);
                progress += 5;
                displayGraphics.fillRect(game.screenWidth / 2 - 60, game.screenHeight - 40, progress, 10);
                displayGraphics.setColor(0, 0, 0);
                displayGraphics.drawRect(game.screenWidth / 2 - 60, game.screenHeight - 40, 120, 10);
                // At 120 the counter resets for the next timed screen and the sound prompt (state
                // -1) follows.
                if (progress >= 120) {
                    progress = 0;
                    game.screenState = -1;
                }
                break;
            case -1:     //Sound prompt screen

                displayGraphics.setColor(0xffffff);
                displayGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                displayGraphics.drawImage(soundImage, game.screenWidth / 2, game.screenHeight / 2, textAnchor);
                displayGraphics.setColor(0x000000);
                displayGraphics.fillRect(0, game.screenHeight - 25, game.screenWidth, 25);
                // Yes sits at one fifth of the width and No at four fifths: / binds tighter than
                // <<, so width / 5 << 2 is (width / 5) × 4, giving 48 and 192 for a width of 240.
                // The star and pound keys answer it in keyPressed.
                game.normalText.drawString(displayGraphics, "Yes(*)", game.screenWidth / 5, game.screenHeight - 15, textAnchor);
                game.normalText.drawString(displayGraphics, "No(#)", game.screenWidth / 5 << 2, game.screenHeight - 15, textAnchor);
                break;
            case 1:                //Splash screen
                // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), pinning the image's top-left
                // corner to the origin; the splash stays up until a select key sends handleSelect
                // to state 11112.
                displayGraphics.drawImage(introImage, 0, 0, 20);
                return;
            case 2:      //Main menu

                {
                    displayGraphics.drawImage(menuBackground, 0, 0, 20);
                    // Rows sit 20 pixels apart from y 120, so the seven entries span y 120 to 240;
                    // only the row at mainMenuIndex uses the highlight renderer.
                    for (int i = 0; i < mainMenuItems.length; i++) {
                        if (i != mainMenuIndex) {
                            game.normalText.drawString(displayGraphics, mainMenuItems[i], game.screenWidth / 2, 120 + i * 20, textAnchor);
                        } else {
                            game.highlightText.drawString(displayGraphics, mainMenuItems[i], game.screenWidth / 2, 120 + i * 20, textAnchor);
                        }
                    }
                }
                break;
            case 3:      //Single event selection menu

                {
                    displayGraphics.drawImage(menuBackground, 0, 0, 20);
                    // Same layout as the main menu, 20 pixels apart from y 140, with eventIndex as
                    // the highlighted row.
                    for (int i = 0; i < eventNames.length; i++) {
                        if (i != eventIndex) {
                            game.normalText.drawString(displayGraphics, eventNames[i], game.screenWidth / 2, 140 + i * 20, textAnchor);
                        } else {
                            game.highlightText.drawString(displayGraphics, eventNames[i], game.screenWidth / 2, 140 + i * 20, textAnchor);
                        }
                    }
                }
                break;
            case 9:

                // States 9 and 10 draw only the background; a FIRE press copies the finished score
                // and moves on to the submission prompt 13.
                displayGraphics.drawImage(menuBackground, game.screenWidth / 2, game.screenHeight / 2, textAnchor);
                break;
            case 10:

                displayGraphics.drawImage(menuBackground, game.screenWidth / 2, game.screenHeight / 2, textAnchor);
                break;
            case 13:     //Score submission prompt

                displayGraphics.setColor(0, 0, 0);
                displayGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                // Rebuilt on every paint of this state; lines sit 15 pixels apart from y 130.
                textLines = new String[]{"Submit your score to", "compete with gamers", "all round the globe.",
                        "(This feature will", "depend on carrier", "networks and handset", "compatibility.)"};
                for (int i = 0; i < textLines.length; i++) {
                    game.normalText.drawString(displayGraphics, textLines[i], game.screenWidth / 2, 130 + i * 15, textAnchor);
                }
                // No at two thirds of the width plus 10 and Yes at one third minus 10: for a width
                // of 240 that is (80 << 1) + 10 = 170 and 80 - 10 = 70. The left key opens
                // game.scoreForm and the right key returns to the main menu.
                game.normalText.drawString(displayGraphics, "No(#)", (game.screenWidth / 3 << 1) + 10, game.screenHeight - 40, textAnchor);
                game.normalText.drawString(displayGraphics, "Yes(*)", game.screenWidth / 3 - 10, game.screenHeight - 40, textAnchor);
                break;
            case 15:     //Return from game to pause menu
            {
                // Entered when a running game is paused: gameplay images are freed and the menu
                // background reloaded, the first main menu row is relabelled CONTINUE and
                // gameStarted is set so later menu choices can return to the same game, then the
                // pause menu (state 100) is shown on this canvas.
                drawLoadingScreen(displayGraphics);
                resetAndLoadMenu();
                mainMenuItems[0] = "CONTINUE";
                gameStarted = true;
                pauseMenuIndex = 0;
                game.screenState = 100;
                viewMode = 0;
                game.display.setCurrent(game.screenCanvas);
                break;
            }
            case 16:
            {
                drawLoadingScreen(displayGraphics);
                // releaseImages runs before resetAndLoadMenu because it clears menuBackground,
                // which resetAndLoadMenu then reloads.
                releaseImages();
                resetAndLoadMenu();
                mainMenuItems[0] = "PLAY AGAIN";
                // Copies the finished score into lastResult and refreshes scoreForm before the
                // submission prompt 13 is shown, so the form carries this result.
                game.lastResult.score = game.gameCanvas.score;
                game.screenState = 13;
                game.scoreForm.update();
                viewMode = 0;
                game.display.setCurrent(game.screenCanvas);
                break;
            }
            case 17:
            {
                // Same teardown, ending on state 9, which waits for FIRE before copying the score.
                releaseImages();
                resetAndLoadMenu();
                drawLoadingScreen(displayGraphics);
                mainMenuItems[0] = "PLAY AGAIN";
                viewMode = 0;
                game.screenState = 9;
                game.display.setCurrent(game.screenCanvas);
                break;
            }
            case 18:
            {
                drawLoadingScreen(displayGraphics);
                releaseImages();
                resetAndLoadMenu();
                mainMenuItems[0] = "PLAY AGAIN";
                viewMode = 0;
                // Ends on state 10, which FIRE handles the same way as state 9.
                game.screenState = 10;
                game.display.setCurrent(game.screenCanvas);
                break;
            }
            case 19:
            {
                drawLoadingScreen(displayGraphics);
                releaseImages();
                resetAndLoadMenu();
                mainMenuItems[0] = "PLAY AGAIN";
                viewMode = 0;
                // Same as state 16: score copied and form refreshed before the prompt.
                game.lastResult.score = game.gameCanvas.score;
                game.scoreForm.update();
                game.screenState = 13;
                game.display.setCurrent(game.screenCanvas);
                break;
            }
            case 20:        //Menu after pressing start

                // With a paused game pending (gameStarted) this state draws nothing and returns
                // straight to gameCanvas; otherwise it lists the two modes 30 pixels apart from y
                // 160.
                if (!gameStarted) {
                    {
                        displayGraphics.drawImage(menuBackground, 0, 0, 20);
                        for (int i = 0; i < modeNames.length; i++) {
                            if (i != modeIndex) {
                                game.normalText.drawString(displayGraphics, modeNames[i], game.screenWidth / 2, 160 + i * 30, textAnchor);
                            } else {
                                game.highlightText.drawString(displayGraphics, modeNames[i], game.screenWidth / 2, 160 + i * 30, textAnchor);
                            }
                        }
                    }
                } else {
                    viewMode = 2;
                    game.display.setCurrent(game.gameCanvas);
                }
                break;
            case 21:           //Menu for selecting the instructions of an event

                {
                    // Instructions list: the chosen row i leads to state 210 + i in handleSelect.
                    displayGraphics.drawImage(menuBackground, 0, 0, 20);
                    game.normalText.drawString(displayGraphics, "INSTRUCTIONS", game.screenWidth / 2, 120, textAnchor);
                    for (int i = 0; i < eventNames.length; i++) {
                        if (i != eventIndex) {
                            game.normalText.drawString(displayGraphics, eventNames[i], game.screenWidth / 2, 150 + i * 20, textAnchor);
                        } else {
                            game.highlightText.drawString(displayGraphics, eventNames[i], game.screenWidth / 2, 150 + i * 20, textAnchor);
                        }

                    }
                }
                break;
            case 100:  //Pause Game

                {
                    // Pause menu rows at y 140 + 20 × i, acted on by handleSelect's state 100
                    // branch.
                    displayGraphics.drawImage(menuBackground, 0, 0, 20);

                    for (int i = 0; i < pauseMenuItems.length; i++) {
                        if (i != pauseMenuIndex) {
                            game.normalText.drawString(displayGraphics, pauseMenuItems[i], game.screenWidth / 2, 140 + i * 20, textAnchor);
                        } else {
                            game.highlightText.drawString(displayGraphics, pauseMenuItems[i], game.screenWidth / 2, 140 + i * 20, textAnchor);
                        }
                    }
                }
                break;
            case 23: //Top score
                {
                    // Only viewMode 0 draws the table; with any other value the screen shows just
                    // the Back label.
                    switch (viewMode) {
                        case 0: {
                            displayGraphics.drawImage(menuBackground, 0, 0, 20);
                            int y = 170;
                            game.normalText.drawString(displayGraphics, "TOP SCORE", game.screenWidth / 2, 120, textAnchor);
                            game.normalText.drawString(displayGraphics, "Top 5", game.screenWidth / 3, 150, textAnchor);
                            game.normalText.drawString(displayGraphics, "Score", game.screenWidth / 3 << 1, 150, textAnchor);
                            // topScores has six slots but the loop stops at length - 1, so ranks 1
                            // to 5 are drawn from slots 0 to 4, 20 pixels apart from y 170, each
                            // under a white rule; y ends at 270, so the closing rule lies at y
                            // 263.
                            for (int i = 0; i < topScores.length - 1; i++) {
                                displayGraphics.setColor(0xffffff);
                                displayGraphics.drawLine(40, y - 7, game.screenWidth - 40, y - 7);
                                game.normalText.drawString(displayGraphics, String.valueOf(i + 1), game.screenWidth / 3, y + 5, textAnchor);
                                game.normalText.drawString(displayGraphics, String.valueOf(topScores[i]), game.screenWidth / 3 << 1, y + 5, textAnchor);
                                y = y + 20;
                            }
                            displayGraphics.drawLine(40, y - 7, game.screenWidth - 40, y - 7);
                        }
                    }
                    // Back here means any select key: handleSelect sends every information screen
                    // to the main menu.
                    game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                }
                break;
            case 210:     //Instructions for 100m sprint
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                game.normalText.drawString(displayGraphics, eventNames[0], game.screenWidth / 2, 120, textAnchor);
                // Instruction texts are fixed lines, 15 pixels apart; only the triple jump text in
                // state 213 is wrapped at runtime.
                String[] instructionsEvents = new String[]{"Press 4&6 in", "rapid succession", "to set the", "fastest time"};
                for (int i = 0; i < instructionsEvents.length; i++) {
                    game.normalText.drawString(displayGraphics, instructionsEvents[i], game.screenWidth / 2, 160 + i * 15, textAnchor);
                }
                game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                break;
            case 211: //Instructions for 110m hurdles
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                game.normalText.drawString(displayGraphics, eventNames[1], game.screenWidth / 2, 120, textAnchor);
                instructionsEvents = new String[]{"Press 4&6 in", "rapid succession", "and press 0", "to jump at", "the right moment"};
                for (int i = 0; i < instructionsEvents.length; i++) {
                    game.normalText.drawString(displayGraphics, instructionsEvents[i], game.screenWidth / 2, 160 + i * 15, textAnchor);
                }
                game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                break;
            case 212:  //Instructions for long jump
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                game.normalText.drawString(displayGraphics, eventNames[2], game.screenWidth / 2, 120, textAnchor);
                instructionsEvents = new String[]{"Press 4&6 to", "build up speed.", "Just before the", "jump line, keep 0",
                        "pressed to set", "angle and release", "it in time to", "take the jump"};
                for (int i = 0; i < instructionsEvents.length; i++) {
                    game.normalText.drawString(displayGraphics, instructionsEvents[i], game.screenWidth / 2, 150 + i * 15, textAnchor);
                }
                game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                break;
            case 213:     //Instructions for triple jump, word-wrapped at runtime
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                game.normalText.drawString(displayGraphics, eventNames[3], game.screenWidth / 2, 100, textAnchor);
                // Wrapped again on every paint of this state; a newline forces a break, and
                // otherwise a row ends once the summed charWidth of its characters reaches 150
                // pixels.
                String source = "Press 4&6 to build up speed. Just before the jump line, keep 0 pressed to set angle and release it in time to take the first jump. The angle for the 2nd and 3rd jump increases automatically, press 0 to stop the angle meter for the perfect jump ";
                int maxLineWidth = 150;
                int textLength = source.length();
                int textIndex = -1;
                int lastSpaceIndex = -1;
                int lineWidth = 0;
                int lineStart = 0;
                int lineBreakIndex = -1;
                Vector rows = new Vector();
                while (++textIndex < textLength) {
                    char c = source.charAt(textIndex);
                    if (c == '\n') {
                        // A newline ends the row at once and is dropped from it by the end-- step
                        // below.
                        lineBreakIndex = textIndex + 1;
                    } else {
                        lineWidth += game.normalText.charWidth(c);
                        if (c == ' ') {
                            lastSpaceIndex = textIndex;
                        }
                    }
                    if (lineBreakIndex == -1) {
                        if (lineWidth >= maxLineWidth) {

                            // When the limit is reached inside a word that follows a space, the
                            // row is cut just after that space and scanning restarts there;
                            // otherwise it is cut after the current character. If every character
                            // were 6 pixels wide, the limit hits at index 24, the e of speed, so
                            // the cut falls after the space at index 21 and the first row is
                            // "Press 4&6 to build up ".
                            if (textIndex < textLength - 1 && source.charAt(textIndex + 1) != ' ' && source.charAt(textIndex + 1) != '\n' && lastSpaceIndex > -1) {
                                textIndex = lineBreakIndex = lastSpaceIndex + 1;
                            } else {
                                lineBreakIndex = textIndex + 1;
                            }
                        }
                    }
                    // Emits the row from lineStart to the break, dropping one leading space and
                    // skipping empty rows, then resets the counters for the next row.
                    if (lineBreakIndex > 0) {
                        String line;
                        int end = lineBreakIndex;
                        if (c == '\n') {
                            end--;
                        }
                        if (lineStart < end) {
                            char first = source.charAt(lineStart);
                            if (first == ' ') {
                                line = source.substring(lineStart + 1, end);
                            } else {
                                line = source.substring(lineStart, end);
                            }
                            rows.addElement(line);
                        }
                        lineStart = lineBreakIndex;
                        lineBreakIndex = -1;
                        lastSpaceIndex = -1;
                        lineWidth = 0;
                    }
                }
                // Whatever follows the last break becomes the final row.
                if (lineStart < textLength) {
                    String line;
                    char first = source.charAt(lineStart);
                    if (first == ' ') {
                        line = source.substring(lineStart + 1, textLength);
                    } else {
                        line = source.substring(lineStart, textLength);
                    }
                    rows.addElement(line);
                }

                // Rows are drawn 15 pixels apart from y 120, shifted 8 pixels left of centre.
                textLines = new String[rows.size()];
                rows.copyInto(textLines);
                for (int i = 0; i < textLines.length; i++)
                    game.normalText.drawString(displayGraphics, textLines[i], game.screenWidth / 2 - 8, 120 + i * 15, textAnchor);

                game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                break;

            case 214:       //Instructions for high jump
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                game.normalText.drawString(displayGraphics, eventNames[4], game.screenWidth / 2, 105, textAnchor);
                String[] instructionsEvents1 = new String[]{"Press 4&6 to", "build up speed.", "The angle for the", "jump increases", "automatically,", "press 0 to stop","the angle meter for", "the perfect jump"};
                for (int i = 0; i < instructionsEvents1.length; i++) {
                    game.normalText.drawString(displayGraphics, instructionsEvents1[i], game.screenWidth / 2, 140 + i * 15, textAnchor);
                }

                game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                break;


            case 24:     //Global scorecard notice
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                String[] globalEvents = new String[]{"Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility"};
                for (int i = 0; i < globalEvents.length; i++) {
                    game.normalText.drawString(displayGraphics, globalEvents[i], game.screenWidth / 2, 145 + i * 15, textAnchor);
                }

                game.normalText.drawString(displayGraphics, "GLOBAL SCORECARD", game.screenWidth / 2, 120, textAnchor);

                // The left key or star starts the scorecard fetch; the right key or pound returns
                // to the main menu without fetching.
                game.normalText.drawString(displayGraphics, "Back(#)", (game.screenWidth / 3 << 1) + 10, game.screenHeight - 40, textAnchor);
                game.normalText.drawString(displayGraphics, "Continue(*)", game.screenWidth / 3, game.screenHeight - 40, textAnchor);
                break;

            case 25:   //About screen
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                String[] aboutLines = new String[]{"Did you know that Zestar", "is a fatal delicacy?", "Now experience the", "same heart pounding", "but yet deliciously", "prepared menu of games", "@www.zestarplay.example.", "What are you waiting for?", "Get Hooked!"};

                game.normalText.drawString(displayGraphics, "ABOUT ZESTARPLAY", game.screenWidth / 2, 120, textAnchor);
                for (int i = 0; i < aboutLines.length; i++) {
                    game.normalText.drawString(displayGraphics, aboutLines[i], game.screenWidth / 2 - 5, 145 + i * 15, textAnchor);
                }
                game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                break;
            case 26: //Exit
                {
                    // Stopping the player may throw or find no player; any exception is dropped so
                    // the trial data below is still saved.
                    try {
                        game.player.stop();
                    } catch (Exception e) {
                    }
                    // trialManager.save runs before destroyApp(false); the ad settings are then
                    // built and shown through showAtEnd.
                    game.trialManager.save();
                    game.destroyApp(false);
                    configHashTable = new Hashtable();
                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("zoneId", "YOUR_ZONE_ID");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    configHashTable.put("showAds", "true");
                    new VservManager(game, configHashTable).showAtEnd();
                }
                break;

            case 255: //Global Score Card

                // Ten rows of globalScores, 15 pixels apart from y 125, each over a rule 7 pixels
                // below its centre; a null slot shows as a blank row.
                displayGraphics.setColor(0xffffff);
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                game.normalText.drawString(displayGraphics, "GLOBAL SCORECARD", game.screenWidth / 2, 100, textAnchor);
                for (int i = 0; i < 10; i++) {
                    game.normalText.drawString(displayGraphics, globalScores[i] != null ? globalScores[i] : "", game.screenWidth / 2, 125 + i * 15, textAnchor);
                    displayGraphics.drawLine(40, 125 + i * 15 + 7, game.screenWidth - 50, 125 + i * 15 + 7);

                }

                game.normalText.drawString(displayGraphics, "Back(*)", game.screenWidth / 4, game.screenHeight - 40, textAnchor);
                break;

            case 999: // Loading screen while the game resumes
                // Shown while the game resumes; the select that set this state has already made
                // gameCanvas current.
                drawLoadingScreen(displayGraphics);
                break;
            case 7777:  //Trial plays used up
                // Trial warning screen: three option boxes at y 10, 90 and 170, the one at
                // warningSelection filled red under its text; the white outlines are drawn last so
                // they sit on top of the fill.
                displayGraphics.setColor(0x000000);
                displayGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);

                displayGraphics.setColor(0xff0000);
                switch (warningSelection) {
                    case 0:
                        displayGraphics.fillRect(5, 10, game.screenWidth - 10, 60);
                        break;
                    case 1:
                        displayGraphics.fillRect(5, 90, game.screenWidth - 10, 60);
                        break;
                    case 2:
                        displayGraphics.fillRect(5, 170, game.screenWidth - 10, 20);
                        break;
                    default:
                        break;
                }
                game.highlightText.drawString(displayGraphics, "Thoi gian su dung da het,", game.screenWidth / 2, 25, textAnchor);
                game.highlightText.drawString(displayGraphics, "de choi tiep hay bam vao", game.screenWidth / 2, 35, textAnchor);
                game.highlightText.drawString(displayGraphics, "day de gui tin nhan kich,", game.screenWidth / 2, 45, textAnchor);
                game.highlightText.drawString(displayGraphics, "hoat.", game.screenWidth / 2, 55, textAnchor);
                game.highlightText.drawString(displayGraphics, "Nhap ma so vao day de tiep", game.screenWidth / 2, 115, textAnchor);
                game.highlightText.drawString(displayGraphics, "tuc choi", game.screenWidth / 2, 125, textAnchor);
                game.highlightText.drawString(displayGraphics, "Thoat", game.screenWidth / 2, 175, textAnchor);

                displayGraphics.setColor(0xffffff);
                displayGraphics.drawRect(5, 10, game.screenWidth - 10, 60);
                displayGraphics.drawRect(5, 90, game.screenWidth - 10, 60);
                displayGraphics.drawRect(5, 170, game.screenWidth - 10, 20);
                break;
            case 7778: // Single Event Start

                // Runs inside paint: eventIndex 0 to 4 becomes event number 1 to 5 (Long Jump,
                // index 2, becomes 3), the score is zeroed and competitionMode set to 0 before
                // gameCanvas prepares the event and is made current.
                game.gameCanvas.eventNumber = eventIndex + 1;
                game.gameCanvas.score = 0;
                game.gameCanvas.competitionMode = 0;
                game.gameCanvas.initEvent();
                game.gameCanvas.loadResources();
                game.gameCanvas.phase = 22;
                viewMode = 2;
                game.display.setCurrent(game.gameCanvas);
                break;
            case 7779: // Competition Mode Start Page

                // Competition always starts at event 1 with competitionMode 1; otherwise this is
                // the same setup as state 7778.
                game.gameCanvas.eventNumber = 1;
                game.gameCanvas.score = 0;
                game.gameCanvas.competitionMode = 1;
                game.gameCanvas.initEvent();
                game.gameCanvas.loadResources();
                game.gameCanvas.phase = 22;
                viewMode = 2;
                game.display.setCurrent(game.gameCanvas);
                break;
            case 9999:    //Gameover
            {
                // Game over teardown, ending on state 910, where a select copies the score and
                // opens the submission prompt.
                drawLoadingScreen(displayGraphics);
                releaseImages();
                resetAndLoadMenu();
                mainMenuItems[0] = "PLAY AGAIN";
                viewMode = 0;
                game.screenState = 910;
                game.display.setCurrent(game.screenCanvas);
                break;

            }
            case 910:    //Gameover screen
                displayGraphics.drawImage(menuBackground, 0, 0, 20);
                break;

            case 8888:          //Short delay, then the splash screen

                displayGraphics.setColor(255, 255, 255);
                displayGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                displayGraphics.drawImage(loadingImage, game.screenWidth / 2, game.screenHeight / 2, textAnchor);
                // Same 24-paint timer as the loading screen, without a bar; at the end the splash
                // (state 1) follows and trialManager.launchCount is counted once.
                progress += 5;
                if (progress >= 120) {
                    progress = 0;
                    game.screenState = 1;
                    game.trialManager.launchCount++;
                }
                break;

            case 11112:    //Load the menu background and open the main menu
                // Drops the loading and splash images and asks for collection before loading the
                // menu background, so the old and new images are not held together; this state
                // draws nothing itself and the main menu appears on the next paint.
                progress = 0;
                loadingImage = null;
                introImage = null;
                menuBackground = null;
                Runtime.getRuntime().gc();
                try {
                    menuBackground = Image.createImage("/menubg.png");   // Menu background image

                } catch (Exception e) {
                    e.printStackTrace();
                }
                game.screenState = 2;
                break;

            case 88888:          //Short delay, then the mode menu

                displayGraphics.setColor(255, 255, 255);
                displayGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                displayGraphics.drawImage(menuBackground, game.screenWidth / 2, game.screenHeight / 2, textAnchor);
                // Same timer over the centred menu background; it ends on the mode menu (state 20)
                // and also adds one to trialManager.launchCount.
                progress += 5;
                if (progress >= 120) {
                    progress = 0;
                    game.screenState = 20;
                    game.trialManager.launchCount++;
                }
                break;

            case 99999:    //Country selection
                game.highlightText.drawString(displayGraphics, "select your country", game.screenWidth / 2, 10, textAnchor);

                // Shows a 15-letter window of alphabet at x = 50 + 10 × i. While countryIndex is
                // below 15 the window is a to o; beyond that it slides so the chosen letter sits
                // in the last slot, e.g. countryIndex 20 shows alphabet[6] to alphabet[20], g to
                // u, with u highlighted.
                for (int i = 0; i < 15; i++) {
                    if (countryIndex < 15) {
                        if (i == countryIndex)
                            game.highlightText.drawString(displayGraphics, alphabet[i], 18 + i * 10 + 32, 30, textAnchor);
                        else
                            game.normalText.drawString(displayGraphics, alphabet[i], 18 + i * 10 + 32, 30, textAnchor);
                    } else {
                        if (i == 14)
                            game.highlightText.drawString(displayGraphics, alphabet[i + (countryIndex - 14)], 18 + i * 10 + 32, 30, textAnchor);
                        else
                            game.normalText.drawString(displayGraphics, alphabet[i + (countryIndex - 14)], 18 + i * 10 + 32, 30, textAnchor);
                    }

                }
                // Names in the chosen letter's group, 15 pixels apart from y 50, with
                // countrySelection highlighted.
                for (int i = 0; i < countryGroups[countryIndex].length; i++) {
                    if (i == countrySelection) {
                        game.highlightText.drawString(displayGraphics, countryGroups[countryIndex][i], game.screenWidth / 2, 50 + i * 15, textAnchor);
                    } else
                        game.normalText.drawString(displayGraphics, countryGroups[countryIndex][i], game.screenWidth / 2, 50 + i * 15, textAnchor);

                }
                break;
        }
    }


    //=============================================================================================
    // Method   	: public void refresh()
    // Arguments 	: None
    // Returns		: Void
    //=============================================================================================
    // Purpose		: Refresh display
    //=============================================================================================
    public final void refresh() {
        // Only queues a repaint; paint runs later rather than inside this call, and it draws
        // whatever screenState holds at that time.
        repaint();
    }


    /**
     * Maps the key to its game action first: up and down move the cursor of whichever list the
     * current state shows, left and right change the country letter, and FIRE acts through
     * handleSelect. Keys with none of these game actions fall to default, where the soft keys,
     * star and pound are matched on the raw key code.
     */
    public final void keyPressed(int keyCode) {


        switch (getGameAction(keyCode)) {
            case Canvas.UP: //Move up
            case Canvas.KEY_NUM2:

                if (game.screenState == 2) { // Main menu

                    if (mainMenuIndex <= 0) {

                        // Wraps from the top row to the last: 0 + 7 - 1 = 6, the EXIT row.
                        mainMenuIndex = mainMenuIndex + mainMenuItems.length - 1;
                    } else {
                        mainMenuIndex--;
                    }
                } else if (game.screenState == 20) { // Mode menu

                    if (modeIndex <= 0) {

                        modeIndex = modeIndex + modeNames.length - 1;
                    } else {
                        modeIndex--;
                    }
                } else if ((game.screenState == 21) || (game.screenState == 3)) { // Event menu

                    if (eventIndex <= 0) {

                        eventIndex = eventIndex + eventNames.length - 1;
                    } else {
                        eventIndex--;
                    }
                } else if (game.screenState == 100) { // Pause menu

                    if (pauseMenuIndex <= 0) {

                        pauseMenuIndex = pauseMenuIndex + pauseMenuItems.length - 1;
                    } else {
                        pauseMenuIndex--;
                    }
                } else if (game.screenState == 99999) { // Country selection menu
                    if (countrySelection <= 0) {

                        // Wraps within the current letter's group, whose length differs from
                        // letter to letter.
                        countrySelection = countrySelection + countryGroups[countryIndex].length - 1;
                    } else {
                        countrySelection--;
                    }

                } else if (game.screenState == 255) { // global scorecard

                    // Scrolls back, but not below 0.
                    if (scrollOffset > 0)
                        scrollOffset--;

                } else if (game.screenState == 7777) {   //switching between options in the warning screen
                    // Wraps from option 0 to option 2.
                    if (warningSelection > 0)
                        warningSelection--;
                    else warningSelection = 2;
                } else if (game.screenState == 210 || game.screenState == 211 || game.screenState == 212 || game.screenState == 213 || game.screenState == 214) {
                    pressCount--;
                } else if (game.screenState == 25)            //About screen
                {
                    pressCount--;
                }
                break;

            case Canvas.DOWN:
            case Canvas.KEY_NUM8:

                if (game.screenState == 2) { // Main menu

                    // Wraps from the last row back to row 0.
                    if (mainMenuIndex >= mainMenuItems.length - 1) {
                        mainMenuIndex = 0;
                    } else {

                        mainMenuIndex++;
                    }
                } else if (game.screenState == 20) {  // Mode menu
                    if (modeIndex >= modeNames.length - 1) {

                        modeIndex = 0;
                    } else {
                        modeIndex++;
                    }
                } else if ((game.screenState == 21) || (game.screenState == 3)) {
                    if (eventIndex >= eventNames.length - 1) {

                        eventIndex = 0;
                    } else {
                        eventIndex++;
                    }
                } else if (game.screenState == 100) {
                    if (pauseMenuIndex >= pauseMenuItems.length - 1) {

                        pauseMenuIndex = 0;
                    } else {
                        pauseMenuIndex++;
                    }
                } else if (game.screenState == 99999) { // Country selection menu
                    if (countrySelection >= countryGroups[countryIndex].length - 1) {

                        countrySelection = 0;
                    } else {
                        countrySelection++;
                    }

                } else if (game.screenState == 255) { // global Scorecard

                    // Stops at 5, the upper end of the scroll range.
                    if (scrollOffset < 5)
                        scrollOffset++;
                } else if (game.screenState == 7777) {  // Switching between options in the warning screen
                    if (warningSelection < 2)
                        warningSelection++;
                    else warningSelection = 0;
                } else if (game.screenState == 210 || game.screenState == 211 || game.screenState == 212 || game.screenState == 213 || game.screenState == 214)
                    pressCount++;
                else if (game.screenState == 25)            //About screen
                {
                    pressCount++;
                }
                break;

            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                if (game.screenState == 99999) { // Country selection menu

                    if (countryIndex <= 0) {
                        // Letter a (0) wraps to z (25), matching the 26 rows of countryGroups; the
                        // row cursor resets because the new group may be shorter than the old one.
                        countryIndex = countryIndex + 25;
                        countrySelection = 0;
                    } else {
                        countryIndex--;
                        countrySelection = 0;
                    }
                } else if (game.screenState == 3) {
                    switch (focusIndex) {
                        case 0:
                            focusIndex = 1;
                            break;
                        case 1:
                            focusIndex = 0;
                            break;
                        case 2:
                            focusIndex = 3;
                            break;
                        case 3:
                            focusIndex = 2;
                            break;
                    }
                }
                break;

            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:

                if (game.screenState == 99999) { // Country selection menu

                    // z wraps back to a, again resetting the row cursor.
                    if (countryIndex >= 25) {
                        countryIndex = 0;
                        countrySelection = 0;
                    } else {
                        countryIndex++;
                        countrySelection = 0;
                    }
                } else if (game.screenState == 3) {
                    switch (focusIndex) {
                        case 0:
                            focusIndex = 1;
                            break;
                        case 1:
                            focusIndex = 0;
                            break;
                        case 2:
                            focusIndex = 3;
                            break;
                        case 3:
                            focusIndex = 2;
                            break;
                    }
                }

                break;
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:

                // FIRE on states 9 and 10 copies the score and opens the submission prompt; on 7,
                // 11 and 13 it does nothing, so the prompt answers only to the soft keys, star and
                // pound. Every other state acts through handleSelect.
                if ((game.screenState == 10) || (game.screenState == 7) || (game.screenState == 13) || (game.screenState == 11) || (game.screenState == 9)) {
                    if ((game.screenState == 9) || (game.screenState == 10)) {
                        game.lastResult.score = game.gameCanvas.score;
                        game.scoreForm.update();
                        game.screenState = 13;
                        game.display.setCurrent(game.screenCanvas);

                    }
                } else {
                    handleSelect();
                }
                break;

            default:
                // Left soft key or star
                if (keyCode == -21 || keyCode == Canvas.KEY_STAR || keyCode == 21 || keyCode == -6) {
                    // Yes on the sound prompt: labels sound SOUND ON, starts playback and opens
                    // the splash (state 1).
                    if (game.screenState == -1) {
                        mainMenuItems[2] = "SOUND ON";
                        try {
                            game.player.start();
                        } catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                        game.screenState = 1;
                    } else if (game.screenState == 13) {
                        // Yes on the submission prompt hands the display to scoreForm.
                        game.display.setCurrent(game.scoreForm);
                    } else if (game.screenState == 24) {
                        // The fetch runs on its own thread, so the key event returns at once. One
                        // fetch runs at a time, and its result shows only while the notice does.
                        new Thread() { public void run() { synchronized (GameScreenCanvas.this) {
                        // Declared before the try so the finally block can close it.
                        InputStream inputStream = null;
                        try {


                            // Each fetch starts from an empty buffer so text from an earlier
                            // response is not mixed in; globalScores slots this response does not
                            // reach keep their old values.
                            responseBuffer = "";
                            // Player name and email come from scoreForm and are percent-encoded by
                            // urlEncode before being added as query parameters.
                            requestUrl = "http://www.zestarplay.example/backend/globalhighscore1.asp?game=MedalChase1" + "&name=" + urlEncode(game.scoreForm.playerName) + "&email=" + urlEncode(game.scoreForm.playerEmail);
                            connection = (HttpConnection) Connector.open(requestUrl);
                            inputStream = connection.openInputStream();
                            // getLength gives -1 when the server sends no length, which sends
                            // reading to the single-byte loop in the else branch.
                            int length = (int) connection.getLength();
                            connection.getResponseCode();
                            if (length > 0) {
                                // With a known length, reads through a buffer of at most 512 bytes
                                // until that many bytes have arrived or the stream ends; a length
                                // of 1300 takes reads of up to 512, 512 and 276. Each byte is
                                // appended as one char, with no charset decoding.
                                byte[] data = new byte[Math.min(length, 512)];
                                int remaining = length;
                                int count;
                                while (remaining > 0 && (count = inputStream.read(data, 0, Math.min(remaining, data.length))) != -1) {
                                    for (int i = 0; i < count; i++) {
                                        responseBuffer += (char) data[i];
                                    }
                                    remaining -= count;
                                }
                            } else {
                                int ch;
                                while ((ch = inputStream.read()) != -1) {
                                    responseBuffer += (char) ch;
                                }
                            }
                            // The entries are stored before screenState changes, so the scorecard
                            // appears only once this response has been split into globalScores.
                            decodeEntries();
                            if (game.screenState == 24)
                                game.screenState = 255;
                        } catch (Exception e) {

                            // A failed fetch returns to the main menu, again only while the notice
                            // is still the current state.
                            if (game.screenState == 24)
                                game.screenState = 2;
                            e.printStackTrace();

                        } finally {
                            // Closes the stream and the connection whatever happened; a failure
                            // while closing is only printed.
                            try {
                                if (inputStream != null)
                                    inputStream.close();
                                connection.close();
                                connection = null;
                                System.gc();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                        } } }.start();
                    } else if ((game.screenState != 10) && (game.screenState != 7) && (game.screenState != 13) && (game.screenState != 11)) {
                        // Other states take the left soft key or star as select, except 7, 10, 11
                        // and 13.
                        handleSelect();
                    }
                }


                // Right soft key or pound
                if (keyCode == -22 || keyCode == KEY_POUND || keyCode == 22 || keyCode == -7) {
                    // No on the sound prompt: labels sound SOUND OFF without starting playback and
                    // opens the splash.
                    if (game.screenState == -1) {
                        mainMenuItems[2] = "SOUND OFF";
                        game.screenState = 1;
                    } else if (game.screenState == 24) {
                        // Back from the scorecard notice without fetching.
                        game.screenState = 2;
                    }

                    // Back from the score submission prompt to the main menu
                    else if (game.screenState == 13) {
                        game.screenState = 2;
                        game.display.setCurrent(game.screenCanvas);
                    }
                }

        }
    }

    // Percent-encodes a query parameter value
    static String urlEncode(String value) {
        // String.valueOf turns null into "null", and getBytes uses the platform default encoding,
        // so each byte of the result is encoded separately.
        byte[] bytes = String.valueOf(value).getBytes();
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // Letters, digits, '-', '_' and '.' pass through unchanged; every other byte is
            // escaped.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.') {
                encoded.append((char) b);
            } else {
                // OR-ing with 0x100 forces three hex digits so substring(1) keeps exactly two: a
                // space, 0x20, gives "120" and then "%20", and byte 0x0A gives "10A" and then
                // "%0A".
                encoded.append('%').append(Integer.toHexString(b | 0x100).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }

    /**
     * Acts on the selection for the current state and always clears pressCount at the end; the
     * information screens (23, 25, 210 to 214 and 255) all go straight back to the main menu.
     */
    private void handleSelect() {
        if ((game.screenState != 23) && (game.screenState != 25) && (game.screenState != 210) && (game.screenState != 211) && (game.screenState != 212) && (game.screenState != 213) && (game.screenState != 214) && (game.screenState != 255)) {
            if (game.screenState == 1) {
                // Splash to the state that loads the menu background and then opens the main menu.
                game.screenState = 11112;
            } else if (game.screenState == 21) {
                // Row i opens its instruction state, so index 2, Long Jump, gives 212; the cursor
                // goes back to the top for the next visit.
                game.screenState = 210 + eventIndex;
                eventIndex = 0;
            } else if (game.screenState == 2) {
                // Rows other than 0 and 2 map to state mainMenuIndex + 20: 1 to 21 instructions, 3
                // to 23 top score, 4 to 24 scorecard notice, 5 to 25 about, 6 to 26 exit. Row 2
                // toggles the sound label and playback in place.
                if (mainMenuIndex > 0) {
                    if (mainMenuIndex == 2) {
                        if (mainMenuItems[2].equals("SOUND ON")) {
                            mainMenuItems[2] = "SOUND OFF";
                            try {

                                game.player.stop();
                            } catch (Exception e) {
                            }
                        } else if (mainMenuItems[2].equals("SOUND OFF")) {
                            mainMenuItems[2] = "SOUND ON";
                            try {

                                game.player.start();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        game.screenState = mainMenuIndex + 20;
                    }
                } else {
                    // Row 0 acts by its current label: PLAY AGAIN clears gameStarted so the mode
                    // menu is drawn, START GAME opens the mode menu as is, and CONTINUE resumes
                    // gameCanvas behind the loading state 999.
                    if (mainMenuItems[0].equals("PLAY AGAIN")) {
                        gameStarted = false;
                        game.screenState = 20;
                        game.display.setCurrent(game.screenCanvas);
                    }

                    if (mainMenuItems[0].equals("START GAME")) {
                        game.screenState = 20;
                        game.display.setCurrent(game.screenCanvas);
                    }
                    if (mainMenuItems[0].equals("CONTINUE")) {
                        game.screenState = 999;
                        game.gameCanvas.resume();
                        viewMode = 2;
                        game.display.setCurrent(game.gameCanvas); //Pause
                    }
                }
            } else if (game.screenState == 20) {
                // Single event goes to the event list; competition starts directly.
                switch (modeIndex) {
                    case 0:
                        game.screenState = 3;
                        game.display.setCurrent(game.screenCanvas);
                        break;
                    case 1:
                        game.screenState = 7779;  //Competition through menu the first event is chosen by default.
                        game.display.setCurrent(game.screenCanvas);
                        break;
                }
            } else if (game.screenState == 3) {

                // While trialManager.activationState is 0, plays are counted: below 7 the count is
                // raised and saved before the event starts, so a count of 6 becomes 7 and still
                // plays, and the next attempt, at 7, shows the warning screen 7777. Any other
                // activationState starts the event without counting.
                if (game.trialManager.activationState == 0) {
                    if (game.trialManager.trialPlays < 7) {
                        game.trialManager.trialPlays++;
                        game.trialManager.save();
                        game.screenState = 7778;
                    }
                    else {
                        game.screenState = 7777;
                        game.display.setCurrent(game.screenCanvas);
                    }
                } else {
                    game.screenState = 7778;
                    game.display.setCurrent(game.screenCanvas);
                }
            } else if (game.screenState == 100) {
                // Pause menu: 0 resumes behind the loading state 999, 1 drops the paused game and
                // reopens the mode menu, 2 goes to the main menu, where row 0 still reads
                // CONTINUE, and 3 exits.
                switch (pauseMenuIndex) {
                    case 0:
                        game.screenState = 999;
                        viewMode = 2;
                        game.display.setCurrent(game.gameCanvas);
                        break;
                    case 1:
                        gameStarted = false;
                        game.screenState = 20;
                        game.display.setCurrent(game.screenCanvas);
                        break;
                    case 2:
                        game.screenState = 2;
                        game.display.setCurrent(game.screenCanvas);
                        break;
                    case 3: //exit
                        game.screenState = 26;
                        break;
                }
            } else if (game.screenState == 7777 && warningSelection == 2) {
                // "Thoat": exit, as from the menus
                game.screenState = 26;
            } else if (game.screenState == 910) {
                // Game over screen: a select copies the final score and opens the submission
                // prompt.
                game.screenState = 13;
                game.lastResult.score = game.gameCanvas.score;
                game.scoreForm.update();
                game.display.setCurrent(game.screenCanvas);
            }
        } else {
            // Every information screen returns to the main menu.
            game.screenState = 2;
        }

        pressCount = 0;
    }

    /**
     * Plain black screen with a white LOADING... label, drawn straight on the Graphics with no
     * images, so it still works after releaseImages has run.
     */
    private void drawLoadingScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(255, 255, 255);
        // Centred, with its top 18 pixels above the bottom edge
        g.drawString("LOADING...", game.screenWidth / 2, game.screenHeight - 18, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Reads six name and score pairs from one record in the form
     * name@score/name*score~name^score(name)score!name#score%name&score, optionally followed by $
     * and text that goes to game.scoreInfo. Each field is bounded by the first occurrence of its
     * delimiter, so "ann@40/bo*35~..." puts ann and 40 in slot 0, and a name holding one of these
     * characters shifts every later cut.
     */
    final void parseScoreRecord(String scoreRecord) {
        try {
            parsedNames[0] = scoreRecord.substring(0, scoreRecord.indexOf('@'));
            topScores[0] = Integer.parseInt(scoreRecord.substring(scoreRecord.indexOf('@') + 1, scoreRecord.indexOf('/')));
            parsedNames[1] = scoreRecord.substring(scoreRecord.indexOf('/') + 1, scoreRecord.indexOf('*'));
            topScores[1] = Integer.parseInt(scoreRecord.substring(scoreRecord.indexOf('*') + 1, scoreRecord.indexOf('~')));
            parsedNames[2] = scoreRecord.substring(scoreRecord.indexOf('~') + 1, scoreRecord.indexOf('^'));
            topScores[2] = Integer.parseInt(scoreRecord.substring(scoreRecord.indexOf('^') + 1, scoreRecord.indexOf('(')));
            parsedNames[3] = scoreRecord.substring(scoreRecord.indexOf('(') + 1, scoreRecord.indexOf(')'));
            topScores[3] = Integer.parseInt(scoreRecord.substring(scoreRecord.indexOf(')') + 1, scoreRecord.indexOf('!')));
            parsedNames[4] = scoreRecord.substring(scoreRecord.indexOf('!') + 1, scoreRecord.indexOf('#'));
            topScores[4] = Integer.parseInt(scoreRecord.substring(scoreRecord.indexOf('#') + 1, scoreRecord.indexOf('%')));
            parsedNames[5] = scoreRecord.substring(scoreRecord.indexOf('%') + 1, scoreRecord.indexOf('&'));
            // A $ marks trailing text: the last score then ends at $; without it the last score
            // runs to the end of the record.
            if (scoreRecord.indexOf("$") != -1) {
                topScores[5] = Integer.parseInt(scoreRecord.substring(scoreRecord.indexOf('&') + 1, scoreRecord.indexOf('$')));
                game.scoreInfo = scoreRecord.substring(scoreRecord.indexOf('$') + 1, scoreRecord.length());
            } else {
                topScores[5] = Integer.parseInt(scoreRecord.substring(scoreRecord.indexOf('&') + 1, scoreRecord.length()));
            }

        } catch (Exception e) {

            // A malformed record stops parsing at the first bad field; slots already filled keep
            // their new values and the rest keep their old ones.
            e.printStackTrace();
        }
    }

    /**
     * Splits responseBuffer at each "~~", storing the text before it raw in parsedEntries and
     * unescaped in globalScores. Text after the last "~~" stays in responseBuffer and is not
     * stored: "A~~B~~C" fills slots 0 and 1 with A and B and leaves C behind.
     */
    private void decodeEntries() {
        try {
            int slot = 0;
            while (responseBuffer.indexOf("~~") != -1) {

                parsedEntries[slot] = responseBuffer.substring(0, responseBuffer.indexOf("~~"));
                globalScores[slot] = decodeString(parsedEntries[slot]);
                responseBuffer = responseBuffer.substring(responseBuffer.indexOf("~~") + 2);
                // slot stops at 10, so writes stay inside the 11-slot arrays. Every entry past the
                // tenth lands in slot 10, and the last one wins.
                if (slot < 10)
                    slot++;
            }
        } catch (Exception e) {
            // An entry decodeString cannot unescape ends the loop here, leaving the entries
            // already stored.
            e.printStackTrace();
        }
    }

    // Replaces literal \\uXXXX sequences with the characters they stand for
    private String decodeString(String s) {
        StringBuffer stringbuffer = new StringBuffer();
        String segment = null;
        int last = -2;
        int pos = s.indexOf("\\u", -2);
        while (last != pos) {
            if (pos == -1) {
                stringbuffer.append(s);
                break;
            }
            if (last < 0) {
                last = 0;
            }
            if (pos == 0) {
                pos = s.indexOf("\\u", last + 2);
            }
            if (pos == -1) {
                pos = 0;
            }
            segment = s.substring(last, pos);
            if (segment.indexOf("\\u") >= 0) {
                // The escape needs four hex digits after it; fewer characters or non-hex text
                // throws, and the exception reaches decodeEntries.
                String hex = segment.substring(2, 6);
                String rest = segment.substring(6, segment.length());
                char c = (char) Integer.parseInt(hex, 16);
                stringbuffer.append(c);
                stringbuffer.append(rest);
            } else {
                stringbuffer.append(segment);
            }
            // The next search starts two past the current escape; when no escape follows, pos
            // becomes the string length so the tail is still copied, and the loop ends once last
            // catches up with pos.
            last = pos;
            if ((pos = s.indexOf("\\u", last + 2)) == -1) {
                pos = s.length();
            }
        }
        return stringbuffer.toString();
    }

}
