/*
 * Form panel for adding or editing one of the user's own contacts. setMyContactId loads the stored
 * record from the local database through UCDBExternalContact, or clears the form when the id is
 * null or not found. Save and delete hand the data to WebAgent and then close the editor through
 * the enclosing AddressBookFramePanel. The phone numbers go out as a JSON array string built from
 * the lines of the text area, and phoneList reads them back in either JSON or comma-separated
 * form. Whether save adds or modifies depends only on the stored id.
 */
package com.torbeto.ezuc.client.contact;

import com.torbeto.ezuc.bean.LiteMyContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.addressbook.AddressBookFramePanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBExternalContact;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Editor of one of the user's own contacts (the "my contacts" of the address book): name,
 * company and phone numbers, one a line. A null id edits a new contact. Save and delete go to the
 * server; the address book refreshes when it answers.
 */
@SuppressWarnings("serial")
public class MyContactEditor extends JPanel {

    private final JLabel lblTitle = new JLabel();
    private final JTextField txtName = new JTextField(20);
    private final JTextField txtCompany = new JTextField(20);
    private final JTextArea txtPhones = new JTextArea(5, 20);
    private final JButton btnDelete = new JButton(I18NUtil.getString("common_btn_delete"));
    /**
     * Null while editing a new contact; save adds when it is null and modifies otherwise, and
     * delete does nothing.
     */
    private Long myContactId;

    public MyContactEditor() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
        lblTitle.setFont(UIConstants.FONT_16_BOLD);
        lblTitle.setForeground(UIConstants.COLOR_DIALOG_TITLE);
        // The title spans both columns; labels go in column 0 and fields in column 1, from row 1
        // down.
        add(lblTitle, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 15, 0), 0, 0));
        addField(1, "my_contact_label_name", txtName);
        addField(2, "my_contact_label_company", txtCompany);
        addField(3, "my_contact_label_phones", new JScrollPane(txtPhones));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        buttons.setOpaque(false);
        JButton btnSave = new JButton(I18NUtil.getString("common_btn_ok"));
        JButton btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
        buttons.add(btnSave);
        buttons.add(javax.swing.Box.createHorizontalStrut(8));
        buttons.add(btnCancel);
        buttons.add(javax.swing.Box.createHorizontalStrut(8));
        buttons.add(btnDelete);
        // The buttons sit under the fields, in column 1.
        add(buttons, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
        // This filler in the last row takes all spare space, so the form stays packed at the top
        // left instead of being centred.
        add(new JLabel(), new GridBagConstraints(0, 5, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        btnSave.addActionListener(e -> save());
        btnCancel.addActionListener(e -> close());
        btnDelete.addActionListener(e -> delete());
    }

    private void addField(int row, String key, java.awt.Component field) {
        add(new JLabel(I18NUtil.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 10), 0, 0));
        // Only the field column has horizontal weight, so it absorbs extra width while the labels
        // keep their size.
        add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 0, 0));
    }

    /**
     * Loads the stored contact, or empties the form for a new one.
     */
    public void setMyContactId(Long myContactId) {
        this.myContactId = myContactId;
        // An id the local database does not return is treated like a new contact: new title, empty
        // fields and a hidden delete button.
        LiteMyContact contact = myContactId == null ? null : UCDBExternalContact.getExternalContactById(UCChatClient.context, myContactId);
        lblTitle.setText(I18NUtil.getString(contact == null ? "my_contact_title_new" : "my_contact_title_edit"));
        txtName.setText(contact == null ? "" : nullToEmpty(contact.getName()));
        txtCompany.setText(contact == null ? "" : nullToEmpty(contact.getCompany()));
        txtPhones.setText(contact == null ? "" : String.join("\n", phoneList(contact.getPhoneNumbers())));
        btnDelete.setVisible(contact != null);
        // Clearing the id for a record not found makes a later save add a new contact instead of
        // modifying an id that was not loaded.
        if (contact == null) this.myContactId = null;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * The stored numbers are a JSON array of numbers (or of objects with "number"); plain text is
     * taken comma separated.
     */
    static java.util.List<String> phoneList(String phoneNumbers) {
        java.util.List<String> phones = new java.util.ArrayList<>();
        // Blank input gives an empty list.
        if (TextUtils.isBlank(phoneNumbers)) return phones;
        String text = phoneNumbers.trim();
        // E.g. ["2203", {"number":"0912"}] gives 2203 and 0912, and "2203, 0912" gives the same
        // through the comma branch; text that starts with "[" but is not valid JSON makes the
        // JSONArray constructor throw.
        if (text.startsWith("[")) {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                Object o = array.get(i);
                // Objects without "number" give an empty string and are skipped; any other value
                // is taken through String.valueOf, so a JSON number 2203 becomes "2203".
                String number = o instanceof JSONObject ? ((JSONObject) o).optString("number", "") : String.valueOf(o);
                if (TextUtils.isNotBlank(number)) phones.add(number.trim());
            }
        } else {
            for (String part : text.split(",")) {
                if (TextUtils.isNotBlank(part)) phones.add(part.trim());
            }
        }
        return phones;
    }

    private void save() {
        String name = txtName.getText().trim();
        // The name is the only required field; company and phones may stay empty.
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, I18NUtil.getString("my_contact_notice_empty_name"));
            return;
        }
        JSONArray phones = new JSONArray();
        // Each non-blank line becomes one trimmed array entry; e.g. "2203", an empty line and "
        // 0912 " become ["2203","0912"].
        for (String line : txtPhones.getText().split("\n")) {
            if (TextUtils.isNotBlank(line)) phones.put(line.trim());
        }
        String company = txtCompany.getText().trim();
        if (myContactId == null) {
            WebAgent.getInstance().addExternalContact(name, phones.toString(), company, null, null, null, null, null);
        } else {
            WebAgent.getInstance().modifyExternalContact(myContactId, name, phones.toString(), company, null, null, null, null);
        }
        // The editor closes right after the request is handed over, without waiting for the
        // server's answer.
        close();
    }

    private void delete() {
        if (myContactId == null) return;
        int result = JOptionPane.showConfirmDialog(this, I18NUtil.getString("my_contact_confirm_delete"),
                I18NUtil.getString("common_message"), JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION) {
            // For delete the id is passed as a string, while modify takes the Long itself.
            WebAgent.getInstance().deleteExternalContact(String.valueOf(myContactId));
            close();
        }
    }

    private void close() {
        // Closing goes through the enclosing address-book panel; outside one, nothing happens and
        // the editor stays shown.
        AddressBookFramePanel frame = (AddressBookFramePanel) SwingUtilities.getAncestorOfClass(AddressBookFramePanel.class, this);
        if (frame != null) {
            frame.closeMyContact();
        }
    }
}
