/*
 * Holds one private color string, set only by the constructor; getColor returns it.
 */
package com.selvaria.app.reactive.models;

public class TextColor {

    private String color;

    public TextColor(String color){
        this.color = color;
    }

    public String getColor(){
        return color;
    }
}
