/*
 * Has no fields or methods, so an instance carries only its type.
 */
package com.selvaria.app.reactive.models;

public class ProgressDoneEvent {
}
