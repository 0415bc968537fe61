/*
 * Declares nothing, so each instance carries only its type.
 */
package com.selvaria.app.reactive.models;

public class HideProgressEvent {
}
