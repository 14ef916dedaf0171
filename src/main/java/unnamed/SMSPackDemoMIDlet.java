/*
 * Shows a purchase demo: startApp hands the display and this MIDlet to a StartScreen, and show
 * builds the main form with exit and buy commands plus a text line holding the SMSC number. The
 * MIDlet itself listens for commands, so commandAction either ends the application through quitApp
 * or opens a RequisitesScreen filled with the product, region, category, quantity, requisite,
 * instruction and phone values held in its fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class SMSPackDemoMIDlet extends MIDlet implements CommandListener {

    private Form mainForm = new Form("Игра");
    
    private Command exitCommand = new Command("Выход", Command.EXIT, 1);
    /**
     * Both commands share priority 1; commandAction tells them apart by object identity, so these
     * exact instances must be the ones added to the form.
     */
    private Command buyCommand   = new Command("Купить реквизит", Command.OK, 1);
	
    // Номер продукта
	private String	itemCode			= "001";
	private String	productCode			= "001";
	
    // Регион
    private String	regionCode	="01";
    // Категория
    private String	categoryCode	="101";
    // Количество реквизита, покупаемое за один раз в продукте  
    private int		quantity		= 4;
    // Реквизит по умолчанию, то что пишет игрок по умолчанию
    private String	defaultRequisite = "Имя или название продукта [реквизиты]";
    // Инструкции для пользователя, как получить достоверный код активации
    private String	instruction = 
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации). " +
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации). " +
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации). " +
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации). " +
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации). " +
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации). " +
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации). " +
    "*******************( Здесь, чтобы заполнить реквизит из ср или инструкции по активации).";
    // Дополнительный номер
    private String DEFAULT_DESTINATION_PHONE = "010-12345678";

    public void startApp() {
      new StartScreen(Display.getDisplay(this), this);
    }

    public void show() {
        mainForm.addCommand(exitCommand);
        mainForm.addCommand(buyCommand);
        // This MIDlet is registered as the form's listener before the form becomes current, so
        // command presses reach commandAction.
        mainForm.setCommandListener(this);

        // Номер SMSC из системного свойства
        String smsc = System.getProperty("wireless.messaging.sms.smsc");
        StringItem tempString = new StringItem("", ""); 
        StringBuffer buffer = new StringBuffer();
        // If the property is not set, getProperty returns null and StringBuffer appends the word
        // null, giving the text smsc:null.
        buffer.append("smsc:").append(smsc);
        buffer.append("Пожалуйста, решите купить реквизит для оплаты тестирования.");
        tempString.setText(buffer.toString());    
        // Passing -1 for both sizes unlocks the preferred size, so the item takes its natural size
        // from its text.
        tempString.setPreferredSize(-1, -1);
        mainForm.append(tempString);
        
        Display.getDisplay(this).setCurrent(mainForm);       
    }    

    public void pauseApp() {
    }   

    public void destroyApp(boolean unconditional) {
    }

    public void quitApp() {
        mainForm = null;
        // MIDP does not call destroyApp when the MIDlet calls notifyDestroyed itself, so the
        // cleanup call has to come first here.
        destroyApp(true);
        notifyDestroyed();
    }
    
    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            quitApp();
        } else if (c == buyCommand) {
            RequisitesScreen requisitesScreen = new RequisitesScreen(this, mainForm,
                    itemCode, productCode, regionCode, categoryCode, quantity,
                    defaultRequisite, instruction,
                    DEFAULT_DESTINATION_PHONE);
            requisitesScreen.setActionHandler(new ActionHandler());
            Display.getDisplay(this).setCurrent(requisitesScreen);
        }
    }

}
