package com.torbeto.ezuc.client.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

/**
 * A titled group (with an optional icon before the title) of list entries that can be expanded and collapsed by a click on its title.
 * The collapsed state of a group of the general list is remembered in the preferences under the
 * group id, and the ExpandListener is told of every change.
 */
public class GroupPanel extends JPanel {
	public static final Color TITLE_BORDER_COLOR = new Color(0xD0, 0xD0, 0xD0);
	private static final Color TITLE_BACKGROUND = new Color(0xF2, 0xF2, 0xF2);
	private static final int TITLE_HEIGHT = 28;

	private final String groupId;
	private final String title;
	private final Icon icon;
	private final GroupPanelType type;
	private final ExpandListener expandListener;
	private final JLabel lblTitle;
	private final JPanel content;
	private int entryHeight = EntryPanel.ENTRY_SIZE.height;
	private boolean showCompCount = true;
	private boolean expanded = true;
	private boolean collapsible = false;

	public GroupPanel(String groupId, String title, Icon icon, GroupPanelType type, ExpandListener expandListener) {
		super(new BorderLayout());
		this.groupId = groupId;
		this.title = title;
		this.icon = icon;
		this.type = type;
		this.expandListener = expandListener;

		lblTitle = new JLabel(title, icon, JLabel.LEFT);
		lblTitle.setFont(UIConstants.FONT_12_BOLD);
		lblTitle.setOpaque(true);
		lblTitle.setBackground(TITLE_BACKGROUND);
		lblTitle.setBorder(BorderFactory.createCompoundBorder(
				new CustomLineBorder(TITLE_BORDER_COLOR, 0, 0, 1, 0),
				BorderFactory.createEmptyBorder(0, 8, 0, 8)));
		lblTitle.setPreferredSize(new Dimension(10, TITLE_HEIGHT));
		lblTitle.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (collapsible && e.getButton() == MouseEvent.BUTTON1) {
					toggleExpanded();
				}
			}
		});
		add(lblTitle, BorderLayout.NORTH);

		content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setOpaque(false);
		add(content, BorderLayout.CENTER);
		// The list behind the groups shows through; a group only paints its title bar.
		setOpaque(false);
		updateTitle();
	}

	/** A group never grows taller than its title and entries, so groups stack at the top. */
	@Override
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}

	public String getGroupId() {
		return groupId;
	}

	/** Height in pixels given to every entry of the group. */
	public void setEntryHeight(int entryHeight) {
		this.entryHeight = entryHeight;
		for (Component c : content.getComponents()) {
			fitEntry(c);
		}
		content.revalidate();
	}

	/** Whether the title shows the number of entries, as "title (n)". */
	public void setShowCompCount(boolean showCompCount) {
		this.showCompCount = showCompCount;
		updateTitle();
	}

	/** Whether a click on the title expands and collapses the group. */
	public void setMode(boolean collapsible) {
		this.collapsible = collapsible;
		lblTitle.setCursor(collapsible ? UIConstants.CURSOR_HAND : null);
		updateTitle();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		content.setVisible(expanded);
		updateTitle();
		revalidate();
		repaint();
	}

	public Component[] getContentComponents() {
		return content.getComponents();
	}

	public void addContentComponent(Component comp, int index) {
		fitEntry(comp);
		content.add(comp, Math.min(index, content.getComponentCount()));
		updateTitle();
	}

	public void moveContentComponent(Component comp, int index) {
		content.remove(comp);
		content.add(comp, Math.min(index, content.getComponentCount()));
		content.revalidate();
	}

	public void removeContentComponent(Component comp) {
		content.remove(comp);
		updateTitle();
	}

	public void clearContentComponent() {
		content.removeAll();
		updateTitle();
		content.revalidate();
		content.repaint();
	}

	private void toggleExpanded() {
		setExpanded(!expanded);
		if (type == GroupPanelType.general) {
			if (expanded) {
				PreferencesUtil.removeFromGeneralBookCollapseList(UCChatClient.context, groupId);
			} else {
				PreferencesUtil.addToGeneralBookCollapseList(UCChatClient.context, groupId);
			}
		}
		if (expandListener != null) {
			expandListener.onChanged();
		}
	}

	private void fitEntry(Component comp) {
		Dimension pref = comp.getPreferredSize();
		comp.setPreferredSize(new Dimension(pref.width, entryHeight));
		comp.setMaximumSize(new Dimension(Integer.MAX_VALUE, entryHeight));
		comp.setMinimumSize(new Dimension(0, entryHeight));
	}

	private void updateTitle() {
		String text = showCompCount ? title + " (" + content.getComponentCount() + ")" : title;
		lblTitle.setText(text);
		lblTitle.setIcon(collapsible ? (expanded ? UIConstants.ICON_EXPAND : UIConstants.ICON_COLLAPSE) : icon);
	}
}
