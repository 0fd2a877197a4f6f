package com.torbeto.sip;

import com.torbeto.ezuc.client.util.simulate.IBinder;
import com.torbeto.ezuc.client.util.simulate.Message;
import com.torbeto.ezuc.client.util.simulate.RemoteException;

/**
 * STAND-IN for the messenger through which PhoneAgent commands the SIP engine (SipPhoneService).
 * It wraps the binder the engine returned on bind and hands each Message to the engine's thread.
 */
public class Messenger {
	private final SipPhoneService.EngineBinder target;

	public Messenger(IBinder binder) {
		this.target = (SipPhoneService.EngineBinder) binder;
	}

	/**
	 * Throws RemoteException once the engine has been stopped.
	 */
	public void send(Message msg) throws RemoteException {
		try {
			target.post(msg);
		} catch (java.util.concurrent.RejectedExecutionException e) {
			throw new RemoteException("SIP engine stopped");
		}
	}
}
