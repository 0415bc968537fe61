/*
 * Wraps a single long id, fixed at construction and returned by getId.
 */
package com.selvaria.app.reactive.models;

public class IdHolder {

    private long id;

    public IdHolder(long id){
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
