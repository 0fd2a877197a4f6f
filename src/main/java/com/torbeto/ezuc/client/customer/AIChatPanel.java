/*
 * Shows a live AI assistant transcript in Swing: subtitles as left/right chat bubbles with
 * elapsed-time tags, suggestions nested under their subtitle, and centered colored summary boxes.
 * Entries come from the AiAssistanceService singleton, either per item through
 * onAiSubtitleReceived and onAiSummaryReceived or all at once through redraw. Every add method
 * inserts its row just before a trailing spacer in chatBodyPanel. It then sizes the bubble later
 * on the event queue from measured text width, and refreshPanel scrolls to the bottom. Main
 * messages are also kept in the messages list so that updates by id and resize passes can find
 * them.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.bean.RoundedBorder;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.ai.AiAssistanceService;
import com.torbeto.mobile.ezuc.ai.Role;
import com.torbeto.mobile.ezuc.ai.Subtitle;
import com.torbeto.mobile.ezuc.ai.Summary;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel must be used on the Swing event thread, because every method touches components and
 * the messages list directly.
 */
public class AIChatPanel extends JPanel {

	private static final Color COLOR_CUSTOMER_TEXT = new Color(30, 144, 255);
	private static final Color COLOR_AGENT_TEXT = new Color(0, 128, 0);
	private static final Color COLOR_CHAT_BACKGROUND = new Color(245, 245, 245);
	private static final Color COLOR_SUMMARY_DEFAULT_BG = new Color(255, 253, 230);
	private static final Color COLOR_SUMMARY_SCS_BG = new Color(253, 236, 234);
	private static final Color COLOR_SUMMARY_ARC_BG = new Color(220, 255, 220);
	private static final Color COLOR_SUMMARY_ACP_BG = new Color(230, 245, 255);
	private static final Color COLOR_SUMMARY_SCS_FG = new Color(229, 57, 53);
	private static final Color COLOR_SUMMARY_ARC_FG = new Color(0, 70, 100);
	private static final Color COLOR_SUMMARY_ACP_FG = new Color(0, 70, 100);
	private static final Color COLOR_SUGGESTION_FG = new Color(0, 70, 100);
	private static final Color COLOR_SUGGESTION_USER_BG = new Color(230, 245, 255);
	private static final Color COLOR_SUGGESTION_AGENT_BG = new Color(220, 255, 220);
	private static final Color COLOR_SUGGESTION_AI_BG = new Color(255, 240, 240);

	/**
	 * Vertical box that holds every rendered row, always ending with spacer.
	 */
	private final JPanel chatBodyPanel;
	private final JScrollPane scrollPane;
	/**
	 * Only main subtitle bubbles are recorded here; summary boxes live only in chatBodyPanel.
	 */
	private final List<MessageRecord> messages = new ArrayList<>();
	/**
	 * Horizontal room, in pixels, taken from the chat body's width to get the widest allowed
	 * bubble text; with a 400 px body, text wraps at 300 px.
	 */
	private int shift = 100;

	// 用于占位的虚拟组件，始终位于消息列表末尾
	private final JPanel spacer = new JPanel();

	private JPopupMenu summaryPopupMenu;

	/**
	 * Builds the toolbar, the scrolling chat body and a resize hook, then fills the body from the
	 * service's current snapshot.
	 */
	public AIChatPanel() {
		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		topPanel.setOpaque(false);
		
        JButton clearButton = createChatToolbarButton(I18NUtil.getString("ai_chat_btn_clear"));
        clearButton.setFont(UIConstants.FONT_12_BOLD);
        clearButton.addActionListener(e -> clearChat());
        topPanel.add(clearButton);
        add(topPanel, BorderLayout.NORTH);

		chatBodyPanel = new JPanel();
		chatBodyPanel.setLayout(new BoxLayout(chatBodyPanel, BoxLayout.Y_AXIS));

		chatBodyPanel.setBackground(COLOR_CHAT_BACKGROUND);


		// 初始化时添加一个默认空白高度组件，并将 spacer 添加进去
		spacer.setOpaque(false);
		// Both the minimum and the preferred size are set so BoxLayout keeps a 100 px gap below
		// the last row.
		spacer.setMinimumSize(new Dimension(1,   100));
		spacer.setPreferredSize(new Dimension(1,   100));
		chatBodyPanel.add(spacer);
		
		// Putting the body in the NORTH slot keeps rows packed at the top at their preferred
		// heights instead of being stretched over the viewport.
		JPanel topAlignedContainer = new JPanel(new BorderLayout());
		topAlignedContainer.setBackground(COLOR_CHAT_BACKGROUND);
		topAlignedContainer.add(chatBodyPanel, BorderLayout.NORTH);

		scrollPane = new JScrollPane(topAlignedContainer);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		// With horizontal scrolling off, the body's width follows the viewport, which is what the
		// width-based wrapping in this class relies on.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, BorderLayout.CENTER);

		// Each resize of the panel re-fits all bubbles to the new width.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				resizeAllMessages();
			}

		});
		
		redraw();
	}
	
	/**
	 * 获取复制内容的pop窗口
	 * @return 共用的右键菜单
	 */
	private JPopupMenu getPopupMenu() {
		// The menu is created once and shared by every text area; each action finds its target
		// through the popup's invoker, the component that was right-clicked.
		if (summaryPopupMenu != null) {
			return summaryPopupMenu;
		}

		summaryPopupMenu = new JPopupMenu();
		JMenuItem item1 = new JMenuItem(I18NUtil.getString("common_btn_copy"));
		item1.addActionListener(e -> {
			JMenuItem item11 = (JMenuItem) e.getSource();
			JPopupMenu popup = (JPopupMenu) item11.getParent();
			Component invoker = popup.getInvoker();
			if (invoker instanceof JTextArea ta) {
				// Copy with nothing selected copies the whole text, by selecting all first.
				if (ta.getSelectedText() == null || ta.getSelectedText().isEmpty()) {
					ta.selectAll();
				}
				ta.copy();
			}
		});
		summaryPopupMenu.add(item1);

		JMenuItem item2 = new JMenuItem(I18NUtil.getString("chat_btn_content_select_all"));
		item2.addActionListener(e -> {
			JMenuItem item222 = (JMenuItem) e.getSource();
			JPopupMenu popup = (JPopupMenu) item222.getParent();
			Component invoker = popup.getInvoker();
			if (invoker instanceof JTextArea textArea) {
				textArea.selectAll();
			}
		});
		summaryPopupMenu.add(item2);
		return summaryPopupMenu;
	}
	
	private JButton createChatToolbarButton(String text) {
		// 使用稍微深一点的蓝色，确保白字清晰可见
		Color normalBg = new Color(72, 106, 175);
		Color hoverBg = new Color(88, 122, 191);
		Color pressBg = new Color(56, 88, 143);
		Color textColor = Color.WHITE;

		// Paints its own rounded background and then lets the normal painting draw only the label.
		JButton btn = new JButton(text) {
			@Override
			protected void paintComponent(Graphics g) {
				// Painting goes through a copy of the Graphics so the antialias hint does not leak
				// into super.paintComponent.
				Graphics2D g2 = (Graphics2D) g.create();
				try {
					// 开启抗锯齿渲染
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					// 绘制圆角背景
					g2.setColor(getBackground());
					g2.fillRoundRect(0, 0, getWidth(), getHeight(), 15, 15);
				} finally {
					g2.dispose();
				}
				// 绘制文字（字体颜色由 setForeground 控制）
				super.paintComponent(g);
			}

			@Override
			public boolean isContentAreaFilled() {
				return false;
			}
		};

		btn.setFont(UIConstants.FONT_13_BOLD);
		btn.setForeground(textColor);
		btn.setBackground(normalBg);
		btn.setBorder(new RoundedBorder(999));
		btn.setBorderPainted(false);
		btn.setFocusPainted(false);
		btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btn.setMargin(new Insets(4, 12, 4, 12));
		btn.setOpaque(false);

		// 事件监听实现动态颜色切换
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				JButton b = (JButton) e.getSource();
				b.setBackground(hoverBg);
				b.repaint();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				JButton b = (JButton) e.getSource();
				b.setBackground(normalBg);
				b.repaint();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				JButton b = (JButton) e.getSource();
				b.setBackground(pressBg);
				b.repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				JButton b = (JButton) e.getSource();
				// On release the color goes back to hover only if the pointer is still over the
				// button, otherwise to normal.
				if (b.contains(e.getPoint())) {
					b.setBackground(hoverBg);
				} else {
					b.setBackground(normalBg);
				}
				b.repaint();
			}
		});

		return btn;
	}

	/**
	 * Recomputes the preferred size of every bubble for the current width; the work is queued so
	 * it runs after the resize has laid out chatBodyPanel.
	 */
	private void resizeAllMessages() {
		SwingUtilities.invokeLater(() -> {
			int maxWidth = chatBodyPanel.getWidth() - shift;
			for (MessageRecord rec : messages) {

				// A message wrapper holds the message row and any suggestion rows; the bubbles sit
				// one level down inside those rows.
				Component[] components = rec.wrapper.getComponents();
				for (Component comp : components) {
					if (comp instanceof JPanel jp) {
						for (Component subComp : jp.getComponents()) {
							if (subComp instanceof RoundedPanel rp) {
								rp.setMaximumSize(new Dimension(maxWidth, Integer.MAX_VALUE));
								
								// A bubble's NORTH slot holds a title label, and its CENTER slot
								// holds the text wrapper.
								Component labelC = ((BorderLayout) rp.getLayout()).getLayoutComponent(BorderLayout.NORTH);
								Component centerC = ((BorderLayout) rp.getLayout()).getLayoutComponent(BorderLayout.CENTER);
								
								int allHeight = 0;
								int maxWidt = 0;

								
								if (labelC != null) {
								    FontMetrics fm = labelC.getFontMetrics(labelC.getFont());
								    int th = fm.getHeight();
									allHeight += th;
								}

								if (centerC != null) {

									Dimension tmpDim = adjustTextAreaSize(centerC, maxWidth);
									if (tmpDim != null) {
										allHeight += tmpDim.height;
										maxWidt = Math.max(maxWidt, tmpDim.width);
									}
								}
								// The 24 px added to each side matches the size first set by the
								// add methods, keeping bubbles the same size before and after a
								// resize.
								rp.setPreferredSize(new Dimension(maxWidt + 24, allHeight + 24));
							}
						}
					}
				}				
			}

			//分析的消息绘制出来
			for (Component comp : chatBodyPanel.getComponents()) {
				// This pass walks the body's direct children, so it also reaches summary boxes,
				// which are not in messages; main bubbles already sized above get the same values
				// again.
				if (comp instanceof JPanel) {
					JPanel wrapper = (JPanel) comp;

					for (Component innerComp : wrapper.getComponents()) {
						if (innerComp instanceof RoundedPanel) {
							RoundedPanel subPanel = (RoundedPanel) innerComp;
							subPanel.setMaximumSize(new Dimension(maxWidth, Integer.MAX_VALUE));
							Component labelC = ((BorderLayout) subPanel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
							Component centerC = ((BorderLayout) subPanel.getLayout()).getLayoutComponent(BorderLayout.CENTER);
							
							int allHeight = 0;
							int maxWidt = 0;
							
							if (labelC != null) {
							    FontMetrics fm = labelC.getFontMetrics(labelC.getFont());
							    int th = fm.getHeight();
								allHeight += th;
							}

							if (centerC != null) {
								Dimension tmpDim = adjustTextAreaSize(centerC, maxWidth);
								if (tmpDim != null) {
									allHeight += tmpDim.height;
									maxWidt = Math.max(maxWidt, tmpDim.width);
								}

							}

							// For a summary box, the height is the title line plus the wrapped
							// text height plus 24.
							subPanel.setPreferredSize(new Dimension(maxWidt + 24, allHeight + 24));
						}
					}
				}
			}
			refreshPanel();
		});
	}

    /**
     * Estimates the wrapped size of a text area by summing character widths and breaking a line
     * whenever the next character would pass maxWidth. With maxWidth 100 and four 30 px
     * characters, the fourth starts a second line, so the result is 110 wide and two lines high.
     * Each line break adds a line, \r\n counts as one, and empty text still yields one line of
     * height.
     */
    private Dimension computeTextSize(JTextArea label, int maxWidth) {
        FontMetrics fm = label.getFontMetrics(label.getFont());
        String text = label.getText();


        int maxLineWidth = 0;
        int currentLineWidth = 0;
        int height = 0;
        int lineHeight = fm.getHeight();

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            // 特殊处理：换行符、回车
            if (ch == '\n' || ch == '\r') {
                height += lineHeight;
                // Lines ending on a break count only up to maxWidth toward the widest line.
                maxLineWidth = Math.max(maxLineWidth, Math.min(currentLineWidth, maxWidth));
                currentLineWidth = 0;

                // 处理 \r\n 的组合
                if (ch == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++; // 跳过下一个 '\n'
                }
                continue;
            }

            int charWidth = fm.charWidth(ch);

            // 判断是否超出最大宽度
            if (currentLineWidth + charWidth > maxWidth) {
                height += lineHeight;
                // A line broken by width is counted as exactly maxWidth wide.
                maxLineWidth = Math.max(maxLineWidth, maxWidth);
                currentLineWidth = 0;
            }

            currentLineWidth += charWidth;


        }

        // 添加最后一行
        height += lineHeight;
        maxLineWidth = Math.max(maxLineWidth, Math.min(currentLineWidth, maxWidth));

        // The width can reach maxWidth + 10 because of this padding.
        return new Dimension(maxLineWidth + 10, height); // +10 padding
    }

	/**

	 * 确保输入的组件定义长、宽

	 * @param c 需要调整的组件

	 * @param maxWidth 最大定义的长宽

	 * @return 调整后的组件真实大小

	 */

	private Dimension adjustTextAreaSize(Component c, int maxWidth) {

		// Text areas are measured directly. Panels are handled by recursion: their children's
		// heights are summed and their widest child's width is kept. Any other component returns
		// null and adds nothing to the caller's totals.
		if (c instanceof JTextArea) {
			JTextArea textArea = (JTextArea) c;

			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(false);

			// 设置初始宽度以重新布局
			textArea.setSize(new Dimension(maxWidth, Short.MAX_VALUE));
			textArea.revalidate();
			textArea.repaint();

			Dimension preferred = computeTextSize(textArea, maxWidth);
			// computeTextSize can return maxWidth + 10, so the width is capped back to maxWidth
			// here.
			int widthToUse = Math.min(maxWidth, preferred.width);

			// 更新组件大小
			preferred.width = widthToUse;

			textArea.setPreferredSize(preferred);
			textArea.setMaximumSize(new Dimension(maxWidth, Integer.MAX_VALUE));

			return preferred;

		} else if (c instanceof JPanel) {

			JPanel panel = (JPanel) c;
			int totalHeight = 0;
			int maxWidth2 = 0;


			for (Component child : panel.getComponents()) {

				Dimension d = adjustTextAreaSize(child, maxWidth);

				if (d != null) {

					totalHeight += d.height;
					maxWidth2 = Math.max(maxWidth2, d.width);

				}

			}

			// The panel's size comes from the summed children, so it fits its text area exactly.
			c.setMaximumSize(new Dimension(maxWidth2, Integer.MAX_VALUE));

			c.setPreferredSize(new Dimension(maxWidth2, totalHeight));
			return new Dimension(maxWidth2, totalHeight);


		}

		return null;

	}

	// Only main messages have a timeLabel; suggestions don't.
    public void updateOrAddMessage(String msgId, String newText,  Role role, String timeText, boolean finish) {

		// Updates the first record with a matching msgId in place (text and time tag), or adds a
		// new bubble when none matches; a streaming subtitle thus grows in one bubble.
		boolean foundUpdate = false;

		for (MessageRecord rec : messages) {
			if (rec.msgId.equals(msgId)) {
				rec.label.setText(newText);
				rec.timeLabel.setText("[" + timeText + "]");
				foundUpdate = true;
				break;
			}
		}

		if (!foundUpdate) {
			addPlainMessage(msgId, newText, role, timeText, finish);
		} else {
			// The new text may wrap to a different height, so all bubbles are re-fitted.
			resizeAllMessages();
		}
	}
    
    /**
     * Builds one subtitle row: the time tag and bubble are left-aligned for Role.USER and
     * right-aligned for every other role. The bubble and its record are added now; the sizes are
     * set in a later queued task once chatBodyPanel has a width.
     */
    private void addPlainMessage(String msgId, String newText, Role role, String timeText, boolean finish) {

		JTextArea label = new JTextArea(newText);
		label.setFont(UIConstants.FONT_13_BOLD);
		label.setForeground((role == Role.USER) ? COLOR_CUSTOMER_TEXT : COLOR_AGENT_TEXT);
		label.setLineWrap(true);
		label.setWrapStyleWord(false);
		label.setEditable(false);
		label.setOpaque(false);
		label.setBorder(null);
		// 可复制的关键配置
		label.setFocusable(true);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		label.setComponentPopupMenu(getPopupMenu());

		JPanel labelWrapper = new JPanel(new BorderLayout());
		labelWrapper.setOpaque(false);
		labelWrapper.add(label, BorderLayout.CENTER);

		// The bubble is built with a first argument such as "MAIN=USER"; the resize passes find
		// bubbles by their RoundedPanel type and BorderLayout slots.
		RoundedPanel bubblePanel = new RoundedPanel("MAIN=" + role, Color.WHITE, 12);
		bubblePanel.setLayout(new BorderLayout());
		bubblePanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		bubblePanel.add(labelWrapper, BorderLayout.CENTER);

		JLabel timeLabel = new JLabel("[" + timeText + "]");
		timeLabel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		timeLabel.setFont(UIConstants.FONT_13_BOLD);
		timeLabel.setForeground((role == Role.USER) ? COLOR_CUSTOMER_TEXT : COLOR_AGENT_TEXT);

		JPanel timeWrapper = new JPanel(new BorderLayout());
		timeWrapper.setOpaque(false);
		timeWrapper.add(timeLabel, BorderLayout.NORTH);
		// Both the time tag and the bubble use top alignment so the tag lines up with the bubble's
		// first line.
		timeWrapper.setAlignmentY(Component.TOP_ALIGNMENT);
		bubblePanel.setAlignmentY(Component.TOP_ALIGNMENT);

		JPanel messageRow = new JPanel();
		messageRow.setLayout(new BoxLayout(messageRow, BoxLayout.X_AXIS));
		messageRow.setOpaque(false);

		// The glue on the far side pushes the row's content toward one edge, and the 1 px strut
		// keeps it off the very edge.
		if (role == Role.USER) {

			messageRow.add(Box.createHorizontalStrut(1));
			messageRow.add(timeWrapper);
			messageRow.add(Box.createHorizontalStrut(4));

			messageRow.add(bubblePanel);
			messageRow.add(Box.createHorizontalGlue());

		} else {
			messageRow.add(Box.createHorizontalGlue());
			messageRow.add(bubblePanel);
			messageRow.add(Box.createHorizontalStrut(4));
			messageRow.add(timeWrapper);
			messageRow.add(Box.createHorizontalStrut(1));
		}


		// The wrapper is what suggestions are later appended to, so they stack under this message.
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.Y_AXIS));
		wrapper.setOpaque(false);
		wrapper.add(Box.createVerticalStrut(8));
		wrapper.add(messageRow);

		// Inserting at count - 1 puts the row just before spacer, which stays last.
		int insertIndex = chatBodyPanel.getComponentCount() - 1;
		chatBodyPanel.add(wrapper, insertIndex);
		messages.add(new MessageRecord(msgId, chatBodyPanel.getComponentCount() - 1, role, messageRow, wrapper, label,
				timeLabel));

		// Queued so the body's width is known; at construction time, before the panel is shown,
		// the width may be zero or below shift, making maxWidth non-positive.
		SwingUtilities.invokeLater(() -> {
			int maxWidth = chatBodyPanel.getWidth() - shift;

			label.setMinimumSize(new Dimension(0, 0));
			Dimension textSize = computeTextSize(label, maxWidth);

			// 再次确认实际要使用的宽度
			int actualWidth = textSize.width;

			label.setPreferredSize(new Dimension(actualWidth, textSize.height));
			label.setMaximumSize(new Dimension(actualWidth, Integer.MAX_VALUE));

			labelWrapper.setPreferredSize(new Dimension(actualWidth, textSize.height));
			labelWrapper.setMaximumSize(new Dimension(actualWidth, Integer.MAX_VALUE));

			// The bubble adds 24 px to the text size on each axis, while its maximum width allows
			// the full maxWidth + 24.
			bubblePanel.setPreferredSize(new Dimension(actualWidth + 24, textSize.height + 24));
			bubblePanel.setMaximumSize(new Dimension(maxWidth + 24, Integer.MAX_VALUE));
			
			bubblePanel.revalidate();

			Dimension timePrefer = timeLabel.getPreferredSize();
			// Fixing the time wrapper at its label's preferred size stops BoxLayout from
			// stretching it.
			timeWrapper.setPreferredSize(new Dimension(timePrefer.width, timePrefer.height));
			timeWrapper.setMaximumSize(new Dimension(timePrefer.width, timePrefer.height));
		});

		refreshPanel();
	}

	/**
	 * Appends a suggestion bubble under the main message with this msgId; when no such message is
	 * shown, the suggestion is dropped. Role 0 bubbles sit left behind a 70 px indent, and other
	 * roles sit right with the indent after them.
	 */
	private void addSubSuggestion(String msgId, String text, int role, String msTime) {

		for (MessageRecord rec : messages) {
			if (rec.msgId.equals(msgId)) {
				// When a thinking-time text is given, it is appended in parentheses after a
				// localized label.
				if (msTime != null) {
					text = text + " (" + I18NUtil.getString("ai_chat_think_time") + msTime + ")";
				}
				
				final JTextArea label = new JTextArea(text);
				label.setWrapStyleWord(false);
				label.setLineWrap(true);
				label.setEditable(false);
				label.setFont(UIConstants.FONT_13_BOLD);
				label.setForeground(COLOR_SUGGESTION_FG);
				label.setOpaque(false);
				// 可复制的关键配置
				label.setFocusable(true);
				label.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				label.setComponentPopupMenu(getPopupMenu());


				JPanel labelWrapper = new JPanel(new BorderLayout());
				labelWrapper.setOpaque(false);
				labelWrapper.add(label, BorderLayout.CENTER);

				RoundedPanel bubblePanel = new RoundedPanel("SUGG=" + role, getSuggestionColor(role), 12);
				bubblePanel.setLayout(new BorderLayout());
				bubblePanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
				bubblePanel.add(labelWrapper, BorderLayout.CENTER);

				JPanel suggestionPanel = new JPanel();
				suggestionPanel.setLayout(new BoxLayout(suggestionPanel, BoxLayout.X_AXIS));
				suggestionPanel.setOpaque(false);
				suggestionPanel.setBackground(Color.GREEN);

				int padding = 70;
				if (role == 0) {
					suggestionPanel.add(Box.createHorizontalStrut(padding));
					suggestionPanel.add(bubblePanel);
					suggestionPanel.add(Box.createHorizontalGlue());
				} else {
					suggestionPanel.add(Box.createHorizontalGlue());
					suggestionPanel.add(bubblePanel);

					suggestionPanel.add(Box.createHorizontalStrut(padding));
				}

				// 将 suggestionPanel 添加到 wrapper 的底部（排除 timeLabel）
				rec.wrapper.add(Box.createVerticalStrut(6));
				rec.wrapper.add(suggestionPanel);
				
				// Same deferred sizing as a main bubble, done once the body width is known.
				SwingUtilities.invokeLater(() -> {
					int maxWidth = chatBodyPanel.getWidth() - shift;

					label.setMinimumSize(new Dimension(0, 0));
					Dimension textSize = computeTextSize(label, maxWidth);

					// 再次确认实际要使用的宽度
					int actualWidth = textSize.width;

					label.setPreferredSize(new Dimension(actualWidth, textSize.height));
					label.setMaximumSize(new Dimension(actualWidth, Integer.MAX_VALUE));

					labelWrapper.setPreferredSize(new Dimension(actualWidth, textSize.height));
					labelWrapper.setMaximumSize(new Dimension(actualWidth, Integer.MAX_VALUE));

					bubblePanel.setPreferredSize(new Dimension(actualWidth + 24, textSize.height + 24));
					bubblePanel.setMaximumSize(new Dimension(maxWidth + 24, Integer.MAX_VALUE));

					bubblePanel.revalidate();

				});

				refreshPanel();
				return;
			}
		}
	}
	
	/**
	 * Unknown types, including the empty string used for plain snapshot strings, get an empty
	 * title.
	 */
	private String getTitleBySummaryType(String type) {
		switch (type) {
			case "SCS":
				return I18NUtil.getString("ai_chat_title_scs");
			case "ARC":
				return I18NUtil.getString("ai_chat_title_arc");
			case "ACP":
				return I18NUtil.getString("ai_chat_title_acp");
			default:
				return "";
		}
	}

	/**
	 * Adds a centered summary box whose text and title colors come from the type; SCS, ARC and ACP
	 * each have their own colors. Any other type, such as "", uses the SCS text color on the
	 * default background.
	 */
	public void addSummaryBox(String summaryText, String type) {
		JTextArea textArea = new JTextArea(summaryText);
		textArea.setFont(UIConstants.FONT_13_BOLD);
		switch (type) {
			case "SCS":
				textArea.setForeground(COLOR_SUMMARY_SCS_FG);
				break;
			case "ARC":
				textArea.setForeground(COLOR_SUMMARY_ARC_FG);
				break;
			case "ACP":
				textArea.setForeground(COLOR_SUMMARY_ACP_FG);
				break;
			default:
				textArea.setForeground(COLOR_SUMMARY_SCS_FG);
				break;
		}

		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(false);
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setBorder(null);
		// 可复制的关键配置
		textArea.setFocusable(true);
		textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		textArea.setComponentPopupMenu(getPopupMenu());

		JPanel labelWrapper = new JPanel(new BorderLayout());
		labelWrapper.setOpaque(false);
		labelWrapper.add(textArea, BorderLayout.CENTER);

		Color color = COLOR_SUMMARY_DEFAULT_BG;
		switch (type) {
			case "SCS":
				color = COLOR_SUMMARY_SCS_BG;
				break;
			case "ARC":
				color = COLOR_SUMMARY_ARC_BG;
				break;
			case "ACP":
				color = COLOR_SUMMARY_ACP_BG;
				break;
			default:
				color = COLOR_SUMMARY_DEFAULT_BG;
				break;
		}

		RoundedPanel bubblePanel = new RoundedPanel("SUMMARY", color, 12);

		bubblePanel.setLayout(new BorderLayout());
		bubblePanel.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		bubblePanel.add(labelWrapper, BorderLayout.CENTER);
		JLabel tmpLabel = new JLabel(getTitleBySummaryType(type), SwingConstants.CENTER);
		tmpLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		tmpLabel.setFont(UIConstants.FONT_13_BOLD);
		switch (type) {
			case "SCS":
				tmpLabel.setForeground(COLOR_SUMMARY_SCS_FG);
				break;
			case "ARC":
				tmpLabel.setForeground(COLOR_SUMMARY_ARC_FG);
				break;
			case "ACP":
				tmpLabel.setForeground(COLOR_SUMMARY_ACP_FG);
				break;
			default:
				tmpLabel.setForeground(COLOR_SUMMARY_SCS_FG);
				break;
		}

		// The title sits in NORTH; resizeAllMessages uses this slot to add the title's line
		// height.
		bubblePanel.add(tmpLabel, BorderLayout.NORTH);

		JPanel centerWrapper = new JPanel();
		centerWrapper.setLayout(new BoxLayout(centerWrapper, BoxLayout.X_AXIS));
		centerWrapper.setOpaque(false);
		centerWrapper.add(Box.createHorizontalGlue());
		centerWrapper.add(bubblePanel);
		// Glue on both sides centers the box horizontally.
		centerWrapper.add(Box.createHorizontalGlue());

		int insertIndex = chatBodyPanel.getComponentCount() - 1;
		// A 10 px strut and then the box are each inserted before spacer, so they end up in that
		// order just above it.
		chatBodyPanel.add(Box.createVerticalStrut(10), insertIndex);

		int insertIndex2 = chatBodyPanel.getComponentCount() - 1;
		chatBodyPanel.add(centerWrapper, insertIndex2);

		SwingUtilities.invokeLater(() -> {
			int maxWidth = chatBodyPanel.getWidth() - shift;

			textArea.setMinimumSize(new Dimension(0, 0));
			Dimension textSize = computeTextSize(textArea, maxWidth);

			FontMetrics fm = tmpLabel.getFontMetrics(tmpLabel.getFont());
			int th1 = fm.getHeight();

			// 再次确认实际要使用的宽度
			int actualWidth = textSize.width;

			textArea.setPreferredSize(new Dimension(actualWidth, textSize.height));
			textArea.setMaximumSize(new Dimension(actualWidth, Integer.MAX_VALUE));

			labelWrapper.setPreferredSize(new Dimension(actualWidth, textSize.height));
			labelWrapper.setMaximumSize(new Dimension(actualWidth, Integer.MAX_VALUE));

			// The title line height th1 is added on top of the text height and the 24 px padding.
			bubblePanel.setPreferredSize(new Dimension(actualWidth + 24, textSize.height + 24 + th1));
			bubblePanel.setMaximumSize(new Dimension(maxWidth + 24, Integer.MAX_VALUE));

			bubblePanel.revalidate();

		});		
		refreshPanel();

	}

	/**
	 * Role 0 maps to the user color, 1 to the agent color, and any other value to the AI color.
	 */
	private Color getSuggestionColor(int role) {
		if (role == 0) {
			return COLOR_SUGGESTION_USER_BG;
		} else if (role == 1) {
			return COLOR_SUGGESTION_AGENT_BG;
		} else {
			return COLOR_SUGGESTION_AI_BG;
		}
	}

	/**
	 * Links a message id to the components needed to update or extend it: panel is the message
	 * row, wrapper the column that suggestions are added to, label the text and timeLabel the time
	 * tag.
	 */
	private static class MessageRecord {
		String msgId;
		int index;
		Role role;
		JPanel panel;
		JPanel wrapper;
		JTextArea label;
		JLabel timeLabel;

		MessageRecord(String msgId, int index, Role role, JPanel panel, JPanel wrapper, JTextArea label,
				JLabel timeLabel) {
			this.msgId = msgId;
			this.index = index;
			this.role = role;
			this.panel = panel;
			this.wrapper = wrapper;
			this.label = label;
			this.timeLabel = timeLabel;
		}
	}

	/**
	 * The scroll to the bottom is queued so it runs after revalidation has raised the scroll bar's
	 * maximum for the new content.
	 */
	private void refreshPanel() {
		chatBodyPanel.revalidate();
		chatBodyPanel.repaint();
		scrollPane.revalidate();
		scrollPane.repaint();
		SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum()));
	}

	public void onAiRedraw() {
		redraw();
	}
	
	/**
	 * Rebuilds everything from the service snapshot. The spacer is re-added first so insert
	 * indexes stay valid. Plain strings in the snapshot are shown as default summary boxes. A
	 * runtime exception from one item is printed, and the remaining items still render.
	 */
	public void redraw() {
		// Clearing the body removes spacer too, so it is added back first; the insert-before-last
		// rule in the add methods depends on it.
		chatBodyPanel.removeAll();
		
		spacer.setOpaque(false);
		spacer.setMinimumSize(new Dimension(1,   100));
		spacer.setPreferredSize(new Dimension(1,   100));
		chatBodyPanel.add(spacer);		
		
		// The records are cleared as well, so no id can match a bubble that is no longer shown.
		messages.clear();
		refreshPanel();
		
		AiAssistanceService  aiMgr = AiAssistanceService.getInstance();
		List<Object> msgsList = aiMgr.getAllMessagesSnapshot();
		for(Object msgObj:msgsList) {
			// A failure in one item is caught per item, so the rest of the snapshot still renders.
			try {
				if(msgObj instanceof Subtitle) {
					handleSubtitle((Subtitle)msgObj);
				} else if(msgObj instanceof Summary) {
					handleSummary((Summary)msgObj);
				} else if(msgObj instanceof String) {
					this.addSummaryBox((String)msgObj, "");
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the service's data and this panel, then sends an AI redraw broadcast through
	 * BroadcastUtil with the client context.
	 */
	public void clearChat() {
		AiAssistanceService  aiMgr = AiAssistanceService.getInstance();
		aiMgr.clearAll();
		chatBodyPanel.removeAll();
		
		spacer.setOpaque(false);
		spacer.setMinimumSize(new Dimension(1,   100));
		spacer.setPreferredSize(new Dimension(1,   100));
		chatBodyPanel.add(spacer);		
		
		messages.clear();
		refreshPanel();
		
    	BroadcastUtil.sendAiRedraw(UCChatClient.context);
	}

	public void onAiSubtitleReceived(String msgId) {
		// Any exception, including one from a null subtitle returned by the service, is printed
		// and the panel is left as it was.
		try {
			AiAssistanceService  aiMgr = AiAssistanceService.getInstance();
			Subtitle subtitle = aiMgr.getSubtitle(msgId);
			handleSubtitle(subtitle);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleSubtitle(Subtitle subtitle) {
		// The time tag shows time since the call started, not wall-clock time.
		String timfStr = getDurationDisp(subtitle.getCallStartTime(), subtitle.getAnalysisReceivedTime());
		String msg = subtitle.getMsg();
		boolean finish = subtitle.isFinish();
		String msgId = subtitle.getMsgId();
		// The localized prefix for customer, agent or AI is added to the text before it is shown.
		if (subtitle.getRole() == Role.USER) {
			this.updateOrAddMessage(msgId, I18NUtil.getString("ai_chat_customer_prefix") + msg, subtitle.getRole(), timfStr, finish);
		} else if (subtitle.getRole() == Role.AGENT) {
			this.updateOrAddMessage(msgId, I18NUtil.getString("ai_chat_agent_prefix") + msg, subtitle.getRole(), timfStr, finish);
		} else {
			this.updateOrAddMessage(msgId, I18NUtil.getString("ai_chat_ai_prefix") + msg, subtitle.getRole(), timfStr, finish);
		}
	}

	public void onAiSummaryReceived(String dataId) {
		try {
			AiAssistanceService  aiMgr = AiAssistanceService.getInstance();
			Summary summary = aiMgr.getSummary(dataId);
			handleSummary(summary);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns one summary JSON into bubbles. Entries under CSD become role 1 suggestions and entries
	 * under KX become role 0 suggestions, both under the subtitle whose id equals the summary's
	 * dataId. Entries under SCS, ARC and ACP are joined into one box per type. A missing "Text" or
	 * a non-object entry raises JSONException.
	 */
	private void handleSummary(Summary summary) throws JSONException {
		String dataId = summary.getDataId();
		String tmpStr = null;
		// A think-time note is added only when a last customer time is set; otherwise suggestions
		// carry no time.
		if (summary.getLastCustomerTime() > 0) {			
			tmpStr = getDurationDisp2(summary.getLastCustomerTime(), summary.getAnalysisReceivedTime());
		}
		JSONObject summaryObject = summary.getSummaryObj();

		if (summaryObject.has("CSD")) {
			JSONArray csdArray = summaryObject.getJSONArray("CSD");
			for (int i = 0; i < csdArray.length(); i++) {
				JSONObject item = csdArray.getJSONObject(i);
				String text = item.getString("Text");
				this.addSubSuggestion(dataId, text, 1, tmpStr);
			}
		}

		if (summaryObject.has("KX")) {
			JSONArray csdArray = summaryObject.getJSONArray("KX");
			for (int i = 0; i < csdArray.length(); i++) {
				JSONObject item = csdArray.getJSONObject(i);
				String text = item.getString("Text");
				this.addSubSuggestion(dataId, text, 0, tmpStr);
			}
		}

		if (summaryObject.has("SCS")) {
			StringBuilder sb = new StringBuilder();
			JSONArray csdArray = summaryObject.getJSONArray("SCS");
			for (int i = 0; i < csdArray.length(); i++) {
				JSONObject item = csdArray.getJSONObject(i);
				String text = item.getString("Text");

				// Blank entries are skipped; if all are blank, no box is added for this type.
				if (StringUtils.isNotBlank(text)  ) {
					sb.append(text).append("\n");
				}
			}

			if (sb.length() > 0) {
				this.addSummaryBox(sb.toString(), "SCS");
			}
		}

		// ARC
		if (summaryObject.has("ARC")) {
			StringBuilder sb = new StringBuilder();
			JSONArray csdArray = summaryObject.getJSONArray("ARC");
			for (int i = 0; i < csdArray.length(); i++) {
				JSONObject item = csdArray.getJSONObject(i);
				String text = item.getString("Text");
				if (StringUtils.isNotBlank(text) ) {

					// All whitespace is removed so that each value starts right after its ':',
					// which the scanner in printJsonAsText expects.
					text = text.replaceAll("\\s+", "");
					StringBuffer sb2 = new StringBuffer();
					printJsonAsText(text, 0, sb2);
					sb.append(sb2.toString()).append("\n");
				}
			}

			if (sb.length() > 0) {
				this.addSummaryBox(sb.toString(), "ARC");
			}
		}

		// ACP
		if (summaryObject.has("ACP")) {
			StringBuilder sb = new StringBuilder();
			JSONArray csdArray = summaryObject.getJSONArray("ACP");
			for (int i = 0; i < csdArray.length(); i++) {
				JSONObject item = csdArray.getJSONObject(i);
				String text = item.getString("Text");

				if (StringUtils.isNotBlank(text) ) {
					sb.append(text).append("\n");
				}
			}

			if (sb.length() > 0) {
				this.addSummaryBox(sb.toString(), "ACP");
			}
		}
	}
	
	/**
	 * Formats the milliseconds between the two times as mm:ss, or as hh:mm:ss from one hour on.
	 * For example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05";
	 * 125,000 ms gives "02:05".
	 */
	private  String getDurationDisp(long callStartTime, long analysisReceivedTime) {
		long duration = analysisReceivedTime - callStartTime; // 单位：毫秒
		long hours = duration / (1000 * 60 * 60);
		long minutes = duration / (1000 * 60) % 60;
		long seconds = duration / 1000 % 60;

		String tmp = null;
		if (hours > 0) {
			tmp = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			tmp = String.format("%02d:%02d", minutes, seconds);
		}

		return tmp;
	}

	/**
	 * Passes the difference in seconds as a double to a localized format pattern; 2,500 ms passes
	 * 2.5.
	 */
	private String getDurationDisp2(long start, long end) {
		long diff = end - start;
		double seconds = diff / 1000.0;
		return String.format(I18NUtil.getString("ai_chat_think_time_sec"), seconds);
	}

	/**
	 * Prints a JSON object string as indented lines by scanning characters instead of parsing.
	 * Each quoted key is followed by its value: a nested object prints "🔹 key" and recurses with
	 * two more spaces, and a simple value prints "key: value". For {"a":"x","b":{"c":1}} the
	 * output is "a: x", then "🔹 b", then "  c: 1".
	 */
	public static void printJsonAsText(String json, int indent, StringBuffer sb) {
		int i = 0;
		while (i < json.length()) {
			// 寻找键名
			if (json.charAt(i) == '"') {
				int keyStart = i + 1;
				int keyEnd = json.indexOf('"', keyStart);
				String key = json.substring(keyStart, keyEnd);
				i = keyEnd + 1; // 移动到键名结束引号之后
				while (i < json.length() && json.charAt(i) != ':') {
					i++;
				}
				// Moves past ':', so the value must begin at this index with no space.
				i++; // 跳过 ":"

				// 检查值是子对象还是简单值
				if (json.charAt(i) == '{') {
					// 打印键名，并递归处理子对象
					appendIndent(indent, sb);
					sb.append("🔹 ").append(key).append("\n");

					// Counts braces from just after the opening one until they balance, so end
					// stops right after the matching '}'.
					int braceCount = 1;
					int start = i + 1;
					int end = start;

					while (end < json.length() && braceCount > 0) {
						if (json.charAt(end) == '{')
							braceCount++;
						else if (json.charAt(end) == '}')
							braceCount--;
						end++;
					}

					// The substring keeps its braces; the recursive call skips them because they
					// are not quotes.
					String subJson = json.substring(i, end);
					printJsonAsText(subJson, indent + 2, sb);
					i = end;
				} else {
					// 这是一个简单值
					int valueStart = i;
					char valueChar = json.charAt(i);
					boolean isString = valueChar == '"';

					String value;
					if (isString) {
						int valEnd = json.indexOf('"', valueStart + 1);
						value = json.substring(valueStart + 1, valEnd);
						appendIndent(indent, sb);
						sb.append(key).append(": ").append(value).append("\n");
						i = valEnd + 1;
					} else {
						// 非字符串值以逗号结束，找不到逗号时以右括号结束
						int valEnd = json.indexOf(',', valueStart);
						if (valEnd == -1) {
							valEnd = json.indexOf('}', valueStart);
						}
						value = json.substring(valueStart, valEnd);
						appendIndent(indent, sb);
						sb.append(key).append(": ").append(value).append("\n");
						// i is left on the comma or brace, which the else branch below steps over.
						i = valEnd;
					}
				}
			} else {
				i++;
			}
		}
	}

	private static void appendIndent(int indent, StringBuffer sb) {
		for (int j = 0; j < indent; j++) {
			sb.append(" ");
		}
	}

	/**
	 * Demo entry point that opens the panel in a 400 × 1000 frame, adds one default-type summary
	 * box and runs a resize pass.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("聊天面板");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 1000);

		AIChatPanel panel = new AIChatPanel();
		frame.add(panel);

		frame.setVisible(true);

		// 模拟添加消息
		SwingUtilities.invokeLater(() -> {
			panel.addSummaryBox("您好，我是客服小幫手。您好，我是客服小幫手。您", "");
			
			panel.resizeAllMessages();

		});
	}
	
}
