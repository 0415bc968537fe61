/*
 * Fieldless event type; receivers react to its class alone, since it carries no data.
 */
package com.selvaria.app.reactive.models;

public class PremiumPurchasedEvent {
}
