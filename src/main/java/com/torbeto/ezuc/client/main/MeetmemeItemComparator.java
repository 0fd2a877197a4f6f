package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.chat.ChatRoomItem;
import com.torbeto.ezuc.client.chat.ChatRoomMember;
import com.torbeto.ezuc.client.sorter.ChatRoomMemberListSorter;

import java.util.Comparator;

/**
 * Orders the meet-me participants offered for mute or kick as the room's member list does:
 * admins first, then people before phone numbers, each by name. Items that are not members go
 * last.
 */
public class MeetmemeItemComparator implements Comparator<ChatRoomItem> {
    private final ChatRoomMemberListSorter memberSorter = new ChatRoomMemberListSorter();

    @Override
    public int compare(ChatRoomItem item1, ChatRoomItem item2) {
        boolean member1 = item1 instanceof ChatRoomMember;
        boolean member2 = item2 instanceof ChatRoomMember;
        if (member1 && member2) {
            return memberSorter.compare((ChatRoomMember) item1, (ChatRoomMember) item2);
        }
        return Boolean.compare(!member1, !member2);
    }
}
