/*
 * Wraps one boolean, fixed at construction and read back through getStatus; there is no setter.
 */
package com.selvaria.app.reactive.models;

public class AddCountdownRequest {

    private boolean status;

    public AddCountdownRequest(boolean status){
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
