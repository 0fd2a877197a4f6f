package com.torbeto.ezuc.client.bulletin;

import java.util.EventListener;

/**
 * Callbacks for bulletin events; bulletinSelected receives the chosen bulletin's id.
 */
public interface BulletinListener extends EventListener {
	public void unreadMessageChanged();

	public void bulletinSelected(Long bulletinId);
}
