/*
 * Mutable holder for a bulletin's body: its id, content, subject photo and the list of its
 * attached files.
 */
package com.torbeto.ezuc.bean.web;

import java.util.List;

public class LiteBulletinDetail {
	private long id;
	private String content;
	private String subjectPhoto;
	/**
	 * The setter keeps the given list and the getter returns it, so callers share one object. It
	 * is null until set.
	 */
	private List<LiteBulletinAttachment> files;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubjectPhoto() {
		return subjectPhoto;
	}

	public void setSubjectPhoto(String subjectPhoto) {
		this.subjectPhoto = subjectPhoto;
	}

	public List<LiteBulletinAttachment> getFiles() {
		return files;
	}

	public void setFiles(List<LiteBulletinAttachment> files) {
		this.files = files;
	}
}
