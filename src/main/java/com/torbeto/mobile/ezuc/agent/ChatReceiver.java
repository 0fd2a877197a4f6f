package com.torbeto.mobile.ezuc.agent;

import java.util.UUID;

/**
 * One receiver of an outgoing chat message: a user jid (1:1 chat) or a chat or conference room
 * jid. Every receiver gets its own packet id, so one message sent to several receivers is stored
 * and confirmed per receiver.
 */
public class ChatReceiver {
	private final String receiverJid;
	private final String packetId;

	public ChatReceiver(String receiverJid) {
		this.receiverJid = receiverJid;
		this.packetId = UUID.randomUUID().toString().replace("-", "");
	}

	public String getReceiverJid() {
		return receiverJid;
	}

	public String getPacketId() {
		return packetId;
	}

	@Override
	public String toString() {
		return receiverJid + "/" + packetId;
	}
}
