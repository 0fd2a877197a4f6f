package com.torbeto.ezuc.client.component;

/**
 * Told when a GroupPanel is expanded or collapsed.
 */
public interface ExpandListener {
	void onChanged();
}
