/*
 * Carries one int size, set only by the constructor and read back by getSize.
 */
package com.selvaria.app.reactive.models;

public class ImageSizeEvent {

    private int size;

    public ImageSizeEvent(int size){
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
