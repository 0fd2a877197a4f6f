package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.contacthistory.ContactHistoryPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * Picks the chat rooms to forward to: the rooms of the recent chats, in their order and under
 * their names there.
 */
@SuppressWarnings("serial")
public class SelectChatroomDialog extends SelectItemsDialog<ChatRoomInfo> {

    public SelectChatroomDialog(JFrame owner) {
        super(owner, true);
    }

    /**
     * Blocks until closed; null when cancelled.
     */
    public SelectChatroomResult showDialog() {
        List<ChatRoomInfo> rooms = ContactHistoryPanel.rooms(UCChatClient.context);
        if (!showItems(I18NUtil.getString("select_chatroom_title"), rooms, null, false)) {
            return null;
        }
        List<String> jids = new ArrayList<>();
        for (ChatRoomInfo room : getSelectedItems()) {
            jids.add(room.getChatRoomId());
        }
        return new SelectChatroomResult(jids);
    }

    @Override
    protected String getItemText(ChatRoomInfo room) {
        return ContactHistoryPanel.title(UCChatClient.context, room);
    }

    /**
     * The jids of the rooms picked.
     */
    public static class SelectChatroomResult {
        private final List<String> chatroomJids;

        public SelectChatroomResult(List<String> chatroomJids) {
            this.chatroomJids = chatroomJids;
        }

        public List<String> getChatroomJids() {
            return chatroomJids;
        }
    }
}
