package com.torbeto.ezuc.client.addressbook;

/**
 * How a chat-room entry takes part in a voice call. ChatRoomEntryPanel only reports its mode
 * (getVoiceChatMode) and nothing in the program sets one, so no mode is defined.
 */
public enum VoiceChatMode {
}
