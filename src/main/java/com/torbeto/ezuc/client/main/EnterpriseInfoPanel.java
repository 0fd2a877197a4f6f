/*
 * Builds a read-only panel of facts about the current server connection, each read once from
 * preferences and WebAgent while the constructor runs. The row field counts grid rows as they are
 * added: the title and the separator span both columns, then each addRow call puts a bold label in
 * column 0 and its value in column 1. A filler row absorbs spare height, and the OK button only
 * hides the glass panel. The values are not refreshed while the panel is shown.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * The server the user is logged in to: company, enterprise number or address, host, server
 * version and whether the connection is up. Shown in the glass panel.
 */
@SuppressWarnings("serial")
public class EnterpriseInfoPanel extends RoundedCornerPanel {

    /**
     * Next free grid row; every add in the constructor and in addRow post-increments it, so rows
     * stack in call order.
     */
    private int row = 0;

    public EnterpriseInfoPanel() {
        super();
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(360, 260));
        setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
        Context ctx = UCChatClient.context;

        JLabel lblTitle = new JLabel(I18NUtil.getString("fun_title_server_info"));
        lblTitle.setFont(UIConstants.FONT_16_BOLD);
        lblTitle.setForeground(UIConstants.COLOR_DIALOG_TITLE);
        add(lblTitle, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
        add(new JSeparator(), new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));

        addRow("server_info_label_company", PreferencesUtil.getCompanyName(ctx));
        // In IP mode the server address is shown in place of the enterprise number; any other mode
        // shows the number.
        if (PreferencesUtil.MODE_ENT_IP.equals(PreferencesUtil.getEnterpriseNoMode(ctx))) {
            addRow("login_label_server_ip", PreferencesUtil.getEnterpriseIp(ctx));
        } else {
            addRow("login_label_enterprise_no", PreferencesUtil.getEnterpriseNo(ctx));
        }
        // Host and port are joined with a colon before addRow sees them, so this text is never
        // empty and the row never falls back to "--".
        addRow("server_info_label_host", PreferencesUtil.getUcrmHost(ctx) + ":" + PreferencesUtil.getUcrmPort(ctx));
        addRow("server_info_label_version", PreferencesUtil.getServerVersion(ctx));
        // Online status is the value of the static WebAgent.isLogin at construction time, turned
        // into one of two localized strings.
        addRow("server_info_label_status", I18NUtil.getString(WebAgent.isLogin ? "server_info_status_online" : "server_info_status_offline"));

        // Filler row with weight 1.0 both ways, keeping the info rows at the top and the button at
        // the bottom.
        add(new JLabel(), new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        JButton btnConfirm = new JButton(I18NUtil.getString("common_btn_ok"));
        btnConfirm.addActionListener(e -> UCChatClient.getInstance().hideGlassPanel());
        add(btnConfirm, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    }

    /**
     * Adds one label and value row; an empty value shows as "--". Only the value cell has weightx
     * 1.0, so extra width goes to column 1.
     */
    private void addRow(String labelKey, String value) {
        JLabel label = new JLabel(I18NUtil.getString(labelKey));
        label.setFont(UIConstants.FONT_12_BOLD);
        add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 20, 3, 10), 0, 0));
        JLabel text = new JLabel(TextUtils.isEmpty(value) ? "--" : value);
        text.setFont(UIConstants.FONT_12_PLAIN);
        add(text, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 20), 0, 0));
    }
}
