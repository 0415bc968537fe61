/*
 * Declares no fields or methods, so instances carry no data beyond their type.
 */
package com.selvaria.app.reactive.models;

public class BlankModelO1 {
}
