/*
 * Holds one text message, stored by the constructor and returned unchanged by getMessage.
 */
package com.selvaria.app.reactive.models;

public class ProgressMessage {

    String message;

    public ProgressMessage(String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
