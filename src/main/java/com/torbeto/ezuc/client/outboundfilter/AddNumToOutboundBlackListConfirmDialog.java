/*
 * Shows a modal dialog that displays a phone number read-only and asks for a reason. OK is enabled
 * only while the reason is non-blank and at most 1024 characters. The constructor builds the
 * widgets through initGUI and then fills in the number. Each insert into or removal from the
 * reason text runs verifyReason, which toggles the OK button and the error label and repacks the
 * window. The caller then calls showDialog, which blocks until a button or ESC disposes the
 * dialog, and reads getPhoneNumber and getReason when it returned true; the flag mOK is the only
 * state the handlers share with showDialog.
 */
package com.torbeto.ezuc.client.outboundfilter;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

public class AddNumToOutboundBlackListConfirmDialog extends GenericDialog {

    private static final long serialVersionUID = 8501428138740803657L;

    private JPanel panelContent;
    private JLabel lblNumberTitle;
    private JTextField phoneNumberField;
    private JLabel lblTitleError;
    private JLabel lblReasonTitle;
    private JTextArea reasonField;
    private JLabel lblReasonError;
    private JButton btnConfirm;
    private JButton btnCancel;

    /**
     * Set to true only by the OK handler; showDialog resets it to false before showing, so any way
     * the dialog ends other than OK yields false.
     */
    private boolean mOK = false;
    /**
     * Used only for the constructor's check; getPhoneNumber reads the text field, which holds this
     * value or stays empty when it is null or blank.
     */
    private String mPhoneNumber = null;

    public AddNumToOutboundBlackListConfirmDialog(JFrame frame, String phoneNumber) {
        super(frame);
        // initGUI must run first because it creates phoneNumberField; setting the text before it
        // would dereference a null field.
        this.initGUI();
        mPhoneNumber = phoneNumber;
        // A null or whitespace-only number leaves the field empty, and because the field is not
        // editable, getPhoneNumber then returns an empty string.
        if (StringUtils.isNotBlank(mPhoneNumber)) {
            phoneNumberField.setText(mPhoneNumber);
        }
    }

    private void initGUI() {
        try {
            this.setTitle(I18NUtil.getString("phone_history_btn_add_to_outbound_black_list"));
            // Being modal means setVisible(true) in showDialog blocks until one of the handlers
            // calls dispose().
            setModal(true);
            setLocationRelativeTo(null);
            {
                panelContent = new JPanel();
                GridBagLayout panelContentLayout = new GridBagLayout();
                getContentPane().add(panelContent, BorderLayout.NORTH);
                panelContent.setLayout(panelContentLayout);
                // Row counter for panelContent: the number panel takes row 0 and the reason panel
                // takes row 1, each spanning two columns.
                int y = 0;
                {
                    JPanel numberPanel = new JPanel();
                    GridBagLayout numberLayout = new GridBagLayout();
                    numberPanel.setLayout(numberLayout);
                    numberPanel.setOpaque(false);
                    {
                        lblNumberTitle = new JLabel();
                        lblNumberTitle.setText(I18NUtil.getString("phone_history_add_to_outbound_black_list_phoneNum"));
                        lblNumberTitle.setFont(UIConstants.FONT_14_PLAIN);
                        // The label sits in column 0 and the field in column 1 of row 0; the error
                        // label goes to column 1 of row 1, so it lines up under the field.
                        numberPanel.add(lblNumberTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                    }
                    {
                        phoneNumberField = new JTextField(20);
                        // Read-only, so the field keeps exactly the number passed to the
                        // constructor.
                        phoneNumberField.setEditable(false);
                        phoneNumberField.setPreferredSize(new Dimension(200, 20));
                        phoneNumberField.setMinimumSize(new Dimension(200, 20));
                        numberPanel.add(phoneNumberField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                    }

                    {
                        lblTitleError = new JLabel();
                        lblTitleError.setFont(UIConstants.FONT_12_PLAIN);
                        lblTitleError.setVisible(false);
                        lblTitleError.setForeground(Color.RED);
                        numberPanel.add(lblTitleError, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
                    }

                    panelContent.add(numberPanel, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 20, 10, 30), 0, 0));
                }
                {
                    JPanel reasonPanel = new JPanel();
                    GridBagLayout reasonLayout = new GridBagLayout();
                    reasonPanel.setLayout(reasonLayout);
                    reasonPanel.setOpaque(false);
                    {
                        lblReasonTitle = new JLabel();
                        lblReasonTitle.setText(I18NUtil.getString("phone_history_add_to_outbound_black_list_reason"));
                        lblReasonTitle.setFont(UIConstants.FONT_14_PLAIN);
                        // NORTHWEST keeps the label level with the first line of the ten-row text
                        // area instead of centred beside it.
                        reasonPanel.add(lblReasonTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                    }
                    {
                        reasonField = new JTextArea(10, 30);
                        // The scroll pane, not the text area itself, is added to the panel, so
                        // text beyond ten rows scrolls, and word wrapping keeps lines within the
                        // 30-column width.
                        JScrollPane scrollPane = new JScrollPane(reasonField);
                        reasonField.setLineWrap(true);
                        reasonField.setWrapStyleWord(true);
                        // Re-validating on every insert and removal makes the OK button state
                        // follow each keystroke, paste or deletion.
                        reasonField.getDocument().addDocumentListener(new DocumentListener() {

                            @Override
                            public void insertUpdate(DocumentEvent e) {
                                verifyReason();
                            }

                            @Override
                            public void removeUpdate(DocumentEvent e) {
                                verifyReason();
                            }

                            // changedUpdate reports attribute changes, which leave the text
                            // unchanged, so there is nothing to re-check here.
                            @Override
                            public void changedUpdate(DocumentEvent e) {

                            }
                        });
                        reasonPanel.add(scrollPane, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
                    }
                    {
                        lblReasonError = new JLabel();
                        lblReasonError.setFont(UIConstants.FONT_12_PLAIN);
                        lblReasonError.setVisible(false);
                        lblReasonError.setForeground(Color.RED);
                        reasonPanel.add(lblReasonError, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
                    }
                    panelContent.add(reasonPanel, new GridBagConstraints(0, y++, 2, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 20, 10, 30), 0, 0));
                }
            }

            JPanel buttonPanel = new JPanel();
            FlowLayout jPanel1Layout = new FlowLayout();
            jPanel1Layout.setAlignment(FlowLayout.CENTER);
            jPanel1Layout.setHgap(10);
            buttonPanel.setLayout(jPanel1Layout);
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(8, 15, 8, 15));
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            buttonPanel.setOpaque(false);

            btnConfirm = new JButton();
            buttonPanel.add(btnConfirm);
            btnConfirm.setText(I18NUtil.getString("common_btn_ok"));
            btnConfirm.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    btnConfirmActionPerformed(evt);
                }
            });
            // OK starts disabled because the reason starts empty and verifyReason runs only on
            // edits, so the user must type a valid reason before OK works.
            btnConfirm.setEnabled(false);

            btnCancel = new JButton();
            buttonPanel.add(btnCancel);
            btnCancel.setText(I18NUtil.getString("common_btn_cancel"));
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    btnCancelActionPerformed(evt);
                }
            });

            setSize(250, 250);
            setMinimumSize(new Dimension(350, 300));

            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets OK availability from the reason text: a blank reason (per TextUtils.isBlank) disables
     * OK with no message, more than 1024 characters disables it and shows the too-long message,
     * and anything else enables it. For example, 1024 characters enable OK, while 1025 disable it
     * and show the error.
     */
    private void verifyReason() {
        String reason = reasonField.getText();
        if (TextUtils.isBlank(reason)) {
            btnConfirm.setEnabled(false);
            lblReasonError.setVisible(false);
            lblReasonError.setText("");
        } else {
            // reasons longer than 1024 characters are rejected
            if (reason.length() > 1024) {
                btnConfirm.setEnabled(false);
                lblReasonError.setVisible(true);
                lblReasonError.setText(I18NUtil.getString("phone_history_validation_reason_too_long"));
            } else {
                btnConfirm.setEnabled(true);
                lblReasonError.setVisible(false);
                lblReasonError.setText("");
            }
        }
        // Repacks so the window grows or shrinks as the error label appears or disappears.
        pack();
    }

    /**
     * Marks the result as confirmed before disposing, which ends the modal wait in showDialog.
     */
    private void btnConfirmActionPerformed(ActionEvent evt) {
        mOK = true;
        dispose();
    }

    /**
     * Clears the result before disposing, so showDialog returns false.
     */
    private void btnCancelActionPerformed(ActionEvent evt) {
        mOK = false;
        dispose();
    }

    /**
     * ESC behaves like Cancel: the result stays false and the dialog is disposed.
     */
    @Override
    protected void onESCPressed() {
        mOK = false;
        dispose();
    }

    /**
     * Resets the flag, then blocks in setVisible(true) because the dialog is modal. Once a handler
     * disposes the dialog, it returns true only if OK was pressed.
     */
    public boolean showDialog() {
        mOK = false;
        setVisible(true);
        return mOK;
    }

    public String getPhoneNumber() {
        return phoneNumberField.getText();
    }

    /**
     * Returns the raw, untrimmed text; after a confirmed close it is non-blank and at most 1024
     * characters, since every edit re-runs verifyReason and OK is enabled only in that state.
     */
    public String getReason() {
        return reasonField.getText();
    }
}
