/*
 * Holds two booleans from the constructor: getStatus returns the first argument, flag, and
 * getNavigationStatus the second, navigate.
 */
package com.selvaria.app.reactive.models;

public class NavigationState {

    boolean flag;
    boolean navigate;

    public NavigationState(boolean flag, boolean navigate){
        this.flag = flag;
        this.navigate = navigate;
    }

    public boolean getNavigationStatus(){
        return navigate;
    }

    public boolean getStatus(){
        return flag;
    }
}
