/*
 * Wraps an int size from the constructor; no range is checked.
 */
package com.selvaria.app.reactive.models;

public class TextSize {

    private int size;

    public TextSize(int size){
        this.size = size;
    }

    public int getSize(){
        return size;
    }
}
