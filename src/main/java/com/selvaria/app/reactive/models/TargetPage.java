/*
 * Holds the name of a target page as a string, returned by getTargetPage.
 */
package com.selvaria.app.reactive.models;

public class TargetPage {
    String targetPage;

    public TargetPage(String targetPage){
        this.targetPage = targetPage;
    }

    public String getTargetPage() {
        return targetPage;
    }
}
