/*
 * Carries a boolean status from the constructor; getStatus boxes the primitive, so it never
 * returns null.
 */
package com.selvaria.app.reactive.models;

public class EditCounterEvent {

    boolean status;

    public EditCounterEvent(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
