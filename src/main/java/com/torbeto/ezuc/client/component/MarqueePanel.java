/*
 * Scrolls one line of text across a panel: a Swing timer moves the x offset two pixels to the left
 * every 40 ms and repaints, and paintComponent draws the text at that offset. The scrolling
 * methods move the panel between the MarqueeState values; pause only acts while RUNNING and resume
 * only while PAUSED. Pausing keeps the offset, so a resumed pass continues where it stopped, while
 * startScrolling fetches the text again and restarts from the right edge.
 */
package com.torbeto.ezuc.client.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.Timer;

import com.torbeto.ezuc.client.UIConstants;

/**
 * A strip in which the provider's text scrolls from right to left. The text is asked for again
 * each time it has left the strip, so a new text shows on the next pass.
 */
public class MarqueePanel extends JPanel {
	private static final int TICK_MILLIS = 40;
	private static final int STEP_PIXELS = 2;

	public interface MarqueeContentProvider {
		String getMarqueeText();
	}

	private final MarqueeContentProvider provider;
	private final Timer timer;
	private MarqueeState state = MarqueeState.STOP;
	private String text = "";
	private int offset = 0;

	public MarqueePanel(MarqueeContentProvider provider) {
		this.provider = provider;
		setForeground(Color.WHITE);
		setFont(UIConstants.FONT_12_PLAIN);
		setPreferredSize(new Dimension(200, 22));
		timer = new Timer(TICK_MILLIS, e -> tick());
	}

	public MarqueeState getState() {
		return state;
	}

	/** Starts a new pass from the right edge. */
	public void startScrolling() {
		text = currentText();
		// Starting at the current width puts the text just beyond the right edge; a panel not yet
		// laid out has width 0, so its text then starts at the left edge.
		offset = getWidth();
		state = MarqueeState.RUNNING;
		timer.start();
	}

	public void stopScrolling() {
		timer.stop();
		state = MarqueeState.STOP;
		repaint();
	}

	public void pauseScrolling() {
		if (state == MarqueeState.RUNNING) {
			timer.stop();
			state = MarqueeState.PAUSED;
		}
	}

	public void resumeScrolling() {
		if (state == MarqueeState.PAUSED) {
			state = MarqueeState.RUNNING;
			timer.start();
		}
	}

	private String currentText() {
		String t = provider.getMarqueeText();
		// A null text becomes empty, which paintComponent does not draw.
		return t == null ? "" : t;
	}

	private void tick() {
		offset -= STEP_PIXELS;
		int textWidth = getFontMetrics(getFont()).stringWidth(text);
		// The pass ends only once the right end of the text has passed the left edge; e.g. a text
		// 120 pixels wide at offset -122 gives -2 < 0, so the next text starts again at the right
		// edge.
		if (offset + textWidth < 0) {
			text = currentText();
			offset = getWidth();
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (state == MarqueeState.STOP || text.isEmpty()) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(getForeground());
		g2.setFont(getFont());
		FontMetrics fm = g2.getFontMetrics();
		int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
		g2.drawString(text, offset, y);
		g2.dispose();
	}
}
