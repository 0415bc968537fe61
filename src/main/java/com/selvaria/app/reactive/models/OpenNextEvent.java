/*
 * An empty class whose instances hold nothing but their type.
 */
package com.selvaria.app.reactive.models;

public class OpenNextEvent {
}
