/*
 * Shows a small always-on-top window for one incoming notice and hides it again after SHOW_MILLIS.
 * showWin stores the jid, sets the texts, shows the window and restarts the one-shot hide timer.
 * One mouse listener on the content pane tells a drag from a click. A press stops the timer, a
 * drag moves the window, and a release after a drag saves the new position to preferences and
 * restarts the timer. A release without a drag hides the window and opens the target named by jid.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * The small always-on-top notice for a new chat message, fax or bulletin. A click opens what it
 * tells of; it can be dragged, and its place is kept for the next notice. It hides itself after a
 * few seconds.
 */
@SuppressWarnings("serial")
public class PopupNotificationWindow extends JWindow {

    /**
     * The jid the fax notices use; bulletin notices have none.
     */
    private static final String FAX_JID = "__FAX_DOC_GROUP__";
    /**
     * Display time in milliseconds; each showWin call and each finished drag restarts the timer,
     * so the full six seconds count again from that moment.
     */
    private static final int SHOW_MILLIS = 6000;

    private final JLabel lblTitle = new JLabel();
    private final JLabel lblContent = new JLabel();
    private final Timer hideTimer;
    private String jid;
    /**
     * Press point relative to the content pane; null outside a press, and mouseDragged ignores
     * motion while it is null.
     */
    private Point dragStart;
    private boolean dragged;

    public PopupNotificationWindow() {
        super();
        setAlwaysOnTop(true);
        setFocusableWindowState(false);
        // A window that is not focusable does not take keyboard focus from the window the user is
        // typing in.
        setSize(new Dimension(300, 90));

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBackground(Color.WHITE);
        content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(10, 12, 10, 12)));
        lblTitle.setFont(UIConstants.FONT_14_BOLD);
        lblTitle.setIcon(UIConstants.ICON_LOGO20);
        lblContent.setFont(UIConstants.FONT_12_PLAIN);
        lblContent.setVerticalAlignment(JLabel.TOP);
        content.add(lblTitle, BorderLayout.NORTH);
        content.add(lblContent, BorderLayout.CENTER);
        setContentPane(content);

        // With repeats off the timer fires once per start or restart and then hides the window.
        hideTimer = new Timer(SHOW_MILLIS, e -> setVisible(false));
        hideTimer.setRepeats(false);

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragStart = e.getPoint();
                dragged = false;
                // Stopping the timer on press keeps the window from vanishing in the middle of a
                // drag or a click.
                hideTimer.stop();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart == null) return;
                dragged = true;
                Point p = getLocation();
                // Event points are relative to the content pane, so the offset from the press
                // point moves the window; pressed at (10,10) and now at (25,12), it moves 15 right
                // and 2 down.
                setLocation(p.x + e.getX() - dragStart.x, p.y + e.getY() - dragStart.y);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (dragged) {
                    Point p = getLocation();
                    // The position is stored as "x,y" text, for example "1200,640".
                    PreferencesUtil.setPopupNotification(UCChatClient.context, p.x + "," + p.y);
                    hideTimer.restart();
                } else {
                    // A release without any drag counts as a click: the window hides first, then
                    // the target opens.
                    setVisible(false);
                    openTarget();
                }
                dragStart = null;
            }
        };
        content.addMouseListener(mouse);
        content.addMouseMotionListener(mouse);
    }

    /**
     * Shows the notice; hasMeCount is the number of the messages that name the user.
     */
    public void showWin(String jid, String title, String content, int hasMeCount) {
        this.jid = jid;
        // With title "Team" and hasMeCount 2 the title reads "Team  (@2)"; a count of 0 leaves the
        // title unchanged.
        lblTitle.setText(hasMeCount > 0 ? title + "  (@" + hasMeCount + ")" : title);
        lblContent.setText(content == null ? "" : content);
        setVisible(true);
        hideTimer.restart();
    }

    /**
     * Brings the main window to the front, then routes by jid: null switches to the bulletin tab,
     * the fax jid opens nothing further, and any other jid opens that chat room. Exceptions are
     * logged rather than thrown, because this runs inside the mouse handler.
     */
    private void openTarget() {
        UCChatClient client = UCChatClient.getInstance();
        client.handleMoveToFront();
        try {
            MainPanel mainPanel = client.getMainPanel();
            if (jid == null) {
                mainPanel.switchSelectedTab(MainPanel.TAB_BULLETIN);
            } else if (!FAX_JID.equals(jid)) {
                mainPanel.showChatroom(jid);
            }
        } catch (Exception e) {
            Log.e(PopupNotificationWindow.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }
}
