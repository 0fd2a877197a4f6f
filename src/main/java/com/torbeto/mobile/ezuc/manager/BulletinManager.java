/*
 * Turns bulletin JSON into beans: header and detail objects are printed back to text and parsed by
 * Gson into the bean class, while suppressed ids are read by hand. Each list is built fresh, so
 * skipped items leave it shorter than the input, possibly empty.
 */
package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the bulletin replies into beans; field names are the bean's. A bad item is logged and
 * skipped; a null input gives null.
 */
public class BulletinManager {

	public static List<LiteBulletinHeader> parseLiteBulletinJson(JSONArray dataArray) {
		if (dataArray == null) {
			return null;
		}
		List<LiteBulletinHeader> list = new ArrayList<LiteBulletinHeader>();
		Gson gson = new Gson();
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				// getJSONObject throws for an element that is not an object, e.g. a bare number,
				// which is then logged and skipped.
				list.add(gson.fromJson(dataArray.getJSONObject(i).toString(), LiteBulletinHeader.class));
			} catch (Exception e) {
				Log.e(BulletinManager.class.getSimpleName(), "bad bulletin: " + dataArray.opt(i), e);
			}
		}
		return list;
	}

	/**
	 * The suppressed bulletins: plain ids, or objects with "id".
	 */
	public static List<Long> parseSupressJson(JSONArray dataArray) {
		if (dataArray == null) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; i < dataArray.length(); i++) {
			Object o = dataArray.get(i);
			try {
				// 42, "42" and {"id": 42} all give 42; "abc" or an object without id throws and is
				// skipped.
				list.add(o instanceof JSONObject ? ((JSONObject) o).getLong("id") : Long.parseLong(o.toString()));
			} catch (Exception e) {
				Log.e(BulletinManager.class.getSimpleName(), "bad bulletin id: " + o, e);
			}
		}
		return list;
	}

	public static LiteBulletinDetail parseBulletinDetilJson(JSONObject dataObj) {
		if (dataObj == null) {
			return null;
		}
		try {
			return new Gson().fromJson(dataObj.toString(), LiteBulletinDetail.class);
		} catch (Exception e) {
			Log.e(BulletinManager.class.getSimpleName(), "bad bulletin detail: " + dataObj, e);
			return null;
		}
	}
}
