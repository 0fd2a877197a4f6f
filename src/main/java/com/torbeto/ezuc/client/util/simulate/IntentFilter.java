package com.torbeto.ezuc.client.util.simulate;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The set of actions a receiver listens to. Actions are compared as exact strings.
 */
public class IntentFilter {

	private final Set<String> actions = new CopyOnWriteArraySet<String>();

	public void addAction(String action) {
		actions.add(action);
	}

	public boolean hasAction(String action) {
		return action != null && actions.contains(action);
	}
}
