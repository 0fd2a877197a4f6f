package com.torbeto.ezuc.client.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import com.torbeto.ezuc.client.UIConstants;

/**
 * A short message shown on top of a window (the caller adds the panel to the popup layer of
 * the layered pane) for a given number of milliseconds, centred near the bottom.
 */
public class ToastPanel extends JPanel {
	private static final Color TOAST_BACKGROUND = new Color(32, 32, 32, 220);
	private static final int BOTTOM_MARGIN = 20;

	private final JLabel lblMessage;
	private Timer hideTimer;

	public ToastPanel() {
		super(new BorderLayout());
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(8, 14, 8, 14));
		lblMessage = new JLabel();
		lblMessage.setForeground(Color.WHITE);
		lblMessage.setFont(UIConstants.FONT_12_PLAIN);
		lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
		add(lblMessage, BorderLayout.CENTER);
	}

	/** Shows the message for duration milliseconds, replacing a message still shown. */
	public void showMessage(String message, int duration) {
		if (hideTimer != null) {
			hideTimer.stop();
		}
		lblMessage.setText(message);
		Dimension size = getPreferredSize();
		Container parent = getParent();
		if (parent != null) {
			int w = Math.min(size.width, Math.max(parent.getWidth() - 20, 0));
			setBounds((parent.getWidth() - w) / 2, Math.max(parent.getHeight() - size.height - BOTTOM_MARGIN, 0),
					w, size.height);
		} else {
			setSize(size);
		}
		setVisible(true);
		revalidate();
		repaint();
		hideTimer = new Timer(duration, e -> setVisible(false));
		hideTimer.setRepeats(false);
		hideTimer.start();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(TOAST_BACKGROUND);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), 12, 12);
		g2.dispose();
		super.paintComponent(g);
	}
}
