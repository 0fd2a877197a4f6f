/*
 * Tests the address book panels, built on the EDT outside the main window, against the data the
 * client database receives after StandInFixture logs one user in. Most tests rebuild the employee
 * list, read the GroupPanels and entry panels back with SwingFixture helpers and compare them with
 * the database and the sorters; others dispatch mouse events to rows and check the chat, editor or
 * card that opens. All tests share one login, one database and one set of preferences, so saved
 * contacts, phone statuses, sort modes and expanded groups stay for the tests that run after.
 */
package com.torbeto.ezuc.client.addressbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.ezuc.client.SwingFixture.all;
import static com.torbeto.ezuc.client.SwingFixture.button;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.waitFor;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.ezuc.client.contact.MyContactEditor;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.sorter.DepartmentContactListSorter;
import com.torbeto.ezuc.client.sorter.LiteContactListGenericSorter;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.db.UCDBConf;
import com.torbeto.mobile.ezuc.db.UCDBContact;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The address book list as alice, with the stand-in server's employees.
 */
class AddressBookPanelTest {
	/**
	 * JUnit creates this static folder once for the class; start uses it as the home for the
	 * login.
	 */
	@TempDir
	static Path home;
	/**
	 * The client's shared context, passed to every database and preference call.
	 */
	static final Context ctx = UCChatClient.context;

	@BeforeAll
	static void loginAsAlice() throws Exception {
		// The data comes in after connect, so setup waits until a known employee and at least one
		// location are stored.
		StandInFixture.start(home);
		StandInFixture.connect("alice");
		waitFor("employees", () -> UCDBContact.getContact(ctx, "carol@demo.example") != null
				&& !UCDBContact.getAllLocations(ctx).isEmpty());
	}

	@AfterAll
	static void stop() throws Exception {
		// restoreHome undoes the home change made by start, so later test classes in the JVM keep
		// their own.
		StandInFixture.stop();
		StandInFixture.restoreHome();
	}

	/** The employee groups of the panel (the user's groups, my contacts and rooms left out). */
	static List<GroupPanel> employeeGroups(AddressBookPanel panel) {
		List<GroupPanel> groups = new ArrayList<GroupPanel>();
		for (GroupPanel g : all(panel, GroupPanel.class)) {
			// Groups whose id starts with ADDRESSBOOK_ are left out; all others count, in
			// on-screen order, since all() walks the tree depth first.
			if (!g.getGroupId().startsWith("ADDRESSBOOK_")) {
				groups.add(g);
			}
		}
		return groups;
	}

	static List<LiteContact> contacts(GroupPanel group) {
		List<LiteContact> list = new ArrayList<LiteContact>();
		// Every row of an employee group is cast to EmployeeEntryPanel; another row type would
		// throw ClassCastException.
		for (Component c : group.getContentComponents()) {
			list.add(((EmployeeEntryPanel) c).liteContact);
		}
		return list;
	}

	static List<String> jids(List<LiteContact> contacts) {
		// Order is kept, so the lists compare by order as well as content.
		List<String> jids = new ArrayList<String>();
		for (LiteContact c : contacts) {
			jids.add(c.getJid());
		}
		return jids;
	}

	@Test
	void eachSortingModeGroupsAndOrdersTheEmployeesAsItsSorterSays() throws Exception {
		// The panel is never shown; refreshEmployeeList fills it in place.
		AddressBookPanel panel = onEdt(() -> new AddressBookPanel(null));
		List<LiteContact> employees = UCDBContact.getAllEmployees(ctx);
		// The expected alphabet order is the database list sorted by LiteContactListGenericSorter,
		// compared with the company group's rows.
		employees.sort(new LiteContactListGenericSorter());

		onEdt(() -> { panel.setSortingMode(AddressBookSortingMode.alphabet); panel.refreshEmployeeList(); return null; });
		List<GroupPanel> groups = onEdt(() -> employeeGroups(panel));
		// In alphabet mode the first two employee groups are the company group, then the location
		// group.
		assertEquals(List.of(AddressBookPanel.GROUP_COMPANY, AddressBookPanel.GROUP_LOCATION),
				List.of(groups.get(0).getGroupId(), groups.get(1).getGroupId()));
		assertEquals(jids(employees), jids(contacts(groups.get(0))));

		// setSortingMode alone, without refreshEmployeeList, rebuilds the groups read next.
		onEdt(() -> { panel.setSortingMode(AddressBookSortingMode.department); return null; });
		groups = onEdt(() -> employeeGroups(panel));
		// Groups are rebuilt with their shown id as both id and name, then sorted by
		// DepartmentContactListSorter; equal id lists mean the panel shows them in the sorter's
		// order.
		List<AddressBookGroup<LiteContact>> expected = new ArrayList<AddressBookGroup<LiteContact>>();
		for (GroupPanel g : groups) {
			expected.add(new AddressBookGroup<LiteContact>(g.getGroupId(), g.getGroupId()));
			for (LiteContact c : contacts(g)) {
				// A contact with no department path is expected in the group with the empty id, or
				// in the location group.
				String path = c.getDepartmentNamePath() == null ? "" : c.getDepartmentNamePath();
				assertTrue(g.getGroupId().equals(path) || g.getGroupId().equals(AddressBookPanel.GROUP_LOCATION));
			}
		}
		List<String> shownOrder = new ArrayList<String>();
		expected.forEach(g -> shownOrder.add(g.getId()));
		expected.sort(new DepartmentContactListSorter(ctx));
		List<String> sorterOrder = new ArrayList<String>();
		expected.forEach(g -> sorterOrder.add(g.getId()));
		assertEquals(sorterOrder, shownOrder);
		// Pins the order for this data: two departments, then the location group last.
		assertEquals(List.of("Head Office/Sales", "Head Office/Customer Service", "location"), shownOrder);

		// Extension 102 is set BUSY before the status sort; exactly one employee then lands in the
		// BUSY group.
		ContactManager.setPhoneEmpStatus("102", "BUSY");
		onEdt(() -> { panel.setSortingMode(AddressBookSortingMode.status); return null; });
		groups = onEdt(() -> employeeGroups(panel));
		for (GroupPanel g : groups) {
			for (LiteContact c : contacts(g)) {
				assertEquals(g.getGroupId(), AddressBookPanel.getStatusGroupId(c));
			}
		}
		assertEquals(List.of("bob@demo.example"), jids(contacts(groups.stream()
				.filter(g -> g.getGroupId().equals("BUSY")).findFirst().get())));
		// Switching mode also stores it: the saved menu selection equals the status mode's
		// ordinal.
		assertEquals(AddressBookSortingMode.status.ordinal(), PreferencesUtil.getEmpBookMenuSelection(ctx));
	}

	@Test
	void anExpandedDepartmentStaysExpandedInTheNextList() throws Exception {
		AddressBookPanel panel = onEdt(() -> new AddressBookPanel(null));
		onEdt(() -> { panel.setSortingMode(AddressBookSortingMode.department); panel.refreshEmployeeList(); return null; });
		// In department mode the first employee group is the Sales department, collapsed at the
		// start.
		GroupPanel sales = onEdt(() -> employeeGroups(panel).get(0));
		assertFalse(sales.isExpanded());
		onEdt(() -> {
			// A click on the group's first JLabel, its title, expands it and records that in the
			// preferences.
			JLabel title = all(sales, JLabel.class).get(0);
			title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// The preference now records the group as not collapsed.
		assertFalse(PreferencesUtil.isOrgAddressBookGroupCollapsed(ctx, "Head Office/Sales"));
		// A second panel reads the stored state: the expanded department comes up expanded and the
		// next group stays collapsed.
		AddressBookPanel next = onEdt(() -> new AddressBookPanel(null));
		onEdt(() -> { next.refreshEmployeeList(); return null; });
		assertTrue(onEdt(() -> employeeGroups(next).get(0).isExpanded()));
		assertFalse(onEdt(() -> employeeGroups(next).get(1).isExpanded()));
	}

	@Test
	void myGroupsMyContactsAndConferenceRoomsAreListedBehindTheLicenceAndAContactOpensInTheEditor() throws Exception {
		// Groups, my contacts and rooms arrive apart from the employees, so all three are awaited.
		waitFor("groups, contacts and rooms", () -> ContactManager.getGroupList(ctx).length() > 0
				&& !UCDBExternalContact.getExternalContactList(ctx).isEmpty() && !UCDBConf.getConfRoomList(ctx).isEmpty());
		AddressBookFramePanel frame = onEdt(() -> new AddressBookFramePanel());
		onEdt(() -> { frame.refreshData(); frame.refreshCompanyInfo(); return null; });
		// A user group's id is USER_GROUP_PREFIX followed by the group's number, here 601.
		GroupPanel salesTeam = onEdt(() -> all(frame, GroupPanel.class).stream()
				.filter(g -> g.getGroupId().equals(AddressBookPanel.USER_GROUP_PREFIX + 601)).findFirst().get());
		// The group lists its employee member first and its my-contacts entry second.
		assertEquals("bob@demo.example", ((EmployeeEntryPanel) salesTeam.getContentComponents()[0]).getChatId());
		AddressBookPanel.MyContactEntry grace = (AddressBookPanel.MyContactEntry) salesTeam.getContentComponents()[1];
		assertEquals("Grace Wu", grace.contact.getName());
		GroupPanel rooms = onEdt(() -> all(frame, GroupPanel.class).stream()
				.filter(g -> g.getGroupId().equals(AddressBookPanel.GROUP_MEETME)).findFirst().get());
		assertFalse(rooms.isVisible()); // the stand-in grants no conference licence
		// The hidden group still holds its room rows.
		assertEquals("r1501@conference.demo.example", ((ChatRoomEntryPanel) rooms.getContentComponents()[0]).getChatId());

		onEdt(() -> {
			// A single left click on a my-contacts row opens MyContactEditor inside the frame;
			// exactly one is then found.
			grace.dispatchEvent(new MouseEvent(grace, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		assertEquals(1, onEdt(() -> all(frame, MyContactEditor.class).size()));
	}

	@Test
	void aContactAddedOrEditedInTheEditorShowsInThisSessionsList() throws Exception {
		waitFor("my contacts", () -> !UCDBExternalContact.getExternalContactList(ctx).isEmpty());
		AddressBookFramePanel frame = onEdt(() -> new AddressBookFramePanel());
		onEdt(() -> { frame.refreshData(); return null; });
		// A null id makes a new contact; its row shows only after the save goes through, hence the
		// wait.
		save(frame, null, "Frank Ho", "Ho Trading");
		waitFor("Frank Ho listed", () -> onEdt(() -> myContacts(frame).contains("Frank Ho / Ho Trading")));

		// The existing contact's id is read from the database, so the same save path edits it
		// instead of adding one.
		long grace = UCDBExternalContact.getExternalContactList(ctx).stream().filter(c -> "Grace Wu".equals(c.getName()))
				.findFirst().get().getId();
		save(frame, grace, "Grace Wu", "Wu Design Studio");
		waitFor("new company listed", () -> onEdt(() -> myContacts(frame).contains("Grace Wu / Wu Design Studio")));
	}

	/** Fills the editor of the contact (null: a new one) with name and company and presses OK. */
	static void save(AddressBookFramePanel frame, Long contactId, String name, String company) throws Exception {
		onEdt(() -> {
			// showMyContact puts the editor into the frame, where the first editor found is the
			// one filled.
			frame.showMyContact(contactId);
			MyContactEditor editor = all(frame, MyContactEditor.class).get(0);
			List<JTextField> fields = all(editor, JTextField.class);
			// The first text field is taken as the name and the second as the company.
			fields.get(0).setText(name);
			fields.get(1).setText(company);
			((AbstractButton) find(editor, button(I18NUtil.getString("common_btn_ok")))).doClick();
			return null;
		});
	}

	/** "name / company" of each row of the My contacts group. */
	static List<String> myContacts(AddressBookFramePanel frame) {
		// get() throws NoSuchElementException when the frame has no My contacts group.
		GroupPanel group = all(frame, GroupPanel.class).stream().filter(g -> g.getGroupId().equals(AddressBookPanel.GROUP_MY_CONTACT))
				.findFirst().get();
		List<String> rows = new ArrayList<String>();
		for (Component c : group.getContentComponents()) {
			LiteMyContact contact = ((AddressBookPanel.MyContactEntry) c).contact;
			rows.add(contact.getName() + " / " + contact.getCompany());
		}
		return rows;
	}

	@Test
	void aDoubleClickOnAColleagueOpensTheChatWithHim() throws Exception {
		AddressBookPanel panel = onEdt(() -> new AddressBookPanel(null));
		EmployeeEntryPanel bob = onEdt(() -> {
			panel.refreshEmployeeList();
			return all(panel, EmployeeEntryPanel.class).stream().filter(e -> e.getChatId().equals("bob@demo.example"))
					.findFirst().get();
		});
		onEdt(() -> {
			// A press and a click with click count 2 make a double click; the row is selected and
			// a chat for that JID opens.
			bob.dispatchEvent(new MouseEvent(bob, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			bob.dispatchEvent(new MouseEvent(bob, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		assertTrue(bob.isSelected());
		// The chat opens in the main frame's MainPanel, not in this unshown panel.
		assertTrue(onEdt(() -> UCChatClient.getInstance().getMainPanel().getChatroom("bob@demo.example") != null));
	}

	@Test
	void aClickOnTheMemberPhotoOpensHisCard() throws Exception {
		// The company group is stored as expanded before the panel is built, so the new panel
		// opens it.
		PreferencesUtil.addToCompanyAddressBookExpandList(ctx, AddressBookPanel.GROUP_COMPANY);
		// Unlike the other tests, this panel sits in a visible JFrame; the card is later looked
		// for among showing components.
		javax.swing.JFrame window = onEdt(() -> {
			AddressBookPanel panel = new AddressBookPanel(null);
			panel.setSortingMode(AddressBookSortingMode.alphabet);
			panel.refreshEmployeeList();
			javax.swing.JFrame f = new javax.swing.JFrame();
			f.add(panel);
			f.setSize(400, 600);
			f.setVisible(true);
			return f;
		});
		try {
			onEdt(() -> {
				EmployeeEntryPanel bob = all(window.getContentPane(), EmployeeEntryPanel.class).stream()
						.filter(e -> e.getChatId().equals("bob@demo.example")).findFirst().get();
				JLabel photo = all(bob, JLabel.class).get(0);
				// A mouse release on the row's first JLabel, its photo, opens the employee's card.
				photo.dispatchEvent(new MouseEvent(photo, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				return null;
			});
			// The card is searched in every window, since it may sit outside the test frame.
			EmployeeInfoPopup card = onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
					.flatMap(w -> all(w, EmployeeInfoPopup.class).stream()).filter(Component::isShowing).findFirst().get());
			assertTrue(onEdt(() -> all(card, JLabel.class).stream().anyMatch(l -> "bob@demo.example".equals(l.getText()))));
		} finally {
			// The frame is disposed even when a check fails, so it stays open for no later test.
			SwingUtilities.invokeAndWait(window::dispose);
		}
	}
}
