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
* The score submission form: name, email and the last score.
*
*/

final public class ScoreForm extends Form implements CommandListener {

    private MedalChase1_N240_320 game;
    String playerName;
    String playerEmail;
    private TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    private TextField emailField = new TextField("Email", "", 50, TextField.EMAILADDR);
    private StringItem scoreItem = new StringItem("Score: ", "0");
    private Command backCommand = new Command("Back", Command.BACK, 1);

    ScoreForm(MedalChase1_N240_320 m) {
        super("Submit Score");
        game = m;
        append(nameField);
        append(emailField);
        append(scoreItem);
        addCommand(backCommand);
        setCommandListener(this);
    }

    // Shows the score of the last game
    final void update() {
        scoreItem.setText(String.valueOf(game.lastResult.score));
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            game.screenState = 2;
            game.display.setCurrent(game.screenCanvas);
        }
    }
}
