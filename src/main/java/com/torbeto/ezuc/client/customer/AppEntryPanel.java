/*
 * Shows one application's name as a selectable list entry. The panel reports the application's
 * entry key as its entry id and the application's id as its value id. The chat id, phone number
 * and summary are always empty strings. The label text comes from the application passed to the
 * constructor or to setApplication.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.cc.Application;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.tool.CustomBorder;
import com.torbeto.ezuc.client.util.simulate.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

public class AppEntryPanel extends EntryPanel {
	private JLabel lblName;

	private Application mApp;

	/**
	 * initGUI must run first because it creates the label that the next line fills; a null app
	 * fails at getName with a NullPointerException.
	 */
	public AppEntryPanel(Application app) {
		this.mApp = app;
		initGUI();
		lblName.setText(mApp.getName());
	}

	/**
	 * Layout exceptions are logged rather than rethrown, so construction continues even if a step
	 * here fails.
	 */
	private void initGUI() {
		try {
			GridBagLayout thisLayout = new GridBagLayout();
			this.setLayout(thisLayout);
			this.setBorder(new CustomBorder(true));
			this.setBackground(ENTRY_BACKGROUND);
			this.setOpaque(false);
			{
				lblName = new JLabel();
				// Single cell at grid 0,0 that fills both directions, with a 2 px top inset and a
				// 10 px left inset.
				this.add(lblName, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 10, 0, 0), 0, 0));
                                lblName.setFont(UIConstants.FONT_14_PLAIN);
			}
		} catch (Exception e) {
			Log.e(AppEntryPanel.class.getName(), "ERROR:" + e.getMessage(), e);
		}
	}

	@Override
	public EntryPanel.Type getType() {
		return EntryPanel.Type.APPLICATION;
	}

	@Override
	public String getEntryId() {
		return this.mApp.getEntryKey();
	}

	@Override
	public String getValueId() {
		// Concatenating with an empty string turns the id into its text form.
		return "" + this.mApp.getId();
	}

	@Override
	public String getChatId() {
		return "";
	}

	@Override
	public String getPhoneNumber() {
		return "";
	}

	@Override
	public String getDisplayName() {
		return mApp.getName();
	}

	@Override
	public String getSummary() {
		return "";
	}

	@Override
	public void setSelected(boolean b) {
		super.setSelected(b);
	}

	/**
	 * Replaces the application and refreshes the label, unlike setApp, which stores the reference
	 * and leaves the shown name unchanged.
	 */
	public void setApplication(Application application) {
		this.mApp = application;
		lblName.setText(mApp.getName());
	}

	public Application getApp() {
		return mApp;
	}

	public void setApp(Application mApp) {
		this.mApp = mApp;
	}
}
