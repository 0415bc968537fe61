package com.selvaria.app.reactive.models;

/**
 * The user continues with the downloaded image applied.
 */
public class ContinueWithBackgroundEvent {
}
