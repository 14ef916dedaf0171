// Stand-in for the SMS network behind "sms://" (JSR-120 is not in MicroEmulator): it plays the
// billing number. Every message is printed and answered unpaid; the purchase is never confirmed.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * MicroEmulator's Connector loads this class for "sms://number" and calls open.
 */
public class Connection implements ClosedConnection, MessageConnection {

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring("sms://".length());
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        System.out.println("SMS to " + number + ": " + ((TextMessage) msg).getPayloadText());
        throw new IOException("Оплата не подтверждена");
    }

    public void close() {
    }

    private static class Text implements TextMessage {

        private String payload;

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
