/*
 * Holds an int type and a boolean start from the constructor, read back through getType and
 * getStart.
 */
package com.selvaria.app.reactive.models;

public class TypeStartState {

    int type;
    boolean start;

    public TypeStartState(int type, boolean start){
        this.type = type;
        this.start = start;
    }

    public boolean getStart(){
        return start;
    }

    public int getType(){
        return type;
    }

}
