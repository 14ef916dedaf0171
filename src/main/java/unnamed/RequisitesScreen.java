/*
 * A form for editing a requisite that is then sent, with the stored codes and quantity, as one
 * space-separated SMS to destinationPhone. Send starts a worker thread, and Back returns the
 * display to mainForm. After an attempt, run reports the outcome to actionHandler.actionDone. run
 * calls actionHandler with no null check, so setActionHandler must be called before the player can
 * press Send.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Buys the requisite: the player edits it, and send puts the codes, the quantity and the
 * requisite into one SMS to the destination number.
 */
public class RequisitesScreen extends Form implements CommandListener, Runnable {

    private SMSPackDemoMIDlet midlet;
    private Form mainForm;
    private String itemCode;
    private String productCode;
    private String regionCode;
    private String categoryCode;
    private int quantity;
    private String destinationPhone;
    private ActionHandler actionHandler;

    private TextField requisiteField;
    private Command sendCommand = new Command("Отправить", Command.OK, 1);
    private Command backCommand = new Command("Назад", Command.BACK, 1);

    public RequisitesScreen(SMSPackDemoMIDlet midlet, Form mainForm, String itemCode,
            String productCode, String regionCode, String categoryCode, int quantity,
            String defaultRequisite, String instruction, String destinationPhone) {
        super("Реквизит");
        this.midlet = midlet;
        this.mainForm = mainForm;
        this.itemCode = itemCode;
        this.productCode = productCode;
        this.regionCode = regionCode;
        this.categoryCode = categoryCode;
        this.quantity = quantity;
        this.destinationPhone = destinationPhone;

        // The field allows at most 160 characters of any kind and starts out holding
        // defaultRequisite.
        requisiteField = new TextField("Реквизит", defaultRequisite, 160, TextField.ANY);
        append(requisiteField);
        append(new StringItem("", instruction));
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == sendCommand) {
            // Sending blocks, so it runs outside the event thread.
            new Thread(this).start();
        } else if (c == backCommand) {
            Display.getDisplay(midlet).setCurrent(mainForm);
        }
    }

    public void run() {
        StringBuffer text = new StringBuffer();
        // Fields are joined with single spaces. For example, codes "A", "B", "C" and "D", quantity
        // 2 and requisite "X" give "A B C D 2 X".
        text.append(itemCode).append(' ').append(productCode).append(' ');
        text.append(regionCode).append(' ').append(categoryCode).append(' ');
        text.append(quantity).append(' ').append(requisiteField.getString());

        // sent becomes true only once send returns without throwing. On failure, message takes the
        // exception's text, which getMessage may return as null.
        boolean sent = false;
        String message;
        try {
            MessageConnection connection =
                    (MessageConnection) Connector.open("sms://" + destinationPhone);
            try {
                TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                sms.setPayloadText(text.toString());
                connection.send(sms);
                sent = true;
                message = "Отправлено";
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            message = e.getMessage();
        }
        // This runs on the worker thread for both success and failure.
        actionHandler.actionDone(Display.getDisplay(midlet), mainForm, sent, message);
    }
}
