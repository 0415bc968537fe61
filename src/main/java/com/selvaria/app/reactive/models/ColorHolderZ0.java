package com.selvaria.app.reactive.models;

/**
 * The color is private with no setter, and its text is never checked.
 */
public class ColorHolderZ0 {

    private String color;

    public ColorHolderZ0(String color){
        this.color = color;
    }

    public String getColor(){
        return color;
    }

}
