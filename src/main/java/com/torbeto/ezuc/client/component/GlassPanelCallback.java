package com.torbeto.ezuc.client.component;

/**
 * Told when the component shown on the glass pane of the main frame is hidden.
 */
public interface GlassPanelCallback {
	void onHide();
}
