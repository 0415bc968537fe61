package com.selvaria.app.reactive.models;

/**
 * The getter autoboxes the primitive status, so callers always receive a non-null Boolean.
 */
public class StatusHolderF1 {

    boolean status;

    public StatusHolderF1(boolean status){
        this.status = status;
    }

    public Boolean getStatus() {
        return status;
    }
}
