/*
 * Records the name of a source page as a string, handed back by getSource.
 */
package com.selvaria.app.reactive.models;

public class DesignClosedEvent {

    String sourcePage;

    public DesignClosedEvent(String sourcePage){
        this.sourcePage = sourcePage;
    }

    public String getSource() {
        return sourcePage;
    }
}
