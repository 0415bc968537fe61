/*
 * Holds a font name string given at construction and returned by getFont.
 */
package com.selvaria.app.reactive.models;

public class FontChoice {
    private String font;

    public FontChoice(String font){
        this.font = font;
    }

    public String getFont() {
        return font;
    }
}
