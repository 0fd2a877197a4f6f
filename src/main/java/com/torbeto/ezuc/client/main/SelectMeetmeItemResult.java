package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.chat.ChatRoomItem;

import java.util.List;

/**
 * What the meet-me participant dialog returns: whether it was confirmed and the participants
 * picked.
 */
public class SelectMeetmeItemResult {
    private final boolean confirmed;
    private final List<ChatRoomItem> selectedItems;

    public SelectMeetmeItemResult(boolean confirmed, List<ChatRoomItem> selectedItems) {
        this.confirmed = confirmed;
        this.selectedItems = selectedItems;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public List<ChatRoomItem> getSelectedItems() {
        return selectedItems;
    }
}
