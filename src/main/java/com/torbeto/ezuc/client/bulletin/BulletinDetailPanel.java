/*
 * Shows one bulletin: a centred header label with the bulletin's type name above a BulletinArea
 * that holds the content. The constructor builds the widgets, then registers a broadcast receiver
 * on the client context, then fills the label from the local bulletin database. Three of the four
 * handled actions carry a bulletinId extra and reach the area only when it equals the current id,
 * while a personal-info change refreshes photo and details for any bulletin. loadBulletin points
 * the same panel and area at another id, and the receiver then filters against that new id.
 */
package com.torbeto.ezuc.client.bulletin;

import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.contacthistory.ContactHistoryPanel;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BulletinDetailPanel extends JPanel {

    private static final long serialVersionUID = 4931109261766268942L;
    /**
     * Read by the receiver on every event and replaced by loadBulletin, so changing it redirects
     * the event filter without registering a new receiver.
     */
    private Long mBulletinId = null;
    private JLabel lblTypeName;
    private BulletinArea bulletinArea;
    private BroadcastReceiver receiver = null;
    private IntentFilter filter = null;

    public BulletinDetailPanel(Long bulletinId) {
        this.mBulletinId = bulletinId;
        // initGUI must run before updateBulletinDetail, because it creates lblTypeName, which
        // updateBulletinDetail writes to.
        initGUI();
        initReceiver();
        updateBulletinDetail();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if ("ezuc.intent.action.event.BULLETIN_STATUS_CHANGED".equals(action)) {
                        // An intent without the extra yields -1, so it matches only when
                        // mBulletinId is -1. A null mBulletinId throws on longValue, and the catch
                        // below logs that.
                        long bulletinId = intent.getLongExtra("bulletinId", -1);
                        if (mBulletinId.longValue() == bulletinId && bulletinArea != null) {
                            bulletinArea.updateStatus();
                        }
                    } else if ("ezuc.intent.action.event.BULLETIN_SUBJECT_PHOTO_READY".equals(action)) {
                        long bulletinId = intent.getLongExtra("bulletinId", -1);
                        if (mBulletinId.longValue() == bulletinId && bulletinArea != null) {
                            bulletinArea.updatePhoto();
                        }
                    } else if ("ezuc.intent.action.event.BULLETIN_DETAIL_READY".equals(action)) {
                        long bulletinId = intent.getLongExtra("bulletinId", -1);
                        if (mBulletinId.longValue() == bulletinId && bulletinArea != null) {
                            bulletinArea.updateDetails();
                        }
                    } else if ("ezuc.intent.action.event.PERSONAL_INFO_CHANGED".equals(action) && bulletinArea != null) {
                        bulletinArea.updatePhoto();
                        bulletinArea.updateDetails();
                    }
                } catch (Throwable t) {
                    Log.e(ContactHistoryPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
                }
            }
        };

        filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.BULLETIN_STATUS_CHANGED");
        filter.addAction("ezuc.intent.action.event.BULLETIN_SUBJECT_PHOTO_READY");
        filter.addAction("ezuc.intent.action.event.BULLETIN_DETAIL_READY");
        filter.addAction("ezuc.intent.action.event.PERSONAL_INFO_CHANGED");
        // From here on, the four actions in the filter reach this panel's receiver through the
        // shared client context.
        UCChatClient.context.registerReceiver(receiver, filter);
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.setLayout(thisLayout);
            this.setPreferredSize(new Dimension(520, 480));
            this.setMinimumSize(new Dimension(520, 480));
            {
                lblTypeName = new JLabel();
                this.add(lblTypeName, BorderLayout.NORTH);
                lblTypeName.setBorder(UIConstants.BORDER_HEADER);
                lblTypeName.setHorizontalAlignment(SwingConstants.CENTER);
                lblTypeName.setFont(UIConstants.FONT_16_BOLD);
            }
            // The area is created once with the starting id. Later bulletins reuse it through
            // reloadContent.
            bulletinArea = new BulletinArea(mBulletinId);
            this.add(bulletinArea, BorderLayout.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBulletinDetail() {
        // The header is read from the local database on each call, not cached, so the label
        // follows the stored type name at call time.
        LiteBulletinHeader header = UCDBBulletin.getBulletinHeader(UCChatClient.context, mBulletinId);
        // With no stored header the label is cleared, so after loadBulletin it never shows the
        // old type name.
        if (header == null) {
            lblTypeName.setText("");
            return;
        }
        lblTypeName.setText(header.getTypeName());
    }

    /**
     * Shows another bulletin in this panel.
     * 
     * @param bulletinId
     */
    public void loadBulletin(Long bulletinId) {
        // The id is set first, so the header lookup and the receiver's id filter both use the new
        // bulletin.
        this.mBulletinId = bulletinId;
        updateBulletinDetail();
        if (bulletinArea != null) {
            bulletinArea.reloadContent(bulletinId);
        }
    }
}
