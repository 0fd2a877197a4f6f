/*
 * Builds the bulletin list from UCDBBulletin headers, one BulletinEntryPanel for each header that
 * passes sortingMode. A broadcast receiver keeps the list current on the Swing thread: list events
 * rebuild the whole list, and status events redraw one row. selectedId outlives each rebuild, so
 * the open bulletin keeps its highlight and stays listed. The static setBulletinMarked, which
 * BulletinArea also calls, writes the mark locally, queues it for the server, sends it and
 * broadcasts the change.
 */
package com.torbeto.ezuc.client.bulletin;

import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.UCScrollPane;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The bulletin list (left side of BulletinFramePanel): one BulletinEntryPanel per stored
 * bulletin, newest first, filtered by the BulletinSortingMode chosen in BulletinFilterMenuPopup
 * (its ordinal is kept with PreferencesUtil.setBulletinMenuSelection). A click opens the bulletin
 * in the frame's detail part; the context menu marks or unmarks it.
 */
public class BulletinPanel extends JPanel implements BulletinFilterMenuPopup.SortingModeCallback {
	private static final long serialVersionUID = -4319284519962370115L;

	private BulletinSortingMode sortingMode;
	private JLabel lblFilter;
	private JScrollPane scrollPane;
	private JPanel listPanel;
	private BulletinFilterMenuPopup filterPopup;
	private BulletinEntryPanel selectedEntry;
	/**
	 * selectedEntry is a row component that prepare throws away and rebuilds. selectedId is kept
	 * across rebuilds and used to find that row again.
	 */
	private Long selectedId;
	/**
	 * One listener instance is shared by every row; it finds the row from the event's component.
	 */
	private final EntryMouseListener entryMouseListener = new EntryMouseListener();
	private BroadcastReceiver receiver;

	public BulletinPanel() {
		int selection = PreferencesUtil.getBulletinMenuSelection(UCChatClient.context);
		BulletinSortingMode[] modes = BulletinSortingMode.values();
		// A saved ordinal outside the enum's range, including a negative one, falls back to ALL.
		// Because onSortingModeChanged stores the ordinal, reordering the enum changes what saved
		// values mean.
		sortingMode = selection >= 0 && selection < modes.length ? modes[selection] : BulletinSortingMode.ALL;
		initGUI();
		// The constructor builds no rows; rows appear on the first prepare call or the first list
		// broadcast.
		initReceiver();
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		setMinimumSize(new Dimension(300, 200));

		JPanel header = new JPanel(new GridBagLayout());
		header.setBorder(UIConstants.BORDER_HEADER);
		header.setOpaque(false);
		JLabel lblTitle = new JLabel(I18NUtil.getString("tab_bulletin_board"));
		lblTitle.setFont(UIConstants.FONT_14_BOLD);
		header.add(lblTitle, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 8, 4, 0), 0, 0));
		lblFilter = new JLabel("", UIConstants.ICON_SORT, SwingConstants.LEFT);
		lblFilter.setHorizontalTextPosition(SwingConstants.LEFT);
		lblFilter.setFont(UIConstants.FONT_12_PLAIN);
		lblFilter.setCursor(UIConstants.CURSOR_HAND);
		lblFilter.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				showFilterPopup();
			}
		});
		header.add(lblFilter, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 8), 0, 0));
		add(header, BorderLayout.NORTH);
		updateFilterLabel();

		scrollPane = new UCScrollPane(60);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, BorderLayout.CENTER);
		listPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// The list is held to the panel width minus the scroll bar, so rows fit the
				// viewport instead of scrolling sideways. For example, a 320-pixel panel with a
				// 12-pixel bar gives 308.
				int prefWidth = BulletinPanel.this.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
				return new Dimension(prefWidth, super.getPreferredSize().height);
			}
		};
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBackground(Color.WHITE);
		scrollPane.setViewportView(listPanel);
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// The id is read before the hop to the Swing thread. It is -1 when the event
				// carries none, and only the status branch uses it.
				final long bulletinId = intent.getLongExtra("bulletinId", -1);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							// A status event redraws only the matching row. The other two
							// registered actions, list changed and list added, rebuild the whole
							// list.
							if ("ezuc.intent.action.event.BULLETIN_STATUS_CHANGED".equals(action)) {
								updateEntry(bulletinId);
							} else {
								prepare();
							}
						} catch (Throwable t) {
							Log.e(BulletinPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
						}
					}
				});
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.BULLETIN_LIST_CHANGED");
		filter.addAction("ezuc.intent.action.event.BULLETIN_LIST_ADDED");
		filter.addAction("ezuc.intent.action.event.BULLETIN_STATUS_CHANGED");
		UCChatClient.context.registerReceiver(receiver, filter);
	}

	private void showFilterPopup() {
		// The popup is built once and reused, and its selected mode is set again before each
		// showing.
		if (filterPopup == null) {
			filterPopup = new BulletinFilterMenuPopup(UCChatClient.getInstance(), sortingMode, this);
		}
		filterPopup.setSelectedSortMode(sortingMode);
		filterPopup.pack();
		Point p = lblFilter.getLocationOnScreen();
		// The bubble's arrow sits 16 pixels from its left edge; it points at the label's middle.
		filterPopup.setLocation(p.x + lblFilter.getWidth() / 2 - 16, p.y + lblFilter.getHeight());
		filterPopup.setVisible(true);
	}

	private void updateFilterLabel() {
		// UNREAD and MARKED have their own labels; ALL, like any other mode, shows the time label.
		String key = sortingMode == BulletinSortingMode.UNREAD ? "bulletin_unread"
				: sortingMode == BulletinSortingMode.MARKED ? "bulletin_mark" : "bulletin_time";
		lblFilter.setText(I18NUtil.getString(key));
	}

	@Override
	public void onSortingModeChanged(BulletinSortingMode mode) {
		// A null mode is ignored, which leaves both the filter and the saved preference as they
		// were.
		if (mode == null) {
			return;
		}
		sortingMode = mode;
		PreferencesUtil.setBulletinMenuSelection(UCChatClient.context, mode.ordinal());
		updateFilterLabel();
		prepare();
	}

	private boolean isShown(LiteBulletinHeader header) {
		switch (sortingMode) {
		case UNREAD:
			return !header.isRead();
		case MARKED:
			return header.isMark();
		default:
			return true;
		}
	}

	/**
	 * Rebuilds the rows from the stored bulletins (UCDBBulletin lists them newest first). The
	 * open bulletin stays selected while it is listed.
	 */
	public void prepare() {
		List<LiteBulletinHeader> headers = UCDBBulletin.getBulletinHeaderList(UCChatClient.context);
		listPanel.removeAll();
		// The old row is gone, so selectedEntry is cleared. It is set again below only if the
		// selected bulletin is still in the store.
		selectedEntry = null;
		for (LiteBulletinHeader header : headers) {
			// A filtered-out header is skipped unless it is the open one. In UNREAD mode, for
			// example, opening a bulletin marks it read, but it stays listed on every rebuild
			// while it is selected.
			if (!isShown(header) && (selectedId == null || selectedId.longValue() != header.getId())) {
				continue;
			}
			BulletinEntryPanel entry = new BulletinEntryPanel(header.getId());
			entry.updateBulletin(header);
			// Capping each row at its preferred height stops BoxLayout from stretching rows to
			// fill a short list.
			entry.setMaximumSize(new Dimension(Integer.MAX_VALUE, entry.getPreferredSize().height));
			entry.setAlignmentX(Component.LEFT_ALIGNMENT);
			entry.addMouseListener(entryMouseListener);
			listPanel.add(entry);
			if (selectedId != null && selectedId.longValue() == header.getId()) {
				selectedEntry = entry;
				entry.setSelected(true);
			}
		}
		listPanel.revalidate();
		listPanel.repaint();
	}

	/**
	 * A status change (read, mark, read count) redraws that row only; a row that no longer fits
	 * the filter stays until the next prepare.
	 */
	private void updateEntry(long bulletinId) {
		for (Component c : listPanel.getComponents()) {
			// The cast relies on prepare adding only BulletinEntryPanel rows to listPanel.
			BulletinEntryPanel entry = (BulletinEntryPanel) c;
			// Each row with this id is refreshed from a new store read; a bulletin that is not
			// listed is left alone.
			if (entry.getBulletinId() != null && entry.getBulletinId().longValue() == bulletinId) {
				entry.updateBulletin(UCDBBulletin.getBulletinHeader(UCChatClient.context, bulletinId));
				entry.revalidate();
				entry.repaint();
			}
		}
	}

	public void scrollTop() {
		scrollPane.getVerticalScrollBar().setValue(0);
	}

	/**
	 * Selecting marks an unread bulletin read (BulletinEntryPanel.setSelected); the bulletin opens
	 * in the frame's detail part.
	 */
	void openBulletin(BulletinEntryPanel entry) {
		// Only a different previous row is deselected. Clicking the open row again selects it and
		// asks the frame to show it once more.
		if (selectedEntry != null && selectedEntry != entry) {
			selectedEntry.setSelected(false);
		}
		selectedEntry = entry;
		selectedId = entry.getBulletinId();
		entry.setSelected(true);
		// The frame is found by walking up the component tree. Outside a BulletinFramePanel the
		// row is still selected, but nothing opens.
		BulletinFramePanel frame = (BulletinFramePanel) SwingUtilities.getAncestorOfClass(BulletinFramePanel.class, this);
		if (frame != null) {
			frame.showBulletin(entry.getBulletinId());
		}
	}

	/**
	 * Marks or unmarks the bulletin here (with a pending remote mark, type 4 mark / 5 unmark, which
	 * the server's reply clears) and on the server.
	 */
	static void setBulletinMarked(long bulletinId, boolean marked) {
		Context ctx = UCChatClient.context;
		// The store is written first, so listeners woken by the status broadcast at the end read
		// the new mark. The pending remote mark is recorded before the server call, so it already
		// exists when the reply clears it.
		UCDBBulletin.markBulletinAsMarked(ctx, bulletinId, marked);
		UCDBRemoteMark.addRemoteMark(ctx, marked ? 4 : 5, bulletinId);
		if (marked) {
			WebAgent.getInstance().markBulletinAsMark(bulletinId);
		} else {
			WebAgent.getInstance().markBulletinAsUnmark(bulletinId);
		}
		BroadcastUtil.sendBulletinStatusChangedEvent(ctx, bulletinId);
	}

	private void showEntryMenu(final BulletinEntryPanel entry, int x, int y) {
		// The header is read when the menu opens, so the item offers the opposite of the stored
		// mark; a bulletin missing from the store gets no menu.
		LiteBulletinHeader header = UCDBBulletin.getBulletinHeader(UCChatClient.context, entry.getBulletinId());
		if (header == null) {
			return;
		}
		final boolean marked = header.isMark();
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem(I18NUtil.getString(marked ? "bulletin_menu_unmark" : "bulletin_menu_mark"),
				marked ? UIConstants.ICON_BULLETIN_UNMARKED : UIConstants.ICON_BULLETIN_MARKED);
		// The captured flag decides the action, so the item always applies the opposite of the
		// mark seen when the menu was built.
		item.addActionListener(e -> setBulletinMarked(entry.getBulletinId(), !marked));
		menu.add(item);
		menu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// The row is flagged while its menu is visible and cleared when the menu hides.
				entry.setMenuDisplayed(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				entry.setMenuDisplayed(false);
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		menu.show(entry, x, y);
	}

	class EntryMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent evt) {
			BulletinEntryPanel entry = (BulletinEntryPanel) evt.getComponent();
			// The left button opens the bulletin on press. Some platforms report the popup trigger
			// only on release, so BUTTON3 is accepted too, and the menu still shows on press.
			if (evt.getButton() == MouseEvent.BUTTON1) {
				openBulletin(entry);
			} else if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3) {
				showEntryMenu(entry, evt.getX(), evt.getY());
			}
		}
	}
}
