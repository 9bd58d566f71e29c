package com.torromex.animarium.model.events;

/**
 * An analytics counter: its type names the event, the message carries the value.
 */
public class FabricAnswerEvent {
    public final String message;
    public final Type type;

    public FabricAnswerEvent(String message, Type type) {
        this.message = message;
        this.type = type;
    }

    public enum Type {
        ID_MAX_IDIOT, COUNT_SACRIFICE, STEP_TUTORIAL, COUNT_ADS_SUCCESS_ON_SESSIONS, COUNT_ADS_FAIL_ON_SESSIONS
    }
}
