/*
 * A message with a fail, success or information type.
 */
package com.torromex.animarium.view.events;

public class Notification {

    public enum Type {
        FAIL, SUCCESS, INFORMATION
    }

    public final Type type;
    public final String message;

    public Notification(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when the types are the same constant and the message texts are equal; this.message
        // has to be non-null for the call to work.
        return obj != null && obj instanceof Notification && this.type == ((Notification) obj).type && this.message.equals(((Notification) obj).message);
    }
}
