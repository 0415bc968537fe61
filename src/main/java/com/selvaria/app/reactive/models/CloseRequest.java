/*
 * An empty class whose instances hold no state, only their type.
 */
package com.selvaria.app.reactive.models;

public class CloseRequest {
}
