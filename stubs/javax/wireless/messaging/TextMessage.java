/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves.
 * Only what the game uses is declared; at run time it sits on the emulator's class path.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
