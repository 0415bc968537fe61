package com.selvaria.app.reactive.models;

/**
 * The getter named getSource returns the sourcePage field.
 */
public class SourcePageHolderL {

    String sourcePage;

    public SourcePageHolderL(String sourcePage){
        this.sourcePage = sourcePage;
    }

    public String getSource(){
        return sourcePage;
    }
}
