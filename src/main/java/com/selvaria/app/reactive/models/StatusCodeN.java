package com.selvaria.app.reactive.models;

/**
 * The status here is an int, not a boolean like the other status holders.
 */
public class StatusCodeN {

    int status;

    public StatusCodeN(int status){
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
