/*
 * Shows the local call records in a single list and keeps that list in step with the store. The
 * constructor registers a broadcast receiver and then calls researchData. researchData loads the
 * records on whatever thread calls it and rebuilds the rows on the event thread through
 * showMessages. Row selection lives in selectedEntry, which is only touched on the event thread,
 * so a reload can select the same record again by id. tabSelected records whether the tab is
 * showing. It decides whether focus changes mark records read and whether hiding the tab reloads
 * the list.
 */
package com.torbeto.ezuc.client.callRecord;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.bean.SysRecordingItem;
import com.torbeto.ezuc.client.bean.SysSummaryItem;
import com.torbeto.ezuc.client.cc.ContactRecordDialog;
import com.torbeto.ezuc.client.component.UCScrollPane;
import com.torbeto.ezuc.client.outboundfilter.AddNumToOutboundBlackListConfirmDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.BroadcastEvent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ExternalCallMessage;
import com.torbeto.mobile.ezuc.db.UCDBMessage;
import com.torbeto.mobile.ezuc.db.UCDBRecording;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.db.UCDBSummary;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang3.StringUtils;

/**
 * The "call_record" tab: every call-record message of the local store (calls, missed calls, voice
 * messages and personal recordings, ChatRoomManager.CALL_MSG_TYPES), newest first, one
 * PhoneHistoryEntryPanel a row. Each call row is completed from the synced contact record of its
 * props "contactRecordId": the system recording (UCDBRecording) and the summary (UCDBSummary). A
 * click selects a row; the right button opens the row menu (call back, forward, save to file,
 * outbound blacklist, contact record). Showing the tab marks the unread rows read, locally and on
 * the server.
 */
public class PhoneHistoryView extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Each column gets half of this gap added to its text width. With a gap of 10, a 60 px text
     * needs 65 px.
     */
    private static final int COLUMN_GAP = 10;

    private final JPanel listPanel;
    private final UCScrollPane scrollPane;
    /**
     * This is the single selected row. It is compared by identity in select and remembered by
     * message id across reloads in showMessages.
     */
    private PhoneHistoryEntryPanel selectedEntry;
    /**
     * onTabSelected sets this and onTabUnselected clears it. While it is set, onFocusGainEvent
     * marks new records read, and clearing it triggers one reload.
     */
    private boolean tabSelected = false;
    private BroadcastReceiver receiver;

    public PhoneHistoryView() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        listPanel = new JPanel();
        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setBackground(Color.WHITE);
        listPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The scroll unit is half a row, so one wheel step moves half an entry.
        scrollPane = new UCScrollPane(PhoneHistoryEntryPanel.ENTRY_HEIGHT / 2);
        scrollPane.setViewportView(listPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        add(scrollPane, BorderLayout.CENTER);
        // The receiver is registered before the first load, so a change broadcast during
        // construction still causes a reload. When the constructor is not on the event thread, the
        // first rows are posted there.
        initReceiver();
        researchData();
    }

    /**
     * Every registered action except PHONE_STATE_CHANGED rebuilds the whole list. A phone state
     * change only redraws the selected row.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BroadcastEvent.PHONE_STATE_CHANGED.equals(action)) {
                    // the call button of the selected row follows the free lines
                    SwingUtilities.invokeLater(() -> {
                        if (selectedEntry != null) {
                            selectedEntry.setSelected(true);
                        }
                    });
                } else {
                    // The other five actions (history, contact record, call record, voice/record
                    // message, played) reload from the store on the thread that delivered the
                    // broadcast.
                    researchData();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastEvent.CONTACT_HISTORY_CHANGED);
        filter.addAction(BroadcastEvent.CONTACT_RECORD_CHANGED);
        filter.addAction(BroadcastEvent.CALL_RECORD_CHANGED);
        filter.addAction(BroadcastEvent.VOICE_AND_RECORD_MESSAGE_CHANGE);
        filter.addAction(BroadcastEvent.CHAT_MSG_PLAYED);
        filter.addAction(BroadcastEvent.PHONE_STATE_CHANGED);
        UCChatClient.context.registerReceiver(receiver, filter);
    }

    /**
     * Reads the call records again and rebuilds the rows on the event thread; the selected row
     * stays selected when it is still there.
     */
    public void researchData() {
        // If the load fails, the failure is logged and the rows already shown stay untouched.
        // Nothing is cleared.
        final List<ExternalCallMessage> msgs;
        try {
            msgs = loadMessages(UCChatClient.context);
        } catch (Throwable t) {
            Log.e(PhoneHistoryView.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
            return;
        }
        // The rows are rebuilt at once on the event thread; from any other thread the rebuild is
        // posted there.
        if (SwingUtilities.isEventDispatchThread()) {
            showMessages(msgs);
        } else {
            SwingUtilities.invokeLater(() -> showMessages(msgs));
        }
    }

    /**
     * The call-record messages, newest first, with the recording and summary of their contact
     * record.
     */
    static List<ExternalCallMessage> loadMessages(Context ctx) {
        // The records are read again from the store on every call, so each reload sees the current
        // read flags and props.
        List<ExternalCallMessage> msgs = UCDBMessage.getMessagesByTypes(ctx, ChatRoomManager.CALL_MSG_TYPES,
                ExternalCallMessage::new);
        for (ExternalCallMessage msg : msgs) {
            msg.checkInit();
            // The contact record id is preferred, and the call backup id is the fallback. If the
            // contact record id is null and the backup id is 42, both the recording and the
            // summary are looked up under 42.
            Long recordId = msg.getContactRecordId() != null ? msg.getContactRecordId() : msg.getTargetCallBackupId();
            // A record with neither id keeps only what the store holds and gets no recording or
            // summary.
            if (recordId == null) {
                continue;
            }
            SysRecordingItem rec = UCDBRecording.getRecordingInfoByContactLogId(ctx, recordId);
            if (rec != null) {
                // A backup id becomes the row's contact record id only when a recording exists for
                // it. This is what later enables the report-key column and the contact-record menu
                // item.
                msg.setContactRecordId(recordId);
                msg.setEncodedRecordKey(rec.getEncodedRecordKey());
                msg.setRecordSiteId(rec.getSiteId());
                msg.setFileSize(rec.getFileSize());
            }
            // The summary is found by the same id as the recording, independently of it. A record
            // can therefore have a summary without a recording, or the reverse.
            SysSummaryItem sum = UCDBSummary.getSummaryItemById(ctx, recordId);
            if (sum != null) {
                msg.setSummaryCategoryIds(sum.getSummaryCategoryIds());
                msg.setSummaryOutcomeIds(sum.getSummaryOutcomeIds());
                msg.setSummaryNote(sum.getSummaryNote());
                msg.setAppId(sum.getAppId());
                msg.setCustomerId(sum.getCustomerId());
                msg.setCustomerName(sum.getCustomerName());
                msg.setCustomerNo(sum.getCustomerNo());
                msg.setCampaignTargetId(sum.getCampaignTargetId());
                msg.setCampaignTargetName(sum.getCampaignTargetName());
            }
        }
        // The arguments are swapped in the compare, so a start time of 2000 comes before 1000.
        // Collections.sort is stable, so records with equal start times keep their store order.
        Collections.sort(msgs, new Comparator<ExternalCallMessage>() {
            @Override
            public int compare(ExternalCallMessage a, ExternalCallMessage b) {
                return Long.compare(b.getTargetStartTime(), a.getTargetStartTime());
            }
        });
        return msgs;
    }

    /**
     * Measuring comes first because every row of this rebuild takes the same column widths.
     */
    private void showMessages(List<ExternalCallMessage> msgs) {
        PhoneHistoryEntryParameter parameter = measure(msgs);
        // The id is read before selectedEntry is cleared, and -1 means nothing was selected.
        // Clearing it keeps select from deselecting a panel that removeAll is about to discard.
        long selectedId = selectedEntry != null ? selectedEntry.getId() : -1;
        selectedEntry = null;
        listPanel.removeAll();
        for (ExternalCallMessage msg : msgs) {
            // An unread record gets a row flagged as new. markAllAsRead does not change rows
            // already built.
            final PhoneHistoryEntryPanel entry = new PhoneHistoryEntryPanel(msg, !msg.isRead(), parameter);
            entry.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Any mouse button selects the row first, so the popup always belongs to the
                    // selected row.
                    select(entry);
                    if (SwingUtilities.isRightMouseButton(e)) {
                        showMenu(entry, e);
                    }
                }
            });
            listPanel.add(entry);
            // The row holding the previously selected record is selected again. If that record is
            // gone, no row is selected.
            if (msg.getId() == selectedId) {
                select(entry);
            }
        }
        // The glue takes the remaining height, so a short list stays at the top instead of
        // stretching its rows.
        listPanel.add(Box.createVerticalGlue());
        // Both calls are needed after removeAll/add, or the viewport keeps the old layout and
        // paint.
        listPanel.revalidate();
        listPanel.repaint();
    }

    /**
     * The widest text of each column over all rows, so every row gives a column the same width.
     */
    private PhoneHistoryEntryParameter measure(List<ExternalCallMessage> msgs) {
        PhoneHistoryEntryParameter p = new PhoneHistoryEntryParameter();
        FontMetrics fm = getFontMetrics(UIConstants.FONT_14_PLAIN);
        // All widths start at 0. With an empty list, or a column that is empty in every row, that
        // column gets width 0.
        int time = 0, status = 0, number = 0, duration = 0, name = 0, customerNo = 0, key = 0;
        for (ExternalCallMessage msg : msgs) {
            time = Math.max(time, width(fm, DateTimeUtil.getTimeStr(msg.getTargetStartTime(), true)));
            status = Math.max(status, width(fm, msg.getTargetSuffix()));
            number = Math.max(number, width(fm, msg.getTargetPhoneNumber()));
            duration = Math.max(duration, width(fm, msg.getTargetDuration()));
            // The customer name is used, and the campaign target name only when the customer name
            // is blank.
            String customer = StringUtils.isNotBlank(msg.getCustomerName()) ? msg.getCustomerName() : msg.getCampaignTargetName();
            name = Math.max(name, width(fm, customer));
            customerNo = Math.max(customerNo, width(fm, msg.getCustomerNo()));
            // Only a positive contact record id counts toward the report-key column.
            if (msg.getContactRecordId() != null && msg.getContactRecordId() > 0) {
                key = Math.max(key, width(fm, String.valueOf(msg.getContactRecordId())));
            }
        }
        p.setMaxTimeLength(time);
        p.setMaxStatusLength(status);
        p.setMaxPhoneNumberLength(number);
        p.setMaxDurationLength(duration);
        p.setMaxCustomerNameLength(name);
        p.setMaxCustomerNoLength(customerNo);
        p.setMaxReportKeyLength(key);
        return p;
    }

    private static int width(FontMetrics fm, String text) {
        // Null or empty text counts as 0 and gets no gap. Any other text adds half the gap to its
        // pixel width.
        return StringUtils.isEmpty(text) ? 0 : fm.stringWidth(text) + COLUMN_GAP / 2;
    }

    private void select(PhoneHistoryEntryPanel entry) {
        // Pressing the selected row again does nothing, so it is not redrawn.
        if (selectedEntry == entry) {
            return;
        }
        if (selectedEntry != null) {
            selectedEntry.setSelected(false);
        }
        selectedEntry = entry;
        entry.setSelected(true);
    }

    private void showMenu(final PhoneHistoryEntryPanel entry, MouseEvent e) {
        final ExternalCallMessage msg = entry.getMsg();
        JPopupMenu menu = new JPopupMenu();
        final String number = entry.getNumberToDial();
        // The call item appears only for a non-blank number that contains no "*".
        if (StringUtils.isNotBlank(number) && !number.contains("*")) {
            JMenuItem call = new JMenuItem(I18NUtil.getString("abook_popup_btn_talk"));
            call.addActionListener(a -> DialoutManager.dialOtherContactNumberWithPrefix(UCChatClient.context, number));
            menu.add(call);
        }
        // Forward and save appear together, and only when the row has a system recording or a
        // personal voice recording it can play.
        if (entry.canPlaySystemRecording() || entry.canPlayVoicePersonal()) {
            JMenuItem forward = new JMenuItem(I18NUtil.getString("phone_history_btn_forward"));
            forward.addActionListener(a -> entry.handleFoward());
            menu.add(forward);
            JMenuItem save = new JMenuItem(I18NUtil.getString("phone_history_btn_save_to_file"));
            save.addActionListener(a -> entry.handleSaveToFile());
            menu.add(save);
        }
        // The entry's number without prefix is preferred, and the message's dial number is the
        // fallback. With both blank, there is no blacklist item.
        final String blackListNumber = StringUtils.isNotBlank(entry.getNumberNoPrefix()) ? entry.getNumberNoPrefix()
                : msg.getTargetNumberToDial();
        if (StringUtils.isNotBlank(blackListNumber)) {
            JMenuItem black = new JMenuItem(I18NUtil.getString("phone_history_btn_add_to_outbound_black_list"));
            black.addActionListener(a -> addToOutboundBlackList(blackListNumber));
            menu.add(black);
        }
        // The contact-record item needs an editable summary and an id to edit under, which is the
        // same pair of ids loadMessages looks up.
        if (msg.isSummaryEditable() && (msg.getContactRecordId() != null || msg.getTargetCallBackupId() != null)) {
            JMenuItem summary = new JMenuItem(I18NUtil.getString("contact_record_edit"));
            summary.addActionListener(a -> editSummary(msg));
            menu.add(summary);
        }
        // When no rule added an item, no empty popup is shown.
        if (menu.getComponentCount() == 0) {
            return;
        }
        // The row is flagged while its menu is open. A cancel also hides the menu, so the flag is
        // cleared on that path too.
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
                entry.setMenuDisplayed(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
                entry.setMenuDisplayed(false);
            }

            public void popupMenuCanceled(PopupMenuEvent ev) {
            }
        });
        menu.show(e.getComponent(), e.getX(), e.getY());
    }

    private void addToOutboundBlackList(String number) {
        AddNumToOutboundBlackListConfirmDialog dialog = new AddNumToOutboundBlackListConfirmDialog(
                UCChatClient.getInstance(), number);
        dialog.setLocationRelativeTo(UCChatClient.getInstance().getMainPanel());
        // The number and reason the dialog returns are sent, not the argument. A cancelled dialog
        // sends nothing.
        if (dialog.showDialog()) {
            WebAgent.getInstance().addPhoneNumToOutboundBlackList(dialog.getPhoneNumber(), dialog.getReason());
        }
    }

    /**
     * The contact-record dialog is modal; the row is refreshed by the summary sync that follows
     * the save (CONTACT_RECORD_CHANGED).
     */
    private void editSummary(ExternalCallMessage msg) {
        ContactRecordDialog dialog = new ContactRecordDialog(UCChatClient.getInstance(), msg);
        dialog.setLocationRelativeTo(UCChatClient.getInstance().getMainPanel());
        // display blocks until the dialog closes. finally disposes it even when display throws.
        try {
            dialog.display();
        } finally {
            dialog.dispose();
        }
    }

    public void onTabSelected(boolean twice) {
        tabSelected = true;
        // The scroll to the top is posted so that it runs after any pending layout of the list.
        if (twice) {
            SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(0));
        }
        // Selecting the tab marks every record read at once, even when it was already showing.
        markAllAsRead();
    }

    public void onTabUnselected() {
        // Only the first call after a selection reloads. Repeated unselects do nothing.
        if (tabSelected) {
            tabSelected = false;
            // the "new" marks of the rows read while the tab was shown go away
            researchData();
        }
    }

    /**
     * The window came to the front while this tab is shown: what arrived meanwhile is now seen.
     */
    public void onFocusGainEvent() {
        if (tabSelected) {
            markAllAsRead();
        }
    }

    /**
     * Marks every unread call record read: the message row, and on the server the chat event, the
     * voice message ("vm_<id>") or the personal recording ("pr_<id>"), each with a remote mark kept
     * until the server answers. The rows keep their "new" mark until the list is read again.
     */
    private void markAllAsRead() {
        // The records are read from the store rather than from the rows, so records that arrived
        // after the last rebuild are marked too.
        Context ctx = UCChatClient.context;
        boolean changed = false;
        for (ExternalCallMessage msg : UCDBMessage.getMessagesByTypes(ctx, ChatRoomManager.CALL_MSG_TYPES,
                ExternalCallMessage::new)) {
            if (msg.isRead()) {
                continue;
            }
            msg.setRead(true);
            // The local row is saved read before the server is told, so a failing request does not
            // bring the unread state back here.
            UCDBMessage.updateMessage(ctx, msg);
            changed = true;
            // A null packet id becomes an empty string, which matches neither prefix and falls
            // through to the chat event check.
            String packetId = StringUtils.defaultString(msg.getPacketId());
            if (packetId.startsWith("vm_")) {
                // Three characters are dropped to remove the prefix, so "vm_123" gives "123".
                String id = packetId.substring(3);
                UCDBRemoteMark.addRemoteMark(ctx, 2, id);
                WebAgent.getInstance().markVoicemailAsRead(id);
            } else if (packetId.startsWith("pr_")) {
                String id = packetId.substring(3);
                UCDBRemoteMark.addRemoteMark(ctx, 1, id);
                WebAgent.getInstance().markPersonalRecordAsRead(id);
            } else if (msg.getChatEventId() > 0) {
                UCDBRemoteMark.addRemoteMark(ctx, 3, msg.getChatEventId());
                WebAgent.getInstance().markChatEventAsRead(msg.getChatEventId());
            }
        }
        // One read-status broadcast is sent for the whole batch, and only when at least one record
        // changed.
        if (changed) {
            BroadcastUtil.sendMsgReadStatusChangedEvent(ctx, PreferencesUtil.getUserJid(ctx));
        }
    }
}
