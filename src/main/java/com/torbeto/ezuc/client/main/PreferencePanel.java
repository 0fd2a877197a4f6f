/*
 * Shows a modal dialog that loads the local settings into its controls when built and writes them
 * back only when OK is pressed; Cancel or the close box dispose it without saving. Each of the
 * three radio pairs gets its own ButtonGroup, and all controls sit in one grid column through add,
 * which returns the next row index so the calls chain. save turns each control back into its
 * preference: the close and send-key policies as enum values, the popup mode as a flag, the notice
 * sound as an int, and the volume as a float between 0 and 1.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

/**
 * The program's own settings, kept on this computer: what closing the window does, which key
 * sends a chat message, whether several copies may run, how notices are shown and the notice
 * sound.
 */
@SuppressWarnings("serial")
public class PreferencePanel extends JDialog {

    /**
     * The close-policy texts are set in the constructor because the app name is formatted into
     * them.
     */
    private final JRadioButton rbCloseMinimize = new JRadioButton();
    private final JRadioButton rbCloseExit = new JRadioButton();
    private final JRadioButton rbReturnOnly = new JRadioButton(I18NUtil.getString("preference_label_return_send"));
    private final JRadioButton rbCtrlReturn = new JRadioButton(I18NUtil.getString("preference_label_ctrl_return_send"));
    private final JCheckBox chbMultipleInstance = new JCheckBox(I18NUtil.getString("preference_label_multiple_instance"));
    private final JRadioButton rbPopupDefault = new JRadioButton(I18NUtil.getString("preference_label_popup_window"));
    private final JRadioButton rbPopupTray = new JRadioButton(I18NUtil.getString("preference_label_popup_tray"));
    private final JCheckBox chbNoticeSound = new JCheckBox(I18NUtil.getString("preference_label_notice_sound"));
    /**
     * Volume in percent, from 0 to 100; save stores it as a fraction of 1.
     */
    private final JSlider sliderVolume = new JSlider(0, 100);

    public PreferencePanel(JFrame owner) {
        // The true argument makes the dialog modal, so while it is shown the owner frame takes no
        // input.
        super(owner, I18NUtil.getString("setting_label_perference"), true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension(420, 420));
        Context ctx = UCChatClient.context;

        rbCloseMinimize.setText(String.format(I18NUtil.getString("setting_label_close_policy_minimize"), I18NUtil.getAppName()));
        rbCloseExit.setText(String.format(I18NUtil.getString("setting_label_close_policy_close"), I18NUtil.getAppName()));
        group(rbCloseMinimize, rbCloseExit);
        group(rbReturnOnly, rbCtrlReturn);
        group(rbPopupDefault, rbPopupTray);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
        // row passes through each add call, which returns row + 1. Headings use indent 0, options
        // 15, and the slider 35 so it sits under the sound checkbox.
        int row = 0;
        row = add(panel, row, new JLabel(I18NUtil.getString("preference_title_close")), 0);
        row = add(panel, row, rbCloseMinimize, 15);
        row = add(panel, row, rbCloseExit, 15);
        row = add(panel, row, new JLabel(I18NUtil.getString("preference_title_send_key")), 0);
        row = add(panel, row, rbReturnOnly, 15);
        row = add(panel, row, rbCtrlReturn, 15);
        row = add(panel, row, new JLabel(I18NUtil.getString("preference_title_notice")), 0);
        row = add(panel, row, rbPopupDefault, 15);
        row = add(panel, row, rbPopupTray, 15);
        row = add(panel, row, chbNoticeSound, 15);
        row = add(panel, row, sliderVolume, 35);
        row = add(panel, row, chbMultipleInstance, 0);
        // Filler row with weight 1.0 both ways, pushing the buttons to the bottom of the dialog.
        panel.add(new JLabel(), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        JButton btnOk = new JButton(I18NUtil.getString("common_btn_ok"));
        JButton btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        panel.add(buttons, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        setContentPane(panel);

        // A close policy never chosen reads as "close".
        boolean minimize = PreferencesUtil.getClosePolicy() == PreferencesUtil.ClosePolicy.minimize;
        rbCloseMinimize.setSelected(minimize);
        rbCloseExit.setSelected(!minimize);
        // Any send-key policy other than ctrlReturn selects the plain Return option.
        boolean ctrlReturn = PreferencesUtil.getReturnPolicy() == PreferencesUtil.ReturnPolicy.ctrlReturn;
        rbCtrlReturn.setSelected(ctrlReturn);
        rbReturnOnly.setSelected(!ctrlReturn);
        boolean popupDefault = PreferencesUtil.isDefaultPopupNotification(ctx);
        rbPopupDefault.setSelected(popupDefault);
        rbPopupTray.setSelected(!popupDefault);
        // The notice sound counts as on whenever NOTICE_SETTING is non-zero; when the key is
        // missing it reads as 0, which means off.
        chbNoticeSound.setSelected(PreferencesUtil.getInt(ctx, "NOTICE_SETTING", 0) != 0);
        // The stored fraction becomes a percentage; the default 0.8 shows as 80. Math.round avoids
        // losing one to float error: 0.57f times 100 is about 56.99 and rounds to 57.
        sliderVolume.setValue(Math.round(PreferencesUtil.getFloat(ctx, "NOTICE_SETTING_VOLUME", 0.8f) * 100));
        // The slider is enabled only while the sound box is ticked, both at start and on every
        // toggle by the next listener.
        sliderVolume.setEnabled(chbNoticeSound.isSelected());
        chbNoticeSound.addActionListener(e -> sliderVolume.setEnabled(chbNoticeSound.isSelected()));
        chbMultipleInstance.setSelected(PreferencesUtil.isMultipleApplicationInstance());

        btnOk.addActionListener(e -> save());
        btnCancel.addActionListener(e -> dispose());
    }

    /**
     * Each call makes a fresh group, so a button excludes only the other buttons of its own pair.
     */
    private static void group(JRadioButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        for (JRadioButton b : buttons) group.add(b);
    }

    private static int add(JPanel panel, int row, java.awt.Component c, int indent) {
        // Headings (indent 0) get 8 pixels of space above them to separate sections; indented rows
        // get none.
        panel.add(c, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(indent == 0 ? 8 : 0, indent, 0, 0), 0, 0));
        return row + 1;
    }

    private void save() {
        Context ctx = UCChatClient.context;
        PreferencesUtil.setClosePolicy(rbCloseMinimize.isSelected() ? PreferencesUtil.ClosePolicy.minimize : PreferencesUtil.ClosePolicy.close);
        PreferencesUtil.setReturnPolicy(rbCtrlReturn.isSelected() ? PreferencesUtil.ReturnPolicy.ctrlReturn : PreferencesUtil.ReturnPolicy.returnOnly);
        PreferencesUtil.setDefaultPopupNotification(ctx, rbPopupDefault.isSelected());
        // With sound on, a stored value of 1 or more is kept and anything lower becomes 1, so
        // stored 3 stays 3 and stored 0 becomes 1; with sound off, 0 is written.
        PreferencesUtil.putInt(ctx, "NOTICE_SETTING", chbNoticeSound.isSelected() ? Math.max(1, PreferencesUtil.getInt(ctx, "NOTICE_SETTING", 1)) : 0);
        // Slider value 80 is saved as 0.8.
        PreferencesUtil.putFloat(ctx, "NOTICE_SETTING_VOLUME", sliderVolume.getValue() / 100f);
        PreferencesUtil.setMultipleApplicationInstance(chbMultipleInstance.isSelected());
        // Dispose comes after all the writes, so the dialog closes only once every setting is
        // stored.
        dispose();
    }
}
