/*
 * Builds one row of the call-history list as a Swing panel. The row shows a call's unread mark,
 * play control, status, number, customer fields, duration, time and summary, all taken from an
 * ExternalCallMessage. Column widths come from a shared PhoneHistoryEntryParameter so that every
 * row lines up. The constructor lays out the components in initGui and then fills them in
 * initData, and updatePhoneHistory later reuses the same components for another message. A
 * recording on the row can be opened, forwarded to chat rooms or saved to a chosen file: each
 * action first looks for a local or cached copy and otherwise starts a DownloadFileTask whose
 * inner callback class drives the shared progress bar and cancel label and then finishes the
 * action. Selection controls the call button, which dials numberToDial.
 */
package com.torbeto.ezuc.client.callRecord;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.chat.DownloadFileTask;
import com.torbeto.ezuc.client.chat.DownloadFileTaskCallBack;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.component.RoundedCornerLabel;
import com.torbeto.ezuc.client.main.SelectChatroomDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.tool.PhoneListBorder;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.ChatActionUtil;
import com.torbeto.mobile.ezuc.agent.ChatReceiver;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.bean.ExternalCallMessage;
import com.torbeto.mobile.ezuc.bean.VoiceItem;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.manager.VoicemailManager;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.stage.FileChooser;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;

/**
 * One history row. It holds the current message, the list-wide column widths and the most recently
 * started download, and it rebuilds all its label contents each time initData runs.
 */
public class PhoneHistoryEntryPanel extends JPanel {
    private static final long serialVersionUID = -8073511014432646353L;
    /**
     * Row height in pixels. Every column label and the panel itself use it, and the panel's
     * maximum height allows 10 pixels more.
     */
    public static final int ENTRY_HEIGHT = 50;
    private JLabel lblNew;
    private JLabel lblTime;
    private JLabel lblSystemRecording;

    private JLabel lblStatus;
    /**
     * Stays null unless the report-key preference was on when initGui ran, so every later use
     * checks for null before touching it.
     */
    private JLabel lblReportKey;
    private JLabel lblNumber;
    private JLabel lblDuration;
    private JLabel lblSummary;
    private JLabel lblCustomer;
    private JLabel lblCustomerNo;
    private JLabel lblSuffix;

    /**
     * Visible only while the row is selected and the phone agent reports a free line, as decided
     * in handleCallBtn and applied through setCallBtnVisible.
     */
    private RoundedCornerLabel btnCall;

    /**
     * The progress bar and the cancel label are shared by every download started from this row.
     * Each start shows them, and each callback resets or hides them when it ends.
     */
    private JProgressBar pbDownload;
    private JLabel lblCancelDownload;

    /**
     * Drives both the call button and the row's opacity through setSelected.
     */
    private boolean selected;
    private ExternalCallMessage mMsg;
    private boolean isNewMsg;
    /**
     * Set from the message's target phone number in initData. A null value, or one containing '*',
     * keeps the call button hidden.
     */
    private String numberToDial = null;

    /**
     * Only the most recently started download. Starting another one overwrites this reference, so
     * the cancel label then stops only the newer task.
     */
    private DownloadFileTask downloadTask = null;
    /**
     * Holds the widest value of each column across the whole list, so every row sizes its labels
     * alike. initData dereferences it, so it has to be non-null whenever initData runs.
     */
    private PhoneHistoryEntryParameter phoneHistoryEntryParameter = null;

    /**
     * Pixels reserved for the status icon when the status column width is computed.
     */
    private static int ICON_SIZE = 20;
    /**
     * Padding in pixels added to each measured column width in initData.
     */
    private static int COLUMN_GAP = 10;
    /**
     * Pending delayed show of the call button. setCallBtnVisible stops it and replaces it on every
     * call.
     */
    private Timer timer1 = null;

    /**
     * initGui has to run before initData, because initData writes into the labels that initGui
     * creates.
     */
    public PhoneHistoryEntryPanel(ExternalCallMessage msg, boolean isNewMsg, PhoneHistoryEntryParameter parameter) {
        mMsg = msg;
        this.isNewMsg = isNewMsg;
        this.phoneHistoryEntryParameter = parameter;
        initGui();
        initData();
    }

    public ExternalCallMessage getMsg() {
        return mMsg;
    }

    public long getId() {
        return mMsg.getId();
    }

    /**
     * Same value as the number column shows. It is refreshed whenever initData runs.
     */
    public String getNumberToDial() {
        return numberToDial;
    }

    public String getNumberNoPrefix() {
        return mMsg.getNoPrefixNumber();
    }

    /**
     * Creates the columns from left to right in a single GridBag row, and x counts the column
     * index. When the report-key column is present it shifts every later column by one. Only the
     * final suffix label has horizontal weight, so it takes all the spare width.
     */
    private void initGui() {
        setLayout(new GridBagLayout());
        setBorder(new PhoneListBorder());
        setBackground(EntryPanel.ENTRY_BACKGROUND);
        // Provisional sizes. initData replaces them with a width computed from the list parameter.
        setPreferredSize(new Dimension(800, ENTRY_HEIGHT));
        setMinimumSize(new Dimension(800, ENTRY_HEIGHT));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, ENTRY_HEIGHT + 10));
        // The row stays transparent until it is selected or its menu is shown, so the list
        // background shows through.
        setOpaque(false);

        int x = 0;

        // MISSED/NEW
        lblNew = new JLabel();
        add(lblNew, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        // initData later widens this column to 30 plus COLUMN_GAP.
        lblNew.setPreferredSize(new Dimension(30, 30));
        lblNew.setMaximumSize(new Dimension(30, 30));
        lblNew.setMinimumSize(new Dimension(30, 30));

        // Play recording
        lblSystemRecording = new JLabel();
        add(lblSystemRecording, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        lblSystemRecording.setFont(UIConstants.FONT_14_PLAIN);
        lblSystemRecording.setCursor(UIConstants.CURSOR_HAND);
        lblSystemRecording.setPreferredSize(new Dimension(15, 30));
        lblSystemRecording.setMaximumSize(new Dimension(15, 30));
        lblSystemRecording.setMinimumSize(new Dimension(15, 30));
        // initData clears this icon and cursor for messages with no playable recording. The mouse
        // handler below still fires on the empty label, so it checks the message type again
        // itself.
        lblSystemRecording.setIcon(UIConstants.ICON_PLAY);
        // Reacts on press rather than click. Any exception from file access or from starting a
        // download is only logged, not shown to the user.
        lblSystemRecording.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                try {
                    int msgType = mMsg.getMsgType();
                    // 223/221: system recordings; 1006/13/1005/12: personal voice recordings
                    if (msgType == 223 || msgType == 221) {
                        // System recordings also need the recording preference, the same check
                        // canPlaySystemRecording makes. The record-id check happens inside
                        // playSystemRecording.
                        if (!PreferencesUtil.isCheckRecording(UCChatClient.context)) {
                            return;
                        }
                        playSystemRecording();
                    } else if (msgType == 1006 || msgType == 13
                            || msgType == 1005 || msgType == 12) {
                        playFile();
                    }
                } catch (Exception e) {
                    Log.e(PhoneHistoryEntryPanel.class.getSimpleName(), "ERROR:" + e.getMessage());
                }
            }
        });

        // LOADING
        pbDownload = new JProgressBar();
        // The 0 to 100 range matches the percent values the download callbacks pass to
        // onProgressUpdated. The bar stays hidden until a download starts.
        add(pbDownload, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        pbDownload.setMinimum(0);
        pbDownload.setMaximum(100);
        pbDownload.setValue(0);
        pbDownload.setStringPainted(true);
        pbDownload.setPreferredSize(new Dimension(100, 25));
        pbDownload.setMinimumSize(new Dimension(100, 25));
        pbDownload.setVisible(false);

        // LOADING CANCEL
        lblCancelDownload = new JLabel();
        add(lblCancelDownload, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        lblCancelDownload.setFont(UIConstants.FONT_14_PLAIN);
        lblCancelDownload.setPreferredSize(new Dimension(16, 16));
        lblCancelDownload.setMaximumSize(new Dimension(16, 16));
        lblCancelDownload.setMinimumSize(new Dimension(16, 16));
        lblCancelDownload.setIcon(GraphicUtil.getScaledIcon("images/message/cancelDownload.png", 16, 16));
        lblCancelDownload.setVisible(false);
        lblCancelDownload.setCursor(UIConstants.CURSOR_HAND);
        // Clearing the field after cancel makes a second press do nothing. A press with no running
        // task is also ignored.
        lblCancelDownload.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                try {
                    if (downloadTask != null) {
                        downloadTask.cancel();
                        downloadTask = null;
                    }
                } catch (Exception e) {
                    Log.e(PhoneHistoryEntryPanel.class.getSimpleName(), "ERROR:" + e.getMessage());
                }
            }
        });
        // Report Key
        if (PreferencesUtil.isContactReportKeyDisp(UCChatClient.context)) {
            lblReportKey = new JLabel();
            add(lblReportKey, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
            lblReportKey.setFont(UIConstants.FONT_14_PLAIN);
            lblReportKey.setPreferredSize(new Dimension(100, ENTRY_HEIGHT));
            lblReportKey.setMaximumSize(new Dimension(100, ENTRY_HEIGHT));
            lblReportKey.setMinimumSize(new Dimension(100, ENTRY_HEIGHT));
            lblReportKey.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            lblReportKey.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Copies whatever the label shows, which is empty unless the current message
                    // has a positive record id.
                    String textToCopy = lblReportKey.getText();
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(textToCopy), null);
                }
            });
        }

        // Call Status
        lblStatus = new JLabel();
        // Status width is recomputed in initData to fit the icon plus the longest status text.
        add(lblStatus, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        lblStatus.setFont(UIConstants.FONT_14_PLAIN);
        lblStatus.setPreferredSize(new Dimension(100, ENTRY_HEIGHT));
        lblStatus.setMaximumSize(new Dimension(100, ENTRY_HEIGHT));
        lblStatus.setMinimumSize(new Dimension(100, ENTRY_HEIGHT));

        // Phone Number
        lblNumber = new JLabel();
        add(lblNumber, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        lblNumber.setFont(UIConstants.FONT_14_PLAIN);
        lblNumber.setPreferredSize(new Dimension(150, ENTRY_HEIGHT));
        lblNumber.setMaximumSize(new Dimension(150, ENTRY_HEIGHT));
        lblNumber.setMinimumSize(new Dimension(150, ENTRY_HEIGHT));

        // CustomerId
        lblCustomerNo = new JLabel();
        add(lblCustomerNo, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        lblCustomerNo.setFont(UIConstants.FONT_14_PLAIN);
        lblCustomerNo.setPreferredSize(new Dimension(100, ENTRY_HEIGHT));
        lblCustomerNo.setMaximumSize(new Dimension(100, ENTRY_HEIGHT));
        lblCustomerNo.setMinimumSize(new Dimension(100, ENTRY_HEIGHT));
        lblCustomerNo.setVisible(true);

        // Customer
        lblCustomer = new JLabel();
        add(lblCustomer, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        lblCustomer.setFont(UIConstants.FONT_14_PLAIN);
        lblCustomer.setPreferredSize(new Dimension(100, ENTRY_HEIGHT));
        lblCustomer.setMaximumSize(new Dimension(100, ENTRY_HEIGHT));
        lblCustomer.setMinimumSize(new Dimension(100, ENTRY_HEIGHT));
        lblCustomer.setVisible(true);

        // Duration
        lblDuration = new JLabel();
        add(lblDuration, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        lblDuration.setFont(UIConstants.FONT_14_PLAIN);
        lblDuration.setPreferredSize(new Dimension(100, ENTRY_HEIGHT));
        lblDuration.setMaximumSize(new Dimension(100, ENTRY_HEIGHT));
        lblDuration.setMinimumSize(new Dimension(100, ENTRY_HEIGHT));

        // Time
        lblTime = new JLabel();
        add(lblTime, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        lblTime.setFont(UIConstants.FONT_14_PLAIN);
        lblTime.setPreferredSize(new Dimension(110, ENTRY_HEIGHT));
        lblTime.setMaximumSize(new Dimension(110, ENTRY_HEIGHT));
        lblTime.setMinimumSize(new Dimension(110, ENTRY_HEIGHT));

        // Summary
        lblSummary = new JLabel();
        add(lblSummary, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        lblSummary.setFont(UIConstants.FONT_14_PLAIN);
        lblSummary.setPreferredSize(new Dimension(300, ENTRY_HEIGHT));
        lblSummary.setMaximumSize(new Dimension(300, ENTRY_HEIGHT));
        lblSummary.setMinimumSize(new Dimension(300, ENTRY_HEIGHT));
        lblSummary.setVisible(true);

        // Call
        btnCall = new RoundedCornerLabel(I18NUtil.getString("call_btn_callout"), null, UIConstants.BACKGROUND_CALL_NORMAL, UIConstants.BACKGROUND_CALL_OVER, UIConstants.BACKGROUND_CALL_PRESSED);
        add(btnCall, new GridBagConstraints(x++, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        btnCall.setForeground(Color.WHITE);
        btnCall.setToolTipText(I18NUtil.getString("abook_popup_btn_talk"));
        btnCall.setCursor(UIConstants.CURSOR_HAND);
        // The button starts hidden and appears only after setSelected(true) finds a usable line
        // and number.
        setCallBtnVisible(false);
        btnCall.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // Only a left-button press on an enabled button dials. It passes numberToDial
                // exactly as initData last set it.
                if (btnCall.isEnabled() && evt.getButton() == MouseEvent.BUTTON1) {
                    DialoutManager.dialOtherContactNumberWithPrefix(UCChatClient.context, numberToDial);
                }
            }
        });

        lblSuffix = new JLabel();
        // A weight of 1.0 with HORIZONTAL fill makes this empty label absorb the leftover width,
        // so the other columns keep their fixed sizes on the left.
        add(lblSuffix, new GridBagConstraints(x++, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        lblSuffix.setFont(UIConstants.FONT_14_PLAIN);

    }

    //--------------------------------------------------------------------------------------------------------------------
    private void playSystemRecording() throws Exception {
        if (mMsg.getContactRecordId() == null || mMsg.getContactRecordId() == 0) {
            return;
        }
        // check if cacheFile cached
        File sysRecordingDir = MediaFileUtil.getSysRecordingRoot(UCChatClient.context);
        File cacheFile = new File(sysRecordingDir, mMsg.getSysRecordingDispName());
        // Example: a cached file of 40000 bytes for a message whose size is 52000 fails the check,
        // so a fresh download overwrites it instead of opening a partial file.
        if (cacheFile.exists() && cacheFile.length() == mMsg.getFileSize()) {
            Desktop.getDesktop().open(cacheFile);
        } else {
            downloadAndOpenSysRecording(cacheFile, mMsg.getContactRecordId(), mMsg.getEncodedRecordKey(), mMsg.getRecordSiteId(), mMsg.getFileSize());
        }
    }

    /**
     * Builds the download address from the encoded key and site id on the configured HTTPS host
     * and port, shows the progress UI, and starts a task whose callback copies the downloaded
     * cache file to saveAs.
     */
    private void downloadAndSaveAsSysRecording(File cacheFile, final File saveAs, Long contactRecordLogId, String encodedRecordKey, long recordSiteId, long fileSize) {
        // The key and site id are inserted into the query as given, with no further encoding here.
        String fileDownloadURL = "/ucrm/file/downloadFile?k=" + encodedRecordKey + "&s=" + recordSiteId + "&type=r";
        String newURL = "https://" + CommonUtil.getHttpsIpPort(UCChatClient.context) + fileDownloadURL;
        // Every download address ends with an inOffice flag read from preferences, either true or
        // false.
        if (PreferencesUtil.isInOffice(UCChatClient.context)) {
            newURL = newURL + "&inOffice=true";
        } else {
            newURL = newURL + "&inOffice=false";
        }
        if (pbDownload != null) {
            pbDownload.setValue(0);
            pbDownload.setVisible(true);
        }
        if (lblCancelDownload != null) {
            lblCancelDownload.setVisible(true);
        }
        // The task writes into cacheFile, so a completed download also satisfies later cache
        // checks for the same message.
        downloadTask = new DownloadFileTask(UCChatClient.context, newURL, cacheFile, fileSize, new DownloadSaveAsSysRecordingTaskCallBack(cacheFile, saveAs));
        downloadTask.start();
    }

    /**
     * Sends the same request as the save-as variant. On completion its callback uploads the cache
     * file to each chosen receiver.
     */
    private void downloadAndForwardSystemRecording(File cacheFile, Long contactRecordLogId, String encodedRecordKey, long recordSiteId, long fileSize, List<ChatReceiver> chatReceiverList) {
        String fileDownloadURL = "/ucrm/file/downloadFile?k=" + encodedRecordKey + "&s=" + recordSiteId + "&type=r";
        String newURL = "https://" + CommonUtil.getHttpsIpPort(UCChatClient.context) + fileDownloadURL;
        if (PreferencesUtil.isInOffice(UCChatClient.context)) {
            newURL = newURL + "&inOffice=true";
        } else {
            newURL = newURL + "&inOffice=false";
        }
        if (pbDownload != null) {
            pbDownload.setValue(0);
            pbDownload.setVisible(true);
        }
        if (lblCancelDownload != null) {
            lblCancelDownload.setVisible(true);
        }
        downloadTask = new DownloadFileTask(UCChatClient.context, newURL, cacheFile, fileSize, new DownloadForwardSysRecordingTaskCallBack(cacheFile, chatReceiverList));
        downloadTask.start();
    }

    /**
     * Sends the same request as the other system-recording downloads. On completion its callback
     * opens the cache file.
     */
    private void downloadAndOpenSysRecording(File cacheFile, Long contactRecordLogId, String encodedRecordKey, long recordSiteId, long fileSize) {
        String fileDownloadURL = "/ucrm/file/downloadFile?k=" + encodedRecordKey + "&s=" + recordSiteId + "&type=r";
        String newURL = "https://" + CommonUtil.getHttpsIpPort(UCChatClient.context) + fileDownloadURL;
        if (PreferencesUtil.isInOffice(UCChatClient.context)) {
            newURL = newURL + "&inOffice=true";
        } else {
            newURL = newURL + "&inOffice=false";
        }
        if (pbDownload != null) {
            pbDownload.setValue(0);
            pbDownload.setVisible(true);
        }
        if (lblCancelDownload != null) {
            lblCancelDownload.setVisible(true);
        }
        downloadTask = new DownloadFileTask(UCChatClient.context, newURL, cacheFile, fileSize, new DownloadOpenSysRecordingTaskCallBack(cacheFile));
        downloadTask.start();
    }

    /**
     * Callbacks for saving a downloaded system recording. Progress goes to the shared bar.
     * Completion shows a full bar for one second, then hides the progress UI and copies the cache
     * file to the chosen path. Cancel and failure reset and hide the bar, and not-found only shows
     * its own message.
     */
    class DownloadSaveAsSysRecordingTaskCallBack implements DownloadFileTaskCallBack {
        File mFile;
        File mSaveAsFile;

        public DownloadSaveAsSysRecordingTaskCallBack(File toFile, File saveAsFile) {
            this.mFile = toFile;
            this.mSaveAsFile = saveAsFile;
        }

        /**
         * Length and start events need no UI change, because the bar was already shown at zero
         * when the task was created.
         */
        @Override
        public void onFileLengthGot(int size) {

        }

        @Override
        public void onProgressUpdated(int progress) {
            if (pbDownload != null) {
                pbDownload.setValue(progress);
            }
        }

        @Override
        public void onDownloadFileStarted() {

        }

        @Override
        public void onDownloadFileCompleted() {
            if (pbDownload != null) {
                // The bar is set to 100 first so it stays full during the one-second wait before
                // being hidden.
                pbDownload.setValue(100);
            }
            // Finish on the Swing thread after a short delay.
            Timer timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        if (pbDownload != null) {
                            pbDownload.setVisible(false);
                        }
                        if (lblCancelDownload != null) {
                            lblCancelDownload.setVisible(false);
                        }

                        // The copy replaces any existing file at the chosen path.
                        Files.copy(mFile.toPath(), mSaveAsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ToastUtil.showShort(I18NUtil.getString("media_save_to_local_success"));
                    } catch (Exception e) {
                        // A copy that fails, for example because the target cannot be written,
                        // logs the stack trace and shows the download-failed message.
                        Log.e(PhoneHistoryEntryPanel.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
                        ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                    }
                }
            });
            timer.setRepeats(false); // make the timer only execute a single time
            timer.start();
        }

        @Override
        public void onDownloadFileCancelled() {
            // Cancel resets the bar to zero, so the next download starts from an empty bar.
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
        }

        @Override
        public void onDownloadFileFailed() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
            ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
        }

        @Override
        public void onDownloadFileNotFound() {
            ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
        }
    }

    /**
     * Callbacks for opening a downloaded system recording. They handle progress, cancel and
     * failure the same way as the save-as callbacks, and on completion they open the cache file
     * with the default application.
     */
    class DownloadOpenSysRecordingTaskCallBack implements DownloadFileTaskCallBack {
        File mFile;

        public DownloadOpenSysRecordingTaskCallBack(File toFile) {
            this.mFile = toFile;
        }

        @Override
        public void onFileLengthGot(int size) {

        }

        @Override
        public void onProgressUpdated(int progress) {
            if (pbDownload != null) {
                pbDownload.setValue(progress);
            }
        }

        @Override
        public void onDownloadFileStarted() {

        }

        @Override
        public void onDownloadFileCompleted() {
            if (pbDownload != null) {
                pbDownload.setValue(100);
            }
            // Finish on the Swing thread after a short delay.
            Timer timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        if (pbDownload != null) {
                            pbDownload.setVisible(false);
                        }
                        if (lblCancelDownload != null) {
                            lblCancelDownload.setVisible(false);
                        }
                        // If opening fails, for example because no application handles the file
                        // type, the error is logged and the user sees no message.
                        Desktop.getDesktop().open(mFile);
                    } catch (Exception e) {
                        Log.e(PhoneHistoryEntryPanel.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
                    }
                }
            });
            timer.setRepeats(false); // make the timer only execute a single time
            timer.start();
        }

        @Override
        public void onDownloadFileCancelled() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
        }

        @Override
        public void onDownloadFileFailed() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
            ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
        }

        @Override
        public void onDownloadFileNotFound() {
            ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
        }
    }

    //-----------------------------------------------------------------------------------------------------

    private void playFile() throws Exception {
        if (!mMsg.isPlayed()) {
            ChatRoomManager.markMsgAsPlayed(UCChatClient.context, mMsg);
        }

        VoiceItem item = VoicemailManager.getVoiceItemByMessage(UCChatClient.context, mMsg);
        if (item == null) {
            Log.i(PhoneHistoryEntryPanel.class.getSimpleName(), "VoiceItem null:" + mMsg.getContent());
            ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
            return;
        }
        File localRecFile = VoicemailManager.getLocalVoiceItemFile(item);
        // A non-null local file takes precedence even when it does not exist; in that case the
        // press does nothing and shows no message.
        if (localRecFile != null) {
            if (localRecFile.exists()) {
                Desktop.getDesktop().open(localRecFile);
            }
        } else {
            // Get cache File
            File cacheFile = VoicemailManager.getVoiceItemCacheFile(item);
            // Without a cache location there is nowhere to download to, so the press ends
            // silently.
            if (cacheFile == null) {
                return;
            }
            if (cacheFile.exists()) {
                Desktop.getDesktop().open(cacheFile);
            } else {
                downloadAndOpenFile(cacheFile, item);
            }
        }
    }

    /**
     * Re-hosts the item's address: everything before the first '/ucrm' is dropped and replaced by
     * https plus the configured host and port. For example, an address whose path is
     * '/ucrm/x?id=5' becomes https, host, '/ucrm/x?id=5&inOffice=true'. If '/ucrm' is absent,
     * indexOf returns -1 and substring throws StringIndexOutOfBoundsException, which the play
     * handler logs.
     */
    private void downloadAndOpenFile(File cacheFile, VoiceItem item) {
        String fileDownloadURL = item.getUrl();
        String newURL = "https://" + CommonUtil.getHttpsIpPort(UCChatClient.context) + fileDownloadURL.substring(fileDownloadURL.indexOf("/ucrm"));
        if (PreferencesUtil.isInOffice(UCChatClient.context)) {
            newURL = newURL + "&inOffice=true";
        } else {
            newURL = newURL + "&inOffice=false";
        }
        if (pbDownload != null) {
            pbDownload.setValue(0);
            pbDownload.setVisible(true);
        }
        if (lblCancelDownload != null) {
            lblCancelDownload.setVisible(true);
        }
        // The expected size comes from the voice item rather than the message, and is handed to
        // the task along with the cache path.
        downloadTask = new DownloadFileTask(UCChatClient.context, newURL, cacheFile, item.getFileSize(), new DownloadOpenTaskCallBack(item, cacheFile));
        downloadTask.start();
    }

    /**
     * Uses the same address rewrite and progress setup as downloadAndOpenFile. On completion its
     * callback uploads the cache file to the chosen receivers.
     */
    private void downloadAndForwardVoiceRecording(File cacheFile, VoiceItem item, List<ChatReceiver> chatReceiverList) {
        String fileDownloadURL = item.getUrl();
        String newURL = "https://" + CommonUtil.getHttpsIpPort(UCChatClient.context) + fileDownloadURL.substring(fileDownloadURL.indexOf("/ucrm"));
        if (PreferencesUtil.isInOffice(UCChatClient.context)) {
            newURL = newURL + "&inOffice=true";
        } else {
            newURL = newURL + "&inOffice=false";
        }
        if (pbDownload != null) {
            pbDownload.setValue(0);
            pbDownload.setVisible(true);
        }
        if (lblCancelDownload != null) {
            lblCancelDownload.setVisible(true);
        }
        downloadTask = new DownloadFileTask(UCChatClient.context, newURL, cacheFile, item.getFileSize(), new DownloadForwardTaskCallBack(item, cacheFile, chatReceiverList));
        downloadTask.start();
    }

    /**
     * Uses the same address rewrite and progress setup as downloadAndOpenFile. On completion its
     * callback copies the cache file to saveAsFile.
     */
    private void downloadAndSaveAsVoiceRecording(File cacheFile, final File saveAsFile, VoiceItem item) {
        String fileDownloadURL = item.getUrl();
        String newURL = "https://" + CommonUtil.getHttpsIpPort(UCChatClient.context) + fileDownloadURL.substring(fileDownloadURL.indexOf("/ucrm"));
        if (PreferencesUtil.isInOffice(UCChatClient.context)) {
            newURL = newURL + "&inOffice=true";
        } else {
            newURL = newURL + "&inOffice=false";
        }
        if (pbDownload != null) {
            pbDownload.setValue(0);
            pbDownload.setVisible(true);
        }
        if (lblCancelDownload != null) {
            lblCancelDownload.setVisible(true);
        }
        downloadTask = new DownloadFileTask(UCChatClient.context, newURL, cacheFile, item.getFileSize(), new DownloadSaveAsTaskCallBack(cacheFile, saveAsFile));
        downloadTask.start();
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Updates the call button first, then makes the row opaque only while it is selected so its
     * background shows. Deselecting restores transparency.
     */
    public void setSelected(boolean b) {
        selected = b;
        handleCallBtn();

        setBackground(EntryPanel.ENTRY_BACKGROUND);
        setOpaque(selected);
        revalidate();
        repaint();
    }

    /**
     * Only unselected rows change color, so a selected row keeps its selection look while a menu
     * is open. Passing false makes an unselected row transparent again.
     */
    public void setMenuDisplayed(boolean b) {
        if (!selected) {
            setBackground(EntryPanel.ENTRY_MENU_DISPLAYED_BACKGROUND);
            setOpaque(b);
        }
        revalidate();
        repaint();
    }

    /**
     * Changes only the unread icon and flag, without running initData again.
     */
    public void updateNewMsgFlag(boolean isNewMsg) {
        this.isNewMsg = isNewMsg;
        if (isNewMsg) {
            lblNew.setIcon(UIConstants.ICON_HISTORY_LIST_UNREAD);
        } else {
            lblNew.setIcon(null);
        }
    }

    /**
     * Rebinds the row to another message and list parameter. handleCallBtn runs after initData
     * because it reads the freshly set numberToDial.
     */
    public void updatePhoneHistory(ExternalCallMessage msg, boolean isNewMsg, PhoneHistoryEntryParameter parameter) {
        this.mMsg = msg;
        this.isNewMsg = isNewMsg;
        this.phoneHistoryEntryParameter = parameter;
        initData();
        handleCallBtn();
    }

    /**
     * Fills every column from mMsg, then resizes the columns from the list parameter, and finally
     * enables or disables the play control. The summary joins category names, outcome names and
     * the note, with ' / ' between non-empty parts. For example, categories A and B with note N
     * give A, the localized comma, B, then ' / N'. An empty result hides the summary label.
     */
    private void initData() {
        // NEW/MISSED
        if (isNewMsg) {
            lblNew.setIcon(UIConstants.ICON_HISTORY_LIST_UNREAD);
        } else {
            lblNew.setIcon(null);
        }

        // Time
        lblTime.setText(DateTimeUtil.getTimeStr(mMsg.getTargetStartTime(), true));

        // Customer No
        if (StringUtils.isNotBlank(mMsg.getCustomerNo())) {
            lblCustomerNo.setText(mMsg.getCustomerNo());
        } else {
            lblCustomerNo.setText("");
        }

        // Customer Name or campaign name
        if (StringUtils.isNotBlank(mMsg.getCustomerName())) {
            lblCustomer.setText(mMsg.getCustomerName());
        } else if (StringUtils.isNotBlank(mMsg.getCampaignTargetName())) {
            lblCustomer.setText(mMsg.getCampaignTargetName());
        } else {
            lblCustomer.setText("");
        }

        //summary
        List<String> summaryCategoryList = new ArrayList<String>();
        List<String> summaryOutcomeList = new ArrayList<String>();
        // Ids are comma-separated. Blank pieces, such as the empty one in '1,,2', are skipped, but
        // a non-numeric piece makes Long.parseLong throw a NumberFormatException out of initData.
        if (StringUtils.isNotBlank(mMsg.getSummaryCategoryIds())) {
            for (String id : mMsg.getSummaryCategoryIds().split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    summaryCategoryList.add(SummaryTreeCache.getSummaryItem(Long.parseLong(id)));
                }
            }
        }
        if (StringUtils.isNotBlank(mMsg.getSummaryOutcomeIds())) {
            for (String id : mMsg.getSummaryOutcomeIds().split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    summaryOutcomeList.add(SummaryTreeCache.getSummaryItem(Long.parseLong(id)));
                }
            }
        }
        StringBuffer summarybuffer = new StringBuffer();
        if (summaryCategoryList.size() > 0) {
            if (summarybuffer.length() > 0) {
                summarybuffer.append(" / ");
            }
            summarybuffer.append(StringUtils.join(summaryCategoryList, I18NUtil.getString("comma")));
        }
        if (summaryOutcomeList.size() > 0) {
            if (summarybuffer.length() > 0) {
                summarybuffer.append(" / ");
            }
            summarybuffer.append(StringUtils.join(summaryOutcomeList,  I18NUtil.getString("comma")));
        }
        if (StringUtils.isNotBlank(mMsg.getSummaryNote())) {
            if (summarybuffer.length() > 0) {
                summarybuffer.append(" / ");
            }
            summarybuffer.append(mMsg.getSummaryNote());
        }
        if (StringUtils.isNotBlank(summarybuffer.toString())) {
            lblSummary.setText(summarybuffer.toString());
            lblSummary.setVisible(true);
        } else {
            lblSummary.setText("");
            lblSummary.setVisible(false);
        }

        // To dial in Call Button
        numberToDial = mMsg.getTargetPhoneNumber();

        // Report key
        if (lblReportKey != null && PreferencesUtil.isContactReportKeyDisp(UCChatClient.context)) {
            // Null or non-positive ids show an empty column.
            if (mMsg.getContactRecordId()!=null&& mMsg.getContactRecordId()>0) lblReportKey.setText(mMsg.getContactRecordId() + ""); else lblReportKey.setText("");
        }

        lblNumber.setText(mMsg.getTargetPhoneNumber());
        lblStatus.setIcon(mMsg.getTargetImageIcon());
        lblStatus.setText(mMsg.getTargetSuffix());
        lblDuration.setText(mMsg.getTargetDuration());

        // The 8-pixel duration icon marks whether the recording has been played.
        if (mMsg.getTargetPlayed()) {
            ImageIcon icon = GraphicUtil.getScaledIcon("images/message/audio_play.png", 8, 8);
            lblDuration.setIcon(icon);
        }
        else {
            ImageIcon icon = GraphicUtil.getScaledIcon("images/message/audio_unplaymark.png", 8, 8);
            lblDuration.setIcon(icon);
        }

        // The unread column is a fixed 30 pixels plus the gap, 40 in all.
        int newWidth = 30 + COLUMN_GAP;
        lblNew.setPreferredSize(new Dimension(newWidth, ENTRY_HEIGHT));
        lblNew.setMaximumSize(new Dimension(newWidth, ENTRY_HEIGHT));
        lblNew.setMinimumSize(new Dimension(newWidth, ENTRY_HEIGHT));

        // Each measured width from the parameter gets COLUMN_GAP added; for example, a longest
        // customer number of 70 gives 80 pixels. Minimum, preferred and maximum are set equal so
        // GridBag never stretches or squeezes these columns.
        int customerNoWidth = phoneHistoryEntryParameter.getMaxCustomerNoLength() + COLUMN_GAP;
        lblCustomerNo.setPreferredSize(new Dimension(customerNoWidth, ENTRY_HEIGHT));
        lblCustomerNo.setMaximumSize(new Dimension(customerNoWidth, ENTRY_HEIGHT));
        lblCustomerNo.setMinimumSize(new Dimension(customerNoWidth, ENTRY_HEIGHT));

        int customerNameWidth = phoneHistoryEntryParameter.getMaxCustomerNameLength() + COLUMN_GAP;
        lblCustomer.setPreferredSize(new Dimension(customerNameWidth, ENTRY_HEIGHT));
        lblCustomer.setMaximumSize(new Dimension(customerNameWidth, ENTRY_HEIGHT));
        lblCustomer.setMinimumSize(new Dimension(customerNameWidth, ENTRY_HEIGHT));

        int timeWidth = phoneHistoryEntryParameter.getMaxTimeLength() + COLUMN_GAP;
        lblTime.setPreferredSize(new Dimension(timeWidth, ENTRY_HEIGHT));
        lblTime.setMaximumSize(new Dimension(timeWidth, ENTRY_HEIGHT));
        lblTime.setMinimumSize(new Dimension(timeWidth, ENTRY_HEIGHT));
        if (lblReportKey != null && PreferencesUtil.isContactReportKeyDisp(UCChatClient.context)) {
            int reportyKeyLength = phoneHistoryEntryParameter.getMaxReportKeyLength() + COLUMN_GAP;
            lblReportKey.setPreferredSize(new Dimension(reportyKeyLength, ENTRY_HEIGHT));
            lblReportKey.setMaximumSize(new Dimension(reportyKeyLength, ENTRY_HEIGHT));
            lblReportKey.setMinimumSize(new Dimension(reportyKeyLength, ENTRY_HEIGHT));
        }
        // The status width adds the icon, the label's icon-text gap and the longest status text.
        // For example, with the default gap of 4 and a longest text of 60, the width is 20 + 4 +
        // 60 + 10 = 94.
        int statusLength = ICON_SIZE + lblStatus.getIconTextGap() + phoneHistoryEntryParameter.getMaxStatusLength() + COLUMN_GAP;
        lblStatus.setPreferredSize(new Dimension(statusLength, ENTRY_HEIGHT));
        lblStatus.setMaximumSize(new Dimension(statusLength, ENTRY_HEIGHT));
        lblStatus.setMinimumSize(new Dimension(statusLength, ENTRY_HEIGHT));

        int phoneNumberLength = phoneHistoryEntryParameter.getMaxPhoneNumberLength() + COLUMN_GAP;
        lblNumber.setPreferredSize(new Dimension(phoneNumberLength, ENTRY_HEIGHT));
        lblNumber.setMaximumSize(new Dimension(phoneNumberLength, ENTRY_HEIGHT));
        lblNumber.setMinimumSize(new Dimension(phoneNumberLength, ENTRY_HEIGHT));

        // The extra 8 pixels leave room for the 8-pixel duration icon set above.
        int durationLength = 8 + phoneHistoryEntryParameter.getMaxDurationLength() + COLUMN_GAP;
        lblDuration.setPreferredSize(new Dimension(durationLength, ENTRY_HEIGHT));
        lblDuration.setMaximumSize(new Dimension(durationLength, ENTRY_HEIGHT));
        lblDuration.setMinimumSize(new Dimension(durationLength, ENTRY_HEIGHT));

        // The panel minimum sums the unread, time, status, number and duration widths plus 100.
        // For example, 40 + 120 + 94 + 110 + 70 + 100 = 534.
        int maxLength = newWidth + timeWidth + statusLength + phoneNumberLength + durationLength + 100;
        setPreferredSize(new Dimension(maxLength, ENTRY_HEIGHT));
        setMinimumSize(new Dimension(maxLength, ENTRY_HEIGHT));
        setMaximumSize(new Dimension(Integer.MAX_VALUE, ENTRY_HEIGHT + 10));

        // The play icon and hand cursor appear only for messages with a playable recording, so the
        // same panel can switch between the two states when rebound.
        if (canPlaySystemRecording() || canPlayVoicePersonal()) {
            lblSystemRecording.setCursor(UIConstants.CURSOR_HAND);
            lblSystemRecording.setIcon(UIConstants.ICON_PLAY);
        } else {
            lblSystemRecording.setCursor(null);
            lblSystemRecording.setIcon(null);
        }
    }

    /**
     * An unselected row always hides the button. A selected row shows it when PhoneAgent reports
     * any line other than NONE and the number is non-null and free of '*'. For example, a number
     * containing '*' stays hidden even when a line is free.
     */
    private void handleCallBtn() {
        if (!selected) {
            setCallBtnVisible(false);
            return;
        }

        PhoneAgent.LineAvailableType ableToCall = PhoneAgent.getInstance().isAvailableToCall();
        boolean btnVisible = ableToCall != PhoneAgent.LineAvailableType.NONE;

        if (numberToDial == null || numberToDial.contains("*")) {
            btnVisible = false;
        }

        handleCallBtnText(btnVisible, ableToCall);
    }

    /**
     * Chooses the button text for the free line: LINE_ONE to LINE_THREE each get their own string,
     * and any other value, or a hidden button, gets the generic text.
     */
    private void handleCallBtnText(boolean btnVisible, PhoneAgent.LineAvailableType ableToCall) {
        setCallBtnVisible(btnVisible);
        if (!btnVisible) {
            btnCall.setText(I18NUtil.getString("call_btn_callout"));
        }
        else {
            if (ableToCall == PhoneAgent.LineAvailableType.LINE_ONE) {
                btnCall.setText(I18NUtil.getString("call_btn_callout_line1"));
            } else if (ableToCall == PhoneAgent.LineAvailableType.LINE_TWO) {
                btnCall.setText(I18NUtil.getString("call_btn_callout_line2"));
            } else if (ableToCall == PhoneAgent.LineAvailableType.LINE_THREE) {
                btnCall.setText(I18NUtil.getString("call_btn_callout_line3"));
            } else {
                btnCall.setText(I18NUtil.getString("call_btn_callout"));
            }
        }
    }

    /**
     * True only for the two system-recording types, and only when the recording preference is on,
     * the message has a record id and the encoded key is not blank. A zero id still passes here;
     * playSystemRecording, handleFoward and doSave reject it afterwards.
     */
    public boolean canPlaySystemRecording() {
        int msgType = mMsg.getMsgType();
        if (msgType != 223 && msgType != 221) {
            return false;
        }
        if (!PreferencesUtil.isCheckRecording(UCChatClient.context)) {
            return false;
        }
        if (mMsg.getContactRecordId() == null) {
            return false;
        }
        if (StringUtils.isBlank(mMsg.getEncodedRecordKey())) {
            return false;
        }
        return true;
    }

    /**
     * Checks only the message type, with no preference or file lookup.
     */
    public boolean canPlayVoicePersonal() {
        int msgType = mMsg.getMsgType();
        if (msgType == 1006 || msgType == 13
                || msgType == 1005 || msgType == 12) {
            return true;
        }
        return false;
    }

    //--------------------------------------------------------------------------------------------------------------------
    public void handleFoward() {
        SelectChatroomDialog scd = new SelectChatroomDialog(UCChatClient.getInstance());
        scd.setLocationRelativeTo(UCChatClient.getInstance().getMainPanel());
        SelectChatroomDialog.SelectChatroomResult result = scd.showDialog();
        if (result == null) {
            return;
        }
        List<String> selectedJids = result.getChatroomJids();
        if (selectedJids == null || selectedJids.size() == 0) {
            return;
        }
        List<ChatReceiver> chatReceiverList = new ArrayList<ChatReceiver>();
        for (String receiverJid : selectedJids) {
            chatReceiverList.add(new ChatReceiver(receiverJid));
        }
        // Messages that fail canPlaySystemRecording, including system types with the preference
        // off, fall through to the voice-item path below.
        if (canPlaySystemRecording()) {
            // A zero id passes canPlaySystemRecording, so it is rejected here with the
            // download-failed message.
            if (mMsg.getContactRecordId() == null || mMsg.getContactRecordId() == 0) {
                ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                return;
            }
            // check if cacheFile cached
            File sysRecordingDir = MediaFileUtil.getSysRecordingRoot(UCChatClient.context);
            File cacheFile = new File(sysRecordingDir, mMsg.getSysRecordingDispName());
            // The same size match as playSystemRecording, so a partial cache is downloaded again
            // before forwarding.
            if (cacheFile.exists() && cacheFile.length() == mMsg.getFileSize()) {
                ChatActionUtil.uploadFile(chatReceiverList, cacheFile, true, null, this);
            } else {
                downloadAndForwardSystemRecording(cacheFile, mMsg.getContactRecordId(), mMsg.getEncodedRecordKey(), mMsg.getRecordSiteId(), mMsg.getFileSize(), chatReceiverList);
            }
        } else {
            VoiceItem item = VoicemailManager.getVoiceItemByMessage(UCChatClient.context, mMsg);
            if (item == null) {
                Log.i(PhoneHistoryEntryPanel.class.getSimpleName(), "VoiceItem null:" + mMsg.getContent());
                ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                return;
            }
            File localRecFile = VoicemailManager.getLocalVoiceItemFile(item);
            if (localRecFile != null) {
                // With a local file named but missing, nothing is forwarded and no message is
                // shown.
                if (localRecFile.exists()) {
                    ChatActionUtil.uploadFile(chatReceiverList, localRecFile, true, null, this);
                }
            } else {
                // Get cache File
                File cacheFile = VoicemailManager.getVoiceItemCacheFile(item);
                if (cacheFile == null) {
                    return;
                }
                if (cacheFile.exists()) {
                    ChatActionUtil.uploadFile(chatReceiverList, cacheFile, true, null, this);
                } else {
                    downloadAndForwardVoiceRecording(cacheFile, item, chatReceiverList);
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------
    public void handleSaveToFile() {
        if (canPlaySystemRecording()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The display name doubles as the suggested file name and as the cache file
                    // name inside doSave.
                    String fileName = mMsg.getSysRecordingDispName();
                    if (fileName == null) {
                        Log.i(PhoneHistoryEntryPanel.class.getSimpleName(), "filename is null");
                        return;
                    }
                    FileChooser fc = new FileChooser();
                    fc.setInitialFileName(fileName); // set the default file names
                    // The dialog offers a single WAV filter.
                    String exten = "wav";
                    if (StringUtils.isNotBlank(exten)) {
                        fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(exten.toUpperCase(), "*." + exten.toLowerCase()));
                    }
                    // A null owner leaves the dialog unparented. A cancelled dialog returns null,
                    // and then nothing is saved and no folder is remembered.
                    File selectedFile = fc.showSaveDialog(null);
                    if (selectedFile != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    doSave(selectedFile, true);
                                } catch (IOException e) {
                                    ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                                }
                                // The folder is remembered even when doSave throws, because the
                                // IOException is caught above.
                                PreferencesUtil.setChatLastSaveDir(UCChatClient.context, selectedFile.getParentFile().getAbsolutePath());
                            }
                        });
                    }
                }
            });
        } else if (canPlayVoicePersonal()) {
            // The voice item is looked up before the dialog opens, so a missing item is reported
            // without prompting for a file.
            VoiceItem item = VoicemailManager.getVoiceItemByMessage(UCChatClient.context, mMsg);
            if (item == null) {
                Log.i(PhoneHistoryEntryPanel.class.getSimpleName(), "VoiceItem null:" + mMsg.getContent());
                ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                return;
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The suggested name comes from VoicemailManager; without one the dialog is
                    // not shown at all.
                    String fileName = VoicemailManager.getVoiceItemDispName(item);
                    if (fileName == null) {
                        Log.i(PhoneHistoryEntryPanel.class.getSimpleName(), "filename is null");
                        return;
                    }
                    FileChooser fc = new FileChooser();
                    fc.setInitialFileName(fileName); // set the default file names
                    String exten = "wav";
                    if (StringUtils.isNotBlank(exten)) {
                        fc.getExtensionFilters().addAll(new FileChooser.ExtensionFilter(exten.toUpperCase(), "*." + exten.toLowerCase()));
                    }
                    File selectedFile = fc.showSaveDialog(null);
                    if (selectedFile != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    doSave(selectedFile, false);
                                } catch (IOException e) {
                                    ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                                }
                                PreferencesUtil.setChatLastSaveDir(UCChatClient.context, selectedFile.getParentFile().getAbsolutePath());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Copies the recording to saveAsFile, replacing any file already there, when a usable local or
     * cached copy exists. Otherwise it starts a download whose callback does the copy later, so a
     * normal return does not mean the file is written yet. An IOException from an immediate copy
     * goes to the caller, which shows the failure message.
     */
    private void doSave(File saveAsFile, boolean isSystemFile) throws IOException {
        if (saveAsFile == null) {
            return;
        }
        if (isSystemFile) {
            // A zero or null id cannot be downloaded, so the save ends here with the
            // download-failed message.
            if (mMsg.getContactRecordId() == null || mMsg.getContactRecordId() == 0) {
                ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                return;
            }
            // check if cacheFile cached
            File sysRecordingDir = MediaFileUtil.getSysRecordingRoot(UCChatClient.context);
            File cacheFile = new File(sysRecordingDir, mMsg.getSysRecordingDispName());
            // The same size match as playSystemRecording, so a partial cache is downloaded again
            // before saving.
            if (cacheFile.exists() && cacheFile.length() == mMsg.getFileSize()) {
                Files.copy(cacheFile.toPath(), saveAsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                ToastUtil.showShort(I18NUtil.getString("media_save_to_local_success"));
            } else {
                downloadAndSaveAsSysRecording(cacheFile, saveAsFile, mMsg.getContactRecordId(), mMsg.getEncodedRecordKey(), mMsg.getRecordSiteId(), mMsg.getFileSize());
            }
        } else {
            VoiceItem item = VoicemailManager.getVoiceItemByMessage(UCChatClient.context, mMsg);
            if (item == null) {
                Log.i(PhoneHistoryEntryPanel.class.getSimpleName(), "VoiceItem null:" + mMsg.getContent());
                ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                return;
            }
            File localRecFile = VoicemailManager.getLocalVoiceItemFile(item);
            if (localRecFile != null) {
                // With a local file named but missing, nothing is copied and no message is shown.
                if (localRecFile.exists()) {
                    Files.copy(localRecFile.toPath(), saveAsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ToastUtil.showShort(I18NUtil.getString("media_save_to_local_success"));
                }
            } else {
                // Get cache File
                File cacheFile = VoicemailManager.getVoiceItemCacheFile(item);
                if (cacheFile == null) {
                    return;
                }
                if (cacheFile.exists()) {
                    Files.copy(cacheFile.toPath(), saveAsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ToastUtil.showShort(I18NUtil.getString("media_save_to_local_success"));
                } else {
                    // download
                    downloadAndSaveAsVoiceRecording(cacheFile, saveAsFile, item);
                }
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------

    private synchronized void setCallBtnVisible(boolean btnVisible) {
        if (timer1 != null) {
            timer1.stop();
            timer1 = null;
        }
        if (!btnCall.isVisible() && btnVisible) {
            timer1 = new Timer(200, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    btnCall.setVisible(btnVisible);
                }
            });
            timer1.setRepeats(false); // make the timer only execute a single time

            timer1.start();
        } else {
            btnCall.setVisible(btnVisible);
        }
    }

    /**
     * Callbacks for downloading a voice item that is opened afterwards. Progress, cancel and
     * failure are handled as in the system-recording callbacks, and on completion the cache file
     * is opened with the default application.
     */
    class DownloadOpenTaskCallBack implements DownloadFileTaskCallBack {
        File mFile;
        VoiceItem mItem;

        public DownloadOpenTaskCallBack(VoiceItem item, File toFile) {
            this.mItem = item;
            this.mFile = toFile;
        }

        @Override
        public void onFileLengthGot(int size) {

        }

        @Override
        public void onProgressUpdated(int progress) {
            if (pbDownload != null) {
                pbDownload.setValue(progress);
            }
        }

        @Override
        public void onDownloadFileStarted() {

        }

        @Override
        public void onDownloadFileCompleted() {
            if (pbDownload != null) {
                pbDownload.setValue(100);
            }
            // Finish on the Swing thread after a short delay.
            Timer timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        if (pbDownload != null) {
                            pbDownload.setVisible(false);
                        }
                        if (lblCancelDownload != null) {
                            lblCancelDownload.setVisible(false);
                        }
                        // An open failure is logged only; the downloaded file stays in the cache
                        // for the next attempt.
                        Desktop.getDesktop().open(mFile);
                    } catch (Exception e) {
                        Log.e(PhoneHistoryEntryPanel.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
                    }
                }
            });
            timer.setRepeats(false); // make the timer only execute a single time
            timer.start();
        }

        @Override
        public void onDownloadFileCancelled() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
        }

        @Override
        public void onDownloadFileFailed() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
            ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
        }

        @Override
        public void onDownloadFileNotFound() {
            ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
        }
    }

    /**
     * Callbacks for forwarding a downloaded system recording. On completion they upload the cache
     * file to every stored receiver, and any exception prints a stack trace without a user
     * message.
     */
    class DownloadForwardSysRecordingTaskCallBack implements DownloadFileTaskCallBack {
        File mFile;
        List<ChatReceiver> mChatReceiverList;

        public DownloadForwardSysRecordingTaskCallBack(File toFile, List<ChatReceiver> chatReceiverList) {
            this.mFile = toFile;
            this.mChatReceiverList = chatReceiverList;
        }

        @Override
        public void onFileLengthGot(int size) {

        }

        @Override
        public void onProgressUpdated(int progress) {
            if (pbDownload != null) {
                pbDownload.setValue(progress);
            }
        }

        @Override
        public void onDownloadFileStarted() {

        }

        @Override
        public void onDownloadFileCompleted() {
            if (pbDownload != null) {
                pbDownload.setValue(100);
            }
            // Finish on the Swing thread after a short delay.
            Timer timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        if (pbDownload != null) {
                            pbDownload.setVisible(false);
                        }
                        if (lblCancelDownload != null) {
                            lblCancelDownload.setVisible(false);
                        }
                        // The panel is passed along with the receivers, the file and the flag to
                        // ChatActionUtil.uploadFile, the same call the cached path in handleFoward
                        // makes.
                        ChatActionUtil.uploadFile(mChatReceiverList, mFile, true, null, PhoneHistoryEntryPanel.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            timer.setRepeats(false); // make the timer only execute a single time
            timer.start();
        }

        @Override
        public void onDownloadFileCancelled() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
        }

        @Override
        public void onDownloadFileFailed() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
            ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
        }

        @Override
        public void onDownloadFileNotFound() {
            ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
        }
    }

    /**
     * Callbacks for forwarding a downloaded voice item. They behave like the system-recording
     * forward callbacks, uploading the cache file to each stored receiver once the one-second
     * delay ends.
     */
    class DownloadForwardTaskCallBack implements DownloadFileTaskCallBack {
        VoiceItem mItem;
        File mFile;
        List<ChatReceiver> mChatReceiverList;

        public DownloadForwardTaskCallBack(VoiceItem item, File toFile, List<ChatReceiver> chatReceiverList) {
            this.mItem = item;
            this.mFile = toFile;
            this.mChatReceiverList = chatReceiverList;
        }

        @Override
        public void onFileLengthGot(int size) {

        }

        @Override
        public void onProgressUpdated(int progress) {
            if (pbDownload != null) {
                pbDownload.setValue(progress);
            }
        }

        @Override
        public void onDownloadFileStarted() {

        }

        @Override
        public void onDownloadFileCompleted() {
            if (pbDownload != null) {
                pbDownload.setValue(100);
            }
            // Finish on the Swing thread after a short delay.
            Timer timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        if (pbDownload != null) {
                            pbDownload.setVisible(false);
                        }
                        if (lblCancelDownload != null) {
                            lblCancelDownload.setVisible(false);
                        }
                        ChatActionUtil.uploadFile(mChatReceiverList, mFile, true, null, PhoneHistoryEntryPanel.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            timer.setRepeats(false); // make the timer only execute a single time
            timer.start();
        }

        @Override
        public void onDownloadFileCancelled() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
        }

        @Override
        public void onDownloadFileFailed() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
            ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
        }

        @Override
        public void onDownloadFileNotFound() {
            ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
        }
    }

    /**
     * Callbacks for saving a downloaded voice item. On completion they copy the cache file over
     * any existing file at the chosen path and show success; a failed copy prints the stack trace
     * and shows the download-failed message.
     */
    class DownloadSaveAsTaskCallBack implements DownloadFileTaskCallBack {
        File mFile;
        File mSaveAsFile;

        public DownloadSaveAsTaskCallBack(File toFile, File saveAsFile) {
            this.mFile = toFile;
            this.mSaveAsFile = saveAsFile;
        }

        @Override
        public void onFileLengthGot(int size) {

        }

        @Override
        public void onProgressUpdated(int progress) {
            if (pbDownload != null) {
                pbDownload.setValue(progress);
            }
        }

        @Override
        public void onDownloadFileStarted() {

        }

        @Override
        public void onDownloadFileCompleted() {
            if (pbDownload != null) {
                pbDownload.setValue(100);
            }
            // Finish on the Swing thread after a short delay.
            Timer timer = new Timer(1000, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        if (pbDownload != null) {
                            pbDownload.setVisible(false);
                        }
                        if (lblCancelDownload != null) {
                            lblCancelDownload.setVisible(false);
                        }

                        Files.copy(mFile.toPath(), mSaveAsFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ToastUtil.showShort(I18NUtil.getString("media_save_to_local_success"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
                    }
                }
            });
            timer.setRepeats(false); // make the timer only execute a single time
            timer.start();
        }

        @Override
        public void onDownloadFileCancelled() {
            // Cancel resets and hides the bar without a message, the same as the other callbacks.
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
        }

        @Override
        public void onDownloadFileFailed() {
            if (pbDownload != null) {
                pbDownload.setValue(0);
                pbDownload.setVisible(false);
            }
            if (lblCancelDownload != null) {
                lblCancelDownload.setVisible(false);
            }
            ToastUtil.showErrorLong(I18NUtil.getString("media_download_failed"));
        }

        @Override
        public void onDownloadFileNotFound() {
            ToastUtil.showErrorLong(I18NUtil.getString("media_file_download_not_found"));
        }
    }

}
