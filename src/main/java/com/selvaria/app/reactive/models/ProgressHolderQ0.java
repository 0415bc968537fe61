package com.selvaria.app.reactive.models;

/**
 * The progress is not clamped, so any int value, negative included, is kept.
 */
public class ProgressHolderQ0 {

    private int progress;

    public ProgressHolderQ0(int progress){
        this.progress = progress;
    }

    public int getProgress(){
        return progress;
    }
}
