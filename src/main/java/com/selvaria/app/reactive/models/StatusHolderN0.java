package com.selvaria.app.reactive.models;

/**
 * The getter boxes the primitive status, so callers never get null.
 */
public class StatusHolderN0 {

    boolean status;

    public StatusHolderN0(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
