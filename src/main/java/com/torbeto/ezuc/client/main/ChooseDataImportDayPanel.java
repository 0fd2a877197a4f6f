/*
 * Glass-panel box with a spinner for the number of days. OK hides the glass panel and then passes
 * the chosen count to callback.optionConfirmed. Cancel hides it and calls
 * callback.optionCancelBack. The title and spinner rows reuse ChooseDataImportPanel.gbc.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Picks how many days of chat history to import, from 1 to the daysCount the server holds.
 * Cancel goes back to the first choice.
 */
@SuppressWarnings("serial")
public class ChooseDataImportDayPanel extends RoundedCornerPanel {

    public ChooseDataImportDayPanel(long daysCount, final ChooseDataImportOptionCallback callback) {
        super();
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(320, 180));
        setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);

        JLabel lblTitle = new JLabel(I18NUtil.getString("init_data_option_days"));
        lblTitle.setFont(UIConstants.FONT_16_BOLD);
        lblTitle.setForeground(UIConstants.COLOR_DIALOG_TITLE);
        add(lblTitle, ChooseDataImportPanel.gbc(0, new Insets(10, 20, 10, 20), 0.0));
        add(new JSeparator(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Clamps the upper bound into int range and to at least 1: a daysCount of 0 or less gives
        // 1, 30 gives 30, and anything above Integer.MAX_VALUE gives Integer.MAX_VALUE.
        int max = (int) Math.max(1L, Math.min(daysCount, Integer.MAX_VALUE));
        // Starts at 7 days or at the maximum if that is smaller: a max of 3 starts at 3, a max of
        // 30 starts at 7. The step is 1.
        final JSpinner spDays = new JSpinner(new SpinnerNumberModel(Math.min(7, max), 1, max, 1));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row.setOpaque(false);
        row.add(spDays);
        row.add(new JLabel(I18NUtil.getString("init_data_label_days")));
        add(row, ChooseDataImportPanel.gbc(2, new Insets(15, 15, 0, 20), 0.0));

        // Filler row 3 takes the spare height so the buttons stay at the bottom.
        add(new JLabel(), new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        buttons.setOpaque(false);
        JButton btnConfirm = new JButton(I18NUtil.getString("common_btn_ok"));
        JButton btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
        buttons.add(btnConfirm);
        buttons.add(btnCancel);
        add(buttons, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        btnConfirm.addActionListener(e -> {
            // The glass panel is hidden before the callback runs. The spinner value is read as a
            // Number and widened to long for the callback.
            UCChatClient.getInstance().hideGlassPanel();
            callback.optionConfirmed(((Number) spDays.getValue()).longValue());
        });
        btnCancel.addActionListener(e -> {
            UCChatClient.getInstance().hideGlassPanel();
            callback.optionCancelBack();
        });
    }
}
