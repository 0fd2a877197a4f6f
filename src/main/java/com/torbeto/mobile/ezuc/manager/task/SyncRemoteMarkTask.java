package com.torbeto.mobile.ezuc.manager.task;

import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;

import java.util.List;

/**
 * After login, sends again every mark made while the server could not be told (UCDBRemoteMark):
 * read and marked bulletins, read and deleted voice messages, recordings, chats and faxes, and
 * chat rooms to refetch. Each mark is removed by the handler of its reply.
 */
public class SyncRemoteMarkTask extends UCTask {

	public SyncRemoteMarkTask(Context context) {
		super(context);
	}

	@Override
	protected void doTask() {
		WebAgent agent = WebAgent.getInstance();
		for (int type = 0; type <= 14; type++) {
			List<String> ids = UCDBRemoteMark.getRemoteMarkIds(context, type);
			for (String id : ids) {
				try {
					replay(agent, type, id);
				} catch (NumberFormatException e) {
					Log.w(SyncRemoteMarkTask.class.getSimpleName(), "bad mark " + type + ":" + id);
					UCDBRemoteMark.deleteRemoteMark(context, type, id);
				}
			}
		}
	}

	private void replay(WebAgent agent, int type, String id) {
		switch (type) {
		case 0: agent.markBulletinAsRead(Long.parseLong(id)); break;
		case 1: agent.markPersonalRecordAsRead(id); break;
		case 2: agent.markVoicemailAsRead(id); break;
		case 3: agent.markChatEventAsRead(id); break;
		case 4: agent.markBulletinAsMark(Long.parseLong(id)); break;
		case 5: agent.markBulletinAsUnmark(Long.parseLong(id)); break;
		case 6: agent.deleteChatEventsByRoomJid(id); break;
		case 7: agent.deleteChatEventsByUserJid(id); break;
		case 8: agent.deleteChatEvent(Long.parseLong(id)); break;
		case 9: agent.markChatEventAsPlayed(id); break;
		case 10: agent.deletePersonalRecord(id); break;
		case 11: agent.deleteVoiceMessage(id); break;
		case UCDBRemoteMark.TYPE_SYNC_CHAT_ROOM: agent.getOneRoomReSync(id); break;
		case 13: agent.markFaxDocAsRead(Long.parseLong(id)); break;
		case 14: agent.deleteFaxDoc(Long.valueOf(id)); break;
		default: break;
		}
	}
}
