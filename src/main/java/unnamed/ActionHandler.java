package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Receives the outcome of a requisite purchase: shows it in an alert, then the next screen.
 */
public class ActionHandler {

    public void actionDone(Display display, Displayable next, boolean sent, String message) {
        Alert alert = new Alert("SMS", message, null, sent ? AlertType.CONFIRMATION : AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, next);
    }
}
