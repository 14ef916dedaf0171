/*
 * Tests the MIDlet's own form: its text, the purchase of a requisite and the exit. Methods run in
 * name order, because c_ ends the MIDlet that Emulator.start keeps for every test, so it must come
 * last. Each screen change is awaited with Emulator.showing, since setCurrent is queued.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The MIDlet's own form, its purchase and its exit (last: it ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletFormTest {

    private static Form mainForm() throws Exception {
        Emulator.start();
        return (Form) Emulator.showing(Form.class);
    }

    @Test
    public void a_mainFormShowsTheSmscText() throws Exception {
        Form form = mainForm();
        // The last item on the form holds the text.
        String text = ((StringItem) form.get(form.size() - 1)).getText();
        assertTrue(text, text.startsWith("smsc:"));
    }

    private static String buy(String requisite) throws Exception {
        Form form = mainForm();
        Emulator.command("Купить реквизит");
        Form screen = (Form) Emulator.showing(RequisitesScreen.class);
        TextField field = (TextField) screen.get(0);
        assertEquals("Имя или название продукта [реквизиты]", field.getString());
        field.setString(requisite);

        // The message is printed to System.out, so output is caught as UTF-8 during the send only
        // and restored in finally, even if the alert never shows.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Emulator.command("Отправить");
            Alert alert = (Alert) Emulator.showing(Alert.class);
            assertEquals("Оплата не подтверждена", alert.getString());
        } finally {
            System.setOut(out);
        }
        Emulator.command("OK");
        assertSame(form, Emulator.showing(form));
        return printed.toString("UTF-8");
    }

    @Test
    public void b_buySendsOneSmsOfTheCodesAndTheRequisiteAndIsNotPaid() throws Exception {
        // Each requisite gives the same number and code prefix, followed by the requisite as
        // typed, spaces kept.
        assertEquals("SMS to 010-12345678: 001 001 01 101 4 Иванов\n", buy("Иванов"));
        assertEquals("SMS to 010-12345678: 001 001 01 101 4 ООО Ромашка\n", buy("ООО Ромашка"));

        Form form = mainForm();
        Emulator.command("Купить реквизит");
        Emulator.showing(RequisitesScreen.class);
        // Going back without sending returns to the same form.
        Emulator.command("Назад");
        assertSame(form, Emulator.showing(form));
    }

    @Test
    public void c_exitEndsTheMidlet() throws Exception {
        Object midlet = Emulator.start();
        mainForm();
        Emulator.command("Выход");
        // Waits up to 400 times 5 ms for the bridge's current MIDlet to change.
        for (int wait = 0; wait < 400 && MIDletBridge.getCurrentMIDlet() == midlet; wait++)
            Thread.sleep(5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
