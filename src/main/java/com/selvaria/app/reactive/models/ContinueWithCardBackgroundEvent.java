package com.selvaria.app.reactive.models;

/**
 * As its parent, for an image applied as the card background.
 */
public class ContinueWithCardBackgroundEvent extends ContinueWithBackgroundEvent {
}
