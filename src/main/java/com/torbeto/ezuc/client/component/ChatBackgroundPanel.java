package com.torbeto.ezuc.client.component;

import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.mobile.ezuc.util.AppConstUtil;

/**
 * The empty right-hand side of a tab while nothing is opened: the chat-room colour with the
 * background picture of the app locale in the middle.
 */
public class ChatBackgroundPanel extends JPanel {
	private final Image image;

	public ChatBackgroundPanel() {
		setBackground(UIConstants.BACKGROUND_CHATROOM);
		URL url = ChatBackgroundPanel.class.getClassLoader()
				.getResource("images/" + AppConstUtil.getBackgroundImgName());
		image = url == null ? null : new ImageIcon(url).getImage();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			int w = image.getWidth(this);
			int h = image.getHeight(this);
			if (w > 0 && h > 0) {
				g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, this);
			}
		}
	}
}
