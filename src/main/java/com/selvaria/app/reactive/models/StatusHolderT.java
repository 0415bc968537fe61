package com.selvaria.app.reactive.models;

/**
 * The status is package-private, so it can be reassigned within the package.
 */
public class StatusHolderT {

    boolean status;

    public StatusHolderT(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
