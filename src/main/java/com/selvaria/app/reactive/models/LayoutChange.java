/*
 * Has no members of its own, so it carries only its type.
 */
package com.selvaria.app.reactive.models;

public class LayoutChange {
}
