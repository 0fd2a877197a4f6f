package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.bean.EnterpriseInfo;
import com.torbeto.mobile.ezuc.util.ICheckCompleteListener;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Looks an enterprise number up on the enterprise-number server in the background: GET
 * https://host/ucds/mobileTenant/verifyNo?no=... answers {"returnData": {serverIp,
 * ucrmExternalIp, ucrmExternalPort, ...}}, or no returnData for an unknown number. On success the
 * company server's host, external host and external port are stored and the listener gets
 * (returnData as text, 0). An unknown number gives (INPUTERROR, 1), no answer gives
 * (CONNECTIONERROR, -1). A cancelled task tells the listener nothing. The server's host[:port] is
 * the setting UCDS_HOST_PROPERTY; without it no lookup can be made.
 */
public class VerifyEnterpriseNoTask {

	/**
	 * System property naming the enterprise-number server as host or host:port.
	 */
	public static final String UCDS_HOST_PROPERTY = "ezcustomer.ucds.host";
	public static final int RESULT_OK = 0;
	public static final int RESULT_INPUT_ERROR = 1;
	public static final int RESULT_CONNECTION_ERROR = -1;

	private final Context context;
	private final String enterpriseNo;
	private final ICheckCompleteListener listener;
	private volatile boolean cancelled = false;
	private volatile HttpURLConnection connection = null;
	private Thread worker = null;

	public VerifyEnterpriseNoTask(Context context, String enterpriseNo, ICheckCompleteListener listener) {
		this.context = context;
		this.enterpriseNo = enterpriseNo;
		this.listener = listener;
	}

	public synchronized void execute() {
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				doVerify();
			}
		}, "VerifyEnterpriseNoTask");
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		if (mayInterruptIfRunning && worker != null) {
			worker.interrupt();
			HttpURLConnection conn = connection;
			if (conn != null) {
				conn.disconnect();
			}
		}
		return true;
	}

	private void doVerify() {
		String host = System.getProperty(UCDS_HOST_PROPERTY);
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(enterpriseNo)) {
			Log.w(VerifyEnterpriseNoTask.class.getSimpleName(), "no enterprise-number server or number");
			finish(UCMobileConstants.UCDS.CONNECTIONERROR, RESULT_CONNECTION_ERROR);
			return;
		}
		String returnData;
		try {
			String url = String.format(UCMobileConstants.UCDS.BASE_URL, host) + UCMobileConstants.UCDS.SERVERVERIFY
					+ "?no=" + URLEncoder.encode(enterpriseNo.trim().toLowerCase(), StandardCharsets.UTF_8);
			returnData = fetchReturnData(url);
		} catch (Exception e) {
			Log.e(VerifyEnterpriseNoTask.class.getSimpleName(), "verify " + enterpriseNo + ": " + e.getLocalizedMessage(), e);
			finish(UCMobileConstants.UCDS.CONNECTIONERROR, RESULT_CONNECTION_ERROR);
			return;
		}
		EnterpriseInfo info = returnData == null ? null : new Gson().fromJson(returnData, EnterpriseInfo.class);
		if (info == null || TextUtils.isEmpty(info.getServerIp())) {
			finish(UCMobileConstants.UCDS.INPUTERROR, RESULT_INPUT_ERROR);
			return;
		}
		if (cancelled) {
			return;
		}
		PreferencesUtil.setHost(context, info.getServerIp());
		PreferencesUtil.setExternalHost(context,
				TextUtils.isEmpty(info.getUcrmExternalIp()) ? info.getServerIp() : info.getUcrmExternalIp());
		if (info.getUcrmExternalPort() > 0) {
			PreferencesUtil.setExternalPort(context, info.getUcrmExternalPort());
		}
		finish(returnData, RESULT_OK);
	}

	/**
	 * The answer's returnData object as text, or null when the number is unknown.
	 */
	private String fetchReturnData(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			String body;
			try (InputStream in = conn.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			Object data = new JSONObject(body).opt(UCMobileConstants.UCDS.FIELD_RETURNDATA);
			if (data instanceof String && ((String) data).trim().startsWith("{")) {
				data = new JSONTokener((String) data).nextValue();
			}
			return data instanceof JSONObject ? data.toString() : null;
		} finally {
			conn.disconnect();
			connection = null;
		}
	}

	private void finish(String data, int result) {
		if (!cancelled && listener != null) {
			listener.onCheckCompleted(data, result);
		}
	}
}
