/*
 * Draws one row of a bulletin list: a grey type label and the subject on the left, and on the
 * right a status icon above an HTML time label. updateBulletin fills these from a
 * LiteBulletinHeader, bolds the subject while the bulletin is unread, and prefers the unread icon
 * over the marked one. When neither applies, the icon hides and the time label spans both rows.
 * Selecting a row marks an unread bulletin as read in the local database, records a remote mark,
 * tells WebAgent and broadcasts a status change. The row's background is opaque only while it is
 * selected or its menu is shown.
 */
package com.torbeto.ezuc.client.bulletin;

import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.tool.CustomBorder;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BulletinEntryPanel extends JPanel {
    private JLabel lblTypeName;
    private JLabel lblStatus;
    private JLabel lblTime;
    private JLabel lblSubject;
    private Long mBulletinId;

    private String statusText;
    private Color statusColor;

    /**
     * Set by setSelected. While true, setMenuDisplayed leaves the background alone.
     */
    private boolean selected;

    public BulletinEntryPanel(Long bulletinId) {
        initGUI();
        // initGUI does not read mBulletinId, so assigning it afterwards is harmless.
        this.mBulletinId = bulletinId;
    }

    public void updateBulletin(LiteBulletinHeader bulletin) {
        if (bulletin == null) {
            return;
        }

        lblTypeName.setText(bulletin.getTypeName());
        lblSubject.setText(bulletin.getSubject());
        if (bulletin.isRead()) {
            lblSubject.setFont(UIConstants.FONT_14_PLAIN);
        } else {
            lblSubject.setFont(UIConstants.FONT_14_BOLD);
        }

        // Calling add on a component already in this container moves it, with the new constraints.
        // Each update first puts lblTime back in row 1, undoing a two-row span left by an earlier
        // call.
        add(lblTime, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
        // Unread takes precedence: an unread bulletin that is also marked shows the unread icon.
        if (!bulletin.isRead()) {
            lblStatus.setVisible(true);
            lblStatus.setIcon(UIConstants.ICON_BULLETIN_UNREAD);
        } else if (bulletin.isMark()) {
            lblStatus.setVisible(true);
            lblStatus.setIcon(UIConstants.ICON_BULLETIN_MARKED);
        } else {
            lblStatus.setVisible(false);
            // gridy 0 with gridheight 2 lets the time fill both rows of the right column once the
            // status icon is hidden.
            add(lblTime, new GridBagConstraints(1, 0, 1, 2, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
        }

        // The time shown is derived from the bulletin's start value.
        String timeStr = DateTimeUtil.getTimeStr(bulletin.getStart(), false);

        updateStatusText(timeStr);
    }

    private void initGUI() {
        try {
            GridBagLayout thisLayout = new GridBagLayout();
            this.setLayout(thisLayout);
            this.setBorder(new CustomBorder(true));
            this.setBackground(EntryPanel.ENTRY_BACKGROUND);
            this.setPreferredSize(new Dimension(305, 60));
            this.setMinimumSize(new Dimension(200, 60));
            this.setOpaque(false);
            {
                lblTypeName = new JLabel();
                // weightx and weighty of 1 make column 0 take the spare width and row 0 the spare
                // height, which pushes the subject and time toward the bottom.
                this.add(lblTypeName, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 0, 0), 0, 0));
                lblTypeName.setFont(UIConstants.FONT_12_PLAIN);
                lblTypeName.setForeground(UIConstants.COLOR_LIGHT_GRAY);
            }
            {
                lblSubject = new JLabel();
                this.add(lblSubject, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 2, 0), 0, 0));
                lblSubject.setForeground(Color.BLACK);
                lblSubject.setFont(UIConstants.FONT_14_PLAIN);
                // A Swing component with its own mouse listener takes mouse events that would
                // otherwise go to its parent. Each event is converted to panel coordinates and
                // dispatched on the panel, so listeners on the row still react when the pointer is
                // over the subject.
                lblSubject.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                        MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblSubject, evt, BulletinEntryPanel.this);
                        BulletinEntryPanel.this.dispatchEvent(newEvt);
                    }

                    @Override
                    public void mouseReleased(MouseEvent evt) {
                        MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblSubject, evt, BulletinEntryPanel.this);
                        BulletinEntryPanel.this.dispatchEvent(newEvt);
                    }

                    @Override
                    public void mouseExited(MouseEvent evt) {
                        MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblSubject, evt, BulletinEntryPanel.this);
                        BulletinEntryPanel.this.dispatchEvent(newEvt);
                    }

                    @Override
                    public void mouseEntered(MouseEvent evt) {
                        MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblSubject, evt, BulletinEntryPanel.this);
                        BulletinEntryPanel.this.dispatchEvent(newEvt);
                    }

                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        MouseEvent newEvt = SwingUtilities.convertMouseEvent(lblSubject, evt, BulletinEntryPanel.this);
                        BulletinEntryPanel.this.dispatchEvent(newEvt);
                    }
                });
            }
            {
                lblStatus = new JLabel();
                this.add(lblStatus, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 0, 5), 0, 0));
                lblStatus.setFont(UIConstants.FONT_12_PLAIN);
                lblStatus.setForeground(UIConstants.COLOR_LIGHT_GRAY);
            }
            {
                lblTime = new JLabel();
                this.add(lblTime, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
                lblTime.setFont(UIConstants.FONT_12_PLAIN);
                lblTime.setForeground(UIConstants.COLOR_LIGHT_GRAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Long getBulletinId() {
        return mBulletinId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
        if (selected) {
            // The read flag comes from the database, not from the last header shown. The side
            // effects below run only while the stored bulletin is still unread.
            LiteBulletinHeader header = UCDBBulletin.getBulletinHeader(UCChatClient.context, mBulletinId);
            if (header != null) {
                if (!header.isRead()) {
                    UCDBBulletin.markBulletinAsReaded(UCChatClient.context, mBulletinId);
                    UCDBRemoteMark.addRemoteMark(UCChatClient.context, 0, mBulletinId);

                    WebAgent.getInstance().markBulletinAsRead(mBulletinId);
                    // Every local change is made before the status-changed broadcast, so receivers
                    // that re-read the bulletin see it as read.
                    BroadcastUtil.sendBulletinStatusChangedEvent(UCChatClient.context, mBulletinId);
                }
            }
        }
        setBackground(EntryPanel.ENTRY_BACKGROUND);
        // initGUI leaves the row transparent. It becomes opaque, and so shows ENTRY_BACKGROUND,
        // only while selected.
        setOpaque(selected);
        revalidate();
        repaint();
    }

    public void setMenuDisplayed(boolean displayed) {
        // A selected row keeps its selection background whether or not the menu is shown.
        if (!selected) {
            setBackground(EntryPanel.ENTRY_MENU_DISPLAYED_BACKGROUND);
            setOpaque(displayed);
        }
        revalidate();
        repaint();
    }

    private void updateStatusText(String timeStr) {
        StringBuilder sb = new StringBuilder();
        // The HTML table lets one label stack a status line above the time, both right-aligned. If
        // both strings are blank, the label holds an empty table.
        sb.append("<html><table cellspacing=\"1\" cellpadding=\"1\">");
        if (TextUtils.isNotBlank(statusText)) {
            if (statusColor == null)
                statusColor = Color.BLACK;
            // Each channel becomes two lowercase hex digits. For example, Color(255, 0, 128) gives
            // "#ff0080".
            String colorHex = String.format("#%02x%02x%02x", statusColor.getRed(), statusColor.getGreen(), statusColor.getBlue());
            sb.append("<tr><td nowrap align=\"right\"><font color=\"").append(colorHex).append("\">").append(statusText).append("</font></td></tr>");
        }
        if (TextUtils.isNotBlank(timeStr)) {
            sb.append("<tr><td nowrap align=\"right\">").append(timeStr).append("</td></tr>");
        }
        sb.append("</table></html>");
        lblTime.setText(sb.toString());
    }
}
