/*
 * Wraps one boolean flag, set by the constructor and read through getFlag.
 */
package com.selvaria.app.reactive.models;

public class FlagState {

    boolean flag;

    public FlagState(boolean flag){
        this.flag = flag;
    }

    public boolean getFlag(){
        return flag;
    }
}
