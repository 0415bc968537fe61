/*
 * Declares no members, so an instance is told apart only by its class.
 */
package com.selvaria.app.reactive.models;

public class ConnectedEvent {
}
