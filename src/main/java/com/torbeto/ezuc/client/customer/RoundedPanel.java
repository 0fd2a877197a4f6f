package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.component.RoundedCornerPanel;

import java.awt.Color;

/**
 * A bubble of the AI panel: a rounded panel filled with the given colour. The tag (e.g.
 * "MAIN=AGENT", "SUMMARY") is kept as the component name.
 */
class RoundedPanel extends RoundedCornerPanel {

    RoundedPanel(String tag, Color background, int radius) {
        super(radius);
        setName(tag);
        setBackground(background);
    }
}
