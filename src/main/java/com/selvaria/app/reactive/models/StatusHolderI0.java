package com.selvaria.app.reactive.models;

/**
 * The getter returns Boolean, but autoboxing the primitive means it is never null.
 */
public class StatusHolderI0 {

    boolean status;

    public StatusHolderI0(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
