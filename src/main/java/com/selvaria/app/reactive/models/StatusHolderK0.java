package com.selvaria.app.reactive.models;

/**
 * The status field is final, so its value is fixed when the object is constructed.
 */
public class StatusHolderK0 {

    private final boolean status;

    public StatusHolderK0(boolean status){
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }
}
