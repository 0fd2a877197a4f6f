/*
 * The three states a MarqueePanel moves between while scrolling.
 */
package com.torbeto.ezuc.client.component;

public enum MarqueeState {
	STOP, RUNNING, PAUSED
}
