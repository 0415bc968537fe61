package com.selvaria.app.reactive.models;

/**
 * Unlike its sibling holders, this getter returns a primitive boolean rather than a Boolean.
 */
public class StatusHolderG1 {

    boolean status;

    public StatusHolderG1(boolean status){
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
