package com.torbeto.ezuc.client.util;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.torbeto.mobile.ezuc.bean.Message;

/**
 * Helpers for chat messages.
 */
public class MsgUtil {

	private MsgUtil() {
	}

	/**
	 * The length in milliseconds of the voice in a message. A voicemail carries it in its
	 * "vm" properties (duration, or endTime - startTime); otherwise the message's own duration
	 * is used.
	 */
	public static long getMsgDuration(Message msg) {
		String props = msg.getProps();
		if (StringUtils.isNotBlank(props)) {
			try {
				JSONObject vm = new JSONObject(props).optJSONObject("vm");
				if (vm != null) {
					if (vm.has("duration")) {
						return vm.getLong("duration");
					}
					if (vm.has("startTime") && vm.has("endTime")) {
						return Math.max(0, vm.getLong("endTime") - vm.getLong("startTime"));
					}
				}
			} catch (JSONException e) {
				// unreadable properties: fall back to the message's duration
			}
		}
		return msg.getDuration();
	}
}
