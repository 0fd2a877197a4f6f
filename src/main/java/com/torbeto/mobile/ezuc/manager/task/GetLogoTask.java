package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.io.File;

/**
 * Downloads the company logo (small and big) into the app folder. The photo time is saved only
 * when the small logo arrived, so a failed download is tried again at the next login.
 */
public class GetLogoTask extends UCTask {
	private final long photoTime;

	public GetLogoTask(Context context, long photoTime) {
		super(context);
		this.photoTime = photoTime;
	}

	public static File getSmallLogoFile() {
		return new File(FileUtil.getAppRootDir(), UCMobileConstants.SMALLLOGOPHOTOPOSTFIX);
	}

	public static File getBigLogoFile() {
		return new File(FileUtil.getAppRootDir(), UCMobileConstants.BIGLOGOPHOTOPOSTFIX);
	}

	@Override
	protected void doTask() {
		Long tenantId = PreferencesUtil.getTenantId(context);
		if (HttpDownload.download(context, UCMobileConstants.UC_SMALLLOGO + tenantId, getSmallLogoFile())) {
			HttpDownload.download(context, UCMobileConstants.UC_BIGLOGO + tenantId, getBigLogoFile());
			PreferencesUtil.setTenantPhotoTime(context, photoTime);
			BroadcastUtil.sendCompanyLogoChangedEvent(context);
		}
	}
}
