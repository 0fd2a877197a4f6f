package com.torbeto.ezuc.client.util.simulate;

/**
 * Opaque handle a bound service gives its client (see Context.bindService).
 */
public interface IBinder {
}
