package com.selvaria.app.reactive.models;

/**
 * Carries only its type.
 */
public class BlankModel {
}
