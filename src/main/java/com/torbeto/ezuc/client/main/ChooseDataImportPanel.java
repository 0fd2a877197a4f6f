/*
 * Builds the first-login panel that asks how much server chat history to import and turns the
 * answer into one number for the callback. Three radio buttons in one ButtonGroup fill rows 2 to 4
 * of a single-column grid under a title and a separator, and the all-history option starts
 * selected. Pressing OK first hides the glass panel, then calls optionConfirmed once with
 * daysCount for all history, -2 to pick another number of days, or -1 for none.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * After the first login: how much of the chat history on the server to import. The server's
 * history goes back daysCount days; the user takes all of it, picks a number of days, or none.
 */
@SuppressWarnings("serial")
public class ChooseDataImportPanel extends RoundedCornerPanel {

    private final JRadioButton rbAll;
    private final JRadioButton rbDays;
    private final JRadioButton rbSkip;

    public ChooseDataImportPanel(final long daysCount, final ChooseDataImportOptionCallback callback) {
        super();
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(320, 220));
        setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);

        JLabel lblTitle = new JLabel(I18NUtil.getString("init_data_title"));
        lblTitle.setFont(UIConstants.FONT_16_BOLD);
        lblTitle.setForeground(UIConstants.COLOR_DIALOG_TITLE);
        add(lblTitle, gbc(0, new Insets(10, 20, 10, 20), 0.0));
        add(new JSeparator(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // The all-history text is a format string that receives daysCount, so the label states how
        // far back the server's history goes.
        rbAll = radio(String.format(I18NUtil.getString("init_data_option_all"), daysCount), 2, new Insets(10, 20, 0, 20));
        rbDays = radio(I18NUtil.getString("init_data_option_days"), 3, new Insets(0, 20, 0, 20));
        rbSkip = radio(I18NUtil.getString("init_data_option_skip"), 4, new Insets(0, 20, 0, 20));
        ButtonGroup group = new ButtonGroup();
        group.add(rbAll);
        group.add(rbDays);
        group.add(rbSkip);
        rbAll.setSelected(true);

        // An empty label with weight 1.0 in both directions takes up the spare height, which
        // pushes the OK button in row 6 to the bottom of the panel.
        add(new JLabel(), new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JButton btnConfirm = new JButton(I18NUtil.getString("common_btn_ok"));
        btnConfirm.setMinimumSize(new Dimension(75, 30));
        add(btnConfirm, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        btnConfirm.addActionListener(e -> {
            // The panel leaves the glass pane first; the callback may show the next one.
            UCChatClient.getInstance().hideGlassPanel();
            // The final else covers rbSkip; the three codes are the ones
            // ChooseDataImportOptionCallback.optionConfirmed describes.
            if (rbAll.isSelected()) {
                callback.optionConfirmed(daysCount);
            } else if (rbDays.isSelected()) {
                callback.optionConfirmed(-2L);
            } else {
                callback.optionConfirmed(-1L);
            }
        });
    }

    /**
     * Adds one radio button in its own grid row and returns it so the constructor can group it;
     * setOpaque(false) lets the panel's background show through.
     */
    private JRadioButton radio(String text, int row, Insets insets) {
        JRadioButton rb = new JRadioButton(text);
        rb.setOpaque(false);
        rb.setFont(UIConstants.FONT_12_PLAIN);
        add(rb, gbc(row, insets, 0.0));
        return rb;
    }

    /**
     * Constraints for one row of the single column, anchored west with no fill; the title row and
     * every radio row use it.
     */
    static GridBagConstraints gbc(int row, Insets insets, double weightx) {
        return new GridBagConstraints(0, row, 1, 1, weightx, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
    }
}
