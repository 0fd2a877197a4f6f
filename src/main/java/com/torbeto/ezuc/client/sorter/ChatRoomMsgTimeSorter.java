/*
 * Orders chat room summaries with null entries first, then rooms pinned on top, then the rest by
 * last message time with the newest first.
 */
package com.torbeto.ezuc.client.sorter;

import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;

import java.util.Comparator;

public class ChatRoomMsgTimeSorter implements Comparator<ChatRoomInfo> {

    @Override
    public int compare(ChatRoomInfo chatRoomInfo1,
                       ChatRoomInfo chatRoomInfo2) {

        if (chatRoomInfo1 == null && chatRoomInfo2 != null)
            return -1;
        if (chatRoomInfo1 != null && chatRoomInfo2 == null)
            return 1;
        if (chatRoomInfo1 == null && chatRoomInfo2 == null)
            return 0;
        if (chatRoomInfo1.isOnTop() && !chatRoomInfo2.isOnTop())
            return -1;
        if (!chatRoomInfo1.isOnTop() && chatRoomInfo2.isOnTop())
            return 1;
        long last1 = chatRoomInfo1.getLastMsgTime();
        long last2 = chatRoomInfo2.getLastMsgTime();

        // A larger timestamp is more recent and returns -1 so it sorts earlier; for example, 2000
        // against 1000 gives -1, and equal times tie.
        if ((last1 - last2) > 0) {
            return -1;
        } else if (last1 == last2) {
            return 0;
        } else {
            return 1;
        }
    }
}
