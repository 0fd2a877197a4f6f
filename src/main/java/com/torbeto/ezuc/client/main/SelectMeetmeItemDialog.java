package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.chat.ChatRoomItem;
import com.torbeto.ezuc.client.chat.ChatRoomMember;

import java.util.List;

import javax.swing.JFrame;

/**
 * Picks meet-me participants to mute or to kick; the list follows the room while open.
 */
@SuppressWarnings("serial")
public class SelectMeetmeItemDialog extends SelectItemsDialog<ChatRoomItem> {

    public SelectMeetmeItemDialog(JFrame owner) {
        super(owner, true);
    }

    /**
     * Blocks until closed; selectedItems are ticked at the start.
     */
    public SelectMeetmeItemResult showDialog(String caption, List<ChatRoomItem> candidateItems, List<ChatRoomItem> selectedItems, boolean allowEmptySelection) {
        boolean confirmed = showItems(caption, candidateItems, selectedItems, allowEmptySelection);
        return new SelectMeetmeItemResult(confirmed, getSelectedItems());
    }

    /**
     * The room's participants changed while the dialog is open.
     */
    public void updateContactList(List<ChatRoomItem> candidateItems) {
        setItems(candidateItems);
    }

    @Override
    protected String getItemText(ChatRoomItem item) {
        if (item instanceof ChatRoomMember) {
            return ((ChatRoomMember) item).getTitle();
        }
        return String.valueOf(item);
    }
}
