package com.selvaria.app.reactive.models;

/**
 * The constructor unboxes its Boolean argument, so passing null throws NullPointerException;
 * getLink returns that status.
 */
public class LinkStatusX {

    boolean status;

    public LinkStatusX(Boolean status){
        this.status = status;
    }

    public Boolean getLink() {
        return status;
    }
}
