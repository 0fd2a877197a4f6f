package com.torbeto.stubs.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbeto.stubs.server.CommandSocket.Call;
import com.torbeto.stubs.server.CommandSocket.Fail;
import com.torbeto.stubs.server.CommandSocket.Handler;

/**
 * Stands in for the company server's directory and personal data: employees, departments, sites,
 * locations, outbound prefixes, my contacts and groups, bulletins, API users, voice messages and
 * personal records, fax documents, voice settings, DND and profile changes. The "since" lists answer
 * with the records changed after the request's timeStamp; changes push the matching dataChange.
 */
final class DirectoryActions {

	private DirectoryActions() {
	}

	static void register(Map<String, Handler> t) {
		// lists of the data file, whole or changed since "timeStamp" (own = only the caller's records)
		String[][] lists = {
				{"employee.getAllSiteList", "sites", "all"}, {"employee.getOutboundPrefixList", "outboundPrefixes", "all"},
				{"employee.getAllDepartmentList", "departments", "all"}, {"system.getVoiceLanguageList", "languages", "all"},
				{"employee.getLocation", "locations", "since"}, {"apiUser.getApiUserList", "apiUsers", "since"},
				{"apiUser.getDeletedApiUserList", "apiUsers", "deleted"}, {"contact.getMyContactList", "contacts", "own"},
				{"contact.getDeletedContactList", "contacts", "ownDeleted"}, {"group.getMyGroupList", "groups", "own"},
				{"group.getDeletedGroupList", "groups", "ownDeleted"}, {"fax.listFaxDoc", "faxDocs", "own"},
				{"fax.getDeletedFaxDocList", "faxDocs", "ownDeleted"}};
		for (String[] l : lists) {
			boolean own = l[2].startsWith("own");
			boolean deleted = l[2].endsWith("eleted");
			boolean all = l[2].equals("all");
			t.put(l[0], c -> deleted ? deletedSince(c, l[1], own) : since(c, l[1], own, all ? Long.MIN_VALUE : stamp(c)));
		}
		t.put("employee.getDeletedJidList", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject e : c.store.list("employees")) {
				if (e.optBoolean("deleted") && e.getLong("lastUpdateTime") > stamp(c)) {
					out.put(e.getString("jid"));
				}
			}
			return out;
		});
		t.put("record.listVoiceMessageAndPersonalReocrd", c -> new JSONObject()
				.put("voiceMessageList", since(c, "voiceMessages", true, stamp(c)))
				.put("personalRecordList", since(c, "personalRecords", true, stamp(c))));
		t.put("record.getDeletedVMAndPRList", c -> new JSONObject()
				.put("voiceMessageList", deletedSince(c, "voiceMessages", true))
				.put("personalRecordList", deletedSince(c, "personalRecords", true)));
		// marks and deletes on the caller's own records: {action, list, id parameter, field, value, push type, reason}
		String[][] marks = {
				{"record.updateReadStatusForVoiceMessage", "voiceMessages", "ids", "readFlag", "PERSONAL_VOICE_MESSAGE", "UPD"},
				{"record.updateReadStatusForPersonalRecord", "personalRecords", "ids", "readFlag", "PERSONAL_RECORD", "UPD"},
				{"record.deleteVoiceMessage", "voiceMessages", "id", "deleted", "PERSONAL_VOICE_MESSAGE", "DEL"},
				{"record.deletePersonalRecord", "personalRecords", "id", "deleted", "PERSONAL_RECORD", "DEL"},
				{"fax.updateReadStatus", "faxDocs", "ids", "readFlag", "FAX_DOC", "UPD"},
				{"fax.deleteFaxDoc", "faxDocs", "ids", "deleted", "FAX_DOC", "DEL"},
				{"contact.deleteContactInfo", "contacts", "contactIds", "deleted", "CONTACT", "DEL"}};
		for (String[] m : marks) {
			t.put(m[0], c -> {
				List<String> done = new ArrayList<>();
				for (String id : Store.split(c.str(m[2]))) {
					JSONObject r = own(c, m[1], id);
					r.put(m[3], true);
					c.store.touch(r, false);
					done.add(id);
				}
				c.change(c.session.empId(), m[4], m[5], String.join(",", done), null, null);
				return new JSONObject();
			});
		}
		// outgoing fax documents: resend and cancel change their status
		t.put("fax.resendFaxDoc", c -> faxStatus(c, "FAILED,CANCELLED", "SENDING"));
		t.put("fax.cancelFaxDoc", c -> faxStatus(c, "SENDING,WAITING", "CANCELLED"));

		// employees
		t.put("employee.getEmployeeListByPage", c -> {
			// from startId on, or after lastEmpId
			long from = c.parameter.has("lastEmpId") ? c.num("lastEmpId", 0) + 1 : c.num("startId", 0);
			long since = c.num("timeStamp", -1);
			List<JSONObject> page = new ArrayList<>();
			for (JSONObject e : c.store.list("employees")) {
				if (!e.optBoolean("deleted") && e.getLong("id") >= from && e.getLong("lastUpdateTime") > since) {
					page.add(e);
				}
			}
			page.sort(Comparator.comparingLong(e -> e.getLong("id")));
			JSONArray out = new JSONArray();
			page.stream().limit(c.num("pageSize", 100)).forEach(e -> out.put(Store.publicEmployee(e)));
			return out;
		});
		t.put("employee.getEmployeeListByIds", c -> {
			JSONArray out = new JSONArray();
			for (String id : Store.split(c.str("ids"))) {
				JSONObject e = c.store.employee(Long.parseLong(id));
				if (e != null) {
					out.put(Store.publicEmployee(e));
				}
			}
			return out;
		});
		t.put("employee.getEmployeeByJids", DirectoryActions::jids);
		Handler match = c -> {
			String wanted = digits(c.str("phoneNumber"));
			for (JSONObject e : c.store.list("employees")) {
				if (!e.optBoolean("deleted") && !wanted.isEmpty() && numbers(e).contains(wanted)) {
					return Store.publicEmployee(e);
				}
			}
			return new JSONObject();
		};
		t.put("employee.matchEmployeeByOutgoingPhoneNo", match);
		t.put("employee.matchEmployeeByIncomingPhoneNo", match);
		t.put("employee.getMySiteList", DirectoryActions::mySites);
		t.put("employee.getAddressBookScope", c -> c.me().optJSONObject("addressbookScope",
				c.store.tenant.optJSONObject("addressbookScope", new JSONObject())));
		t.put("employee.getPhoneStatusWithType", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject e : c.store.list("employees")) {
				if (!e.optBoolean("deleted")) {
					out.put(status(c, e));
				}
			}
			return out;
		});
		t.put("employee.getLocationPhoneStatusWithType", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject l : c.store.list("locations")) {
				out.put(new JSONObject().put("jid", l.optString("jid")).put("status", l.optString("status", "IDLE")));
			}
			return out;
		});
		t.put("employee.changePersonalPhoto", c -> {
			c.store.files.put("employee:" + c.session.empId(), new Object[] {"photo.png", "image/png",
					Base64.getMimeDecoder().decode(c.str("photoString"))});
			c.me().put("photoFlag", true).put("personalPhotoTime", c.store.now());
			empChanged(c);
			return new JSONObject().put("personalPhotoTime", c.me().getLong("personalPhotoTime"));
		});
		t.put("employee.getDeviceInfosAllSite", c -> c.me().optJSONArray("devices", new JSONArray()));
		t.put("employee.getVoiceConfig", c -> voiceConfig(c));
		t.put("employee.updateVoiceConfigNew", c -> {
			JSONObject v = voiceConfig(c);
			c.parameter.keySet().forEach(k -> v.put(k, c.parameter.get(k)));
			c.change(c.session.empId(), "VOICE_CONFIG", "UPD", c.session.empId(), v, null);
			return new JSONObject();
		});
		t.put("employee.setDNDFlagOn", c -> dnd(c, true));
		t.put("employee.setDNDFlagOff", c -> dnd(c, false));

		// my contacts and groups
		t.put("contact.addContactInfoNew", c -> {
			JSONObject r = new JSONObject().put("id", c.store.newId()).put("ownerId", c.session.empId());
			copyContact(c, r);
			c.store.add("contacts", r);
			c.change(c.session.empId(), "CONTACT", "INS", r.get("id"), null, null);
			return r;
		});
		t.put("contact.modifyContactInfoNew", c -> {
			JSONObject r = own(c, "contacts", c.str("contactId"));
			copyContact(c, r);
			c.store.touch(r, false);
			c.change(c.session.empId(), "CONTACT", "UPD", r.get("id"), null, null);
			return r;
		});
		t.put("group.modifyGroupInfo", c -> {
			JSONObject g = own(c, "groups", c.str("groupId"));
			g.put("name", c.parameter.optString("name", g.optString("name"))).put("members", members(c));
			c.store.touch(g, false);
			c.change(c.session.empId(), "GROUP", "UPD", g.get("id"), null, null);
			return g;
		});

		// bulletins
		t.put("bulletin.getPublishBulletinList", c -> {
			JSONArray out = new JSONArray();
			long now = c.store.now();
			for (JSONObject b : bulletins(c, b -> !b.optBoolean("suppressed") && b.optLong("start") <= now && b.getLong("lastUpdateTime") > stamp(c))) {
				out.put(bulletin(c, b, false));
			}
			return out;
		});
		t.put("bulletin.getSuppressBulletinList", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject b : bulletins(c, b -> b.optBoolean("suppressed") && b.getLong("lastUpdateTime") > stamp(c))) {
				out.put(b.getLong("id"));
			}
			return out;
		});
		t.put("bulletin.getBulletinInfo", c -> bulletin(c, visibleBulletin(c), true));
		t.put("bulletin.makeBulletinAsRead", c -> {
			JSONObject b = visibleBulletin(c);
			JSONArray readers = b.optJSONArray("readBy", new JSONArray());
			if (!Store.hasId(readers, c.session.empId())) {
				b.put("readBy", readers.put(c.session.empId())).put("readCountTime", c.store.now());
				c.changeAll("BULLETIN_READ_COUNT", "UPD", b.get("id"), new JSONObject().put("readCount", readers.length()));
			}
			c.change(c.session.empId(), "BULLETIN_READ", "UPD", b.get("id"), null, null);
			return new JSONObject();
		});
		t.put("bulletin.makeBulletinAsMark", c -> {
			JSONObject b = visibleBulletin(c);
			boolean marked = c.parameter.optBoolean("marked");
			JSONArray by = new JSONArray();
			for (Object id : b.optJSONArray("markedBy", new JSONArray())) {
				if (((Number) id).longValue() != c.session.empId()) {
					by.put(id);
				}
			}
			b.put("markedBy", marked ? by.put(c.session.empId()) : by);
			c.change(c.session.empId(), "BULLETIN_MARK", "UPD", b.get("id"), new JSONObject().put("marked", marked), null);
			return new JSONObject();
		});
		t.put("bulletin.getReadCountList", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject b : bulletins(c, b -> b.optLong("readCountTime") > stamp(c))) {
				out.put(new JSONObject().put("id", b.getLong("id")).put("count", b.optJSONArray("readBy", new JSONArray()).length()));
			}
			return out;
		});
	}

	static long stamp(Call c) {
		return c.num("timeStamp", -1);
	}

	/** Records not deleted and changed after since; own limits them to the caller's (ownerId). */
	static JSONArray since(Call c, String key, boolean own, long since) {
		JSONArray out = new JSONArray();
		for (JSONObject r : c.store.list(key)) {
			if (!r.optBoolean("deleted") && r.getLong("lastUpdateTime") > since && (!own || r.optLong("ownerId") == c.session.empId())) {
				out.put(r);
			}
		}
		return out;
	}

	/** Ids of records deleted after the request's timeStamp. */
	static JSONArray deletedSince(Call c, String key, boolean own) {
		JSONArray out = new JSONArray();
		for (JSONObject r : c.store.list(key)) {
			if (r.optBoolean("deleted") && r.getLong("lastUpdateTime") > stamp(c) && (!own || r.optLong("ownerId") == c.session.empId())) {
				out.put(r.get("id"));
			}
		}
		return out;
	}

	/** The caller's own record of a list, or Fail. */
	static JSONObject own(Call c, String key, String id) {
		JSONObject r = c.store.find(key, "id", id);
		if (r == null || r.optLong("ownerId") != c.session.empId()) {
			throw new Fail(-1, "no such item " + id);
		}
		return r;
	}

	/** The sites the caller may log in to (its "siteIds"). */
	static JSONArray mySites(Call c) {
		JSONArray out = new JSONArray();
		for (Object id : c.me().optJSONArray("siteIds", new JSONArray())) {
			JSONObject site = c.store.find("sites", "id", id);
			if (site != null) {
				out.put(site);
			}
		}
		return out;
	}

	/** getEmployeeByJids: the employees of the jids, and the jids of nobody. */
	private static JSONObject jids(Call c) {
		JSONArray found = new JSONArray();
		JSONArray bad = new JSONArray();
		for (String jid : Store.split(c.str("jids"))) {
			JSONObject e = c.store.employeeByJid(jid);
			if (e == null) {
				bad.put(jid);
				continue;
			}
			found.put(Store.publicEmployee(e));
		}
		return new JSONObject().put("contactList", found).put("badJidList", bad);
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9*#+]", "");
	}

	private static List<String> numbers(JSONObject e) {
		List<String> out = new ArrayList<>();
		out.add(digits(e.optString("ext")));
		out.add(digits(e.optString("mobile")));
		for (Object o : e.optJSONArray("extList", new JSONArray())) {
			out.add(digits(String.valueOf(o)));
		}
		for (Object o : e.optJSONArray("phones", new JSONArray())) {
			out.add(digits(o instanceof JSONObject ? ((JSONObject) o).optString("number") : String.valueOf(o)));
		}
		out.remove("");
		return out;
	}

	/** Phone presence of an employee: OFFLINE without a session, DND when set, else IDLE. */
	static JSONObject status(Call c, JSONObject e) {
		String s = c.sessionsOf(e.getLong("id")).isEmpty() ? "OFFLINE"
				: e.optJSONObject("voiceConfig", new JSONObject()).optBoolean("dndFlag") ? "DND" : "IDLE";
		return new JSONObject().put("id", e.getLong("id")).put("jid", e.getString("jid")).put("status", s);
	}

	/** Pushes the employee's phone presence (as the reason) to everybody (login, logout, DND). */
	static void presenceChanged(Call c, JSONObject emp) {
		if (emp != null) {
			JSONObject st = status(c, emp);
			c.changeAll("EMP_PHONE_STATUS", st.getString("status"), emp.getLong("id"), st);
		}
	}

	private static void empChanged(Call c) {
		c.store.touch(c.me(), false);
		c.changeAll("EMP", "UPD", c.session.empId(), null);
	}

	private static JSONObject voiceConfig(Call c) {
		if (!c.me().has("voiceConfig")) {
			c.me().put("voiceConfig", new JSONObject().put("dndFlag", false));
		}
		return c.me().getJSONObject("voiceConfig");
	}

	private static JSONObject dnd(Call c, boolean on) {
		voiceConfig(c).put("dndFlag", on);
		c.change(c.session.empId(), "DND", "UPD", c.session.empId(), new JSONObject().put("dndFlag", on), null);
		presenceChanged(c, c.me());
		return new JSONObject();
	}

	private static JSONObject faxStatus(Call c, String from, String to) {
		for (String id : Store.split(c.str("ids"))) {
			JSONObject doc = own(c, "faxDocs", id);
			if (doc.optInt("direction") != 1 || !List.of(from.split(",")).contains(doc.optString("status"))) {
				throw new Fail(-1, "fax " + id + " is " + doc.optString("status"));
			}
			doc.put("status", to);
			c.store.touch(doc, false);
			c.change(c.session.empId(), "FAX_DOC", "UPD", id, null, null);
		}
		return new JSONObject();
	}

	private static void copyContact(Call c, JSONObject r) {
		for (String k : new String[] {"name", "company", "organization", "title", "birthDayStr", "email"}) {
			if (c.parameter.has(k)) {
				r.put(k, c.parameter.get(k));
			}
		}
		if (c.parameter.has("phones")) { // kept as the JSON text of the phones array (LiteMyContact.phoneNumbers)
			r.put("phoneNumbers", String.valueOf(c.parameter.get("phones")));
		}
		if (c.parameter.has("photoString")) {
			c.store.files.put("contact:" + r.get("id"), new Object[] {"photo.png", "image/png",
					Base64.getMimeDecoder().decode(c.parameter.getString("photoString"))});
			r.put("photoFlag", true).put("personalPhotoTime", c.store.now());
		}
	}

	private static JSONArray members(Call c) {
		Object m = c.parameter.opt("members");
		return m instanceof JSONArray ? (JSONArray) m : m instanceof String && !((String) m).isBlank()
				? new JSONArray((String) m) : new JSONArray();
	}

	/** Bulletins whose scope (departmentIds, empty = everybody) includes the caller. */
	private static List<JSONObject> bulletins(Call c, Predicate<JSONObject> filter) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject b : c.store.list("bulletins")) {
			JSONArray scope = b.optJSONArray("departmentIds", new JSONArray());
			if ((scope.isEmpty() || Store.hasId(scope, c.me().optLong("departmentId"))) && filter.test(b)) {
				out.add(b);
			}
		}
		return out;
	}

	private static JSONObject visibleBulletin(Call c) {
		String id = c.str("bulletinId");
		for (JSONObject b : bulletins(c, b -> String.valueOf(b.get("id")).equals(id) && !b.optBoolean("suppressed"))) {
			return b;
		}
		throw new Fail(-1, "no bulletin " + id);
	}

	/** A bulletin header (or detail) with the caller's read and mark flags and the read count. */
	private static JSONObject bulletin(Call c, JSONObject b, boolean detail) {
		JSONObject o = new JSONObject(b.toString());
		for (String k : new String[] {"readBy", "markedBy", "departmentIds", "readCountTime", "suppressed"}) {
			o.remove(k);
		}
		if (!detail) {
			o.remove("content");
			o.remove("files");
		} else {
			o.put("subjectPhoto", b.optBoolean("hasSubjectPhoto") ? "/ucrm/bulletin/showSubjectPhoto?bulletinId=" + b.get("id") : "");
			JSONArray files = o.optJSONArray("files", new JSONArray());
			for (int i = 0; i < files.length(); i++) {
				files.getJSONObject(i).put("index", i).put("url", "/ucrm/file/downloadFile?k=bulletin-" + b.get("id") + "-" + i + "&type=b");
				files.getJSONObject(i).remove("text");
			}
		}
		o.put("read", Store.hasId(b.optJSONArray("readBy", new JSONArray()), c.session.empId()));
		o.put("mark", Store.hasId(b.optJSONArray("markedBy", new JSONArray()), c.session.empId()));
		o.put("readCount", b.optJSONArray("readBy", new JSONArray()).length());
		return o;
	}
}
