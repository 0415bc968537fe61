/*
 * Has no fields or methods, so an instance carries only its class.
 */
package com.selvaria.app.reactive.models;

public class ImportContinueEvent {
}
