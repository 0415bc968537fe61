package com.selvaria.app.reactive.models;

/**
 * The getter autoboxes the primitive field, so the returned Boolean is never null.
 */
public class StatusHolderV {
    boolean status;

    public StatusHolderV(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
