package com.selvaria.app.reactive.models;

/**
 * The color is kept as a String and is not parsed or validated here.
 */
public class ColorHolderX0 {

    private String color;

    public ColorHolderX0(String color){
        this.color = color;
    }

    public String getColor(){
        return color;
    }
}
