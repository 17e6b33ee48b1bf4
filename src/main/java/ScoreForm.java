/*
 * Collects a name and an email beside the last game's score and, on Submit, sends all three as
 * query parameters of one HTTP GET, reads the whole reply and hands it as UTF-8 text to the screen
 * canvas's parseScoreRecord. The score item shows only what update last set, starting at "0". Both
 * commands end by setting game.screenState and showing the screen canvas: 23 after a good reply, 2
 * after Back or any failure.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/*
************************************************************************************************
* Class   ScoreForm
************************************************************************************************
* The score submission form: name, email and the last score. Submit sends them to the score
* backend and shows TOP SCORE from its reply.
*
*/

final public class ScoreForm extends Form implements CommandListener {

    private MedalChase1_N240_320 game;
    String playerName;
    String playerEmail;
    /**
     * The name takes up to 20 characters of any kind, the email up to 50 under the email input
     * constraint.
     */
    TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    TextField emailField = new TextField("Email", "", 50, TextField.EMAILADDR);
    private StringItem scoreItem = new StringItem("Score: ", "0");
    private Command backCommand = new Command("Back", Command.BACK, 1);
    Command submitCommand = new Command("Submit", Command.OK, 1);

    ScoreForm(MedalChase1_N240_320 m) {
        super("Submit Score");
        game = m;
        append(nameField);
        append(emailField);
        append(scoreItem);
        addCommand(submitCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    // Shows the score of the last game
    final void update() {
        scoreItem.setText(String.valueOf(game.lastResult.score));
    }

    /**
     * Back and Submit are the only commands added here, so any other command does nothing.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            game.screenState = 2;
            game.display.setCurrent(game.screenCanvas);
        } else if (c == submitCommand) {
            playerName = nameField.getString();
            playerEmail = emailField.getString();
            submitScore();
        }
    }

    //=============================================================================================
    // Method   	: void submitScore()
    //=============================================================================================
    // Purpose		: Sends the score; the reply is the top score record that parseScoreRecord
    //                reads. A failed request returns to the main menu.
    //=============================================================================================
    private void submitScore() {
        HttpConnection connection = null;
        try {
            // Name and email go through urlEncode so that characters such as & or spaces cannot
            // break the query; the score is a plain int and needs no encoding.
            String url = "http://www.zestarplay.example/backend/submitscore1.asp?game=MedalChase1" + "&name=" + GameScreenCanvas.urlEncode(playerName)
                    + "&email=" + GameScreenCanvas.urlEncode(playerEmail) + "&score=" + game.lastResult.score;
            connection = (HttpConnection) Connector.open(url);
            // Any status but 200 becomes an exception, so it takes the same path as a network
            // failure and ends on state 2.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int ch;
            // Collecting every byte before decoding keeps multi-byte UTF-8 characters whole, which
            // converting byte by byte would split.
            while ((ch = in.read()) != -1) {
                reply.write(ch);
            }
            game.screenCanvas.parseScoreRecord(new String(reply.toByteArray(), "UTF-8"));
            // Reached only if parseScoreRecord returns normally; an exception while parsing also
            // ends in the catch and state 2.
            game.screenState = 23;
        } catch (Exception e) {
            e.printStackTrace();
            game.screenState = 2;
        } finally {
            try {
                // Closing in finally covers the good and the failed path alike; any exception from
                // close is ignored.
                connection.close();
            } catch (Exception e) {
            }
        }
        // The screen canvas is shown on every path, after screenState has been set.
        game.display.setCurrent(game.screenCanvas);
    }
}
