package com.torbeto.ezuc.client.util.simulate;

/**
 * Names a service class; handed to ServiceConnection callbacks.
 */
public class ComponentName {

	private final String className;

	public ComponentName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
}
