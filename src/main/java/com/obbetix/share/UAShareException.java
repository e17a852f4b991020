package com.obbetix.share;

/**
 * Thrown when share content is incomplete.
 */
public class UAShareException extends Exception {

	public UAShareException(String message) {
		super(message);
	}
}
