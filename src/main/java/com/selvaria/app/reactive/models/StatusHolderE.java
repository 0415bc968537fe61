package com.selvaria.app.reactive.models;

/**
 * The status is package-private, so code in this package can overwrite it.
 */
public class StatusHolderE {

    boolean status;

    public StatusHolderE(boolean status){
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }
}
