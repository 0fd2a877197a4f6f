/*
 * Builds a small dialog panel that asks what closing the main window should do: minimize it or
 * exit, optionally remembering the choice. initGUI lays out a single GridBag column, and the
 * confirm button's listener hands control to btnConfirmActionPerformed. That method reads the
 * radio buttons and checkbox, stores the policy in PreferencesUtil when asked, then either
 * iconifies the UCChatClient frame or logs out through WebAgent. The main method only shows the
 * panel in a bare frame so it can be viewed on its own.
 */
package com.torbeto.ezuc.client;

import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class ClosePolicyPanel extends RoundedCornerPanel {

    private JLabel lblTitle;
    private JRadioButton rbMinimizeEZDesktop;
    private JRadioButton rbCloseEZDesktop;
    private JCheckBox chbRememberPolicy;
    private JButton btnConfirm;
    private JSeparator jSeparator1;
    private JLabel lblPadding;

    /**
     * Groups the two radio buttons so selecting one clears the other. Because minimize starts
     * selected and clicking inside a group only moves the selection, one of them is selected when
     * confirm is pressed.
     */
    ButtonGroup buttonGroup1 = new ButtonGroup();
    
	/**
	 * Opens the panel alone in a frame that is disposed on close, sized by pack from the preferred
	 * size set in initGUI.
	 */
	public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new ClosePolicyPanel());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

	public ClosePolicyPanel() {
        super();
        initGUI();
    }

	/**
	 * Adds every component to a one-column GridBagLayout at gridy 0 through 6, top to bottom:
	 * title, separator, the two options, a padding label, the remember checkbox and the confirm
	 * button. Any exception while building is printed and not rethrown, so the constructor still
	 * returns.
	 */
	private void initGUI() {
        try {
        	GridBagLayout thisLayout = new GridBagLayout();
            setLayout(thisLayout);
            this.setPreferredSize(new Dimension(260, 185));
            this.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
            
            {
            lblTitle = new JLabel();
            add(lblTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
            // The localized texts are format patterns, and the application name fills their
            // placeholder.
            lblTitle.setText(String.format(I18NUtil.getString("setting_label_close_policy"), I18NUtil.getAppName()));
            lblTitle.setFont(UIConstants.FONT_16_BOLD);
            lblTitle.setForeground(UIConstants.COLOR_DIALOG_TITLE);
            }
            {
            jSeparator1 = new JSeparator();
            // Horizontal weight 1.0 with HORIZONTAL fill lets the separator span the panel's full
            // width.
            add(jSeparator1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
            {
            rbMinimizeEZDesktop = new JRadioButton();
            add(rbMinimizeEZDesktop, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 20), 0, 0));
            rbMinimizeEZDesktop.setText(String.format(I18NUtil.getString("setting_label_close_policy_minimize"), I18NUtil.getAppName()));
            rbMinimizeEZDesktop.setSelected(true);
            rbMinimizeEZDesktop.setOpaque(false);
            rbMinimizeEZDesktop.setFont(UIConstants.FONT_12_PLAIN);
            buttonGroup1.add(rbMinimizeEZDesktop);
            }
            {
            rbCloseEZDesktop = new JRadioButton();
            add(rbCloseEZDesktop, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 20), 0, 0));
            rbCloseEZDesktop.setText(String.format(I18NUtil.getString("setting_label_close_policy_close"), I18NUtil.getAppName()));
            rbCloseEZDesktop.setOpaque(false);
            rbCloseEZDesktop.setFont(UIConstants.FONT_12_PLAIN);
            buttonGroup1.add(rbCloseEZDesktop);
            }
            {
            lblPadding = new JLabel();
            // This is the only cell with vertical weight. With BOTH fill it takes the leftover
            // height of the 260 by 185 panel, pushing the checkbox and button to the bottom.
            add(lblPadding, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            }
            {
            chbRememberPolicy = new JCheckBox();
            add(chbRememberPolicy, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 20), 0, 0));
            chbRememberPolicy.setText(I18NUtil.getString("setting_label_close_policy_remember"));
            chbRememberPolicy.setOpaque(false);
            chbRememberPolicy.setSelected(true);
            chbRememberPolicy.setFont(UIConstants.FONT_12_PLAIN);
            }
            {
            btnConfirm = new JButton();
            this.add(btnConfirm, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
            btnConfirm.setText(I18NUtil.getString("common_btn_ok"));
            btnConfirm.setMinimumSize(new Dimension(75, 30));
            btnConfirm.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    btnConfirmActionPerformed(evt);
                }
            });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the glass panel first, then applies the chosen policy. The preference is written only
     * when the remember box is checked, so with the box unchecked the choice applies to this close
     * alone. Minimize iconifies the main frame; otherwise WebAgent.logout is called with the
     * values shown.
     */
    private void btnConfirmActionPerformed(ActionEvent evt) {
    	UCChatClient.getInstance().hideGlassPanel();
    	
    	if (chbRememberPolicy.isSelected()) {
        	PreferencesUtil.setClosePolicy(rbMinimizeEZDesktop.isSelected() ? PreferencesUtil.ClosePolicy.minimize : PreferencesUtil.ClosePolicy.close);
    	}
    	
    	if (rbMinimizeEZDesktop.isSelected()) {
    		UCChatClient.getInstance().setState(JFrame.ICONIFIED);
    	} else {
    		WebAgent.getInstance().logout(2002, false);
    	}
    }
}
