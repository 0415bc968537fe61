/*
 * Holds a boolean status; the Boolean getter boxes the primitive, so it never returns null.
 */
package com.selvaria.app.reactive.models;

public class EditDoneEvent {

    boolean status;

    public EditDoneEvent(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
