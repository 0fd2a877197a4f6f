package com.torbeto.stubs.server;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbeto.stubs.server.CommandSocket.Call;
import com.torbeto.stubs.server.CommandSocket.Fail;
import com.torbeto.stubs.server.CommandSocket.Handler;
import com.torbeto.stubs.server.CommandSocket.Session;

/**
 * Stands in for the company server's session handling: login (account and password checked against
 * the data file, optional enterprise number), the login reply built from the tenant, the employee and
 * the agent state, logout, the login-device list, password change and the login site/SIP reports.
 * No licence is ever granted: myLicenseList is always empty.
 */
final class LoginActions {
	private static final long DAY = 86400000L;

	private LoginActions() {
	}

	static void register(Map<String, Handler> t) {
		t.put("login", LoginActions::login);
		t.put("logout", c -> {
			c.replyExtra.put("result", "logout");
			JSONObject emp = c.session.emp;
			c.session.emp = null;
			sessionEnded(c, c.session, emp);
			return new JSONObject();
		});
		t.put("employee.getLoginDeviceList", c -> {
			JSONArray out = new JSONArray();
			for (Session s : c.sessionsOf(c.session.empId())) {
				out.put(device(s, s == c.session));
			}
			return out;
		});
		t.put("employee.removeLoginDeviceList", c -> {
			for (String id : Store.split(c.str("deviceUniqueIdList"))) {
				for (Session s : c.sessionsOf(c.session.empId())) {
					if (s != c.session && id.equals(s.login.optString("deviceId"))) {
						c.changeOne(s, "MOBILE_DEVICE", "FORCE_LOGOUT", id, null);
					}
				}
			}
			return new JSONObject();
		});
		t.put("employee.updatePassword", c -> {
			String pwd = c.str("password");
			if (pwd.isBlank()) {
				throw new Fail(-1, "the password is empty");
			}
			if (pwd.equals(c.me().optString("password"))) {
				throw new Fail(-2, "the new password equals the old one");
			}
			c.me().put("password", pwd).put("passwordChangedTime", c.store.now());
			// the other sessions only: on PW_CHANGED the client clears its password and logs out
			c.change(c.session.empId(), "PW_CHANGED", "UPD", c.session.empId(), null, c.session);
			return new JSONObject();
		});
		t.put("employee.updateLoginSite", c -> new JSONObject());
		t.put("employee.updateLoginSip", c -> {
			c.session.values.put("loginSip", c.str("loginSip"));
			return new JSONObject();
		});
	}

	private static JSONObject device(Session s, boolean current) {
		return new JSONObject().put("deviceId", s.login.optString("deviceId")).put("deviceName", s.login.optString("deviceName"))
				.put("deviceType", s.login.optInt("deviceType")).put("deviceOS", s.login.optString("deviceOS"))
				.put("loginTime", s.loginTime).put("current", current);
	}

	private static Object login(Call c) {
		JSONObject p = c.parameter;
		String no = p.optString("enterpriseNo", "");
		if (!no.isBlank() && !no.equalsIgnoreCase(c.store.tenant.getString("no"))) {
			throw new Fail(2, "enterprise number " + no + " not found");
		}
		JSONObject emp = c.store.find("employees", "account", p.optString("loginID").trim().toLowerCase());
		if (emp == null || !p.optString("loginPWD").equals(emp.optString("password"))) {
			throw new Fail(1, "wrong login ID or password");
		}
		if (emp.optBoolean("locked")) {
			throw new Fail(3, "the account is locked");
		}
		c.session.emp = emp;
		c.session.login = new JSONObject(p.toString());
		c.session.loginTime = c.store.now();
		c.session.sessionId = UUID.randomUUID().toString();
		c.replyExtra.put("result", "OK").put("sessionId", c.session.sessionId);

		JSONObject t = c.store.tenant;
		JSONObject d = new JSONObject();
		for (String k : new String[] {"api", "serverVersion", "meetmePrefix", "outboundFilterEnabled", "outboundFilterRecordingIncluded",
				"fileUploadUpperLimit", "textUploadUpperLimit", "authOption", "functionInfo", "numMaskOptions",
				"empExtendedSysPhoneConfig", "faxAllowedFileTypes", "autoHangupEnabled", "autoHangupTimeoutSec"}) {
			if (t.has(k)) {
				d.put(k, t.get(k));
			}
		}
		d.put("tenantId", t.getLong("id")).put("companyName", t.getString("name")).put("tenantPhotoTime", t.optLong("lastUpdateTime"));
		d.put("accessKey", Integer.toHexString(c.session.sessionId.hashCode()));
		JSONObject perm = new JSONObject(t.optJSONObject("permission", new JSONObject()).toString());
		JSONObject own = emp.optJSONObject("permission", new JSONObject());
		own.keySet().forEach(k -> perm.put(k, own.get(k)));
		d.put("permission", perm);
		d.put("myLicenseList", new JSONArray());
		d.put("userProfile", Store.publicEmployee(emp));
		d.put("userStaffId", emp.optString("staffId", emp.optString("account")));
		d.put("mySiteList", DirectoryActions.mySites(c));
		d.put("addressbookScope", emp.optJSONObject("addressbookScope", t.optJSONObject("addressbookScope", new JSONObject())));
		d.put("loginLogId", String.valueOf(c.store.newId()));
		// Password ageing: type 2 with the remaining days inside the reminder window, 1 when expired.
		int expire = t.optInt("passwordExpireDays", 0);
		if (expire > 0) {
			long changed = emp.optLong("passwordChangedTime", c.store.now() - emp.optLong("passwordChangedDaysAgo", 0) * DAY);
			long left = expire - (c.store.now() - changed) / DAY;
			int type = left <= 0 ? 1 : left <= t.optInt("passwordRemindDays", 7) ? 2 : 0;
			d.put("reminderExpiredType", type).put("passwordRemainingDays", Math.max(0, left));
		}
		CentreActions.addAgentLoginData(c, d);
		DirectoryActions.presenceChanged(c, emp);
		// the same device logging in again replaces its earlier session; the other devices learn of the login
		for (Session other : c.sessionsOf(emp.getLong("id"))) {
			if (other != c.session && other.login.optString("deviceId").equals(p.optString("deviceId")) && !p.optString("deviceId").isEmpty()) {
				c.changeOne(other, "MOBILE_DEVICE", "FORCE_LOGOUT", p.optString("deviceId"), null);
			} else if (other != c.session) {
				c.changeOne(other, "MOBILE_DEVICE", "LOGIN", p.optString("deviceId"), null);
			}
		}
		return d;
	}

	/** A session logged out or closed: its employee's other devices and the phone presence follow. */
	static void sessionEnded(Call c, Session s, JSONObject emp) {
		if (emp != null) {
			c.change(emp.getLong("id"), "MOBILE_DEVICE", "LOGOUT", s.login.optString("deviceId"), null, s);
			DirectoryActions.presenceChanged(c, emp);
		}
	}
}
