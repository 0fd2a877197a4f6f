/*
 * Builds a two-pane address-book view. The left pane is an AddressBookPanel and the right pane
 * shows either a background placeholder or a contact editor. The divider's location and size are
 * read from preferences when the view is built and written back whenever they change.
 * showMyContact and closeMyContact swap the right pane's child. refreshData and refreshCompanyInfo
 * forward to the list panel, and release releases that panel and puts the placeholder back.
 */
package com.torbeto.ezuc.client.addressbook;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.component.ChatBackgroundPanel;
import com.torbeto.ezuc.client.component.CustomLineBorder;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.ezuc.client.contact.MyContactEditor;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class AddressBookFramePanel extends JPanel{
	private static final long serialVersionUID = -9166443448881515395L;
	private JSplitPane			jSplitPane1;
	private AddressBookPanel	addressBookPanel;
	private ChatBackgroundPanel	backgroundPanel;
	/**
	 * Created once and reused; showMyContact only changes its id before putting it on screen.
	 */
	private MyContactEditor	mMyContactEditor = new MyContactEditor();
	private JPanel detialPanel;

	public AddressBookFramePanel() {
		super();
		setLayout(new BorderLayout());
		initView();
	}

	private void initView() {
		jSplitPane1 = new JSplitPane();
		add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.setBorder(BorderFactory.createEmptyBorder());

		backgroundPanel = new ChatBackgroundPanel();

		addressBookPanel = new AddressBookPanel(this);
		
		// JSplitPane honours minimum sizes, so the divider cannot be dragged to make the list
		// narrower than 340 pixels.
		addressBookPanel.setMinimumSize(new Dimension(340, 200));
		addressBookPanel.setBorder(new CustomLineBorder(GroupPanel.TITLE_BORDER_COLOR, 0, 0, 0, 1));

		jSplitPane1.add(addressBookPanel, JSplitPane.LEFT);
		
		detialPanel = new JPanel();
		detialPanel.setLayout(new BorderLayout());
		detialPanel.add(backgroundPanel,BorderLayout.CENTER);
		jSplitPane1.add(detialPanel, JSplitPane.RIGHT);

		// The defaults are location 450 and size -1. A value of 0 or less is skipped below, so the
		// divider size stays at the look-and-feel default until a size has been saved.
		int location = PreferencesUtil.getInt(UCChatClient.context, "DIVIDER_LOCATION_ADDRESSBOOK", 450);
		int size = PreferencesUtil.getInt(UCChatClient.context, "DIVIDER_SIZE_ADDRESSBOOK", -1);

		if (location > 0) {
			jSplitPane1.setDividerLocation(location);
		}
		if (size > 0) {
			jSplitPane1.setDividerSize(size);
		}
		// Saves divider changes as they happen. A location or size of 0 is never stored, so the
		// previously saved value is kept.
		jSplitPane1.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent changeEvent) {
				JSplitPane sourceSplitPane = (JSplitPane) changeEvent.getSource();
				String propertyName = changeEvent.getPropertyName();
				if (propertyName.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
					int xdividerLocation = sourceSplitPane.getDividerLocation();
					if (xdividerLocation != 0) {
						PreferencesUtil.putInt(UCChatClient.context, "DIVIDER_LOCATION_ADDRESSBOOK",
								xdividerLocation);
					}
				} else if (propertyName.equals(JSplitPane.DIVIDER_SIZE_PROPERTY)) {
					// Reading from jSplitPane1 gives the same result as the event source, because
					// the listener is registered only on that pane.
					int xdividerSize = jSplitPane1.getDividerSize();
					if (xdividerSize != 0) {
						PreferencesUtil.putInt(UCChatClient.context, "DIVIDER_SIZE_ADDRESSBOOK", xdividerSize);
					}
				}
			}
		});

	}

	/**
	 * Removing a component that is not a child does nothing, and re-adding the editor moves it, so
	 * calling this again just shows the new id. revalidate and repaint are needed because the
	 * hierarchy changes while the view is on screen.
	 */
	public synchronized void showMyContact(Long myContactId){
		mMyContactEditor.setMyContactId(myContactId);
		detialPanel.remove(backgroundPanel);
		detialPanel.add(mMyContactEditor, BorderLayout.CENTER);
		detialPanel.revalidate();
		detialPanel.repaint();
	}

	/**
	 * Reverses showMyContact; it is harmless when the editor is not showing.
	 */
	public synchronized void closeMyContact(){
		detialPanel.remove(mMyContactEditor);
		detialPanel.add(backgroundPanel, BorderLayout.CENTER);
		detialPanel.revalidate();
		detialPanel.repaint();
	}
	private boolean tabSelected = false;
	/**
	 * Forwards to the list panel only when twice is true; a single selection does nothing here.
	 */
	public void onTabSelected(boolean twice){
		if(twice){
			addressBookPanel.onTabSelected(twice);
		}
	}

	public void onTabUnselected() {
		tabSelected = false;
	}
	public void refreshData(){
		addressBookPanel.refreshEmployeeList();
		addressBookPanel.refreshGroupList();
		addressBookPanel.refreshMyContactList();
		addressBookPanel.refreshMeetmeList();
	}
	public void refreshCompanyInfo(){
		addressBookPanel.refreshCompanyName();
		addressBookPanel.refreshLicenseControl();
	}
	/**
	 * closeMyContact runs even if addressBookPanel is null, so the right pane always ends on the
	 * placeholder.
	 */
	public void release() {
		if (addressBookPanel != null) {
			addressBookPanel.release();
		}
		closeMyContact();
	}

}
