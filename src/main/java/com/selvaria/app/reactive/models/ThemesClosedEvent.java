/*
 * Records a source page name passed at construction, returned by getSource.
 */
package com.selvaria.app.reactive.models;

public class ThemesClosedEvent {

    String sourcePage;

    public ThemesClosedEvent(String sourcePage){
        this.sourcePage = sourcePage;
    }

    public String getSource(){
        return sourcePage;
    }
}
