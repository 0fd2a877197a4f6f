package com.torbeto.ezuc.client.util.simulate;

/**
 * Thrown when a call to a bound service fails.
 */
public class RemoteException extends Exception {

	private static final long serialVersionUID = 1L;

	public RemoteException(String message) {
		super(message);
	}
}
