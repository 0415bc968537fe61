/*
 * An empty type with no state, in which only its class carries meaning.
 */
package com.selvaria.app.reactive.models;

public class FrameChoice {
}
