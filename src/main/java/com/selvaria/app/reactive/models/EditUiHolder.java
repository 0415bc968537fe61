/*
 * Keeps an EditUi reference from the constructor and returns it from getEditUI.
 */
package com.selvaria.app.reactive.models;

import ui.EditUi;

public class EditUiHolder {

    EditUi editUI;

    public EditUiHolder(EditUi editUI){
        this.editUI = editUI;
    }

    public EditUi getEditUI() {
        return editUI;
    }
}
