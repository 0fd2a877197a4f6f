/*
 * Makes each tab TAB_GAP pixels wider, then paints its background and border TAB_GAP pixels
 * narrower. The extra width stays unpainted and shows as a gap after each tab.
 */
package com.torbeto.ezuc.client.customer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tab look of the work-area tab panes: roomier tabs with a small gap between neighbours.
 */
class SpacedTabbedPaneUI extends BasicTabbedPaneUI {
    private static final int TAB_GAP = 4;

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Set after super.installDefaults so these values replace the ones it loads from the look
        // and feel.
        tabInsets = new Insets(4, 10, 4, 10);
        // Zero padding keeps the selected tab from growing larger than the others.
        selectedTabPadInsets = new Insets(0, 0, 0, 0);
    }

    @Override
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
        // For example, a tab measured at 80 pixels takes 84, but only 80 of them are painted.
        return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + TAB_GAP;
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected) {
        super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w - TAB_GAP, h, isSelected);
    }

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
            boolean isSelected) {
        super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w - TAB_GAP, h, isSelected);
    }
}
