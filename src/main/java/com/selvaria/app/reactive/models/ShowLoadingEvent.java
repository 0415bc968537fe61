/*
 * Declares no fields or methods, so an instance carries nothing but its type.
 */
package com.selvaria.app.reactive.models;

public class ShowLoadingEvent {
}
