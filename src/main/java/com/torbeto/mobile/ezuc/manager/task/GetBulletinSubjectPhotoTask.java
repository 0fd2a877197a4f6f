package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;

/**
 * Downloads the picture of a bulletin's subject (a server path or URL) and announces it.
 */
public class GetBulletinSubjectPhotoTask extends UCTask {
	private final long bulletinId;
	private final String subjectPhoto;

	public GetBulletinSubjectPhotoTask(Context context, long bulletinId, String subjectPhoto) {
		super(context);
		this.bulletinId = bulletinId;
		this.subjectPhoto = subjectPhoto;
	}

	@Override
	protected void doTask() {
		if (HttpDownload.download(context, subjectPhoto, FileUtil.getBulletinSubjectPhotoFile(bulletinId))) {
			BroadcastUtil.sendBulletinSubjectPhotoReadyEvent(context, bulletinId);
		}
	}
}
