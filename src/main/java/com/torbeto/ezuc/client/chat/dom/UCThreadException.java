package com.torbeto.ezuc.client.chat.dom;

/**
 * A DOM of a chat view was touched off the JavaFX application thread.
 */
public class UCThreadException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCThreadException(String message) {
		super(message);
	}
}
