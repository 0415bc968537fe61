package com.selvaria.app.reactive.models;

/**
 * The status is package-private, so it is not fixed after construction.
 */
public class StatusHolderC {
    boolean status;

    public StatusHolderC(boolean status){
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }
}
