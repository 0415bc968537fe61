/*
 * Holds a ThemeConfig reference passed in at construction; getUIData returns that same reference,
 * not a copy.
 */
package com.selvaria.app.reactive.models;

import app.ui.ThemeConfig;

public class CountdownUiHolder {

    ThemeConfig countdownUI;

    public CountdownUiHolder(ThemeConfig countdownUI){
        this.countdownUI = countdownUI;
    }

    public ThemeConfig getUIData() {
        return countdownUI;
    }
}
