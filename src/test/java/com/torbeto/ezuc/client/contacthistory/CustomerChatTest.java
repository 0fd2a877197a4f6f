package com.torbeto.ezuc.client.contacthistory;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.ezuc.client.SwingFixture.all;
import static com.torbeto.ezuc.client.SwingFixture.button;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.waitFor;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.chat.MessageInput;
import com.torbeto.ezuc.client.chat.roomimpl.WechatChatroom;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A customer of a messaging channel (played by the stand-in server's console) writes to the agent
 * carol: the chat opens from the recent chats with the customer's name and the time left to
 * answer, and carol's answer is accepted.
 */
class CustomerChatTest {
	private static final String CUSTOMER = "__customer__line_u001";
	@TempDir
	static Path home;

	@BeforeAll
	static void loginAsCarol() throws Exception {
		StandInFixture.start(home);
		StandInFixture.connect("carol");
		waitFor("history sync", () -> PreferencesUtil.isSyncOldChatEventDone(UCChatClient.context));
		onEdt(() -> { // the recent chats are read as after a login from the login page (MainPanel's InitDataThread)
			((ContactHistoryFramePanel) find(UCChatClient.getInstance().getMainPanel(), ContactHistoryFramePanel.class::isInstance)).refreshData();
			return null;
		});
	}

	@AfterAll
	static void stop() throws Exception {
		StandInFixture.stop();
		StandInFixture.restoreHome();
	}

	@Test
	void aCustomersTextOpensFromRecentChatsWithNameAndTimeLeftAndTheAnswerIsAccepted() throws Exception {
		assertTrue(StandInFixture.server.command("customer carol 3101 Is my order on its way?").startsWith("Ivy (LINE) wrote"));
		waitFor("recent chat", () -> onEdt(() -> select("Ivy (LINE)")));
		WechatChatroom room = (WechatChatroom) onEdt(() -> UCChatClient.getInstance().getMainPanel().getChatroom(CUSTOMER));
		String timeLeft = String.format(I18NUtil.getString("wechat_label_expire_in"), 24, 0);
		assertNotNull(onEdt(() -> find(room, c -> c instanceof JLabel && timeLeft.equals(((JLabel) c).getText()))));

		onEdt(() -> {
			all(room, MessageInput.class).get(0).setText("It left today.");
			((AbstractButton) find(room, button(I18NUtil.getString("chat_btn_send")))).doClick();
			return null;
		});
		waitFor("answer accepted", () -> {
			Message last = UCDBMessage.getLastChatRoomMessage(UCChatClient.context, CUSTOMER);
			return "It left today.".equals(last.getContent()) && last.getChatEventId() > 0;
		});
	}

	/** Selects the recent chat with this title (the chat opens); false while there is none. */
	@SuppressWarnings("unchecked")
	static boolean select(String title) {
		ContactHistoryPanel panel = (ContactHistoryPanel) find(UCChatClient.getInstance().getMainPanel(), ContactHistoryPanel.class::isInstance);
		JList<ContactHistoryPanel.Entry> list = all(panel, JList.class).get(0);
		for (int i = 0; i < list.getModel().getSize(); i++) {
			ContactHistoryPanel.Entry entry = list.getModel().getElementAt(i);
			if (entry.getJid().equals(CUSTOMER) && entry.title.equals(title)) {
				list.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}
}
