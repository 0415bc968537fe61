package com.selvaria.app.reactive.models;

/**
 * Text chosen in the text picker, with the id of the request that opened it.
 */
public class TextPickedEvent {

    private final String text;
    private final int requestId;

    public TextPickedEvent(String text, int requestId) {
        this.text = text;
        this.requestId = requestId;
    }

    public String getText() {
        return text;
    }
}
