/*
 * Holds no data, so an instance is distinguished solely by its class.
 */
package com.selvaria.app.reactive.models;

public class DownloadFailedEvent {
}
