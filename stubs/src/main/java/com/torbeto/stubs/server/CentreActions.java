package com.torbeto.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torbeto.stubs.server.CommandSocket.Call;
import com.torbeto.stubs.server.CommandSocket.Fail;
import com.torbeto.stubs.server.CommandSocket.Handler;

/**
 * Stands in for the company server's contact-centre side: agent login/logout/state with the
 * AGENT_STATE_CHANGED push, queue status, the summary tree, application and schema lists,
 * satisfaction surveys, AI agents and the contact-record paging, all from the data file and the
 * agent states kept in memory.
 */
final class CentreActions {

	private CentreActions() {
	}

	static void register(Map<String, Handler> t) {
		t.put("agent.login", c -> {
			JSONObject a = agent(c);
			if (!c.me().has("agentRole")) {
				throw new Fail(-3, "not an agent");
			}
			List<String> media = Store.split(c.parameter.optString("mediaTypes"));
			media.retainAll(List.of("PHONE", "CHAT"));
			if (media.isEmpty()) {
				throw new Fail(-2, "no media type");
			}
			JSONArray skills = new JSONArray();
			for (String id : Store.split(c.parameter.optString("skillIds"))) {
				if (Store.hasId(c.me().optJSONArray("skillIds", new JSONArray()), Long.parseLong(id))) {
					skills.put(id);
				}
			}
			if (c.parameter.has("skillIds") && skills.isEmpty()) {
				throw new Fail(-9, "no skill selected");
			}
			a.put("agentLoginMediaTypes", String.join(",", media)).put("selectedSkills", skills);
			setState(c, c.me(), c.store.tenant.optString("agentStateAfterLogin", "AUX"), null, null);
			for (Object skill : skills) {
				JSONObject q = c.store.find("queues", "skillId", skill);
				if (q != null) {
					c.change(c.session.empId(), "QUEUE_STATE_CHANGED", "UPD", skill, queueStatus(c, q), null);
				}
			}
			return new JSONObject();
		});
		t.put("agent.logout", c -> {
			JSONObject a = agent(c);
			if ("LOGOUT".equals(a.getString("agentState"))) {
				throw new Fail(-4, "the agent is not logged in");
			}
			if (List.of("RING", "BUSY").contains(a.getString("agentState"))) {
				throw new Fail(-5, "the agent is on a call");
			}
			a.put("agentLoginMediaTypes", "").put("selectedSkills", new JSONArray());
			setState(c, c.me(), "LOGOUT", null, null);
			return new JSONObject();
		});
		t.put("agent.changeState", c -> {
			JSONObject a = agent(c);
			String action = c.str("actionCode");
			if (!List.of("READY", "AUX").contains(action)) {
				throw new Fail(-2, "unknown action code " + action);
			}
			if ("LOGOUT".equals(a.getString("agentState"))) {
				throw new Fail(-4, "the agent is not logged in");
			}
			if (List.of("RING", "BUSY").contains(a.getString("agentState"))) {
				throw new Fail(-7, "the agent is on an assignment");
			}
			Long reason = null;
			if ("AUX".equals(action) && c.parameter.has("auxReasonId")) {
				reason = c.num("auxReasonId", 0);
				if (c.store.find("auxReasons", "id", reason) == null) {
					throw new Fail(-8, "no aux reason " + reason);
				}
			}
			setState(c, c.me(), action, reason, null);
			return new JSONObject();
		});
		t.put("contactRecord.getSummaryTree", c -> c.store.data.optJSONObject("summaryTree", new JSONObject()));
		t.put("personalCustomer.getAppList", c -> new JSONObject().put("appList", c.store.data.optJSONArray("apps", new JSONArray())));
		t.put("personalCustomer.getSchemaList", c -> c.store.data.optJSONObject("customerSchema", new JSONObject()));
		t.put("personalCustomer.getSatisfactionSurveyList", c -> c.store.data.optJSONObject("satisfactionSurveys", new JSONObject()));
		t.put("ai.getAiAgentList", c -> new JSONObject().put("aiAgentList", c.store.data.optJSONArray("aiAgents", new JSONArray())));

		// the caller's contact records: by id after lastContactLogId (an empty page ends), or by summary time
		Handler byId = c -> page(c, r -> r.getLong("id") > c.num("lastContactLogId", 0), "id");
		t.put("contactRecord.getEmpContactRecords", byId);
		t.put("contactRecord.getEmpContactSummaryList", byId);
		t.put("contactRecord.getEmpContactSummaryListByTimestamp", c -> {
			long time = c.num("lastSummaryUpdateTime", -1);
			long id = c.num("lastContactLogId", 0);
			return page(c, r -> r.getLong("summaryLastUpdateTime") > time || r.getLong("summaryLastUpdateTime") == time && r.getLong("id") > id,
					"summaryLastUpdateTime");
		});
		t.put("contactRecord.saveContactSummary", c -> {
			JSONObject r = c.store.find("contactRecords", "id", c.num("contactRecordId", -1));
			if (r == null || r.optLong("employeeId") != c.session.empId()) {
				throw new Fail(-1, "no contact record " + c.parameter.opt("contactRecordId"));
			}
			summarize(c, r);
			return new JSONObject();
		});
		t.put("personalCustomer.saveCallSummary", c -> {
			for (JSONObject r : calls(c)) {
				summarize(c, r);
			}
			return new JSONObject();
		});
		t.put("personalCustomer.determineCustomer", c -> {
			for (JSONObject r : calls(c)) {
				if (c.parameter.has("customerId")) {
					customer(c, c.num("customerId", 0));
					r.put("customerId", c.num("customerId", 0));
				} else {
					r.remove("customerId");
				}
				summaryChanged(c, r);
			}
			return new JSONObject();
		});

		// customers of the contact centre
		t.put("personalCustomer.fetchNewCustomerStrId", c -> {
			long max = 0;
			for (JSONObject cu : c.store.list("customers")) {
				max = Math.max(max, Long.parseLong("0" + cu.optString("strId").replaceAll("[^0-9]", "")));
			}
			return new JSONObject().put("strId", String.format("C%04d", max + 1));
		});
		t.put("personalCustomer.saveNew", c -> {
			JSONObject cu = new JSONObject().put("id", c.store.newId());
			input(c, cu);
			c.store.add("customers", cu);
			return customerChanged(c, cu, "INS");
		});
		t.put("personalCustomer.modify", c -> {
			JSONObject cu = customer(c, c.num("customerId", -1));
			input(c, cu);
			c.store.touch(cu, false);
			return customerChanged(c, cu, "UPD");
		});
		t.put("personalCustomer.targetCustomer", c -> customerData(c, customer(c, c.num("cid", -1))));
		t.put("personalCustomer.searchCustomer", c -> {
			String text = c.parameter.optString("searchContent").trim();
			int type = (int) c.num("searchType", 2);
			if (text.isEmpty()) {
				throw new Fail(-1, "nothing to search for");
			}
			JSONArray out = new JSONArray();
			for (JSONObject cu : c.store.list("customers")) {
				if (!cu.optBoolean("deleted") && matches(cu, type, text)) {
					out.put(detail(cu));
				}
			}
			return new JSONObject().put("customerList", out);
		});
		t.put("personalCustomer.findCustomerContactHistory", c -> {
			customer(c, c.num("customerId", -1));
			JSONArray out = new JSONArray();
			for (JSONObject r : c.store.list("contactRecords")) {
				if (r.optLong("customerId") == c.num("customerId", -1)) {
					out.put(history(c, r));
				}
			}
			return new JSONObject().put("contactRecords", out);
		});

		// customers of the social channels (customer.*)
		t.put("customer.getCustomerInfo", c -> social(c, c.str("customerAccount")));
		t.put("customer.getCustomerInfoList", c -> {
			JSONArray out = new JSONArray();
			for (String id : Store.split(c.parameter.optString("customerIds"))) {
				JSONObject cu = c.store.find("socialCustomers", "id", id);
				if (cu != null && cu.getLong("lastUpdateTime") > DirectoryActions.stamp(c)) {
					out.put(cu);
				}
			}
			return out;
		});
		t.put("customer.getServiceCategory", c -> new JSONObject().put("categoryList", c.store.data.optJSONArray("serviceCategories", new JSONArray())));
	}

	private static final String[] COLUMNS = ("strId,title,lastName,firstName,otherName,gender,birthday,identityNumber,passportNumber,"
			+ "corporation,department,businessTitle,businessDuty,hobby,officePhone,homePhone,mobilePhone,otherPhone,fax,email,otherEmail,"
			+ "assistantName,assistantPhone,communicateType1,communicateNumber1,communicateType2,communicateNumber2,address1,city1,province1,"
			+ "country1,postCode1,address2,city2,province2,country2,postCode2,source,remark,level,agentId,blockCall,blockEmail,blockMemo")
			.split(",");

	/** The schema field of a column id, or null. */
	private static JSONObject field(Call c, int column) {
		for (Object o : c.store.data.optJSONObject("customerSchema", new JSONObject()).optJSONArray("schemaList", new JSONArray())) {
			if (((JSONObject) o).optInt("columnType") == column) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Applies inputData {"<column id>": value}: checks mandatory and unique fields, numbers by the schema type. */
	private static void input(Call c, JSONObject cu) {
		JSONObject in = c.parameter.optJSONObject("inputData", new JSONObject());
		for (Object o : c.store.data.optJSONObject("customerSchema", new JSONObject()).optJSONArray("schemaList", new JSONArray())) {
			JSONObject f = (JSONObject) o;
			String key = String.valueOf(f.getInt("columnType"));
			if (f.optBoolean("enabled") && f.optBoolean("mandatoryFlag") && in.optString(key).isBlank() && cu.optString(column(f.getInt("columnType"))).isBlank()) {
				throw new Fail(-1, f.optString("dispName") + " is required");
			}
		}
		for (String key : in.keySet()) {
			int id = Integer.parseInt(key);
			String name = column(id);
			String value = in.getString(key);
			JSONObject f = field(c, id);
			if (f != null && f.optBoolean("uniqueFlag")) {
				JSONObject other = c.store.find("customers", name, value);
				if (other != null && other != cu) {
					throw new Fail(-2, f.optString("dispName") + " " + value + " is taken");
				}
			}
			int type = f == null ? 3 : f.optInt("dataType", 3);
			try {
				cu.put(name, type == 3 ? value : Long.parseLong(value.trim()));
			} catch (NumberFormatException e) {
				throw new Fail(-3, (f == null ? name : f.optString("dispName")) + " must be a number");
			}
		}
	}

	private static String column(int id) {
		return id >= 101 ? "extend" + (id - 100) : id >= 1 && id <= COLUMNS.length ? COLUMNS[id - 1] : "column" + id;
	}

	private static JSONObject customer(Call c, long id) {
		JSONObject cu = c.store.find("customers", "id", id);
		if (cu == null) {
			throw new Fail(-1, "no customer " + id);
		}
		return cu;
	}

	static JSONObject detail(JSONObject cu) {
		JSONObject d = new JSONObject(cu.toString());
		d.remove("lastUpdateTime");
		return d;
	}

	/** {CDETAIL, CID, CAGENT_NAME} as the customer screens read it. */
	static JSONObject customerData(Call c, JSONObject cu) {
		return new JSONObject().put("CDETAIL", detail(cu)).put("CID", cu.getLong("id")).put("CAGENT_NAME", ChatActions.name(c.me()));
	}

	/** The reply of a save, and PERSONAL_CUSTOMER to every logged-in agent. */
	private static JSONObject customerChanged(Call c, JSONObject cu, String reason) {
		JSONObject data = customerData(c, cu);
		for (JSONObject e : c.store.list("employees")) {
			if (e.has("agentRole")) {
				c.change(e.getLong("id"), "PERSONAL_CUSTOMER", reason, cu.get("id"), data, null);
			}
		}
		return data;
	}

	static boolean matches(JSONObject cu, int type, String text) {
		String digits = text.replaceAll("[^0-9]", "");
		switch (type) {
		case 1: return (cu.optString("lastName") + cu.optString("firstName") + " " + cu.optString("firstName") + " " + cu.optString("lastName")
				+ " " + cu.optString("otherName")).toLowerCase().contains(text.toLowerCase());
		case 2:
			for (String k : new String[] {"officePhone", "homePhone", "mobilePhone", "otherPhone", "assistantPhone"}) {
				for (String number : text.split(",")) {
					if (!number.replaceAll("[^0-9]", "").isEmpty() && cu.optString(k).replaceAll("[^0-9]", "").equals(number.replaceAll("[^0-9]", ""))) {
						return true;
					}
				}
			}
			return false;
		case 4: return cu.optString("corporation").toLowerCase().contains(text.toLowerCase());
		case 8: return cu.optString("remark").toLowerCase().contains(text.toLowerCase());
		case 10: return cu.optString("strId").equalsIgnoreCase(text);
		case 11: return cu.optString("identityNumber").equalsIgnoreCase(text);
		case 12: return cu.optString("passportNumber").equalsIgnoreCase(text);
		case 13: return Store.split(text).contains(String.valueOf(cu.get("id")));
		default: return !digits.isEmpty() && cu.toString().contains(digits);
		}
	}

	/** The records of callList: the caller's, found by uniqueId. */
	private static List<JSONObject> calls(Call c) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray ids = c.parameter.optJSONArray("callList", new JSONArray());
		for (Object id : ids) {
			JSONObject r = c.store.find("contactRecords", "uniqueId", id);
			if (r != null && r.optLong("employeeId") == c.session.empId()) {
				out.add(r);
			}
		}
		if (out.isEmpty()) {
			throw new Fail(-1, "no call of yours in " + ids);
		}
		return out;
	}

	/** Stores a summary (category/outcome ids kept as ",1,2," like the client's table). */
	private static void summarize(Call c, JSONObject r) {
		if (c.parameter.has("customerId")) {
			customer(c, c.num("customerId", 0));
			r.put("customerId", c.num("customerId", 0));
		}
		String cats = c.parameter.optString("summaryCategoryIds", c.parameter.optString("summaryCategoryId", null));
		String outs = c.parameter.optString("summaryOutcomeIds", c.parameter.optString("summaryOutcomeId", null));
		if (cats != null) {
			r.put("summaryCategoryIds", "," + cats + ",");
		}
		if (outs != null) {
			r.put("summaryOutcomeIds", "," + outs + ",");
		}
		r.put("summaryNote", c.parameter.optString("summaryNote", r.optString("summaryNote")));
		if (c.parameter.has("appId")) {
			r.put("appId", c.num("appId", 0));
		}
		summaryChanged(c, r);
	}

	private static void summaryChanged(Call c, JSONObject r) {
		c.store.touch(r, false);
		r.put("summaryLastUpdateTime", r.getLong("lastUpdateTime"));
		c.change(r.getLong("employeeId"), "CONTACT_RECORD_SUMMARY", "UPD", r.get("id"), null, null);
	}

	/** A contact record as the record and summary syncs read it. */
	private static JSONObject syncView(Call c, JSONObject r) {
		JSONObject o = new JSONObject(r.toString()).put("contactLogId", r.getLong("id")).put("encodedRecordKey", r.optString("recordKey"))
				.put("summaryNote", r.optString("summaryNote")); // the client reads it without has: "" before any summary
		o.put("summaryLastUpdateTime", r.optLong("summaryLastUpdateTime", r.getLong("lastUpdateTime")));
		for (String k : new String[] {"summaryCategoryIds", "summaryOutcomeIds"}) { // the client wraps the bare list in commas
			if (r.has(k)) {
				o.put(k, r.getString(k).replaceAll("^,+|,+$", ""));
			}
		}
		JSONObject cu = c.store.find("customers", "id", r.optLong("customerId", -1));
		o.put("customerId", r.optLong("customerId", 0)); // 0 = no customer: UCDBSummary clears its customer columns only then
		if (cu != null) {
			o.put("customerLastName", cu.optString("lastName")).put("customerFirstName", cu.optString("firstName"))
					.put("customerOtherName", cu.optString("otherName")).put("customerNo", cu.optString("strId"));
		}
		return o;
	}

	/** A contact record as the customer's contact history reads it (source and destination legs). */
	private static JSONObject history(Call c, JSONObject r) {
		JSONObject agent = c.store.employee(r.optLong("employeeId"));
		String ext = agent == null ? "" : agent.optString("ext");
		String name = agent == null ? "" : ChatActions.name(agent);
		boolean in = "INBOUND".equals(r.optString("direction"));
		return new JSONObject().put("id", r.getLong("id")).put("uniqueId", r.optString("uniqueId"))
				.put("sType", in ? "TRUNK" : "EMPLOYEE").put("sExt", in ? r.optString("peerNumber") : ext).put("sName", in ? "" : name)
				.put("dType", in ? "EMPLOYEE" : "TRUNK").put("dExt", in ? ext : r.optString("peerNumber"))
				.put("dDialExt", in ? ext : r.optString("peerNumber")).put("dName", in ? name : "")
				.put("sTime", r.optLong("startTime")).putOpt("aTime", r.opt("answerTime")).putOpt("eTime", r.opt("endTime"))
				.put("result", r.optInt("result")).putOpt("suCategoryIds", idList(r.optString("summaryCategoryIds")))
				.putOpt("suOutcomeIds", idList(r.optString("summaryOutcomeIds"))).put("suNote", r.optString("summaryNote"));
	}

	/** A stored ",1,2," id list as the history screens parse it ("1,2"), or null (key left out) when empty. */
	private static String idList(String stored) {
		String ids = stored.replaceAll("^,+|,+$", "");
		return ids.isEmpty() ? null : ids;
	}

	private static JSONArray page(Call c, java.util.function.Predicate<JSONObject> after, String order) {
		List<JSONObject> page = new ArrayList<>();
		for (JSONObject r : c.store.list("contactRecords")) {
			if (r.optLong("employeeId") == c.session.empId()) {
				JSONObject v = syncView(c, r);
				if (after.test(v)) {
					page.add(v);
				}
			}
		}
		page.sort((x, y) -> x.getLong(order) != y.getLong(order) ? Long.compare(x.getLong(order), y.getLong(order))
				: Long.compare(x.getLong("id"), y.getLong("id")));
		return Store.toArray(page.subList(0, (int) Math.min(page.size(), c.num("pageSize", 300))));
	}

	private static JSONObject social(Call c, String account) {
		JSONObject cu = c.store.find("socialCustomers", "account", account);
		if (cu == null) {
			throw new Fail(-1, "no customer " + account);
		}
		return cu;
	}

	/** The caller's agent state, kept on the employee record ("agent"). */
	static JSONObject agent(Call c) {
		return agentOf(c.me());
	}

	static JSONObject agentOf(JSONObject emp) {
		if (!emp.has("agent")) {
			emp.put("agent", new JSONObject().put("agentState", "LOGOUT").put("agentLoginMediaTypes", "").put("selectedSkills", new JSONArray()));
		}
		return emp.getJSONObject("agent");
	}

	/** Sets the agent's state and pushes AGENT_STATE_CHANGED (extra: the state plus more) to all its sessions. */
	static void setState(Call c, JSONObject emp, String state, Long auxReasonId, JSONObject more) {
		JSONObject a = agentOf(emp);
		a.put("agentState", state);
		a.remove("auxReasonId");
		if (auxReasonId != null) {
			a.put("auxReasonId", auxReasonId);
		}
		JSONObject extra = new JSONObject(a.toString());
		if (more != null) {
			more.keySet().forEach(k -> extra.put(k, more.get(k)));
		}
		c.change(emp.getLong("id"), "AGENT_STATE_CHANGED", "UPD", emp.getLong("id"), extra, null);
	}

	/** The agent part of the login reply: state, media, aux reasons and the agent's queues. */
	static void addAgentLoginData(Call c, JSONObject d) {
		if (!c.me().has("agentRole")) {
			return;
		}
		JSONObject a = agent(c);
		d.put("agentRole", c.me().getString("agentRole")).put("agentState", a.getString("agentState"))
				.put("agentLoginMediaTypes", a.getString("agentLoginMediaTypes"));
		if (a.has("auxReasonId")) {
			d.put("auxReasonId", a.getLong("auxReasonId"));
		}
		d.put("auxReasons", c.store.data.optJSONArray("auxReasons", new JSONArray()));
		JSONArray queues = new JSONArray();
		JSONArray levels = new JSONArray();
		for (JSONObject q : c.store.list("queues")) {
			if (Store.hasId(c.me().optJSONArray("skillIds", new JSONArray()), q.getLong("skillId"))) {
				queues.put(queueStatus(c, q));
				levels.put(new JSONObject().put("skillId", q.getLong("skillId")).put("skillName", q.getString("skillName"))
						.put("level", q.optInt("level", 1)));
			}
		}
		d.put("queueStatus", queues).put("queueLevels", levels);
	}

	/** A queue's status now: the waiting requests of the data, the oldest one's time. */
	static JSONObject queueStatus(Call c, JSONObject q) {
		long now = c.store.now();
		return new JSONObject().put("skillId", q.getLong("skillId")).put("skillName", q.getString("skillName"))
				.put("requestSize", q.optInt("waiting")).put("requestTime", now - q.optLong("oldestWaitSeconds") * 1000)
				.put("currentTime", now);
	}
}
