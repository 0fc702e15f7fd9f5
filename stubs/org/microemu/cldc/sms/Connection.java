/*
 * Stand-in for the SMS billing service that the quest prompt charges through. MicroEmulator's
 * Connector loads this class for the sms scheme. It always answers unpaid: send refuses unless a
 * test's own call has set accepting; no start, setting or program code sets it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public static boolean accepting = false;

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (!accepting) {
            throw new IOException("the message was not sent");
        }
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
