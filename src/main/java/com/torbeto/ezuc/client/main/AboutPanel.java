/*
 * Builds a fixed about box: it reads the version and release time from /version.info on the
 * classpath and stacks the logo, name, version and release time in one centred column. A filler
 * row pushes the OK button to the bottom, and OK hides the glass panel that shows this box.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Log;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The program's name, logo, version and release time from /version.info. Shown in the glass
 * panel.
 */
@SuppressWarnings("serial")
public class AboutPanel extends RoundedCornerPanel {

    public AboutPanel() {
        super();
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(320, 240));
        setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);

        String version = "";
        String releaseTime = "";
        Properties versionProp = new Properties();
        // If the resource is missing, the stream is null and load throws. The exception is caught
        // and logged, both values stay empty, and the labels show no version or time.
        try (InputStream in = UCChatClient.class.getResourceAsStream("/version.info")) {
            versionProp.load(in);
            // Missing keys also yield empty strings rather than null, so String.format and JLabel
            // get text.
            version = versionProp.getProperty("release.version", "");
            releaseTime = versionProp.getProperty("release.time", "");
        } catch (Exception e) {
            Log.e(AboutPanel.class.getSimpleName(), e.getLocalizedMessage(), e);
        }

        int row = 0;
        add(new JLabel(UIConstants.ICON_LOGO64), gbc(row++, new Insets(15, 20, 5, 20)));
        JLabel lblName = new JLabel(I18NUtil.getAppName());
        lblName.setFont(UIConstants.FONT_16_BOLD);
        lblName.setForeground(UIConstants.COLOR_DIALOG_TITLE);
        add(lblName, gbc(row++, new Insets(5, 20, 5, 20)));
        JLabel lblVersion = new JLabel(String.format(I18NUtil.getString("about_label_version"), version));
        lblVersion.setFont(UIConstants.FONT_12_PLAIN);
        add(lblVersion, gbc(row++, new Insets(2, 20, 2, 20)));
        JLabel lblRelease = new JLabel(releaseTime);
        lblRelease.setFont(UIConstants.FONT_12_PLAIN);
        add(lblRelease, gbc(row++, new Insets(2, 20, 2, 20)));

        // An empty label with weights of 1.0 takes all the spare height, pushing the OK button to
        // the bottom of the panel.
        add(new JLabel(), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        JButton btnConfirm = new JButton(I18NUtil.getString("common_btn_ok"));
        btnConfirm.addActionListener(e -> UCChatClient.getInstance().hideGlassPanel());
        add(btnConfirm, gbc(row++, new Insets(10, 10, 10, 10)));
    }

    private static GridBagConstraints gbc(int row, Insets insets) {
        // One column, centred, with no fill and no weight; the filler row alone absorbs the extra
        // space.
        return new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0);
    }
}
