/*
 * Photo-load request that names a message channel by its id; toString shows that id for logs.
 */
package com.torbeto.mobile.ezuc.bean;

import com.torbeto.ezuc.client.bean.PhotoLoadTask;

public class MessageChannelPhotoTask implements PhotoLoadTask {
	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "MessageChannelPhotoTask [id=" + id + "]";
	}
}
