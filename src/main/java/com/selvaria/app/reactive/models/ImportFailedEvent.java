/*
 * An empty class whose instances hold no data beyond their type.
 */
package com.selvaria.app.reactive.models;

public class ImportFailedEvent {
}
