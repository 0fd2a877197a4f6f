/*
 * Builds a white popup card once in the constructor and refills it through setContact. initGUI
 * lays out a grid with the photo spanning two rows next to the name lines, then uses addRow for
 * four title/value rows below them. setContact writes each value label from ContactManager and the
 * contact, then packs so the popup fits the new text.
 */
package com.torbeto.ezuc.client.addressbook;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.PersonalPhoto;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.manager.ContactManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Card with one employee's details (photo, name, account, extension, e-mail, department), shown
 * under the photo of an address book entry. One instance is reused: setContact replaces what it
 * shows.
 */
public class EmployeeInfoPopup extends JPopupMenu {
	private static final long serialVersionUID = 6200853017339451637L;

	private PersonalPhoto photo;
	/**
	 * These labels are kept as fields so setContact can replace their text on each call.
	 */
	private JLabel lblName;
	private JLabel lblEnglishName;
	private JLabel lblAccount;
	private JLabel lblExt;
	private JLabel lblEmail;
	private JLabel lblDepartment;

	public EmployeeInfoPopup(UCChatClient frame) {
		initGUI();
	}

	private void initGUI() {
		JPanel content = new JPanel(new GridBagLayout());
		content.setBackground(Color.WHITE);
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		photo = new PersonalPhoto();
		photo.setPreferredSize(new Dimension(64, 64));
		// Gridheight 2 lets the photo span rows 0 and 1, so both name lines sit to its right; the
		// bottom inset separates it from the detail rows.
		content.add(photo, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 8, 10), 0, 0));
		lblName = new JLabel();
		lblName.setFont(UIConstants.FONT_16_BOLD);
		// The SOUTHWEST anchor here and NORTHWEST on the next label pull the two name lines toward
		// their shared row boundary.
		content.add(lblName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		lblEnglishName = new JLabel();
		lblEnglishName.setFont(UIConstants.FONT_12_PLAIN);
		lblEnglishName.setForeground(UIConstants.COLOR_LIGHT_GRAY);
		content.add(lblEnglishName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
		// Detail rows start at row 2, below the two rows the photo and names use.
		lblAccount = addRow(content, 2, "personal_info_label_account");
		lblExt = addRow(content, 3, "login_extension");
		lblEmail = addRow(content, 4, "personal_info_label_email");
		lblDepartment = addRow(content, 5, "personal_info_label_department");
		add(content);
	}

	/**
	 * The title column has weightx 0 and the value column 1.0, so extra width goes to values; the
	 * returned value label is what setContact fills.
	 */
	private JLabel addRow(JPanel content, int row, String key) {
		JLabel title = new JLabel(I18NUtil.getString(key));
		title.setFont(UIConstants.FONT_12_PLAIN);
		title.setForeground(UIConstants.COLOR_LIGHT_GRAY);
		content.add(title, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 0, 2, 10), 0, 0));
		JLabel value = new JLabel();
		value.setFont(UIConstants.FONT_12_PLAIN);
		content.add(value, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
		return value;
	}

	/**
	 * A null contact (not stored) empties the card.
	 */
	public void setContact(LiteContact contact) {
		// Runs before the null check, so the photo is updated in both branches, at the 64 size the
		// photo was given.
		photo.setImage(ContactManager.getContactImage(contact, 64, false, true));
		if (contact == null) {
			lblName.setText("");
			lblEnglishName.setText("");
			lblAccount.setText("");
			lblExt.setText("");
			lblEmail.setText("");
			lblDepartment.setText("");
		} else {
			String name = ContactManager.getContactFullName(contact);
			// When the full name is blank, the JID is shown instead.
			lblName.setText(TextUtils.isBlank(name) ? contact.getJid() : name);
			String englishName = ContactManager.getFullEnglishName(contact);
			// An English name equal to the full name is hidden so the same text doesn't appear
			// twice.
			lblEnglishName.setText(englishName.equals(name) ? "" : englishName);
			lblAccount.setText(nz(contact.getAccount()));
			lblExt.setText(nz(contact.getExt()));
			lblEmail.setText(nz(contact.getEmail()));
			lblDepartment.setText(nz(contact.getDepartmentNamePath()));
		}
		// Label lengths change per contact; pack resizes the popup to match.
		pack();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
