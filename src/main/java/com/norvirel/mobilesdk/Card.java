/*
 * Common type of the parsed replies, so one listener method can receive either kind of card.
 */
package com.norvirel.mobilesdk;

/**
 * Base of the cards the process-image service returns.
 */
public abstract class Card {
	public abstract boolean isEmpty();
}
