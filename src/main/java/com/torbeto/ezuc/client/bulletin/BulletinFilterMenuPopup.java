/*
 * Pops up a menu with one borderless button per BulletinSortingMode, stacked in enum order inside
 * a bubble panel. Each button runs a SortingModeAction that holds its mode and shows either a
 * check mark or an empty icon. The mode-to-action map lets the check move between buttons.
 * Clicking a button notifies the callback, checks that button's mode, then hides the popup.
 * setSelectedSortMode lets outside code move the check without a click.
 */
package com.torbeto.ezuc.client.bulletin;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.BubblePanel;
import com.torbeto.ezuc.client.component.UCPopupWindow;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BulletinFilterMenuPopup extends UCPopupWindow {

    /**
     * Opens the popup on the Swing event thread with ALL checked and no callback.
     */
    public static void main(String args[]) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                BulletinFilterMenuPopup inst = new BulletinFilterMenuPopup(frame, BulletinSortingMode.ALL, null);
                inst.setVisible(true);
                inst.setSize(400, 300);
            }
        });
    }

    private static final Color COLOR_SORTING_MODE = new Color(240, 240, 240);
    private JPanel panelContent;
    private SortingModeCallback callback;
    private Map<BulletinSortingMode, Action> sortingModeActionMap = new HashMap<BulletinSortingMode, Action>();

    public BulletinFilterMenuPopup(JFrame frame, BulletinSortingMode defaultSorting, SortingModeCallback callback) {
        super(frame);
        // initGUI must come first, because initSortingMode adds buttons to panelContent. The
        // callback can be stored last, since actions read it only when clicked.
        initGUI();
        initSortingMode(defaultSorting);
        this.callback = callback;
    }

    private void initGUI() {
        try {
            panelContent = new BubblePanel();
            GridBagLayout panelContentLayout = new GridBagLayout();
            this.getContentPane().add(panelContent, BorderLayout.CENTER);
            panelContent.setLayout(panelContentLayout);
            panelContent.setBackground(new Color(236, 236, 236));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSortingMode(BulletinSortingMode defaultSorting) {
        BulletinSortingMode[] modes = BulletinSortingMode.values();
        for (int i = 0; i < modes.length; i++) {
            // Modes are compared by identity. A null default leaves every button with the empty
            // icon.
            Action sortingModeAction = new SortingModeAction(modes[i], modes[i] == defaultSorting);
            sortingModeActionMap.put(modes[i], sortingModeAction);

            JButton btnMode = new JButton(sortingModeAction);
            // gridy equals the loop index, so buttons appear top to bottom in enum declaration
            // order.
            panelContent.add(btnMode, new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 0), 0, 0));
            btnMode.setFont(UIConstants.FONT_14_PLAIN);
            btnMode.setForeground(COLOR_SORTING_MODE);
            btnMode.setBorderPainted(false);
            btnMode.setContentAreaFilled(false);
            btnMode.setFocusPainted(false);
            btnMode.setOpaque(false);
            btnMode.setHorizontalAlignment(SwingConstants.LEFT);
            btnMode.setCursor(UIConstants.CURSOR_HAND);
        }

    }

    public void setSelectedSortMode(BulletinSortingMode mode) {
        for (BulletinSortingMode _mode : sortingModeActionMap.keySet()) {
            Action action = sortingModeActionMap.get(_mode);
            // Only the matching mode gets the check mark and all others get ICON_EMPTY. Passing
            // null clears every check.
            action.putValue(Action.SMALL_ICON, _mode == mode ? UIConstants.ICON_CHECK_MARK : UIConstants.ICON_EMPTY);
        }
    }

    class SortingModeAction extends AbstractAction {
        BulletinSortingMode mode;

        public SortingModeAction(BulletinSortingMode mode, boolean isSelected) {
            this.mode = mode;
            // A mode other than these three gets no NAME, so its button shows only the icon.
            if (this.mode == BulletinSortingMode.ALL) {
                putValue(Action.NAME, I18NUtil.getString("bulletin_time"));
            } else if (this.mode == BulletinSortingMode.UNREAD) {
                putValue(Action.NAME, I18NUtil.getString("bulletin_unread"));
            } else if (this.mode == BulletinSortingMode.MARKED) {
                putValue(Action.NAME, I18NUtil.getString("bulletin_mark"));
            }
            putValue(Action.SMALL_ICON, isSelected ? UIConstants.ICON_CHECK_MARK : UIConstants.ICON_EMPTY);
        }

        public void actionPerformed(ActionEvent e) {
            // The callback may be null, as in main. The check still moves and the popup still
            // closes.
            if (callback != null) {
                callback.onSortingModeChanged(mode);
            }
            setSelectedSortMode(mode);
            setVisible(false);
        }

    }

    public interface SortingModeCallback {
        void onSortingModeChanged(BulletinSortingMode mode);
    }
}
