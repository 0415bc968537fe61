/*
 * Holds no state, so only the class of an instance tells anything.
 */
package com.selvaria.app.reactive.models;

public class MusicSavedEvent {
}
