import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for the ad SDK's VservManager. No ad is shown: showAtEnd ends the MIDlet at once,
 * as it does after its end-of-session ad.
 */
public class VservManager {

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
