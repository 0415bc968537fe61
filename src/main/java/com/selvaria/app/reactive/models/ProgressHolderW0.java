package com.selvaria.app.reactive.models;

/**
 * The progress is fixed after construction and is not clamped to any range.
 */
public class ProgressHolderW0 {

    private int progress;

    public ProgressHolderW0(int progress){
        this.progress = progress;
    }

    public int getProgress(){
        return progress;
    }
}
