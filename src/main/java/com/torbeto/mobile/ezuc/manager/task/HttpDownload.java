package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.util.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * GETs a file of the company server (photos, logo, bulletin pictures) into a local file. A path
 * starting with "/" is joined to https://host:port of the server; a full URL is used as it is.
 */
public class HttpDownload {

	public static boolean download(Context context, String pathOrUrl, File dest) {
		String url = pathOrUrl.startsWith("/")
				? UCMobileConstants.UC_PROTOCAL + CommonUtil.getHttpsIpPort(context) + pathOrUrl
				: pathOrUrl;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != 200) {
				Log.w(HttpDownload.class.getSimpleName(), "GET " + url + ": " + conn.getResponseCode());
				return false;
			}
			dest.getParentFile().mkdirs();
			File tmp = new File(dest.getPath() + ".part");
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			Files.move(tmp.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			Log.e(HttpDownload.class.getSimpleName(), "GET " + url + ": " + e.getLocalizedMessage(), e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
