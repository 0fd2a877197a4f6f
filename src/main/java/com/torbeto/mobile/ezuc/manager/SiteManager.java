package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.db.UCDBSite;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * The company's PBX sites (employee.getAllSiteList and the SITE pushes), kept in UCDBSite. A
 * site's prefix is what extensions of other sites are dialled with, so add and update report
 * whether a prefix changed.
 */
public class SiteManager {

	/**
	 * The whole list replaces the stored one.
	 */
	public static void parseSiteListResult(Context ctx, JSONArray dataArray) {
		if (dataArray == null) {
			return;
		}
		Set<Long> ids = new HashSet<Long>();
		Gson gson = new Gson();
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				LiteSite site = gson.fromJson(dataArray.getJSONObject(i).toString(), LiteSite.class);
				saveSite(ctx, site);
				ids.add(site.getId());
			} catch (Exception e) {
				Log.e(SiteManager.class.getSimpleName(), "bad site " + dataArray.opt(i), e);
			}
		}
		for (LiteSite site : UCDBSite.getSiteList(ctx)) {
			if (!ids.contains(site.getId())) {
				UCDBSite.deleteSite(ctx, site.getId());
			}
		}
		BroadcastUtil.sendCurrentSiteChanged(ctx);
	}

	/**
	 * Returns true (prefix changed) for a new site.
	 */
	public static boolean addSite(Context ctx, String json) {
		return saveSite(ctx, json);
	}

	/**
	 * Returns true when the site is new or its prefix changed.
	 */
	public static boolean updateSite(Context ctx, String json) {
		return saveSite(ctx, json);
	}

	private static void saveSite(Context ctx, LiteSite site) {
		if (UCDBSite.existSite(ctx, site.getId())) {
			UCDBSite.updateSite(ctx, site);
		} else {
			UCDBSite.addSite(ctx, site);
		}
	}

	private static boolean saveSite(Context ctx, String json) {
		LiteSite site = new Gson().fromJson(json, LiteSite.class);
		LiteSite old = UCDBSite.getSite(ctx, site.getId());
		saveSite(ctx, site);
		return old == null || (old.getPrefix() == null ? site.getPrefix() != null : !old.getPrefix().equals(site.getPrefix()));
	}

	public static void deleteSite(Context ctx, long siteId) {
		UCDBSite.deleteSite(ctx, siteId);
	}

	/**
	 * The site with this dial prefix, or null.
	 */
	public static LiteSite getSiteByPrefix(Context ctx, String prefix) {
		return prefix == null ? null : UCDBSite.getSiteByPrefix(ctx, prefix);
	}
}
