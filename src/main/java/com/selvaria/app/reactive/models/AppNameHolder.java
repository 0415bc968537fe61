/*
 * Carries a single application-name string, given at construction and returned unchanged by
 * getAppName.
 */
package com.selvaria.app.reactive.models;

public class AppNameHolder {

    String appName;

    public AppNameHolder(String appName){
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }
}
