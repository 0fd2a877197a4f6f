package com.torbeto.mobile.ezuc.manager;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.bean.PhotoLoadTask;
import com.torbeto.ezuc.client.customer.CustomerNameUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ContactPhotoTask;
import com.torbeto.mobile.ezuc.bean.CustomerPhotoTask;
import com.torbeto.mobile.ezuc.bean.EmpKey;
import com.torbeto.mobile.ezuc.bean.EmpPhotoTask;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.manager.task.FetchEmpTaskController;
import com.torbeto.mobile.ezuc.manager.task.HttpDownload;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.google.gson.Gson;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The address book: employees and locations (UCDBContact), my contacts (UCDBExternalContact), my
 * groups (kept in the preferences as the server's JSON), contact photos (files under the app
 * folder, fetched on PhotoTaskController) and the phone-status caches fed by EventController.
 * Group JSON: {"id", "name", "members":[{"id": employee id | contact id | room jid, "type": 0
 * employee, 2 my contact, 3 chat room}]}.
 */
public class ContactManager {
	public static final String KEY_GROUP_LIST = "ADDRESSBOOK_GROUP_LIST";
	public static final String GROUP_FAVORITE = "My favorites";

	private static final Map<String, String> phoneEmpStatusCache = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> phoneLocStatusCache = new ConcurrentHashMap<String, String>();
	/** Photo keys queued or fetched this session, so one photo is asked for once. */
	private static final Set<String> photoRequested = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

	// ---------------------------------------------------------------- names

	/**
	 * The name in the local script: otherName, else surname + given name.
	 */
	public static String getNonEnglishName(LiteContact c) {
		if (c == null) {
			return "";
		}
		if (TextUtils.isNotBlank(c.getOtherName())) {
			return c.getOtherName();
		}
		return nz(c.getSurName()) + nz(c.getGivenName());
	}

	/**
	 * Given name, a space, surname (either may be missing).
	 */
	public static String getFullEnglishName(LiteContact c) {
		if (c == null) {
			return "";
		}
		return (nz(c.getGivenName()) + " " + nz(c.getSurName())).trim();
	}

	/**
	 * The display name, by the rule customer names use (Han names as surname + given name with the
	 * other name in brackets). Empty for null.
	 */
	public static String getContactFullName(LiteContact c) {
		if (c == null) {
			return "";
		}
		return CustomerNameUtil.getCustomerName(null, nz(c.getSurName()), nz(c.getOtherName()),
				nz(c.getGivenName()), false).trim();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- employees

	/**
	 * The stored employee or location with this jid; for the logged-in user the login profile
	 * when the store has no row yet. Null when unknown.
	 */
	public static LiteContact getContact(Context ctx, String jid) {
		if (jid == null) {
			return null;
		}
		LiteContact c = UCDBContact.getContact(ctx, jid);
		if (c == null && jid.equals(PreferencesUtil.getUserJid(ctx))) {
			c = PreferencesUtil.getUserInfo(ctx);
		}
		return c;
	}

	/**
	 * Stores one contact from the server (login profile, pushes).
	 */
	public static void setWSContact(Context ctx, LiteContact contact, int photoCheck, int notify) {
		boolean photo = storeContact(ctx, contact, 0);
		if (photoCheck != 0 && photo) {
			fetchEmpPhoto(ctx, contact);
		}
		if (notify != 0) {
			BroadcastUtil.sendContactListChangedEvent(ctx);
		}
	}

	/**
	 * Stores the contact when it is not stored yet. Returns whether its photo needs fetching (a
	 * new contact with a photo).
	 */
	public static boolean setWSContactWithPhotoCheckIfNotExist(Context ctx, LiteContact contact, int notify) {
		if (contact == null || contact.getJid() == null || UCDBContact.existContact(ctx, contact.getJid())) {
			return false;
		}
		storeContact(ctx, contact, 0);
		if (notify != 0) {
			BroadcastUtil.sendContactListChangedEvent(ctx);
		}
		return contact.isPhotoFlag();
	}

	/**
	 * Saves the row. Returns true when the contact has a photo that is not stored yet or is older
	 * than photoTime (the server's personalPhotoTime, 0 when unknown).
	 */
	private static boolean storeContact(Context ctx, LiteContact contact, long photoTime) {
		if (contact == null || contact.getJid() == null) {
			return false;
		}
		if (UCDBContact.existContact(ctx, contact.getJid())) {
			UCDBContact.updateContact(ctx, contact);
		} else {
			UCDBContact.addContact(ctx, contact);
		}
		if (!contact.isPhotoFlag() || contact.getId() == null) {
			return false;
		}
		File photo = getEmpPhotoFile(contact.getId(), PhotoType.SMALL);
		return !photo.isFile() || photo.lastModified() < photoTime;
	}

	private static int storeJsonArray(Context ctx, JSONArray arr, List<PhotoLoadTask> photoTasks) {
		int n = 0;
		Gson gson = new Gson();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			try {
				JSONObject item = arr.getJSONObject(i);
				LiteContact c = gson.fromJson(item.toString(), LiteContact.class);
				if (storeContact(ctx, c, item.optLong("personalPhotoTime", 0))) {
					EmpPhotoTask task = new EmpPhotoTask();
					task.setEmpKey(empKey(c));
					photoTasks.add(task);
					forgetPhoto(task);
				}
				n++;
			} catch (Exception e) {
				Log.e(ContactManager.class.getSimpleName(), "bad employee: " + e.getLocalizedMessage(), e);
			}
		}
		return n;
	}

	private static EmpKey empKey(LiteContact c) {
		EmpKey key = new EmpKey();
		key.setJid(c.getJid());
		key.setEmpId(c.getId());
		return key;
	}

	/**
	 * One page of employee.getEmployeeListByPage. A full page asks for the next one after its last
	 * id; the last page saves the server time as the next sync's timestamp and marks the address
	 * book synced.
	 */
	public static void updateEmployeeList(Context ctx, JSONArray dataArray, JSONObject paraObj, Long returnTimeStamp) {
		ArrayList<PhotoLoadTask> photos = new ArrayList<PhotoLoadTask>();
		storeJsonArray(ctx, dataArray, photos);
		int n = dataArray == null ? 0 : dataArray.length();
		refreshPhotoList(ctx, PhotoType.SMALL, photos);
		int pageSize = paraObj != null ? paraObj.optInt("pageSize", 100) : 100;
		if (n > 0 && n >= pageSize) {
			long lastId = dataArray.getJSONObject(dataArray.length() - 1).optLong("id");
			if (paraObj != null && paraObj.has("startId")) {
				WebAgent.getInstance().reloadDirtyEmployeeList(lastId);
			} else {
				WebAgent.getInstance().getDirtyEmployeeListByPage(paraObj != null ? paraObj.optLong("timeStamp", -1) : -1, lastId);
			}
		} else {
			if (returnTimeStamp != null) {
				PreferencesUtil.setTimeStamp(ctx, PreferencesUtil.KEY_GET_EMPLOYEE_LIST_TIMESTAMP, returnTimeStamp);
			}
			PreferencesUtil.setAddressBookSyncDone(ctx);
		}
		BroadcastUtil.sendContactListChangedEvent(ctx);
	}

	public static void updateEmployeeListIds(Context ctx, JSONArray dataArray, String token) {
		ArrayList<PhotoLoadTask> photos = new ArrayList<PhotoLoadTask>();
		storeJsonArray(ctx, dataArray, photos);
		refreshPhotoList(ctx, PhotoType.SMALL, photos);
		BroadcastUtil.sendContactListChangedEvent(ctx);
	}

	public static void updateEmployeeListJids(Context ctx, JSONArray dataArray) {
		updateEmployeeListIds(ctx, dataArray, null);
	}

	/**
	 * Jids the server no longer knows: their rows go.
	 */
	public static void handleBadJidList(Context ctx, JSONArray badJidArray) {
		for (int i = 0; badJidArray != null && i < badJidArray.length(); i++) {
			UCDBContact.deleteContact(ctx, badJidArray.optString(i));
		}
		BroadcastUtil.sendContactListChangedEvent(ctx);
	}

	/**
	 * Deletes the employees "a,b,c" (ids). Returns true when the logged-in user is among them.
	 */
	public static boolean removeEmployee(Context ctx, String ids) {
		boolean me = false;
		Long myId = PreferencesUtil.getUserId(ctx);
		for (String id : splitIds(ids)) {
			long empId = Long.parseLong(id);
			if (myId != null && myId.longValue() == empId) {
				me = true;
			}
			LiteContact c = UCDBContact.getContactById(ctx, empId);
			if (c != null) {
				UCDBContact.deleteContact(ctx, c.getJid());
			}
		}
		BroadcastUtil.sendContactListChangedEvent(ctx);
		return me;
	}

	/**
	 * Refetches the employees "a,b,c" from the server; "ALL" refetches the whole list. The request
	 * waits on FetchEmpTaskController while the connection is down.
	 */
	public static void updateEmployeeInfo(Context ctx, String ids) {
		if (ids == null) {
			return;
		}
		if ("ALL".equalsIgnoreCase(ids.trim())) {
			FetchEmpTaskController.getInstance().addJob(() -> WebAgent.getInstance().reloadDirtyEmployeeList(0));
			return;
		}
		final Set<Long> idSet = new HashSet<Long>();
		for (String id : splitIds(ids)) {
			idSet.add(Long.parseLong(id));
		}
		FetchEmpTaskController.getInstance().addJob(() -> WebAgent.getInstance().queryEmployeeListByIds(idSet));
	}

	/**
	 * The whole location list replaces the stored one.
	 */
	public static void updateLocationList(Context ctx, JSONArray dataArray, long returnTimeStamp) {
		for (LiteContact c : UCDBContact.getContactList(ctx)) {
			if (JidUtil.isLocationJid(c.getJid())) {
				UCDBContact.deleteContact(ctx, c.getJid());
			}
		}
		storeJsonArray(ctx, dataArray, new ArrayList<PhotoLoadTask>());
		PreferencesUtil.setTimeStamp(ctx, PreferencesUtil.KEY_GET_LOCATION_TIMESTAMP, returnTimeStamp);
		BroadcastUtil.sendContactListChangedEvent(ctx);
	}

	static List<String> splitIds(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- my contacts

	/**
	 * contact.getMyContactList: a JSON array of my contacts, stored or replaced by id.
	 */
	public static void updateExternalContactList(Context ctx, String jsonStr, Long returnTimeStamp) {
		if (TextUtils.isNotBlank(jsonStr)) {
			JSONArray arr = new JSONArray(jsonStr.trim());
			Gson gson = new Gson();
			ArrayList<PhotoLoadTask> photos = new ArrayList<PhotoLoadTask>();
			for (int i = 0; i < arr.length(); i++) {
				LiteMyContact c = gson.fromJson(arr.getJSONObject(i).toString(), LiteMyContact.class);
				if (UCDBExternalContact.existExternalContact(ctx, c.getId())) {
					UCDBExternalContact.updateExternalContact(ctx, c);
				} else {
					UCDBExternalContact.addExternalContact(ctx, c);
				}
				if (c.isPhotoFlag()) {
					ContactPhotoTask task = new ContactPhotoTask();
					task.setContactId(c.getId());
					photos.add(task);
					forgetPhoto(task);
				}
			}
			refreshPhotoList(ctx, PhotoType.SMALL, photos);
		}
		if (returnTimeStamp != null) {
			PreferencesUtil.setTimeStamp(ctx, PreferencesUtil.KEY_GET_MY_CONTACT_LIST_TIMESTAMP, returnTimeStamp);
		}
		BroadcastUtil.sendExternalContactListChangedEvent(ctx);
	}

	public static void removeExternalContacts(Context ctx, String ids) {
		for (String id : splitIds(ids)) {
			UCDBExternalContact.deleteExternalContact(ctx, Long.parseLong(id));
			getExternalPhotoFile(Long.parseLong(id)).delete();
		}
		BroadcastUtil.sendExternalContactListChangedEvent(ctx);
	}

	// ---------------------------------------------------------------- groups

	static JSONArray getGroups(Context ctx) {
		String s = PreferencesUtil.getString(ctx, KEY_GROUP_LIST, null);
		return s == null ? new JSONArray() : new JSONArray(s);
	}

	/**
	 * The user's groups as stored (a copy): [{"id", "name", "members":[{"id", "type"}]}].
	 */
	public static JSONArray getGroupList(Context ctx) {
		return getGroups(ctx);
	}

	private static void saveGroups(Context ctx, JSONArray groups) {
		PreferencesUtil.putString(ctx, KEY_GROUP_LIST, groups.toString());
	}

	private static JSONObject findGroup(JSONArray groups, String name) {
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if (name != null && name.equals(g.optString("name"))) {
				return g;
			}
		}
		return null;
	}

	/**
	 * group.getMyGroupList: groups stored or replaced by id.
	 */
	public static synchronized void updateGroupList(Context ctx, JSONArray dataArray, long returnTimeStamp) {
		JSONArray groups = getGroups(ctx);
		for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
			JSONObject g = dataArray.getJSONObject(i);
			for (int j = groups.length() - 1; j >= 0; j--) {
				if (groups.getJSONObject(j).optLong("id") == g.optLong("id")) {
					groups.remove(j);
				}
			}
			groups.put(g);
		}
		saveGroups(ctx, groups);
		PreferencesUtil.setTimeStamp(ctx, PreferencesUtil.KEY_GET_MY_GROUP_LIST_TIMESTAMP, returnTimeStamp);
		BroadcastUtil.sendGroupListChangedEvent(ctx);
	}

	public static synchronized void deleteGroup(Context ctx, String ids) {
		Set<Long> idSet = new HashSet<Long>();
		for (String id : splitIds(ids)) {
			idSet.add(Long.parseLong(id));
		}
		JSONArray groups = getGroups(ctx);
		for (int j = groups.length() - 1; j >= 0; j--) {
			if (idSet.contains(groups.getJSONObject(j).optLong("id"))) {
				groups.remove(j);
			}
		}
		saveGroups(ctx, groups);
		BroadcastUtil.sendGroupListChangedEvent(ctx);
	}

	/**
	 * -1 when no group has this name.
	 */
	public static long getGroupIdByName(Context ctx, String groupName) {
		JSONObject g = findGroup(getGroups(ctx), groupName);
		return g == null ? -1 : g.optLong("id", -1);
	}

	private static JSONArray members(Context ctx, String groupName) {
		JSONObject g = findGroup(getGroups(ctx), groupName);
		JSONArray m = g == null ? null : g.optJSONArray("members");
		return m == null ? new JSONArray() : new JSONArray(m.toString());
	}

	private static int indexOf(JSONArray members, String id, int type) {
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			if (id.equals(m.optString("id")) && m.optInt("type") == type) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The group's member list with the ids of this type added (no duplicates), as JSON text.
	 */
	public static String getAddMembers(Context ctx, String groupName, List<String> ids, int type) {
		JSONArray m = members(ctx, groupName);
		for (String id : ids) {
			if (indexOf(m, id, type) < 0) {
				m.put(new JSONObject().put("id", id).put("type", type));
			}
		}
		return m.toString();
	}

	public static String getAddMembers(Context ctx, String groupName, String id, int type) {
		List<String> ids = new ArrayList<String>();
		ids.add(id);
		return getAddMembers(ctx, groupName, ids, type);
	}

	public static String getRemoveMembers(Context ctx, String groupName, String id, int type) {
		JSONArray m = members(ctx, groupName);
		int i = indexOf(m, id, type);
		if (i >= 0) {
			m.remove(i);
		}
		return m.toString();
	}

	public static boolean isInMyFavorite(Context ctx, String id, int type) {
		return indexOf(members(ctx, GROUP_FAVORITE), id, type) >= 0;
	}

	// ---------------------------------------------------------------- voice messages / recordings

	/**
	 * record.listVoiceMessageAndPersonalReocrd: {"voiceMessageList":[..],"personalRecordList":[..]}
	 * (VoicemailManager keeps the items).
	 */
	public static void updateVoiceList(Context ctx, JSONObject dataObj, long returnTimeStamp) {
		VoicemailManager.updateVoiceList(ctx, dataObj);
		PreferencesUtil.setTimeStamp(ctx, PreferencesUtil.KEY_GET_VOICE_MESSAGE_AND_PERSONAL_LIST_TIMESTAMP, returnTimeStamp);
		BroadcastUtil.sendVoiceRecordChangedEvent(ctx);
	}

	/**
	 * record.getDeletedVMAndPRList: {"voiceMessageList":[ids],"personalRecordList":[ids]}.
	 */
	public static void updateDeletedVoiceList(Context ctx, JSONObject dataObj, long returnTimeStamp) {
		JSONArray vm = dataObj.optJSONArray("voiceMessageList");
		for (int i = 0; vm != null && i < vm.length(); i++) {
			VoicemailManager.delete(ctx, vm.getLong(i), 0, false, false);
		}
		JSONArray pr = dataObj.optJSONArray("personalRecordList");
		for (int i = 0; pr != null && i < pr.length(); i++) {
			VoicemailManager.delete(ctx, pr.getLong(i), 1, false, false);
		}
		PreferencesUtil.setTimeStamp(ctx, PreferencesUtil.KEY_GET_DELETED_VM_AND_PR_LIST_TIMESTAMP, returnTimeStamp);
		BroadcastUtil.sendVoiceRecordChangedEvent(ctx);
	}

	// ---------------------------------------------------------------- phone status

	public static String getPhoneEmpStatus(String empId) {
		return empId == null ? null : phoneEmpStatusCache.get(empId);
	}

	public static String getPhoneLocStatus(String jid) {
		return jid == null ? null : phoneLocStatusCache.get(jid);
	}

	public static void setPhoneEmpStatus(String empId, String status) {
		if (status == null) {
			phoneEmpStatusCache.remove(empId);
		} else {
			phoneEmpStatusCache.put(empId, status);
		}
	}

	public static void setPhoneLocStatus(String jid, String status) {
		if (status == null) {
			phoneLocStatusCache.remove(jid);
		} else {
			phoneLocStatusCache.put(jid, status);
		}
	}

	public static void clearPhoneEmpStatusCache() {
		phoneEmpStatusCache.clear();
	}

	public static void clearPhoneLocStatusCache() {
		phoneLocStatusCache.clear();
	}

	// ---------------------------------------------------------------- photos

	static File getPhotoDir() {
		return new File(FileUtil.getAppRootDir(), "photo");
	}

	static File getEmpPhotoFile(Long empId, PhotoType type) {
		return new File(getPhotoDir(), empId + (type == PhotoType.BIG
				? UCMobileConstants.BIGPHOTOPOSTFIX : UCMobileConstants.SMALLPHOTOPOSTFIX));
	}

	static File getExternalPhotoFile(Long contactId) {
		return new File(getPhotoDir(), UCMobileConstants.MYCONTACT_PREFIX_ + contactId + UCMobileConstants.SMALLPHOTOPOSTFIX);
	}

	static File getCustomerPhotoFile(Long customerId) {
		return new File(getPhotoDir(), "customer_" + customerId + UCMobileConstants.SMALLPHOTOPOSTFIX);
	}

	/** The next refreshPhotoList fetches the task's photo again, in either size. */
	private static void forgetPhoto(PhotoLoadTask task) {
		photoRequested.remove(photoKey(task));
		photoRequested.remove("B" + photoKey(task));
	}

	private static String photoKey(PhotoLoadTask task) {
		if (task instanceof EmpPhotoTask) {
			return "e" + ((EmpPhotoTask) task).getEmpKey().getEmpId();
		} else if (task instanceof ContactPhotoTask) {
			return "c" + ((ContactPhotoTask) task).getContactId();
		} else if (task instanceof CustomerPhotoTask) {
			return "u" + ((CustomerPhotoTask) task).getCustomerKey().getCustomerId();
		}
		return String.valueOf(task);
	}

	private static void fetchEmpPhoto(Context ctx, LiteContact c) {
		EmpPhotoTask task = new EmpPhotoTask();
		task.setEmpKey(empKey(c));
		List<PhotoLoadTask> list = new ArrayList<PhotoLoadTask>();
		list.add(task);
		forgetPhoto(task);
		refreshPhotoList(ctx, PhotoType.SMALL, list);
	}

	/**
	 * Queues the download of each photo on PhotoTaskController; when a file arrives the matching
	 * photo-changed event is sent.
	 */
	public static void refreshPhotoList(final Context ctx, final PhotoType type, List<PhotoLoadTask> list) {
		if (list == null) {
			return;
		}
		for (final PhotoLoadTask task : list) {
			if (!photoRequested.add(type == PhotoType.BIG ? "B" + photoKey(task) : photoKey(task))) {
				continue;
			}
			PhotoTaskController.getInstance().addJob(() -> downloadPhoto(ctx, type, task));
		}
	}

	private static void downloadPhoto(Context ctx, PhotoType type, PhotoLoadTask task) {
		if (task instanceof EmpPhotoTask) {
			EmpKey key = ((EmpPhotoTask) task).getEmpKey();
			if (key == null || key.getEmpId() == null) {
				return;
			}
			String path = (type == PhotoType.BIG ? UCMobileConstants.UC_BIGPHOTO : UCMobileConstants.UC_PHOTO) + key.getEmpId();
			if (HttpDownload.download(ctx, path, getEmpPhotoFile(key.getEmpId(), type))) {
				BroadcastUtil.sendContactPhotoChangedEvent(ctx, key.getJid());
			}
		} else if (task instanceof ContactPhotoTask) {
			Long id = ((ContactPhotoTask) task).getContactId();
			if (id != null && HttpDownload.download(ctx, UCMobileConstants.CONTACT_PHOTO + id, getExternalPhotoFile(id))) {
				BroadcastUtil.sendExternalPhotoChangedEvent(ctx, id);
			}
		} else if (task instanceof CustomerPhotoTask) {
			Long id = ((CustomerPhotoTask) task).getCustomerKey() == null ? null
					: ((CustomerPhotoTask) task).getCustomerKey().getCustomerId();
			if (id != null && HttpDownload.download(ctx, UCMobileConstants.CUSTOMER_PHOTO + id, getCustomerPhotoFile(id))) {
				BroadcastUtil.sendCustomerStatusChangedEvent(ctx);
			}
		}
	}

	private static Image readImage(File f) {
		try {
			return f.isFile() ? ImageIO.read(f) : null;
		} catch (Exception e) {
			Log.w(ContactManager.class.getSimpleName(), "bad photo " + f + ": " + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * The stored photo of the employee; when it is missing (and refresh is set) its download is
	 * queued and null is returned.
	 */
	public static Image getPhotoWithRefresh(Context ctx, PhotoType type, EmpKey empKey, boolean refresh) {
		if (empKey == null || empKey.getEmpId() == null) {
			return null;
		}
		Image img = readImage(getEmpPhotoFile(empKey.getEmpId(), type));
		if (img == null && refresh) {
			EmpPhotoTask task = new EmpPhotoTask();
			task.setEmpKey(empKey);
			List<PhotoLoadTask> list = new ArrayList<PhotoLoadTask>();
			list.add(task);
			refreshPhotoList(ctx, type, list);
		}
		return img;
	}

	public static Image getExternalPhotoWithRefresh(Context ctx, PhotoType type, Long contactId, boolean refresh) {
		if (contactId == null) {
			return null;
		}
		Image img = readImage(getExternalPhotoFile(contactId));
		if (img == null && refresh) {
			ContactPhotoTask task = new ContactPhotoTask();
			task.setContactId(contactId);
			List<PhotoLoadTask> list = new ArrayList<PhotoLoadTask>();
			list.add(task);
			refreshPhotoList(ctx, type, list);
		}
		return img;
	}

	/**
	 * The contact's head icon at size x size: its photo when stored (else the person icon), grey
	 * when gray is set, round when round is set.
	 */
	public static Image getContactImage(LiteContact contact, int size, boolean gray, boolean round) {
		Image img = null;
		if (contact != null && contact.isPhotoFlag() && contact.getId() != null) {
			img = readImage(getEmpPhotoFile(contact.getId(), PhotoType.SMALL));
		}
		if (img == null) {
			img = UIConstants.ICON_PERSON48.getImage();
		}
		if (gray) {
			img = GrayFilter.createDisabledImage(img);
		}
		return GraphicUtil.getPresencedPersonalPhoto(size, size, img, null, round);
	}
}
