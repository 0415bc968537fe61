package com.selvaria.app.reactive.models;

/**
 * The size is private and has no setter, so it is fixed after construction.
 */
public class TextSizeI1 {

    private int size;

    public TextSizeI1(int size){
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
