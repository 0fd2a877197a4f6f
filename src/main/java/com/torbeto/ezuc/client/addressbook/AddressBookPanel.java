/*
 * Turns stored contact data into the collapsible rows of the address book. Broadcast actions are
 * gathered in pendingActions and handled in one batch on the Swing thread; each batch calls the
 * refresh methods that rebuild one section apiece. employeeEntries tracks every employee row,
 * whether it sits in a user group or an employee group, so presence updates can reach all of them.
 * The selection is kept as a key as well as a component, so the highlight can be put back after a
 * section is rebuilt.
 */
package com.torbeto.ezuc.client.addressbook;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.chat.ChatroomType;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.component.ExpandListener;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.ezuc.client.component.GroupPanelType;
import com.torbeto.ezuc.client.component.PersonalPhoto;
import com.torbeto.ezuc.client.component.UCScrollPane;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.sorter.ConferenceListSorter;
import com.torbeto.ezuc.client.sorter.DepartmentContactListSorter;
import com.torbeto.ezuc.client.sorter.LiteContactListGenericSorter;
import com.torbeto.ezuc.client.sorter.NameListGenericSorter;
import com.torbeto.ezuc.client.tool.CustomBorder;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.bean.ChatRoomInfo;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.PhotoType;
import com.torbeto.mobile.ezuc.util.JidUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The address book list (left side of AddressBookFramePanel): the user's groups, the employees
 * grouped by the chosen AddressBookSortingMode (one company group by name, departments, or phone
 * status), my contacts and the conference rooms. Which employee groups are expanded is kept per
 * mode in the PreferencesUtil company/org/status sets; the other sections use the general set.
 * Every refresh runs on the Swing thread; broadcasts are handed over to it.
 */
public class AddressBookPanel extends JPanel {
	private static final long serialVersionUID = -2811420862416935516L;

	/**
	 * The id of the single group in alphabet mode; its collapsed state is looked up in the company
	 * set under this id.
	 */
	static final String GROUP_COMPANY = "company";
	/** DepartmentContactListSorter puts the group with this id last. */
	static final String GROUP_LOCATION = "location";
	/**
	 * The ids below are looked up in the general collapsed set. A user group's id is
	 * USER_GROUP_PREFIX plus the server id, so group 17 becomes "ADDRESSBOOK_GROUP-17".
	 */
	static final String GROUP_MY_CONTACT = "ADDRESSBOOK_MY_CONTACT";
	static final String GROUP_MEETME = "ADDRESSBOOK_MEETME";
	static final String USER_GROUP_PREFIX = "ADDRESSBOOK_GROUP-";
	/** Phone presences in the order the status mode lists them; anything else counts as OFFLINE. */
	static final String[] STATUS_GROUPS = { "IDLE", "RINGING", "BUSY", "DND", "OFFLINE" };

	/**
	 * Used to open the my-contact editor, for an existing contact or, with null, for a new one.
	 */
	private final AddressBookFramePanel framePanel;
	/**
	 * Decides both how employees are grouped and which preference set holds the expanded groups.
	 */
	private AddressBookSortingMode sortingMode;

	private JLabel lblCompanyName;
	private JLabel lblSort;
	private JLabel lblAddContact;
	private JScrollPane scrollPane;
	private JPanel listPanel;
	private JPanel userGroupsPanel;
	private JPanel employeeGroupsPanel;
	private GroupPanel myContactGroup;
	private GroupPanel meetmeGroup;

	/**
	 * The panels now shown in employeeGroupsPanel; findEmployeeGroup searches them by id.
	 */
	private final List<GroupPanel> employeeGroups = new ArrayList<GroupPanel>();
	/**
	 * Holds every employee row, from both employee groups and user groups. Rows are removed here
	 * when their section is rebuilt, so the list does not keep discarded rows.
	 */
	private final List<EmployeeEntryPanel> employeeEntries = new ArrayList<EmployeeEntryPanel>();
	/**
	 * selectedEntry is the highlighted component. selectedKey is its key, which survives when that
	 * component is thrown away by a rebuild.
	 */
	private JComponent selectedEntry;
	private String selectedKey;
	private final EntryMouseListener entryMouseListener = new EntryMouseListener();
	private BroadcastReceiver receiver;
	/**
	 * Guarded by its own lock. While it is non-empty a handlePendingActions run is already queued.
	 */
	private final Set<String> pendingActions = new HashSet<String>();

	public AddressBookPanel(AddressBookFramePanel framePanel) {
		this.framePanel = framePanel;
		int selection = PreferencesUtil.getEmpBookMenuSelection(UCChatClient.context);
		AddressBookSortingMode[] modes = AddressBookSortingMode.values();
		// A stored ordinal out of range, such as -1, falls back to department mode.
		sortingMode = selection >= 0 && selection < modes.length ? modes[selection] : AddressBookSortingMode.department;
		// initView runs first because the handlers the receiver schedules use the panels and
		// labels it creates.
		initView();
		initReceiver();
	}

	private void initView() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);

		JPanel header = new JPanel(new GridBagLayout());
		header.setBorder(UIConstants.BORDER_HEADER);
		header.setOpaque(false);
		lblCompanyName = new JLabel();
		lblCompanyName.setFont(UIConstants.FONT_14_BOLD);
		header.add(lblCompanyName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 8, 4, 0), 0, 0));
		lblAddContact = new JLabel(I18NUtil.getString("my_contact_title_new"), UIConstants.ICON_ADD_CONTACT, JLabel.LEFT);
		lblAddContact.setFont(UIConstants.FONT_12_PLAIN);
		lblAddContact.setCursor(UIConstants.CURSOR_HAND);
		lblAddContact.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				framePanel.showMyContact(null);
			}
		});
		header.add(lblAddContact, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		// The label text key is built from the mode name, for example "abook_sort_department".
		lblSort = new JLabel(I18NUtil.getString("abook_sort_" + sortingMode.name()), UIConstants.ICON_SORT, JLabel.LEFT);
		lblSort.setFont(UIConstants.FONT_12_PLAIN);
		lblSort.setToolTipText(I18NUtil.getString("abook_sort_title"));
		lblSort.setCursor(UIConstants.CURSOR_HAND);
		lblSort.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				showSortingMenu();
			}
		});
		header.add(lblSort, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 8), 0, 0));
		add(header, BorderLayout.NORTH);

		scrollPane = new UCScrollPane(60);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, BorderLayout.CENTER);
		listPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// The width is the panel's width minus the scroll bar's, so rows fill the viewport
				// without a horizontal bar; the height still comes from the layout.
				int prefWidth = AddressBookPanel.this.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
				return new Dimension(prefWidth, super.getPreferredSize().height);
			}
		};
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		listPanel.setBackground(Color.WHITE);
		scrollPane.setViewportView(listPanel);

		userGroupsPanel = newSectionPanel();
		employeeGroupsPanel = newSectionPanel();
		myContactGroup = newGeneralGroup(GROUP_MY_CONTACT, I18NUtil.getString("abook_group_my_contact"));
		meetmeGroup = newGeneralGroup(GROUP_MEETME, I18NUtil.getString("abook_group_meetme"));
		listPanel.add(userGroupsPanel);
		listPanel.add(employeeGroupsPanel);
		listPanel.add(myContactGroup);
		listPanel.add(meetmeGroup);
		// Hidden until refreshLicenseControl finds the conference licence.
		meetmeGroup.setVisible(false);
	}

	/**
	 * The maximum height is capped at the preferred height, so BoxLayout does not stretch a
	 * section vertically to fill spare space.
	 */
	private JPanel newSectionPanel() {
		JPanel panel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getMaximumSize() {
				return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
			}
		};
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * A group starts expanded unless its id is in the general collapsed set.
	 */
	private GroupPanel newGeneralGroup(String id, String title) {
		GroupPanel group = new GroupPanel(id, title, null, GroupPanelType.general, null);
		group.setMode(true);
		group.setExpanded(!PreferencesUtil.isGeneralBookGroupCollapsed(UCChatClient.context, id));
		return group;
	}

	/**
	 * Broadcasts come in bursts (one CONTACT_LIST_CHANGED per page of employees), so the actions
	 * are collected and each list is rebuilt once on the Swing thread.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean schedule;
				synchronized (pendingActions) {
					// Only the action that arrives when the set is empty schedules a run. For
					// example, ten CONTACT_LIST_CHANGED broadcasts before the Swing thread gets to
					// it give one invokeLater, and the set holds that action once.
					schedule = pendingActions.isEmpty();
					pendingActions.add(intent.getAction());
				}
				if (schedule) {
					SwingUtilities.invokeLater(() -> handlePendingActions());
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.CONTACT_LIST_CHANGED");
		filter.addAction("ezuc.intent.action.event.GROUP_LIST_CHANGED");
		filter.addAction("ezuc.intent.action.event.EXTERNAL_CONTACT_LIST_CHANGED");
		filter.addAction("ezuc.intent.action.event.MEETME_LIST_CHANGED");
		filter.addAction("ezuc.intent.action.event.MEETME_CHANGED");
		filter.addAction("ezuc.intent.action.event.MEETME_PHONE_PREFIX_CHANGED");
		filter.addAction("ezuc.intent.action.event.PHONE_EMP_STATUS_CHANGED");
		filter.addAction("ezuc.intent.action.event.PHONE_LOC_STATUS_CHANGED");
		filter.addAction("ezuc.intent.action.event.COMPANY_NAME_CHANGE");
		UCChatClient.context.registerReceiver(receiver, filter);
	}

	private void handlePendingActions() {
		Set<String> actions;
		synchronized (pendingActions) {
			// Copying and clearing under the lock means a broadcast that arrives during the
			// refresh below starts a new batch and schedules its own run.
			actions = new HashSet<String>(pendingActions);
			pendingActions.clear();
		}
		try {
			boolean employees = actions.contains("ezuc.intent.action.event.CONTACT_LIST_CHANGED");
			boolean myContacts = actions.contains("ezuc.intent.action.event.EXTERNAL_CONTACT_LIST_CHANGED");
			// A full employee rebuild already reads each current presence, so the separate status
			// update is needed only when no rebuild happens.
			if (employees) {
				refreshEmployeeList();
			} else if (actions.contains("ezuc.intent.action.event.PHONE_EMP_STATUS_CHANGED")
					|| actions.contains("ezuc.intent.action.event.PHONE_LOC_STATUS_CHANGED")) {
				onPhoneStatusChanged();
			}
			if (myContacts) {
				refreshMyContactList();
			}
			// User groups hold rows built from employees and my contacts, so they are rebuilt when
			// either of those changes.
			if (employees || myContacts || actions.contains("ezuc.intent.action.event.GROUP_LIST_CHANGED")) {
				refreshGroupList();
			}
			if (actions.contains("ezuc.intent.action.event.MEETME_LIST_CHANGED")
					|| actions.contains("ezuc.intent.action.event.MEETME_CHANGED")
					|| actions.contains("ezuc.intent.action.event.MEETME_PHONE_PREFIX_CHANGED")) {
				refreshMeetmeList();
			}
			if (actions.contains("ezuc.intent.action.event.COMPANY_NAME_CHANGE")) {
				refreshCompanyName();
			}
		} catch (Throwable t) {
			Log.e(AddressBookPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
		}
	}

	// ------------------------------------------------------------------ sorting mode

	private void showSortingMenu() {
		JPopupMenu menu = new JPopupMenu();
		for (final AddressBookSortingMode mode : AddressBookSortingMode.values()) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(I18NUtil.getString("abook_sort_" + mode.name()),
					mode == sortingMode);
			item.setFont(UIConstants.FONT_14_PLAIN);
			item.addActionListener(e -> setSortingMode(mode));
			menu.add(item);
		}
		menu.show(lblSort, 0, lblSort.getHeight());
	}

	/**
	 * Stores the mode (its ordinal, PreferencesUtil.setEmpBookMenuSelection) and regroups the
	 * employees.
	 */
	public void setSortingMode(AddressBookSortingMode mode) {
		// A null mode or the current mode is a no-op: no preference is written and nothing is
		// rebuilt.
		if (mode == null || mode == sortingMode) {
			return;
		}
		sortingMode = mode;
		PreferencesUtil.setEmpBookMenuSelection(UCChatClient.context, mode.ordinal());
		lblSort.setText(I18NUtil.getString("abook_sort_" + mode.name()));
		refreshEmployeeList();
	}

	// ------------------------------------------------------------------ employees

	/**
	 * The employees the address book scope lets the user see (the user always), and the locations.
	 */
	private List<LiteContact> getVisibleEmployees(Context ctx) {
		List<LiteContact> list = new ArrayList<LiteContact>();
		boolean wholeCompany = PreferencesUtil.isAddressBookScopeWholeCompany(ctx);
		String myJid = PreferencesUtil.getUserJid(ctx);
		for (LiteContact c : UCDBContact.getAllEmployees(ctx)) {
			// An employee passes if the scope is the whole company, if it is the user, or if its
			// id is in the scope set or the extra set.
			if (wholeCompany || c.getJid().equalsIgnoreCase(myJid) || PreferencesUtil.isAddressBookScopeEmp(ctx, c.getId())
					|| PreferencesUtil.isAddressBookExtraEmp(ctx, c.getId())) {
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Builds the employee groups of the current mode: alphabet = one company group ordered by
	 * LiteContactListGenericSorter; department = one group per department path, ordered by
	 * DepartmentContactListSorter; status = one group per phone presence. Locations form their
	 * own group in the first two modes.
	 */
	public void refreshEmployeeList() {
		Context ctx = UCChatClient.context;
		List<LiteContact> employees = getVisibleEmployees(ctx);
		List<LiteContact> locations = UCDBContact.getAllLocations(ctx);
		LiteContactListGenericSorter nameSorter = new LiteContactListGenericSorter();
		// Both lists are sorted by name first, so each group added to later keeps its members in
		// name order.
		Collections.sort(employees, nameSorter);
		Collections.sort(locations, nameSorter);

		List<AddressBookGroup<LiteContact>> groups = new ArrayList<AddressBookGroup<LiteContact>>();
		if (sortingMode == AddressBookSortingMode.alphabet) {
			AddressBookGroup<LiteContact> company = new AddressBookGroup<LiteContact>(GROUP_COMPANY, getCompanyName());
			company.setDataList(employees);
			groups.add(company);
			addLocationGroup(groups, locations);
		} else if (sortingMode == AddressBookSortingMode.department) {
			// Groups are keyed by department path. A LinkedHashMap keeps them in first-seen order
			// until the sort below.
			Map<String, AddressBookGroup<LiteContact>> byPath = new LinkedHashMap<String, AddressBookGroup<LiteContact>>();
			for (LiteContact c : employees) {
				String path = c.getDepartmentNamePath() == null ? "" : c.getDepartmentNamePath();
				AddressBookGroup<LiteContact> group = byPath.get(path);
				if (group == null) {
					// A blank path gets the no-department title, but the path itself stays the
					// group's id and map key.
					String name = TextUtils.isBlank(path) ? I18NUtil.getString("abook_group_no_department") : path;
					group = new AddressBookGroup<LiteContact>(path, name);
					byPath.put(path, group);
				}
				group.getDataList().add(c);
			}
			groups.addAll(byPath.values());
			addLocationGroup(groups, locations);
			// The sort runs after the location group is added, so the comparator also decides
			// where that group goes.
			Collections.sort(groups, getDepartmentSorter(ctx));
		} else {
			Map<String, AddressBookGroup<LiteContact>> byStatus = new LinkedHashMap<String, AddressBookGroup<LiteContact>>();
			// All five groups are created in STATUS_GROUPS order, so the non-empty ones are listed
			// in that order. If nobody is RINGING, the list is IDLE, BUSY, DND, OFFLINE.
			for (String status : STATUS_GROUPS) {
				byStatus.put(status, new AddressBookGroup<LiteContact>(status, I18NUtil.getString("phone_status_" + status.toLowerCase())));
			}
			// Locations are mixed in with the employees here and sorted again, so each status
			// group is in name order across both.
			List<LiteContact> all = new ArrayList<LiteContact>(employees);
			all.addAll(locations);
			Collections.sort(all, nameSorter);
			for (LiteContact c : all) {
				// getStatusGroupId only returns an entry of STATUS_GROUPS, so the map lookup
				// always finds a group.
				byStatus.get(getStatusGroupId(c)).getDataList().add(c);
			}
			for (AddressBookGroup<LiteContact> group : byStatus.values()) {
				if (!group.getDataList().isEmpty()) {
					groups.add(group);
				}
			}
		}
		showEmployeeGroups(groups);
	}

	/**
	 * Adds no group when there are no locations.
	 */
	private void addLocationGroup(List<AddressBookGroup<LiteContact>> groups, List<LiteContact> locations) {
		if (!locations.isEmpty()) {
			AddressBookGroup<LiteContact> group = new AddressBookGroup<LiteContact>(GROUP_LOCATION,
					I18NUtil.getString("abook_group_location"));
			group.setDataList(locations);
			groups.add(group);
		}
	}

	/**
	 * DepartmentContactListSorter needs the user's own department path; without one the groups
	 * go by name.
	 */
	private Comparator<AddressBookGroup<LiteContact>> getDepartmentSorter(Context ctx) {
		// Checks the user's own contact record to decide whether DepartmentContactListSorter can
		// be used.
		LiteContact me = ContactManager.getContact(ctx, PreferencesUtil.getUserJid(ctx));
		if (me != null && me.getDepartmentNamePath() != null) {
			return new DepartmentContactListSorter(ctx);
		}
		final NameListGenericSorter names = new NameListGenericSorter();
		// The fallback puts the location group after every other group and orders the rest with
		// NameListGenericSorter on the group id, which in department mode is the path.
		return (g1, g2) -> GROUP_LOCATION.equals(g1.getId()) != GROUP_LOCATION.equals(g2.getId())
				? (GROUP_LOCATION.equals(g1.getId()) ? 1 : -1)
				: names.compare(g1.getId(), g2.getId());
	}

	static String getStatusGroupId(LiteContact c) {
		// Location jids read the location status; everyone else reads the employee status keyed by
		// the id as a string.
		String status = JidUtil.isLocationJid(c.getJid()) ? ContactManager.getPhoneLocStatus(c.getJid())
				: ContactManager.getPhoneEmpStatus("" + c.getId());
		// The status is trimmed and upper-cased, so " incall " becomes "INCALL" and then BUSY. A
		// null status becomes "" and ends as OFFLINE, as does any unknown value such as "AWAY".
		status = status == null ? "" : status.trim().toUpperCase();
		if ("INCALL".equals(status)) {
			status = "BUSY";
		}
		for (String s : STATUS_GROUPS) {
			if (s.equals(status)) {
				return s;
			}
		}
		return "OFFLINE";
	}

	private void showEmployeeGroups(List<AddressBookGroup<LiteContact>> groups) {
		// Removes the old groups' rows from employeeEntries before the groups are dropped. Rows in
		// user groups stay.
		for (GroupPanel group : employeeGroups) {
			for (Component c : group.getContentComponents()) {
				employeeEntries.remove(c);
			}
		}
		employeeGroups.clear();
		employeeGroupsPanel.removeAll();
		for (AddressBookGroup<LiteContact> data : groups) {
			final String groupId = data.getId();
			// The listener captures the group id so that an expand or collapse is stored under it.
			GroupPanel group = new GroupPanel(groupId, data.getDispName(), null, null, new ExpandListener() {
				@Override
				public void onChanged() {
					onEmployeeGroupChanged(groupId);
				}
			});
			group.setMode(true);
			// The starting state comes from the collapsed set of the current mode.
			group.setExpanded(!isEmployeeGroupCollapsed(groupId));
			int i = 0;
			for (LiteContact c : data.getDataList()) {
				// The running index keeps the data list's order in the group.
				group.addContentComponent(newEmployeeEntry(c), i++);
			}
			employeeGroups.add(group);
			employeeGroupsPanel.add(group);
		}
		// Runs after the old rows are gone, so a selection lost with them is matched by key among
		// the new rows.
		restoreSelection();
		employeeGroupsPanel.revalidate();
		employeeGroupsPanel.repaint();
	}

	/**
	 * Every mode other than alphabet and department, that is status mode, uses the status set.
	 */
	private boolean isEmployeeGroupCollapsed(String groupId) {
		Context ctx = UCChatClient.context;
		switch (sortingMode) {
		case alphabet:
			return PreferencesUtil.isCompanyAddressBookGroupCollapsed(ctx, groupId);
		case department:
			return PreferencesUtil.isOrgAddressBookGroupCollapsed(ctx, groupId);
		default:
			return PreferencesUtil.isStatusAddressBookGroupCollapsed(ctx, groupId);
		}
	}

	/**
	 * Reads the new state from the panel and adds the id to, or removes it from, the expand list
	 * of the current mode. The same id is kept apart per mode, so expanding "Sales" in department
	 * mode leaves the other modes unchanged. A group no longer shown is ignored.
	 */
	private void onEmployeeGroupChanged(String groupId) {
		GroupPanel group = findEmployeeGroup(groupId);
		if (group == null) {
			return;
		}
		Context ctx = UCChatClient.context;
		boolean expanded = group.isExpanded();
		switch (sortingMode) {
		case alphabet:
			if (expanded) PreferencesUtil.addToCompanyAddressBookExpandList(ctx, groupId);
			else PreferencesUtil.removeFromCompanyAddressBookExpandList(ctx, groupId);
			break;
		case department:
			if (expanded) PreferencesUtil.addToOrgAddressBookExpandList(ctx, groupId);
			else PreferencesUtil.removeFromOrgAddressBookExpandList(ctx, groupId);
			break;
		default:
			if (expanded) PreferencesUtil.addToStatusAddressBookExpandList(ctx, groupId);
			else PreferencesUtil.removeFromStatusAddressBookExpandList(ctx, groupId);
			break;
		}
	}

	private GroupPanel findEmployeeGroup(String groupId) {
		for (GroupPanel group : employeeGroups) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		return null;
	}

	private EmployeeEntryPanel newEmployeeEntry(LiteContact c) {
		String name = ContactManager.getContactFullName(c);
		// If the full name is blank the row shows the jid instead.
		EmployeeEntryPanel entry = new EmployeeEntryPanel(c, TextUtils.isBlank(name) ? c.getJid() : name);
		if (TextUtils.isNotBlank(c.getExt())) {
			entry.setPersonalStatus(c.getExt());
		}
		entry.addMouseListener(entryMouseListener);
		// Every employee row is registered, whichever section it goes into, so presence updates
		// reach it.
		employeeEntries.add(entry);
		return entry;
	}

	/**
	 * In status mode a change of presence moves the entry, so the groups are rebuilt; otherwise
	 * only the presence labels change.
	 */
	private void onPhoneStatusChanged() {
		// In status mode a presence change can move a row to another group, so the groups are
		// rebuilt.
		if (sortingMode == AddressBookSortingMode.status) {
			refreshEmployeeList();
			return;
		}
		// In the other modes the presence label is updated in place on every employee row,
		// including rows in user groups.
		for (EmployeeEntryPanel entry : employeeEntries) {
			LiteContact c = entry.liteContact;
			entry.setPhoneStatus(JidUtil.isLocationJid(c.getJid()) ? ContactManager.getPhoneLocStatus(c.getJid())
					: ContactManager.getPhoneEmpStatus("" + c.getId()));
		}
	}

	// ------------------------------------------------------------------ groups, my contacts, rooms

	/**
	 * The user's own groups (ContactManager.getGroupList), each with its employees, my contacts and
	 * chat rooms.
	 */
	public void refreshGroupList() {
		Context ctx = UCChatClient.context;
		for (Component comp : userGroupsPanel.getComponents()) {
			// The cast holds because refreshGroupList puts only GroupPanels in userGroupsPanel.
			// Their employee rows are removed from employeeEntries before being dropped.
			for (Component c : ((GroupPanel) comp).getContentComponents()) {
				employeeEntries.remove(c);
			}
		}
		userGroupsPanel.removeAll();
		JSONArray groups = ContactManager.getGroupList(ctx);
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			// optLong gives 0 for a missing id and optString gives "" for a missing name.
			GroupPanel group = newGeneralGroup(USER_GROUP_PREFIX + g.optLong("id"), g.optString("name"));
			JSONArray members = g.optJSONArray("members");
			int index = 0;
			// A group with no members array gets no rows.
			for (int j = 0; members != null && j < members.length(); j++) {
				JSONObject m = members.getJSONObject(j);
				// A member the lookup cannot build returns null and is skipped, so the index stays
				// contiguous.
				JComponent entry = newGroupMemberEntry(ctx, m.optString("id"), m.optInt("type"));
				if (entry != null) {
					group.addContentComponent(entry, index++);
				}
			}
			userGroupsPanel.add(group);
		}
		restoreSelection();
		userGroupsPanel.revalidate();
		userGroupsPanel.repaint();
	}

	/**
	 * Type 0 is an employee looked up by numeric id, type 2 a my contact, type 3 a chat room,
	 * taken only when the room type is 1 or 2. Any other type or a missing record returns null. A
	 * non-numeric id is logged and also returns null.
	 */
	private JComponent newGroupMemberEntry(Context ctx, String id, int type) {
		try {
			if (type == 0) {
				LiteContact c = UCDBContact.getContactById(ctx, Long.parseLong(id));
				return c == null ? null : newEmployeeEntry(c);
			} else if (type == 2) {
				LiteMyContact c = UCDBExternalContact.getExternalContactById(ctx, Long.valueOf(id));
				return c == null ? null : newMyContactEntry(c);
			} else if (type == 3) {
				ChatRoomInfo room = ChatRoomManager.getChatRoom(ctx, id);
				if (room != null && (room.getType() == 1 || room.getType() == 2)) {
					return newChatRoomEntry(room);
				}
			}
		} catch (NumberFormatException e) {
			Log.w(AddressBookPanel.class.getSimpleName(), "bad group member " + id + " type " + type);
		}
		return null;
	}

	public void refreshMyContactList() {
		// My-contact rows are not added to employeeEntries, so clearing them leaves that list
		// untouched.
		myContactGroup.clearContentComponent();
		List<LiteMyContact> contacts = UCDBExternalContact.getExternalContactList(UCChatClient.context);
		final NameListGenericSorter names = new NameListGenericSorter();
		// A null name is sorted as "".
		Collections.sort(contacts, (c1, c2) -> names.compare(c1.getName() == null ? "" : c1.getName(),
				c2.getName() == null ? "" : c2.getName()));
		int index = 0;
		for (LiteMyContact c : contacts) {
			myContactGroup.addContentComponent(newMyContactEntry(c), index++);
		}
		restoreSelection();
		myContactGroup.revalidate();
		myContactGroup.repaint();
	}

	/**
	 * The static conference rooms by number (ConferenceListSorter); a room whose chat room is not
	 * stored yet is shown from the conference data alone.
	 */
	public void refreshMeetmeList() {
		Context ctx = UCChatClient.context;
		meetmeGroup.clearContentComponent();
		List<LiteConferenceRoom> rooms = UCDBConf.getConfRoomList(ctx);
		Collections.sort(rooms, new ConferenceListSorter(ctx));
		int index = 0;
		for (LiteConferenceRoom conf : rooms) {
			// A room with no chat room id is skipped, because its row is built from that id.
			if (TextUtils.isBlank(conf.getChatRoomId())) {
				continue;
			}
			ChatRoomInfo room = ChatRoomManager.getChatRoom(ctx, conf.getChatRoomId());
			if (room == null || (room.getType() != 1 && room.getType() != 2)) {
				room = new ChatRoomInfo();
				room.setChatRoomId(conf.getChatRoomId());
				room.setSubject(conf.getName());
				room.setType(ChatroomType.CONFERENCE.ordinal());
			}
			meetmeGroup.addContentComponent(newChatRoomEntry(room), index++);
		}
		restoreSelection();
		meetmeGroup.revalidate();
		meetmeGroup.repaint();
	}

	private ChatRoomEntryPanel newChatRoomEntry(ChatRoomInfo room) {
		ChatRoomEntryPanel entry = new ChatRoomEntryPanel(room);
		entry.addMouseListener(entryMouseListener);
		return entry;
	}

	private MyContactEntry newMyContactEntry(LiteMyContact contact) {
		MyContactEntry entry = new MyContactEntry(contact);
		entry.addMouseListener(entryMouseListener);
		return entry;
	}

	// ------------------------------------------------------------------ company, licence, tab

	private String getCompanyName() {
		String name = PreferencesUtil.getCompanyName(UCChatClient.context);
		// A blank stored name falls back to the translated default title.
		return TextUtils.isBlank(name) ? I18NUtil.getString("abook_group_company") : name;
	}

	/**
	 * The header shows the company name; in alphabet mode the company group is titled with it.
	 */
	public void refreshCompanyName() {
		lblCompanyName.setText(getCompanyName());
		// Only alphabet mode puts the name in a group title. The rebuild runs only once employee
		// groups exist, so no list is built before any employee data has been loaded.
		if (sortingMode == AddressBookSortingMode.alphabet && !employeeGroups.isEmpty()) {
			refreshEmployeeList();
		}
	}

	/**
	 * The conference rooms are listed only with the conference licence.
	 */
	public void refreshLicenseControl() {
		// The group's visibility follows the licence flag each time this runs.
		meetmeGroup.setVisible(PreferencesUtil.hasConferenceLicense(UCChatClient.context));
		listPanel.revalidate();
		listPanel.repaint();
	}

	public void onTabSelected(boolean twice) {
		// A second selection of the tab scrolls the list back to the top.
		if (twice) {
			scrollPane.getVerticalScrollBar().setValue(0);
		}
	}

	/**
	 * At logout: every list is emptied (the receiver stays for the next login).
	 */
	public void release() {
		// Clears the highlight first, then the key, so a later restoreSelection does not select
		// anything again.
		setSelectedEntry(null);
		selectedKey = null;
		employeeEntries.clear();
		employeeGroups.clear();
		employeeGroupsPanel.removeAll();
		userGroupsPanel.removeAll();
		myContactGroup.clearContentComponent();
		meetmeGroup.clearContentComponent();
		meetmeGroup.setVisible(false);
		lblCompanyName.setText("");
		listPanel.revalidate();
		listPanel.repaint();
	}

	// ------------------------------------------------------------------ selection

	private static String keyOf(JComponent entry) {
		// Components other than these two kinds have no key and cannot be selected by key.
		if (entry instanceof EntryPanel) {
			return ((EntryPanel) entry).getEntryId();
		}
		if (entry instanceof MyContactEntry) {
			return ((MyContactEntry) entry).getEntryId();
		}
		return null;
	}

	private void setSelectedEntry(JComponent entry) {
		// Choosing the same entry again does nothing. A null entry drops the highlight but keeps
		// selectedKey.
		if (selectedEntry == entry) {
			return;
		}
		if (selectedEntry != null) {
			setEntrySelected(selectedEntry, false);
		}
		selectedEntry = entry;
		if (entry != null) {
			selectedKey = keyOf(entry);
			setEntrySelected(entry, true);
		}
	}

	private static void setEntrySelected(JComponent entry, boolean selected) {
		if (entry instanceof EntryPanel) {
			((EntryPanel) entry).setSelected(selected);
		} else if (entry instanceof MyContactEntry) {
			((MyContactEntry) entry).setSelected(selected);
		}
	}

	/**
	 * After a rebuild the entry with the selected key (the first one found) is selected again.
	 */
	private void restoreSelection() {
		// Nothing was selected, so there is nothing to restore.
		if (selectedKey == null) {
			return;
		}
		// The selected component is still in the list, so its highlight stands.
		if (selectedEntry != null && SwingUtilities.isDescendingFrom(selectedEntry, listPanel)) {
			return;
		}
		selectedEntry = null;
		// The key is searched in list order, so when the same key appears twice, the row in a user
		// group wins over one in an employee group.
		JComponent found = findEntry(listPanel, selectedKey);
		if (found != null) {
			selectedEntry = found;
			setEntrySelected(found, true);
		}
	}

	private static JComponent findEntry(java.awt.Container parent, String key) {
		for (Component c : parent.getComponents()) {
			// Each component is tested as an entry before its children are searched, depth first.
			if ((c instanceof EntryPanel || c instanceof MyContactEntry) && key.equals(keyOf((JComponent) c))) {
				return (JComponent) c;
			}
			if (c instanceof java.awt.Container) {
				JComponent found = findEntry((java.awt.Container) c, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * A press selects the entry; a double click on an employee or room opens its chat, a click
	 * on one of my contacts opens it in the editor.
	 */
	class EntryMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent evt) {
			// Only the left button changes the selection.
			if (evt.getButton() == MouseEvent.BUTTON1) {
				setSelectedEntry((JComponent) evt.getComponent());
			}
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			if (evt.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			Component comp = evt.getComponent();
			if (comp instanceof MyContactEntry) {
				// A single click on a my contact opens it in the editor by id.
				framePanel.showMyContact(((MyContactEntry) comp).contact.getId());
			} else if (comp instanceof EntryPanel && evt.getClickCount() == 2) {
				String chatId = ((EntryPanel) comp).getChatId();
				String myJid = PreferencesUtil.getUserJid(UCChatClient.context);
				// Opens the chat unless the entry has no chat id or the chat id is the user's own
				// jid.
				if (chatId != null && !chatId.equalsIgnoreCase(myJid)) {
					UCChatClient.getInstance().getMainPanel().showChatroom(chatId);
				}
			}
		}
	}

	/**
	 * A row for one of my contacts: photo, name and company.
	 */
	static class MyContactEntry extends JPanel {
		private static final long serialVersionUID = 1L;
		final LiteMyContact contact;

		MyContactEntry(LiteMyContact contact) {
			this.contact = contact;
			setLayout(new GridBagLayout());
			setPreferredSize(EntryPanel.ENTRY_SIZE);
			setBorder(new CustomBorder());
			setBackground(EntryPanel.ENTRY_BACKGROUND);
			setOpaque(false);
			setCursor(UIConstants.CURSOR_HAND);
			PersonalPhoto photo = new PersonalPhoto();
			photo.setPreferredSize(new Dimension(48, 48));
			photo.setMinimumSize(new Dimension(48, 48));
			java.awt.Image image = ContactManager.getExternalPhotoWithRefresh(UCChatClient.context,
					PhotoType.SMALL, contact.getId(), contact.isPhotoFlag());
			// Without a stored or refreshed photo, the default person icon is shown.
			photo.setImage(image != null ? image : UIConstants.ICON_PERSON48.getImage());
			add(photo, new GridBagConstraints(0, 0, 1, 2, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			JLabel lblName = new JLabel(contact.getName());
			lblName.setFont(UIConstants.FONT_14_PLAIN);
			add(lblName, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(2, 10, 0, 0), 0, 0));
			JLabel lblCompany = new JLabel(contact.getCompany() == null ? "" : contact.getCompany());
			lblCompany.setFont(UIConstants.FONT_12_PLAIN);
			lblCompany.setForeground(UIConstants.COLOR_LIGHT_GRAY);
			add(lblCompany, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 10, 2, 0), 0, 0));
		}

		String getEntryId() {
			// The key has a prefix, so contact 5 gives "MY_CONTACT-5".
			return "MY_CONTACT-" + contact.getId();
		}

		void setSelected(boolean selected) {
			// The background colour is always set; selection only toggles opacity, which decides
			// whether that colour is painted.
			setBackground(EntryPanel.ENTRY_BACKGROUND);
			setOpaque(selected);
			repaint();
		}
	}
}
