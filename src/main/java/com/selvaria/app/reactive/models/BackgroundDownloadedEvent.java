package com.selvaria.app.reactive.models;

/**
 * A downloaded gallery image has been stored.
 */
public class BackgroundDownloadedEvent {
}
