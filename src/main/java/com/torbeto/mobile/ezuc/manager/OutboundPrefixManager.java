package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.LiteOutboundPrefix;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.db.UCDBOutboundPrefix;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * The outbound prefixes the user may choose for external calls (employee.getOutboundPrefixList
 * and the OUTBOUND_PREFIX pushes; LiteOutboundPrefix fields), kept in UCDBOutboundPrefix, and
 * the prefix of the conference rooms.
 */
public class OutboundPrefixManager {

	/**
	 * The whole list replaces the stored one.
	 */
	public static void parseOutboundPrefixListResult(Context ctx, JSONArray dataArray) {
		if (dataArray == null) {
			return;
		}
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < dataArray.length(); i++) {
			ids.add(save(ctx, dataArray.getJSONObject(i).toString()).getId());
		}
		for (LiteOutboundPrefix prefix : UCDBOutboundPrefix.getOutboundPrefixList(ctx)) {
			if (!ids.contains(prefix.getId())) {
				UCDBOutboundPrefix.deleteOutboundPrefix(ctx, prefix.getId());
			}
		}
	}

	private static LiteOutboundPrefix save(Context ctx, String json) {
		LiteOutboundPrefix prefix = new Gson().fromJson(json, LiteOutboundPrefix.class);
		if (UCDBOutboundPrefix.existOutboundPrefix(ctx, prefix.getId())) {
			UCDBOutboundPrefix.updateOutboundPrefix(ctx, prefix);
		} else {
			UCDBOutboundPrefix.addOutboundPrefix(ctx, prefix);
		}
		return prefix;
	}

	public static void addOutboundPrefix(Context ctx, String json) {
		save(ctx, json);
	}

	public static void updateOutboundPrefix(Context ctx, String json) {
		save(ctx, json);
	}

	public static void deleteOutboundPrefix(Context ctx, long prefixId) {
		UCDBOutboundPrefix.deleteOutboundPrefix(ctx, prefixId);
	}

	/**
	 * The number conference rooms are dialled with in front of their room number, for the site in
	 * use (login "meetmePrefix"; "8" when none).
	 */
	public static String getMeetmePrefix(Context ctx) {
		return PreferencesUtil.getMeetmePrefixOld(ctx);
	}
}
