/*
 * A PhotoLoadTask that carries only a contact id.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.client.bean.PhotoLoadTask;

public class ContactPhotoTask implements PhotoLoadTask {

	/**
	 * Boxed Long so the id can stay null until setContactId is called; toString then prints null.
	 */
	private Long mContactId = null;

	public Long getContactId() {
		return mContactId;
	}

	public void setContactId(Long contactId) {
		mContactId = contactId;
	}

	@Override
	public String toString() {
		return "ContactPhotoTask [mContactId=" + mContactId + "]";
	}
}
