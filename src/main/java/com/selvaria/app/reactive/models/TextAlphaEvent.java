/*
 * Holds one private int progress, set only by the constructor and returned by getProgress.
 */
package com.selvaria.app.reactive.models;

public class TextAlphaEvent {

    private int progress;

    public TextAlphaEvent(int progress){
        this.progress = progress;
    }

    public int getProgress(){
        return progress;
    }
}
