/*
 * Turns server arrays of message channels into MessageChannel objects and queues downloads of the
 * channel icons. parseApiUserJson maps each array element with Gson. refreshPhotoList adds one
 * PhotoTaskController job for each MessageChannelPhotoTask that has an id, and each job broadcasts
 * an icon change only when its download succeeds.
 */
package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.client.bean.PhotoLoadTask;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.bean.MessageChannel;
import com.torbeto.mobile.ezuc.bean.MessageChannelPhotoTask;
import com.torbeto.mobile.ezuc.manager.task.HttpDownload;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Message channels (API users that post messages): parsing of apiUser.getApiUserList and
 * getDeletedApiUserList, and their icons (UCMobileConstants.CHANNEL_PHOTO).
 */
public class MessageChannelManager {

	public static List<MessageChannel> parseApiUserJson(JSONArray dataArray) {
		if (dataArray == null) {
			// A null array gives null, while an empty array gives an empty list.
			return null;
		}
		List<MessageChannel> list = new ArrayList<MessageChannel>();
		Gson gson = new Gson();
		for (int i = 0; i < dataArray.length(); i++) {
			try {
				list.add(gson.fromJson(dataArray.getJSONObject(i).toString(), MessageChannel.class));
			} catch (Exception e) {
				Log.e(MessageChannelManager.class.getSimpleName(), "bad api user: " + dataArray.opt(i), e);
			}
		}
		return list;
	}

	/**
	 * Deleted channels: plain ids, or objects with "id".
	 */
	public static List<Long> parseDeletedApiUserJson(JSONArray dataArray) {
		return BulletinManager.parseSupressJson(dataArray);
	}

	public static void refreshPhotoList(final Context ctx, List<PhotoLoadTask> list) {
		for (PhotoLoadTask task : list) {
			if (!(task instanceof MessageChannelPhotoTask)) {
				continue;
			}
			// Declared final so that the job lambda below can capture it.
			final Long id = ((MessageChannelPhotoTask) task).getId();
			if (id == null) {
				continue;
			}
			PhotoTaskController.getInstance().addJob(() -> {
				// The URL is CHANNEL_PHOTO with the id appended, so id 42 gives CHANNEL_PHOTO +
				// "42". A failed download sends no event.
				if (HttpDownload.download(ctx, UCMobileConstants.CHANNEL_PHOTO + id, FileUtil.getMessageChannelPhotoFile(id))) {
					BroadcastUtil.sendApiPhotoChangedEvent(ctx, id);
				}
			});
		}
	}
}
