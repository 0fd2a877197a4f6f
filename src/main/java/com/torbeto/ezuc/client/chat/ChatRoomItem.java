/*
 * Marker type with no members, implemented by ChatRoomMember.
 */
package com.torbeto.ezuc.client.chat;

public interface ChatRoomItem {

}
