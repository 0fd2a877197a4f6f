/*
 * Builds and runs the signed-in main screen: a header with the user's photo, name, presence icon,
 * notices and phone bar, a left strip of tab labels that switch a CardLayout of content panels, a
 * config popup menu, and a bottom status bar for connection problems. After construction, a
 * broadcast receiver registered on the shared context routes application events to handlers that
 * refresh views, badges, notifications, agent state and the login or logout flow. Background
 * timers and a query thread keep the unread badges, the status bar text, the agent count-down and
 * the auto-ready switch current. A successful login starts InitDataThread, which fills the header
 * and tabs and then switches the frame to this panel. Logout runs resetResourceAndUI before the
 * login panel returns. The gainFocusFlag field, set from window focus changes, decides whether
 * popup notices and the unfocused call window are shown.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.bean.web.LiteSite;
import com.torbeto.ezuc.client.UCBaseActivity;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.addressbook.AddressBookFramePanel;
import com.torbeto.ezuc.client.bean.SelectContactResult;
import com.torbeto.ezuc.client.bulletin.BulletinFramePanel;
import com.torbeto.ezuc.client.callRecord.PhoneHistoryView;
import com.torbeto.ezuc.client.chat.ChatRoomItem;
import com.torbeto.ezuc.client.chat.IChatroom;
import com.torbeto.ezuc.client.component.CustomLineBorder;
import com.torbeto.ezuc.client.component.EmptyIcon;
import com.torbeto.ezuc.client.component.GlassPanelCallback;
import com.torbeto.ezuc.client.component.GradientPanel;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.ezuc.client.component.PersonalPhoto;
import com.torbeto.ezuc.client.component.UnreadMessageLabel;
import com.torbeto.ezuc.client.contact.PersonalInfoDialog;
import com.torbeto.ezuc.client.contacthistory.ContactHistoryFramePanel;
import com.torbeto.ezuc.client.customer.HomeFramePanel;
import com.torbeto.ezuc.client.customer.HomeMenuPanel;
import com.torbeto.ezuc.client.fax.FaxDocView;
import com.torbeto.ezuc.client.login.LoginPanel;
import com.torbeto.ezuc.client.media.Archive;
import com.torbeto.ezuc.client.media.AudioClipPlayer;
import com.torbeto.ezuc.client.phone.PhoneBarPanel;
import com.torbeto.ezuc.client.phone.PhoneKeyBoard;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.setting.AdvancedSettingInfoDialog;
import com.torbeto.ezuc.client.update.UpdateDialog;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.LoginMsgUtil;
import com.torbeto.ezuc.client.util.QueryThread;
import com.torbeto.ezuc.client.util.SystemUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Bundle;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.ai.AiAssistanceService;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.AuthOption;
import com.torbeto.mobile.ezuc.bean.LoginDeviceItem;
import com.torbeto.mobile.ezuc.bean.QueueStatus;
import com.torbeto.mobile.ezuc.bean.SiteInfo;
import com.torbeto.mobile.ezuc.db.UCDBBulletin;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.DeviceManager;
import com.torbeto.mobile.ezuc.manager.SiteManager;
import com.torbeto.mobile.ezuc.manager.task.ChatEventDownloadController;
import com.torbeto.mobile.ezuc.manager.task.CleanAllTask;
import com.torbeto.mobile.ezuc.manager.task.FetchEmpTaskController;
import com.torbeto.mobile.ezuc.manager.task.PhotoTaskController;
import com.torbeto.mobile.ezuc.manager.task.SyncChatHistoryTask;
import com.torbeto.mobile.ezuc.manager.task.TaskController;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.MediaFileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;
import com.torbeto.sip.SipPhoneService;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程式的主畫面
 *
 */
public class MainPanel extends UCBaseActivity implements
        ChooseDataImportOptionCallback, PhoneBarPanel.PhoneBarContentProvider, PhoneKeyBoard.PhoneKeyBoardListener {
    private static final long serialVersionUID = -2901481848793761616L;

    /**
     * Delay in milliseconds before the password notice appears. checkPasswordWarning hands it to a
     * one-shot Swing timer, so the dialog opens two seconds after the sync or download event that
     * triggered the check, not during that event.
     */
    private static final int PASSWORD_ALERT_DELAY_MILLIS = 2000;

    /**
     * These values double as the CardLayout card names used in initGUI and as the names compared
     * in switchSelectedTabLocal. Several TabLabel constructors in initGUI repeat the same strings
     * as literals, so changing a value here means changing the matching literal there too.
     */
    public static final String TAB_CONTACT_HISTORY = "uc"; // 同事列表
    public static final String TAB_ADDRESS_BOOK = "contact"; // 聯絡人
    public static final String TAB_CUSTOMER_SERVICE = "customer_service"; // 客戶服務
    public static final String TAB_BULLETIN = "bulletin"; // 公告
    public static final String TAB_CALL_RECORD = "call_record"; // 通話記錄
    public static final String TAB_FAX = "fax"; // 傳真
    public static final String TAB_VOICEMAIL = "voicemail"; // 語音信箱
    public static final String TAB_CONFIG = "config"; // 設定


    /**
     * Fills the whole panel on the default layer and holds the header, the left tab strip, the
     * status bar and the card area in a BorderLayout. The keypad sits above it on the popup layer.
     */
    private JPanel contentPanel;

    private JPanel panelHeader;
    private JPanel jPanelUpper;
    /**
     * Strip at the bottom, hidden at start. handleStatusBarChanged shows and recolours it when the
     * network, the web session or phone registration is down, and statusBtn inside it calls
     * onClickRetry.
     */
    private JPanel statusBar;
    private JLabel statusText;
    private JButton statusBtn;
    /**
     * Shows the user's full name with the presence icon from getStatusIcon on its trailing side. A
     * press on it opens the config popup menu next to the pointer.
     */
    private JLabel lblName;
    /**
     * Holds the multi-login notice, the red slash separator and the upgrade notice in a row. Its
     * visibility is recomputed in the device and upgrade branch of the receiver, so it shows only
     * while at least one notice is on.
     */
    private JPanel lNoticePanel;
    private JLabel lNotice;
    private JLabel lNoticeSeperate;
    private JLabel lNoticeUpgrade;

    /**
     * Shows the extension in use, prefixed by the site name when more than one site is listed. It
     * is hidden while no site is chosen, and a press on it opens the same config menu as the name
     * label.
     */
    private JLabel lLoginSip;
    private PersonalPhoto lblHeadIcon;
    /**
     * One menu shared by the config tab, the name label and the extension label; each shows it
     * next to itself.
     */
    private JPopupMenu popupMenuConfig;

    private JMenuItem miEnterpriseInfo;
    private JMenuItem miPersonalInfo;
    private JMenuItem miAdvancedSettingInfo;
    private JMenuItem miAgentInfo;
    /**
     * Starts disabled. web_loginSucceed enables it only when ApiVersion.isApi31Later() holds, and
     * web_disconnected disables it again.
     */
    private JMenuItem miFreeSeating;
    private JMenuItem miLoginSip;
    private JMenuItem miDND;
    private JMenuItem miPreference;
    private JMenuItem miLogout;
    private JMenuItem miUpdate;
    private JMenuItem miAbout;
    private JMenuItem miExit;
    private JMenuItem miExitClean;
    /**
     * Created only when demo mode is on when initGUI runs, so it stays null otherwise.
     */
    private JMenuItem miScreenShare;


    private HomeFramePanel tabPanelCustomerService; // 客服
    private ContactHistoryFramePanel tabPanelContactHistory; // 同事
    private AddressBookFramePanel tabPanelAddressBook; // 聯絡人

    private BulletinFramePanel tabPanelBulletin; // 公告
    private PhoneHistoryView tabPanelPhoneHistoryView; // 電話記錄

    private FaxDocView tabPanelFaxDocView; // 傳真

    /**
     * One badge per tab that has one, laid onto its tab label with a SpringLayout 6 px from the
     * top and right edges. calculateCount sets their numbers, and resetResourceAndUI clears them
     * to zero.
     */
    private UnreadMessageLabel lblUnreadCustomerService;
    private UnreadMessageLabel lblUnreadMessage;
    private UnreadMessageLabel lblUnreadBulletin;
    private UnreadMessageLabel lblUnreadPhoneCall;
    private UnreadMessageLabel lblUnreadFax;

    private TabLabel tabLabelContactHistory;
    private TabLabel tabLabelAddressBook;

    private TabLabel tabLabelBulletin; //公告
    private TabLabel tabLabelCustomerService; //客服
    private TabLabel tabLabelCallRecord; // 通話記錄
    private TabLabel tabLabelFax; //傳真
    /**
     * Opens the config menu only. It is never added to tablabels, so tab selection never marks or
     * clears it.
     */
    private TabLabel tablabelConfig; //設定

    /**
     * Card area in the centre of contentPanel. Each tab panel is added under its TAB_ key, and
     * tabContentLayout.show brings one to the front.
     */
    private JPanel tabContent;
    private CardLayout tabContentLayout = new CardLayout();

    /**
     * Named timer that polls the status bar every second while statusCheckEnabled is set. It also
     * runs the delayed reconnect requests from onClickRetry and the delayed exit from
     * logoutEZDesktop.
     */
    private Timer statusBarTime = new Timer("MainPanelStatusBarTimer");

    /**
     * Every selectable tab label in strip order. switchSelectedTabLocal clears all of them before
     * marking the chosen one, so at most one stays selected.
     */
    private List<TabLabel> tablabels = new ArrayList<>();

    /**
     * Set on a SIP register success and cleared on failure, unregister and reset.
     * phone_registerSuccess refreshes the phone views only when this is still false, that is, on
     * the first success after being unregistered.
     */
    private boolean mSipRegistered = false;

    /**
     * True between a data download start event and its end event. notify_dataDownloadEnd shows the
     * "done" toast only when it is set, so an end without a start in this session stays silent.
     */
    private boolean mDownloadDataFlag = false;

    /**
     * The most recent loader started by initDataProcess. isInitialing and resetResourceAndUI check
     * whether it is still alive.
     */
    private InitDataThread initDataThread;
    /**
     * Both popup windows are created once with the panel. resetResourceAndUI disposes them, and
     * the show methods below reuse the same instances.
     */
    private UnfocusPopupWindow unfocusPopupWindow = new UnfocusPopupWindow();
    private PopupNotificationWindow popupNotificationWindow = new PopupNotificationWindow();

    /**
     * The selection dialogs are created on first use and reused. The personal info, update and
     * advanced setting dialogs are disposed and rebuilt on each open.
     */
    private SelectContactDialog scd;
    private SelectSingleContactDialog sigleContactDialog;
    private SelectMeetmeItemDialog muteSelectionDialog;
    private SelectMeetmeItemDialog kickSelectionDialog;
    private PersonalInfoDialog pid;
    private UpdateDialog ud;
    private AdvancedSettingInfoDialog asid;

    private BroadcastReceiver receiver = null;
    private IntentFilter filter = null;
    /**
     * Focus state written by setGainFocus: 1 when the main window has focus, 0 when focus is lost
     * to no window or to the notification popup, and 2 when it is lost to another window. Popup
     * notices are suppressed only at 1, and the unfocused call window shows only at 0.
     */
    private int gainFocusFlag = 1; // default is true
    private PhoneBarPanel phoneBarPanel;
    private PhoneKeyBoard phoneKeyBoard;

    /**
     * Set when a logout event with reason 2002 arrives. handleStatusBarChanged then returns false
     * at once, which turns status bar polling off.
     */
    private boolean isClosing = false;
    /**
     * Runs the agent count-down refresh, the chat room cache check and the auto-ready task. All of
     * them share this one timer.
     */
    private Timer mainPanelTimer = new Timer("MainPanelTimer");
    private UCTimerTask autoLoginTimerTask = null;
    private UCTimerTask autoLoginCountDownTimerTask = null;
    private UCTimerTask cacheCheckTimerTask = null;
    /**
     * Absolute fire time of the auto-ready task in epoch milliseconds, or -1 when none is
     * scheduled.
     */
    private long autoLoginTime = -1;

    /**
     * Turned on by the UPDATE_STATUS_BAR event. The poll turns it off once handleStatusBarChanged
     * returns false, so polling continues only while the bar still shows a disconnected or
     * countdown text.
     */
    private boolean statusCheckEnabled;
    /**
     * Cancels the pending auto-ready task and clears autoLoginTime. It does nothing when no task
     * is pending, so it can be called before any reschedule.
     */
    public void stopAutoLoginTimer() {
        if(autoLoginTimerTask != null) {
            autoLoginTimerTask.cancel();
            autoLoginTimerTask = null;
            autoLoginTime = -1;
        }
    }

    /**
     * Returns the absolute fire time or -1. Subtracting the current time gives the time left; a
     * fire time 30000 ms ahead means 30 s remain.
     */
    public long getAutoLoginTime() {
        return autoLoginTime;
    }

    /**
     * Toggles the keypad. Opening it also repositions it against the phone bar's keypad button, so
     * it follows the header if the window was resized or moved.
     */
    @Override
    public void onKeyBoardClicked() {
        if(phoneKeyBoard.isVisible()){
            phoneKeyBoard.setVisible(false);
        } else {
            phoneKeyBoard.setVisible(true);
            Point self = getLocationOnScreen();
            Point phoneBar = phoneBarPanel.getKeyBoradBtnLoc();
            // The keypad is centred 50 px left of this panel's centre line, and its top is 60 px
            // below the button, measured from this panel's top. For a button location of y 140 and
            // a panel screen y of 100, the North offset is 140 - 100 + 60 = 100.
            thisLayout.putConstraint("HorizontalCenter", phoneKeyBoard, -50, "HorizontalCenter", this);
            thisLayout.putConstraint("North", phoneKeyBoard, phoneBar.y - self.y + 60, "North", this);
        }//end of else
    }

    @Override
    public boolean isKeyBoardVisible() {
        return phoneKeyBoard.isVisible();
    }

    /**
     * Hides the keypad if it is open. initAction also binds this to Escape.
     */
    @Override
    public void onKeyBoardClosed() {
        if(phoneKeyBoard.isVisible()){
            phoneKeyBoard.setVisible(false);
        }//end of if
    }

    @Override
    public void onKeyBoardKeyPress(char key) {
        // Key events reach the keypad only while it is visible, so typing while it is hidden has
        // no effect here.
        if(phoneKeyBoard.isVisible()) {
            phoneKeyBoard.onKeyBoardKeyPress(key);
        }//end of if
    }

    @Override
    public void onKeyBoardKeyRelease(char key) {
        if(phoneKeyBoard.isVisible()) {
            phoneKeyBoard.onKeyBoardKeyRelease(key);
        }//end of if
    }

    /**
     * Schedules a repeating task with no initial delay and a 500 ms period that asks the phone bar
     * to redraw the agent status. It does not cancel a previous task itself, so resetAgentStatus
     * calls stopCountDownTimer before calling this.
     */
    private void startCountDownTimer() {
        autoLoginCountDownTimerTask = new UCTimerTask() {
            @Override
            public void doRun() {
                phoneBarPanel.configAgentStatus();
            }
        };
        mainPanelTimer.schedule(autoLoginCountDownTimerTask, 0, 500);
    }

    /**
     * Cancels the repeating redraw and clears the field. It does nothing when no task is running.
     */
    private void stopCountDownTimer() {
        if(autoLoginCountDownTimerTask != null) {
            autoLoginCountDownTimerTask.cancel();
            autoLoginCountDownTimerTask = null;
        }
    }

    /**
     * Records the fire time and schedules a one-shot task after the given seconds; 30 gives now +
     * 30000 ms. When it fires, the agent moves to READY only if the state is still ACW, so a
     * manual state change in between wins. It does not cancel an earlier task, so resetAgentStatus
     * stops that first.
     */
    @Override
    public void startAutoLoginTimer(long seconds) {
        autoLoginTime = System.currentTimeMillis()+seconds*1000;
        autoLoginTimerTask = new UCTimerTask() {
            @Override
            public void doRun() {
                if(WebAgent.getAgentState() == AgentStatusType.ACW) {
                    WebAgent.getInstance().changeAgentState(AgentAction.READY, null);
                }//end of if
            }
        };
        mainPanelTimer.schedule(autoLoginTimerTask, seconds*1000);
    }

    /**
     * Field initialisers run before the constructor body wherever they sit in the class, so this
     * layout already exists when initGUI and initKeyBoard use it.
     */
    private SpringLayout thisLayout = new SpringLayout();
    /**
     * Background thread that recomputes the unread badges. Receiver events call requestRefreshFast
     * on it.
     */
    private QueryThread queryThread;

    /**
     * Order matters: components must exist before the keypad is layered over them, before the
     * receiver starts delivering events that touch them, and before switchDefaultTab selects a tab
     * label. The timers and the query thread start last, once every field they read is set.
     */
    public MainPanel() {
        onCreate(null);
        initGUI();
        initKeyBoard();
        initAction();
        initReceiver();
        adjustGUI();
        switchDefaultTab();
        // Only agents get the 500 ms agent-status redraw. resetAgentStatus later restarts or drops
        // it when the role is known.
        if(PreferencesUtil.isAgent()) {
            startCountDownTimer();
        }//end of if

        // The listener runs calculateCount on the query thread, so database counts are read off
        // the event thread. Any Throwable is logged at info level and not rethrown.
        queryThread = new QueryThread(UCChatClient.context, "MainPanelUnreadBadge", new QueryThread.QueryListener() {
            @Override
            public void performAction() {
                try {
                    calculateCount();
                } catch (Throwable t) {
                    Log.i(MainPanel.class.getName(), t.getMessage(), t);
                }
            }
        });
        queryThread.start();

        // Checks the chat room cache for the first time after one minute, then once a minute, on
        // mainPanelTimer.
        cacheCheckTimerTask = new UCTimerTask() {
            @Override
            public void doRun() {
                UCDBChatRoom.checkCache();
            }
        };
        mainPanelTimer.schedule(cacheCheckTimerTask, 60000, 60000);

        // Every second, if enabled, refreshes the status bar. The first false result disables
        // polling until the next UPDATE_STATUS_BAR event turns it on again.
        statusBarTime.schedule(new UCTimerTask() {
            @Override
            public void doRun() {
                if (statusCheckEnabled) {
                    boolean result = handleStatusBarChanged();
                    if (!result) {
                        statusCheckEnabled = false;
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Agents start on the customer service tab and everyone else on the colleague chat tab.
     * resetResourceAndUI calls this again on logout.
     */
    private void switchDefaultTab() {
        if (PreferencesUtil.isAgent()) {
            switchSelectedTab(tabLabelCustomerService);
        } else {
            switchSelectedTab(tabLabelContactHistory);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void adjustGUI() {
        // nothing for now
    }

    /**
     * Adds the keypad on the popup layer, above contentPanel on the default layer, so it floats
     * over the tabs when shown. These West and North constraints are only a start position,
     * because onKeyBoardClicked sets new ones each time it opens.
     */
    private void initKeyBoard() {
        phoneKeyBoard = new PhoneKeyBoard(this);
        phoneKeyBoard.setVisible(false);
        thisLayout.putConstraint("West", phoneKeyBoard, 0, "West", this);
        thisLayout.putConstraint("North", phoneKeyBoard, 0, "North", this);
        add(phoneKeyBoard, JLayeredPane.POPUP_LAYER);
    }
    /**
     * Builds every component inside one try block. An exception is only printed, so a failure part
     * way leaves the fields after that point null for the rest of the class.
     */
    private void initGUI() {
        try {

            setLayout(thisLayout);

            contentPanel = new JPanel();
            thisLayout.putConstraint("East", contentPanel, 0, "East", this);
            thisLayout.putConstraint("West", contentPanel, 0, "West", this);
            thisLayout.putConstraint("North", contentPanel, 0, "North", this);
            thisLayout.putConstraint("South", contentPanel, 0, "South", this);
            contentPanel.setLayout(new BorderLayout());
            add(contentPanel, JLayeredPane.DEFAULT_LAYER);

            // Starts hidden, 45 px tall, with a dark background. handleStatusBarChanged sets its
            // colours and text.
            statusBar = new JPanel();
            statusBar.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
            GridBagLayout layout = new GridBagLayout();
            statusBar.setLayout(layout);
            statusBar.setBackground(Color.DARK_GRAY);
            contentPanel.add(statusBar, BorderLayout.SOUTH);
            statusBar.setPreferredSize(new java.awt.Dimension(20, 45));
            statusBar.setVisible(false);

            statusText = new JLabel(UIConstants.ICON_WARNING);
            statusText.setFont(UIConstants.FONT_14_PLAIN);
            statusText.setForeground(Color.WHITE);
            statusBar.add(statusText, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));

            // Retry button, hidden until handleStatusBarChanged finds a state where a manual
            // reconnect applies.
            statusBtn = new JButton();
            statusBtn.setCursor(UIConstants.CURSOR_HAND);
            statusBar.add(statusBtn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
            statusBtn.setText(I18NUtil.getString("network_btn_reconnect_now"));
            statusBtn.setVisible(false);
            statusBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    onClickRetry();
                }
            });

            jPanelUpper = new JPanel();
            contentPanel.add(jPanelUpper, BorderLayout.NORTH);
            BorderLayout jPanelUpperLayout = new BorderLayout();
            jPanelUpper.setLayout(jPanelUpperLayout);
            jPanelUpper.setBorder(new CustomLineBorder(GroupPanel.TITLE_BORDER_COLOR, 0, 0, 0, 1));

            // ---------- Header ------------------------------------------------------------------
            panelHeader = new GradientPanel(1, new Color(242, 242, 242), new Color(229, 229, 229));
            GridBagLayout panelStatusLayout = new GridBagLayout();
            jPanelUpper.add(panelHeader, BorderLayout.CENTER);
            panelHeader.setLayout(panelStatusLayout);
            panelHeader.setBackground(new Color(245, 245, 245));
            panelHeader.setBorder(UIConstants.BORDER_HEADER);
            {
                // 80 × 80 photo that spans the three header rows. A press opens the personal info
                // dialog on its default page, 0.
                lblHeadIcon = new PersonalPhoto();
                panelHeader.add(lblHeadIcon, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                lblHeadIcon.setPreferredSize(new Dimension(80, 80));
                lblHeadIcon.setMaximumSize(new Dimension(80, 80));
                lblHeadIcon.setMinimumSize(new Dimension(80, 80));
                lblHeadIcon.setCursor(UIConstants.CURSOR_HAND);
                lblHeadIcon.setToolTipText(I18NUtil.getString("abook_label_edit_personal_info"));
                lblHeadIcon.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                        showPersonalInfo(0);
                    }
                });

                lblName = new JLabel();
                panelHeader.add(lblName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 12, 2, 12), 0, 0));
                lblName.setFont(UIConstants.FONT_14_BOLD);
                lblName.setIconTextGap(8);
                lblName.setIcon(UIConstants.ICON_PRESENCE_OFFLINE);
                lblName.setHorizontalTextPosition(SwingConstants.LEADING);
                lblName.setCursor(UIConstants.CURSOR_HAND);
                lblName.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                        // The menu opens 30 px right of and 5 px below the press point on the name
                        // label.
                        popupMenuConfig.show(lblName, evt.getX() + 30, evt.getY() + 5);
                    }
                });

                lLoginSip = new JLabel();
                panelHeader.add(lLoginSip, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 12, 2, 12), 0, 0));
                lLoginSip.setFont(UIConstants.FONT_12_PLAIN);
                lLoginSip.setHorizontalTextPosition(SwingConstants.LEADING);
                lLoginSip.setCursor(UIConstants.CURSOR_HAND);
                lLoginSip.setVisible(false);
                lLoginSip.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                        popupMenuConfig.show(lLoginSip, evt.getX() + 30, evt.getY() + 5);
                    }
                });

                //NoticePanel
                lNoticePanel = new JPanel();
                // The notices sit in the third header row with a 1 px gap between them, and the
                // panel is transparent so the gradient shows through.
                FlowLayout panelFunctionLayout = new FlowLayout();
                panelFunctionLayout.setHgap(1);
                panelFunctionLayout.setVgap(0);
                lNoticePanel.setVisible(false);
                panelHeader.add(lNoticePanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 12, 2, 12), 0, 0));
                lNoticePanel.setLayout(panelFunctionLayout);
                lNoticePanel.setOpaque(false);

                lNotice = new JLabel();
                lNotice.setFont(UIConstants.FONT_12_PLAIN);
                lNotice.setHorizontalTextPosition(SwingConstants.LEADING);
                lNotice.setCursor(UIConstants.CURSOR_HAND);
                lNotice.setVisible(false);
                lNotice.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                       // Page 2 makes showPersonalInfo open the login device list, which is what
                       // the multi-login notice counts.
                       showPersonalInfo(2);
                    }
                });
                lNoticePanel.add(lNotice);

                lNoticeSeperate = new JLabel("/");
                lNoticeSeperate.setFont(UIConstants.FONT_12_PLAIN);
                lNoticeSeperate.setHorizontalTextPosition (SwingConstants.LEADING);
                lNoticeSeperate.setCursor(UIConstants.CURSOR_HAND);
                lNoticeSeperate.setVisible(false);
                lNoticeSeperate.setForeground(Color.RED);
                lNoticePanel.add(lNoticeSeperate);

                lNoticeUpgrade = new JLabel();
                lNoticeUpgrade.setFont(UIConstants.FONT_12_PLAIN);
                lNoticeUpgrade.setHorizontalTextPosition(SwingConstants.LEADING);
                lNoticeUpgrade.setCursor(UIConstants.CURSOR_HAND);
                lNoticeUpgrade.setVisible(false);
                lNoticeUpgrade.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent evt) {
                        // The upgrade notice runs the same check as the Update menu item; null is
                        // passed because that handler ignores its event.
                        miUpdateActionPerformed(null);
                    }
                });
                lNoticePanel.add(lNoticeUpgrade);
            }

            // The phone bar takes column 2 across rows 0 to 3 with weight 1.0 and fills both ways,
            // so it absorbs all spare header width.
            phoneBarPanel = new PhoneBarPanel(this);
            panelHeader.add(phoneBarPanel, new GridBagConstraints(2, 0, 1, 4, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // ---------- left tab ----------------------------------------------------------------
            JPanel leftTabPanel = new JPanel();
            leftTabPanel.setLayout(new BorderLayout());
            leftTabPanel.setBackground(UIConstants.BACKGROUND_TABAREA);
            contentPanel.add(leftTabPanel, BorderLayout.WEST);
            {
                JPanel tabArea2 = new JPanel();
                leftTabPanel.add(tabArea2, BorderLayout.NORTH);
                tabArea2.setBackground(UIConstants.BACKGROUND_TABAREA);
                tabArea2.setLayout(new GridBagLayout());
                {
                    // Each tab takes the next grid row through tabIndex++: customer service 0,
                    // colleague chat 1, contacts 2, bulletin 3, call record 4, fax 5. A hidden tab
                    // keeps its row.
                    int tabIndex = 0;
                    tabLabelCustomerService = new TabLabel(TAB_CUSTOMER_SERVICE, UIConstants.ICON_CUSTOMER_SERVICE_ON, UIConstants.ICON_CUSTOMER_SERVICE_OFF, false);
                    tabArea2.add(tabLabelCustomerService, new GridBagConstraints(0, tabIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    tablabels.add(tabLabelCustomerService);
                    tabLabelCustomerService.setCursor(UIConstants.CURSOR_HAND);
                    tabLabelCustomerService.setToolTipText(I18NUtil.getString("tab_customer_service"));
                    lblUnreadCustomerService = new UnreadMessageLabel();
                    SpringLayout thisLayoutCustomerSErvice = new SpringLayout();
                    tabLabelCustomerService.setLayout(thisLayoutCustomerSErvice);
                    tabLabelCustomerService.add(lblUnreadCustomerService);
                    thisLayoutCustomerSErvice.putConstraint("East", lblUnreadCustomerService, -6, "East", tabLabelCustomerService);
                    thisLayoutCustomerSErvice.putConstraint("North", lblUnreadCustomerService, 6, "North", tabLabelCustomerService);
                    tabLabelCustomerService.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent evt) {
                            switchSelectedTab(tabLabelCustomerService);
                        }
                    });
                    // Visible only for agents at startup. resetAgentRole shows or hides it later
                    // and moves the selection off it when it hides.
                    tabLabelCustomerService.setVisible(PreferencesUtil.isAgent());


                    // The literal "uc" equals TAB_CONTACT_HISTORY, the card key under which its
                    // panel is added below.
                    tabLabelContactHistory = new TabLabel("uc", UIConstants.ICON_UC_ON, UIConstants.ICON_UC_OFF, true);
                    tabArea2.add(tabLabelContactHistory, new GridBagConstraints(0, tabIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    tablabels.add(tabLabelContactHistory);
                    tabLabelContactHistory.setCursor(UIConstants.CURSOR_HAND);
                    tabLabelContactHistory.setToolTipText(I18NUtil.getString("tab_uclist"));
                    lblUnreadMessage = new UnreadMessageLabel();
                    SpringLayout thisLayoutHistory = new SpringLayout();
                    tabLabelContactHistory.setLayout(thisLayoutHistory);
                    tabLabelContactHistory.add(lblUnreadMessage);
                    thisLayoutHistory.putConstraint("East", lblUnreadMessage, -6, "East", tabLabelContactHistory);
                    thisLayoutHistory.putConstraint("North", lblUnreadMessage, 6, "North", tabLabelContactHistory);
                    tabLabelContactHistory.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent evt) {
                            switchSelectedTab(tabLabelContactHistory);
                        }
                    });

                    // No badge is created for the contacts tab, so it has no SpringLayout of its
                    // own.
                    tabLabelAddressBook = new TabLabel("contact", UIConstants.ICON_CONTACT_ON, UIConstants.ICON_CONTACT_OFF, false);
                    tabArea2.add(tabLabelAddressBook, new GridBagConstraints(0, tabIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    tablabels.add(tabLabelAddressBook);
                    tabLabelAddressBook.setCursor(UIConstants.CURSOR_HAND);
                    tabLabelAddressBook.setToolTipText(I18NUtil.getString("tab_contact"));
                    tabLabelAddressBook.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent evt) {
                            switchSelectedTab(tabLabelAddressBook);
                        }
                    });

                    tabLabelBulletin = new TabLabel("bulletin", UIConstants.ICON_BULLETIN_ON, UIConstants.ICON_BULLETIN_OFF, false);
                    tabArea2.add(tabLabelBulletin, new GridBagConstraints(0, tabIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    tablabels.add(tabLabelBulletin);
                    tabLabelBulletin.setCursor(UIConstants.CURSOR_HAND);
                    tabLabelBulletin.setToolTipText(I18NUtil.getString("tab_bulletin_board"));
                    lblUnreadBulletin = new UnreadMessageLabel();
                    SpringLayout thisLayoutBulletin = new SpringLayout();
                    tabLabelBulletin.setLayout(thisLayoutBulletin);
                    tabLabelBulletin.add(lblUnreadBulletin);
                    thisLayoutBulletin.putConstraint("East", lblUnreadBulletin, -6, "East", tabLabelBulletin);
                    thisLayoutBulletin.putConstraint("North", lblUnreadBulletin, 6, "North", tabLabelBulletin);
                    tabLabelBulletin.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent evt) {
                            switchSelectedTab(tabLabelBulletin);
                        }
                    });

                    tabLabelCallRecord = new TabLabel("call_record", UIConstants.ICON_PHONE_ON, UIConstants.ICON_PHONE_OFF, false);
                    tabArea2.add(tabLabelCallRecord, new GridBagConstraints(0, tabIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    tablabels.add(tabLabelCallRecord);
                    tabLabelCallRecord.setCursor(UIConstants.CURSOR_HAND);
                    tabLabelCallRecord.setToolTipText(I18NUtil.getString("tab_call_record"));
                    lblUnreadPhoneCall = new UnreadMessageLabel();
                    SpringLayout thisLayoutHistory1 = new SpringLayout();
                    tabLabelCallRecord.setLayout(thisLayoutHistory1);
                    tabLabelCallRecord.add(lblUnreadPhoneCall);
                    thisLayoutHistory1.putConstraint("East", lblUnreadPhoneCall, -6, "East", tabLabelCallRecord);
                    thisLayoutHistory1.putConstraint("North", lblUnreadPhoneCall, 6, "North", tabLabelCallRecord);
                    tabLabelCallRecord.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent evt) {
                            switchSelectedTab(tabLabelCallRecord);
                        }
                    });


                    lblUnreadFax = new UnreadMessageLabel();
                    tabLabelFax = new TabLabel("fax", UIConstants.ICON_FAX_ON, UIConstants.ICON_FAX_OFF, false);
                    tabArea2.add(tabLabelFax, new GridBagConstraints(0, tabIndex++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    tablabels.add(tabLabelFax);
                    tabLabelFax.setCursor(UIConstants.CURSOR_HAND);
                    tabLabelFax.setToolTipText(I18NUtil.getString("tab_fax"));
                    SpringLayout thisLayoutHistory2 = new SpringLayout();
                    tabLabelFax.setLayout(thisLayoutHistory2);
                    tabLabelFax.add(lblUnreadFax);
                    thisLayoutHistory2.putConstraint("East", lblUnreadFax, -6, "East", tabLabelFax);
                    thisLayoutHistory2.putConstraint("North", lblUnreadFax, 6, "North", tabLabelFax);
                    tabLabelFax.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent evt) {
                            switchSelectedTab(tabLabelFax);
                        }
                    });
                    // Shown only when fax is enabled. The PERSONAL_INFO_CHANGED branch recomputes
                    // this and first moves the selection away if fax was selected.
                    tabLabelFax.setVisible(PreferencesUtil.isFaxEnabled(UCChatClient.context));
                }

                JPanel tabArea3 = new JPanel();
                leftTabPanel.add(tabArea3, BorderLayout.SOUTH);
                tabArea3.setBackground(UIConstants.BACKGROUND_TABAREA);
                tabArea3.setLayout(new GridBagLayout());
                {
                    // Sits in the strip's bottom area, apart from the selectable tabs.
                    tablabelConfig = new TabLabel("config", UIConstants.ICON_CONFIG_ON, UIConstants.ICON_CONFIG_OFF, false);
                    tabArea3.add(tablabelConfig, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    tablabelConfig.setCursor(UIConstants.CURSOR_HAND);
                    tablabelConfig.setToolTipText(I18NUtil.getString("setting_fun_title"));


                    popupMenuConfig = new JPopupMenu();
                    tablabelConfig.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent evt) {
                            // Opens the menu above the press point by subtracting its preferred
                            // height. A press at y 10 with a 300 px tall menu places it at y -290,
                            // relative to the label.
                            popupMenuConfig.show(tablabelConfig, evt.getX() + 30, (int) (evt.getY() - popupMenuConfig.getPreferredSize().getHeight()));
                        }
                    });

                    miDND = new JMenuItem();
                    popupMenuConfig.add(miDND);
                    miDND.setText(I18NUtil.getString("fun_title_switch_dnd_on"));
                    miDND.setIcon(UIConstants.ICON_DND);
                    miDND.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miDNDActionPerformed(evt);
                        }
                    });

                    // Built but not added to the menu here. resetAgentRole inserts it at index 1
                    // for agents and removes it otherwise.
                    miAgentInfo = new JMenuItem();
                    miAgentInfo.setText(I18NUtil.getString("agent_state_dialog_label"));
                    miAgentInfo.setIcon(UIConstants.ICON_AGENT_MENU_OFF);
                    miAgentInfo.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            phoneBarPanel.miAgentStateActionPerformed();
                        }
                    });

                    miFreeSeating = new JMenuItem();
                    miFreeSeating.setEnabled(false);
                    popupMenuConfig.add(miFreeSeating);
                    miFreeSeating.setText(I18NUtil.getString("fun_title_free_seating_setting"));
                    miFreeSeating.setIcon(EmptyIcon.SIZE_20);
                    miFreeSeating.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // Asks WebAgent for the free seating list. The result arrives through
                            // other events and is not handled in this menu item.
                            WebAgent.getInstance().fetchFreeSeatingList();
                        }
                    });


                    miEnterpriseInfo = new JMenuItem();
                    popupMenuConfig.add(miEnterpriseInfo);
                    miEnterpriseInfo.setText(I18NUtil.getString("fun_title_server_info"));
                    miEnterpriseInfo.setIcon(EmptyIcon.SIZE_20);
                    miEnterpriseInfo.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miEnterpriseInfoActionPerformed(evt);
                        }
                    });

                    miLoginSip = new JMenuItem();
                    popupMenuConfig.add(miLoginSip);
                    miLoginSip.setText(I18NUtil.getString("fun_title_pbx_area"));
                    miLoginSip.setIcon(EmptyIcon.SIZE_20);
                    miLoginSip.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // Opens the site chooser by constructing ChoosePBXSiteUtils; nothing
                            // is kept from the new object here.
                            new ChoosePBXSiteUtils();
                        }
                    });

                    // Hidden until the receiver finds more than one site in the stored site list.
                    miLoginSip.setVisible(false);

                    miPersonalInfo = new JMenuItem();
                    popupMenuConfig.add(miPersonalInfo);
                    miPersonalInfo.setText(I18NUtil.getString("setting_label_personal_info"));
                    miPersonalInfo.setIcon(UIConstants.ICON_PROFILE);
                    miPersonalInfo.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            // Page 0 opens the dialog's default view, the same one the photo click
                            // uses.
                            showPersonalInfo(0);
                        }
                    });

                    miAdvancedSettingInfo = new JMenuItem();
                    popupMenuConfig.add(miAdvancedSettingInfo);
                    miAdvancedSettingInfo.setText(I18NUtil.getString("fun_title_advanced_setting"));
                    miAdvancedSettingInfo.setIcon(UIConstants.ICON_SETTING);
                    miAdvancedSettingInfo.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miAdvancedSettingActionPerformed();
                        }
                    });

                    miPreference = new JMenuItem();
                    popupMenuConfig.add(miPreference);
                    miPreference.setText(I18NUtil.getString("setting_label_perference"));
                    miPreference.setIcon(EmptyIcon.SIZE_20);
                    miPreference.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miPreferenceActionPerformed(evt);
                        }
                    });

                    JSeparator jSeparator3 = new JSeparator();
                    popupMenuConfig.add(jSeparator3);

                    miAbout = new JMenuItem();
                    popupMenuConfig.add(miAbout);
                    miAbout.setText(I18NUtil.getString("fun_title_about"));
                    miAbout.setIcon(EmptyIcon.SIZE_20);
                    miAbout.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miAboutActionPerformed(evt);
                        }
                    });

                    miUpdate = new JMenuItem();
                    popupMenuConfig.add(miUpdate);
                    miUpdate.setText(I18NUtil.getString("setting_about_check_version"));
                    miUpdate.setIcon(EmptyIcon.SIZE_20);
                    miUpdate.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miUpdateActionPerformed(evt);
                        }
                    });

                    // Demo-only item. Its text is hard-coded, not taken from I18NUtil like the
                    // others.
                    if (PreferencesUtil.isDemoMode()) {
                        miScreenShare = new JMenuItem();
                        popupMenuConfig.add(miScreenShare);
                        miScreenShare.setText("Demo - 螢幕分享");
                        miScreenShare.setIcon(EmptyIcon.SIZE_20);
                        miScreenShare.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent evt) {
                                miScreenShareActionPerformed(evt);
                            }
                        });
                    }

                    JSeparator jSeparator31 = new JSeparator();
                    popupMenuConfig.add(jSeparator31);

                    miLogout = new JMenuItem();
                    popupMenuConfig.add(miLogout);
                    miLogout.setText(I18NUtil.getString("login_btn_logout"));
                    miLogout.setIcon(UIConstants.ICON_LOGOUT);
                    miLogout.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miLogoutActionPerformed(evt);
                        }
                    });

                    miExit = new JMenuItem();
                    popupMenuConfig.add(miExit);
                    miExit.setText(I18NUtil.getString("login_btn_logout_exit"));
                    miExit.setIcon(EmptyIcon.SIZE_20);
                    miExit.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miExitActionPerformed(evt);
                        }
                    });

                    miExitClean = new JMenuItem();
                    popupMenuConfig.add(miExitClean);
                    miExitClean.setText(I18NUtil.getString("login_btn_logout_clean"));
                    miExitClean.setIcon(EmptyIcon.SIZE_20);
                    miExitClean.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            miExitCleanActionPerformed(evt);
                        }
                    });

                    popupMenuConfig.add(new JSeparator());
                    // The last item only hides the menu, so no action runs.
                    JMenuItem miClose = new JMenuItem();
                    popupMenuConfig.add(miClose);
                    miClose.setText(I18NUtil.getString("common_btn_cancel"));
                    miClose.setIcon(EmptyIcon.SIZE_20);
                    miClose.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent evt) {
                            popupMenuConfig.setVisible(false);
                        }
                    });

                }
            }

            // ---------- Container of Tab Content ------------------------------------------------
            tabContent = new JPanel();
            // Each panel below is added under its TAB_ key, which must match the name of the tab
            // label that switches to it.
            tabContent.setLayout(tabContentLayout);
            contentPanel.add(tabContent, BorderLayout.CENTER);


            tabPanelCustomerService = new HomeFramePanel();
            tabContent.add(tabPanelCustomerService, TAB_CUSTOMER_SERVICE);


            tabPanelContactHistory = new ContactHistoryFramePanel();
            tabContent.add(tabPanelContactHistory, TAB_CONTACT_HISTORY);

            tabPanelAddressBook = new AddressBookFramePanel();
            tabContent.add(tabPanelAddressBook, TAB_ADDRESS_BOOK);

            tabPanelBulletin = new BulletinFramePanel();
            tabContent.add(tabPanelBulletin, TAB_BULLETIN);

            tabPanelPhoneHistoryView = new PhoneHistoryView();
            tabContent.add(tabPanelPhoneHistoryView, TAB_CALL_RECORD);


            tabPanelFaxDocView = new FaxDocView();
            tabContent.add(tabPanelFaxDocView, TAB_FAX);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the five unread counts on the calling thread, normally the query thread, then posts
     * the badge and app icon update to the event thread. The counts are captured in final locals
     * first so the posted Runnable sees one consistent snapshot.
     */
    public void calculateCount() {
        final int newTabCount = tabPanelCustomerService.getTabCount();
        final int newMsgCount = ChatRoomManager.getNoReadMsgCount(UCChatClient.context);
        final int newCallCount = ChatRoomManager.getNoReadCallCount(UCChatClient.context);
        final int newBulletinCount = UCDBBulletin.countBulletinUnread(UCChatClient.context);
        final int newFaxCount = UCDBFaxDoc.lastFaxInUnread(UCChatClient.context);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // When logged out, every badge and the app icon are cleared regardless of the
                // counts just read.
                if(!WebAgent.isLogin) {
                    lblUnreadCustomerService.setUnreadMessageCount(0);
                    lblUnreadMessage.setUnreadMessageCount(0);
                    lblUnreadBulletin.setUnreadMessageCount(0);
                    lblUnreadPhoneCall.setUnreadMessageCount(0);
                    lblUnreadFax.setUnreadMessageCount(0);

                    resetAppIcon(0);
                } else {
                    lblUnreadCustomerService.setUnreadMessageCount(newTabCount);
                    lblUnreadMessage.setUnreadMessageCount(newMsgCount);
                    lblUnreadBulletin.setUnreadMessageCount(newBulletinCount);
                    lblUnreadPhoneCall.setUnreadMessageCount(newCallCount);
                    // The fax count joins the badge and the icon total only when fax is enabled.
                    // With 2 tabs, 3 messages, 1 call, 0 bulletins and 4 faxes, the icon shows 10
                    // when fax is on and 6 when off, and the fax badge shows 0 when off.
                    boolean faxEnabled = PreferencesUtil.isFaxEnabled(UCChatClient.context);
                    if(faxEnabled) {
                        lblUnreadFax.setUnreadMessageCount(newFaxCount);

                        resetAppIcon(newTabCount + newMsgCount + newCallCount + newBulletinCount + newFaxCount);
                    } else {
                        lblUnreadFax.setUnreadMessageCount(0);

                        resetAppIcon(newTabCount + newMsgCount + newCallCount + newBulletinCount);
                    }
                }
            }
        });

    }

    /**
     * Binds Escape anywhere in the focused window to closing the keypad.
     */
    private void initAction() {
        this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put (KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "callNumberFieldEsc");
        this.getActionMap().put("callNumberFieldEsc", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onKeyBoardClosed();
            }
        });
    }

    /**
     * Every action handled in onReceive must also be added to the filter below, or it is never
     * delivered. The whole dispatch sits in a try block, so an exception in one branch is logged
     * and not rethrown.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    Bundle bundle = intent.getExtras();
                    if ("ezuc.intent.action.event.AI_ASSISTANCE_ENABLED".equals(action)) {
                        tabPanelCustomerService.onAiAssistanceOn();

                    } else if ("ezuc.intent.action.event.AI_SUBTITLE_CHANGED".equals(action)) {
                        String msgId = bundle.getString("msgId");
                        tabPanelCustomerService.onAiSubtitleReceived(msgId);

                    } else if ("ezuc.intent.action.event.AI_SUMMARY_CHANGED".equals(action)) {
                        String dataId = bundle.getString("dataId");
                        tabPanelCustomerService.onAiSummaryReceived(dataId);

                    } else if ("ezuc.intent.action.event.AI_REDRAW".equals(action)) {
                        tabPanelCustomerService.onAiRedraw();

                    } else if ("ezuc.intent.action.event.NOTIFICATION_POPUP".equals(action)) {
                        String jid = bundle.getString("jid");
                        String title = bundle.getString("title");
                        String content = bundle.getString("content");
                        int hasMeCount = bundle.getInt("hasMeCount");
                        String orgContent = bundle.getString("orgContent");
                        // jid, title, content, mention count and original content come from the
                        // bundle and go straight to popupMsg, which applies the focus and login
                        // checks.
                        popupMsg(jid, title, content, hasMeCount, orgContent);

                    } else if ("ezuc.intent.action.event.FAX_INCOMING_NOTICE".equals(action)) {
                        int count = bundle.getInt("count");
                        popupFaxMsg(count);

                    } else if ("ezuc.intent.action.event.BULLETIN_LIST_ADDED".equals(action)) {
                        int count = bundle.getInt("count");
                        popupBulletinMsg(count);

                    } else if ("ezuc.intent.action.event.CHAT_MSG_READ_STATUS_CHANGED".equals(action)
                            || "ezuc.intent.action.event.CHAT_MSG_CHANGED".equals(action)
                            || "ezuc.intent.action.event.VOICE_AND_RECORD_MESSAGE_CHANGE ".equals(action)
                            || "ezuc.intent.action.event.BULLETIN_LIST_CHANGED".equals(action)
                            || "ezuc.intent.action.event.BULLETIN_STATUS_CHANGED".equals(action)
                            || "ezuc.intent.action.event.FAX_CHANGED".equals(action)
                            || "ezuc.intent.action.event.CUSTOMER_SERVICE_TAB_CHANGED".equals(action)
                            || "ezuc.intent.action.event.CHAT_MSG_RECALLED".equals(action)) {

                        // All these actions only change counts, so they ask the query thread for
                        // an early calculateCount. They do not count anything here.
                        if (queryThread != null) {
                            queryThread.requestRefreshFast();
                        }

                    } else if ("ezuc.intent.action.event.CONTACT_SUMMARY_TREE_UPDATE".equals(action)) {
                        updateExternalPhoneRoom(intent);

                    } else if ("ezuc.intent.action.event.APPLICATION_LIST_UPDATE".equals(action)) {
                        updateApplicationMenu();

                    } else if ("ezuc.intent.action.event.CHAT_SYNC_AFTERWORK".equals(action)) {
                        // Both this event and the download end event lead to checkPasswordWarning.
                        // The once-per-flag guard in showPasswordExpiredNotice keeps this to one
                        // dialog.
                        checkPasswordWarning();

                    } else if ("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_END".equals(action)) {
                        notify_dataDownloadEnd();
                        checkPasswordWarning();

                    } else if ("ezuc.intent.action.event.QUEUE_STATE_CHANGED".equals(action)) {
                        changeQueueStatus();

                    } else if ("ezuc.intent.action.event.AGENT_STATE_CHANGED".equals(action)) {
                        // Agent state and role updates are posted to the event thread because they
                        // rebuild menu items, timers and tabs.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                resetAgentStatus();
                            }
                        });

                    } else if ("ezuc.intent.action.event.AGENT_ROLE_CHANGED".equals(action)) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                resetAgentRole();
                            }
                        });

                    } else if ("ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED".equals(action)) {
                        String matchSipCallId = null;
                        String eventSipCallId = null;
                        // A missing bundle leaves both call ids null. They are still passed on,
                        // and the handler uses them for the attribute lookup.
                        if (bundle != null) {
                            matchSipCallId = bundle.getString("matchSipCallId");
                            eventSipCallId = bundle.getString("eventSipCallId");
                        }
                        onAgentAttributeReceived(matchSipCallId, eventSipCallId);

                    } else if ("ezuc.intent.action.event.UPDATE_STATUS_BUTTON".equals(action)) {
                        changeStatusImage();

                    } else if ("ezuc.intent.action.event.UPDATE_STATUS_BAR".equals(action)) {
                        // Enables the one-second status bar poll. The poll turns itself off again
                        // once the bar no longer needs refreshing.
                        statusCheckEnabled = true;

                    } else if ("ezuc.intent.action.event.WEB_DISCONNECTED".equals(action)) {
                        int code = bundle.getInt("code");
                        String reason = bundle.getString("reason");
                        web_disconnected(code, reason);

                    } else if ("ezuc.intent.action.event.WEB_LOGIN_DONE".equals(action)) {
                        web_loginSucceed(intent);

                    } else if ("ezuc.intent.action.event.WEB_LOGOUT_DONE".equals(action)) {
                        web_logoutSucceed(intent);

                    } else if ("ezuc.intent.action.event.WEB_LOGIN_FAILED".equals(action)) {
                        web_loginFailed(intent);

                    } else if ("ezuc.intent.action.event.FETCH_VOICE_CONFIG".equals(action)) {
                        updateDNDView();

                    } else if ("ezuc.intent.action.event.CONTACT_PHOTO_CHANGED".equals(action)) {
                        String jid = intent.getStringExtra("jid");
                        String myJID = PreferencesUtil.getUserJid(UCChatClient.context);
                        // Only a change to the user's own photo updates the header. Other
                        // contacts' photos are handled elsewhere.
                        if (jid.equals(myJID)) {
                            updateMyPhoto();
                        }

                    } else if ("ezuc.intent.action.event.PERSONAL_INFO_CHANGED".equals(action)) {
                        updateMyPhoto();
                        updateMyProfile();
                        if(phoneBarPanel != null)
                            phoneBarPanel.onPersonalInfoChanged();
                        if(tabPanelCustomerService != null)
                            tabPanelCustomerService.onPersonalInfoChanged();
                        if(tabPanelPhoneHistoryView != null)
                            tabPanelPhoneHistoryView.researchData();
                        if(tabLabelFax != null) {
                            // If the fax tab was selected, the selection moves to colleague chat
                            // before the fax tab may be hidden, so no hidden tab stays selected.
                            if(tabLabelFax.isSelected())
                                switchSelectedTabLocal(tabLabelContactHistory, false);
                            tabLabelFax.setVisible(PreferencesUtil.isFaxEnabled(UCChatClient.context));
                        }
                    } else if ("ezuc.intent.action.event.MASK_NUM_CHANGED".equals(action)) {
                        if(tabPanelPhoneHistoryView != null)
                            tabPanelPhoneHistoryView.researchData();

                    } else if ("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_SUCCESS".equals(action)) {
                        phone_registerSuccess();

                    } else if ("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_FAIL".equals(action)) {
                        String result = intent.getStringExtra("result");
                        phone_registerFail(result);

                    } else if ("ezuc.intent.action.event.PHONE_STATE_SIP_UNREGISTER_DONE".equals(action)) {
                        String result = intent.getStringExtra("result");
                        phone_unregisterDone(result);

                    } else if ("ezuc.intent.action.event.PHONE_EMP_STATUS_CHANGED".equals(action)) {
                        phone_emp_statusChanged();

                    } else if ("ezuc.intent.action.event.PHONE_LOC_STATUS_CHANGED".equals(action)) {
                        phone_loc_statusChanged();

                    } else if ("ezuc.intent.action.event.UC_NETWORK_DISCONNECTED".equals(action)) {
                        // nothing to do

                    } else if ("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_DATA_READY".equals(action)) {
                        openDataImportOptionDialog();

                    } else if ("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_START".equals(action)) {
                        notify_dataDownloadStart();

                    } else if ("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_PROGRESS".equals(action)) {
                        UCChatClient.getInstance().updateImportProgress();

                    } else if ("ezuc.intent.action.event.PHONE_STATE_CHANGED".equals(action)
                            || "ezuc.intent.action.event.PHONE_CALL_BRIDGED".equals(action)
                            || "ezuc.intent.action.event.PHONE_TWO_STEP_TRANSFER".equals(action)
                            || "ezuc.intent.action.event.PHONE_INVITE_JOIN_MEETME".equals(action)
                            || "ezuc.intent.action.event.PHONE_INFO_CHANGED".equals(action)
                            || "ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED".equals(action)) {
                        phone_stateChanged();

                    } else if ("ezuc.intent.action.event.WEB_MULTI_LOGIN_FLASH".equals(action)
                            || "ezuc.intent.action.event.FETCH_LOGIN_DEVICE".equals(action)
                            || "ezuc.intent.action.event.FETCH_DEVICE_INFO".equals(action)
                            || "ezuc.intent.action.event.UPGRADE_REQUIRED".equals(action)
                            || "ezuc.intent.action.event.LOGIN_USER_SITE_CHANGED".equals(action)) {

                        Context ctx = UCChatClient.context;
                        if (lLoginSip != null) {
                            // A site id of -1 means no site is chosen, and the extension label and
                            // site menu item are hidden.
                            long useSiteId = PreferencesUtil.getSipUsePbxSite(ctx);
                            if (useSiteId != -1) {
                                String currentExten = "";
                                LiteContact userContact = ContactManager.getContact(ctx, PreferencesUtil.getUserJid(ctx));
                                ArrayList<String> extList = userContact.getExtList();
                                if(extList != null){
                                    for(String extItem: extList) {
                                        // Each entry has the form prefix_extension, split at the
                                        // first underscore only, so "A_10_2" gives prefix "A" and
                                        // extension "10_2". The first entry whose prefix maps to
                                        // the chosen site id supplies the extension; with no match
                                        // it stays empty.
                                        String[] contentPair = extItem.split("_", 2);
                                        if(contentPair != null && contentPair.length == 2) {
                                            String sitePrefix = contentPair[0];
                                            LiteSite site = SiteManager.getSiteByPrefix(ctx, sitePrefix);
                                            long siteId = -1;
                                            if(site != null){
                                                siteId = site.getId();
                                            }//end of if
                                            if(siteId == useSiteId) {
                                                currentExten = contentPair[1];
                                                break;
                                            }
                                        }
                                    }
                                }

                                String sip_my_pbx_site_list = PreferencesUtil.getSipMyPbxSiteList(ctx);
                                String loginSipSite = "";
                                SiteInfo[] siteInfoAry = CommonUtil.getJsonDataArray(sip_my_pbx_site_list);
                                // Site names are shown, and the site chooser offered, only when
                                // the stored list has more than one site. With one site or an
                                // unparsable list only the extension is shown.
                                if (siteInfoAry != null && siteInfoAry.length > 1) {
                                    for (int i = 0; i < siteInfoAry.length; i++) {
                                        SiteInfo siteInfo = siteInfoAry[i];
                                        if (useSiteId == siteInfo.getId()) {
                                            loginSipSite = siteInfo.getName();
                                            break;
                                        }
                                    }
                                    lLoginSip.setText(I18NUtil.getString("login_extension") + loginSipSite + " " + currentExten);
                                    lLoginSip.setVisible(true);
                                    miLoginSip.setVisible(true);
                                } else {
                                    lLoginSip.setText(I18NUtil.getString("login_extension") + currentExten);
                                    lLoginSip.setVisible(true);
                                    miLoginSip.setVisible(false);
                                }
                            } else {
                                lLoginSip.setText("");
                                lLoginSip.setVisible(false);
                                miLoginSip.setVisible(false);
                            } //end of if
                        }

                        boolean noticeOn = false;
                        boolean multiNoticeOn = false;

                        // The separator is reset first and turned on again below only when both
                        // notices are on.
                        lNoticeSeperate.setVisible(false);

                        if(lNotice != null) {
                            List<LoginDeviceItem> list = DeviceManager.getLoginDeviceItemList(ctx);
                            // More than one logged-in device shows the count in the notice. It is
                            // red while the multi-login alert flag is on and black otherwise.
                            if(list.size() > 1) {
                                noticeOn = true;
                                multiNoticeOn = true;
                                lNotice.setText(String.format(I18NUtil.getString("login_alert_multilogin_msg"), list.size()));
                                lNotice.setVisible(true);
                                if (PreferencesUtil.isMultiLoginAlertFlagOn()) {
                                    lNotice.setForeground(Color.RED);
                                } else {
                                    lNotice.setForeground(Color.BLACK);
                                }
                            } else {
                                lNotice.setText("");
                                lNotice.setVisible(false);
                            }
                        }

                        //FOR UPGRADE
                        if(lNoticeUpgrade != null) {
                            String lastVersion = PreferencesUtil.getUpgradeReadyVersion();
                            // A non-blank ready version shows the upgrade notice in red. The
                            // separator appears only when the multi-login notice is also on,
                            // giving "notice / version".
                            if(StringUtils.isNotBlank(lastVersion)) {
                                noticeOn = true;

                                lNoticeSeperate.setVisible(multiNoticeOn);

                                lNoticeUpgrade.setText(lastVersion);
                                lNoticeUpgrade.setVisible(true);
                                lNoticeUpgrade.setForeground(Color.RED);
                            } else {
                                lNoticeSeperate.setVisible(false);

                                lNoticeUpgrade.setText("");
                                lNoticeUpgrade.setVisible(false);
                                lNoticeUpgrade.setForeground(Color.BLACK);
                            }
                        }
                        // The panel shows when either notice is on and hides when both are off.
                        lNoticePanel.setVisible(noticeOn);
                    } else if ("ezuc.intent.action.event.MIC_LEVEL_CHANGED".equals(action)) {
                        // A missing level defaults to 0 before it goes to the phone bar.
                        int level = intent.getIntExtra("level", 0);
                        phoneBarPanel.onMicLevel(level);
                    }
                } catch (Throwable t) {
                    Log.e(MainPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
                }
            }
        };

        // The action strings here must match the handled strings character for character,
        // including any trailing space.
        filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.AI_SUBTITLE_CHANGED");
        filter.addAction("ezuc.intent.action.event.AI_SUMMARY_CHANGED");
        filter.addAction("ezuc.intent.action.event.AI_REDRAW");
        filter.addAction("ezuc.intent.action.event.AI_ASSISTANCE_ENABLED");
        filter.addAction("ezuc.intent.action.event.NOTIFICATION_POPUP");
        filter.addAction("ezuc.intent.action.event.BULLETIN_LIST_ADDED");
        filter.addAction("ezuc.intent.action.event.FAX_INCOMING_NOTICE");
        filter.addAction("ezuc.intent.action.event.BULLETIN_LIST_CHANGED");
        filter.addAction("ezuc.intent.action.event.BULLETIN_STATUS_CHANGED");
        filter.addAction("ezuc.intent.action.event.CHAT_MSG_CHANGED");
        filter.addAction("ezuc.intent.action.event.CHAT_MSG_READ_STATUS_CHANGED");
        filter.addAction("ezuc.intent.action.event.VOICE_AND_RECORD_MESSAGE_CHANGE ");
        filter.addAction("ezuc.intent.action.event.FAX_CHANGED");
        filter.addAction("ezuc.intent.action.event.CUSTOMER_SERVICE_TAB_CHANGED");
        filter.addAction("ezuc.intent.action.event.CHAT_SYNC_AFTERWORK");
        filter.addAction("ezuc.intent.action.event.AGENT_STATE_CHANGED");
        filter.addAction("ezuc.intent.action.event.AGENT_ROLE_CHANGED");
        filter.addAction("ezuc.intent.action.event.UPDATE_STATUS_BUTTON");
        filter.addAction("ezuc.intent.action.event.UPDATE_STATUS_BAR");
        filter.addAction("ezuc.intent.action.event.WEB_DISCONNECTED");
        filter.addAction("ezuc.intent.action.event.WEB_LOGIN_DONE");
        filter.addAction("ezuc.intent.action.event.WEB_LOGIN_FAILED");
        filter.addAction("ezuc.intent.action.event.WEB_LOGOUT_DONE");
        filter.addAction("ezuc.intent.action.event.FETCH_VOICE_CONFIG");
        filter.addAction("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_SUCCESS");
        filter.addAction("ezuc.intent.action.event.PHONE_STATE_SIP_REGISTER_FAIL");
        filter.addAction("ezuc.intent.action.event.PHONE_STATE_SIP_UNREGISTER_DONE");
        filter.addAction("ezuc.intent.action.event.PHONE_STATE_CHANGED");
        filter.addAction("ezuc.intent.action.event.PHONE_EMP_STATUS_CHANGED");
        filter.addAction("ezuc.intent.action.event.PHONE_LOC_STATUS_CHANGED");
        filter.addAction("ezuc.intent.action.event.UC_NETWORK_DISCONNECTED");
        filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_DATA_READY");
        filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_PROGRESS");
        filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_START");
        filter.addAction("ezuc.intent.action.event.NOTIFY_DATA_DOWNLOAD_END");
        filter.addAction("ezuc.intent.action.event.PHONE_CALL_BRIDGED");
        filter.addAction("ezuc.intent.action.event.PHONE_TWO_STEP_TRANSFER");
        filter.addAction("ezuc.intent.action.event.PHONE_INVITE_JOIN_MEETME");
        filter.addAction("ezuc.intent.action.event.PHONE_INFO_CHANGED");
        filter.addAction("ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED");
        filter.addAction("ezuc.intent.action.event.WEB_MULTI_LOGIN_FLASH");
        filter.addAction("ezuc.intent.action.event.FETCH_LOGIN_DEVICE");
        filter.addAction("ezuc.intent.action.event.FETCH_DEVICE_INFO");
        filter.addAction("ezuc.intent.action.event.PERSONAL_INFO_CHANGED");
        filter.addAction("ezuc.intent.action.event.CONTACT_PHOTO_CHANGED");
        filter.addAction("ezuc.intent.action.event.MASK_NUM_CHANGED");
        filter.addAction("ezuc.intent.action.event.QUEUE_STATE_CHANGED");

        filter.addAction("ezuc.intent.action.event.UPGRADE_REQUIRED");
        filter.addAction("ezuc.intent.action.event.LOGIN_USER_SITE_CHANGED");
        filter.addAction("ezuc.intent.action.event.CONTACT_SUMMARY_TREE_UPDATE");
        filter.addAction("ezuc.intent.action.event.APPLICATION_LIST_UPDATE");
        filter.addAction("ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED");
        filter.addAction("ezuc.intent.action.event.CHAT_MSG_RECALLED");
        filter.addAction("ezuc.intent.action.event.MIC_LEVEL_CHANGED");

        // Registration happens last, after every component a handler uses exists.
        UCChatClient.context.registerReceiver(receiver, filter);
    }

    /**
     * popup notice for new faxes
     * @param newCount number of new faxes
     */
    private void popupFaxMsg(int newCount) {
        if(!WebAgent.isLogin) return;

        // Skipped when the fax tab is already selected and the window has focus, since the list is
        // in view.
        if (tabLabelFax.isSelected() && gainFocusFlag == 1) {
            return;
        }

        String title = String.format(I18NUtil.getString("notification_fax_unread_title"), I18NUtil.getAppName());
        String body = String.format(I18NUtil.getString("notification_fax_unread_amount"), newCount);

        // Two delivery paths. When the default popup option is off, a tray balloon is shown, but
        // only if the platform has a system tray and the user database has message notification
        // on. Otherwise the notice sound plays and the built-in popup window opens.
        if(!PreferencesUtil.isDefaultPopupNotification(UCChatClient.context)) {
            if (!SystemTray.isSupported()) {
                return;
            }//end of if
            try {
                UserDatabase database = UserDatabase.getDB(UCChatClient.context);
                if (database.isNotifyMessageOn()) {
                    TrayIcon trayIcon = UCChatClient.getInstance().getTrayIcon();
                    trayIcon.displayMessage(title, body, TrayIcon.MessageType.INFO);
                }
            } catch (Exception e) {
                Log.e(MainPanel.class.getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
            }
        } else {
            playNoticeSound();
            // The fax popup passes a fixed group id in place of a chat jid, so the popup window
            // can treat fax notices apart from chat rooms.
            showPopupByDefault("__FAX_DOC_GROUP__", title, 0, body);
        }
    }

    /**
     * popup notice for new bulletins
     * @param newCount number of new bulletins
     */
    private void popupBulletinMsg(int newCount) {
        if(!WebAgent.isLogin) return;

        if (tabLabelBulletin.isSelected() && gainFocusFlag == 1) {
            return;
        }

        String title = String.format(I18NUtil.getString("notification_bulletin_unread_title"), I18NUtil.getAppName());
        String body = String.format(I18NUtil.getString("notification_bulletin_unread_amount"), newCount);

        if(!PreferencesUtil.isDefaultPopupNotification(UCChatClient.context)) {
            if (!SystemTray.isSupported()) {
                return;
            }//end of if
            try {
                UserDatabase database = UserDatabase.getDB(UCChatClient.context);
                if (database.isNotifyMessageOn()) {
                    TrayIcon trayIcon = UCChatClient.getInstance().getTrayIcon();
                    trayIcon.displayMessage(title, body, TrayIcon.MessageType.INFO);
                }
            } catch (Exception e) {
                Log.e(MainPanel.class.getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
            }
        } else {
            playNoticeSound();
            // Bulletin popups pass no jid, only a title and a formatted count.
            showPopupByDefault(null, title, 0, body);
        }
    }

    /**
     * popup notice for a single bulletin
     * @param title
     * @param content
     */
    private void popupBulletinMsg(String title, String content) {
        if(!WebAgent.isLogin) return;

        if (tabLabelBulletin.isSelected() && gainFocusFlag == 1) {
            return;
        }

        // Null title or content become empty strings before either delivery path.
        String cTitle = (title == null)? "" : title;
        String cBody = (content == null)? "" : content;

        if(!PreferencesUtil.isDefaultPopupNotification(UCChatClient.context)) {
            if (!SystemTray.isSupported()) {
                return;
            }//end of if
            try {
                UserDatabase database = UserDatabase.getDB(UCChatClient.context);
                if (database.isNotifyMessageOn()) {
                    TrayIcon trayIcon = UCChatClient.getInstance().getTrayIcon();
                    trayIcon.displayMessage(cTitle, cBody, TrayIcon.MessageType.INFO);
                }
            } catch (Exception e) {
                Log.e(MainPanel.class.getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
            }
        } else {
            playNoticeSound();
            showPopupByDefault(null, cTitle, 0, cBody);
        }
    }

    /**
     * The player is cached together with the option it was built for, and noticeLock guards both
     * so concurrent notices do not rebuild or play the clip at the same time.
     */
    private AudioClipPlayer noticeAudioClipPlayer = null;
    private int noticeCurrentOption = 0;
    private Object noticeLock = new Object();
    private void playNoticeSound() {
        // Option 0 means no sound, and the method returns without touching the player.
        int noticeOption = PreferencesUtil.getInt(UCChatClient.context, "NOTICE_SETTING", 0);
        if(noticeOption != 0) {
            synchronized(noticeLock) {
                float norticeSettingVolume = PreferencesUtil.getFloat(UCChatClient.context, "NOTICE_SETTING_VOLUME", 0.8f);
                // The clip is rebuilt only when the chosen sound differs from the cached one or
                // none is cached. The old player is stopped before being replaced.
                if (noticeOption != noticeCurrentOption || noticeAudioClipPlayer == null) {
                    String noticeSource = "media/notice/" + MediaFileUtil.getWavFileNameForNotice(noticeOption);
                    AudioClipPlayer clipPlayer = null;
                    try {
                        clipPlayer = new AudioClipPlayer(Archive.getAudioInputStream(SipPhoneService.class.getClassLoader().getResource(noticeSource)), null);
                    } catch (UnsupportedAudioFileException e) {
                        e.printStackTrace();
                    }

                    if (noticeAudioClipPlayer != null) {
                        noticeAudioClipPlayer.stop();
                    }//end of if

                    noticeAudioClipPlayer = clipPlayer;
                    noticeCurrentOption = noticeOption;
                }

                // Volume is read on every call, default 0.8, and the clip is rewound to position 0
                // so each notice plays from the start.
                noticeAudioClipPlayer.adjustVolume(norticeSettingVolume);
                noticeAudioClipPlayer.goTo(0);
                noticeAudioClipPlayer.play();
            }
        }
    }

    private void popupMsg(String targetJid, String msgTitle, String simpleMsgContent, int hasMeCount, String orgContent) {
        if(!WebAgent.isLogin) return;

        // Nothing is shown when the chat tab is selected and the target room is the current one
        // with the window focused.
        if (tabLabelContactHistory.isSelected() && isChatroomVisible(targetJid) && gainFocusFlag == 1) {
            return;
        }


        // Opposite of the fax and bulletin methods: the default popup path is tested first here.
        // The tray path needs a system tray and shows the simple text, while the popup shows the
        // original content and mention count.
        if(PreferencesUtil.isDefaultPopupNotification(UCChatClient.context)) {
            playNoticeSound();
            showPopupByDefault(targetJid, msgTitle, hasMeCount, orgContent);
        } else {
            if (!SystemTray.isSupported()) {
                return;
            }//end of if

            try {
                TrayIcon trayIcon = UCChatClient.getInstance().getTrayIcon();
                trayIcon.displayMessage(msgTitle, simpleMsgContent, TrayIcon.MessageType.INFO);
            } catch (Exception e) {
                Log.e(MainPanel.class.getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
            }
        }//end of else
    }

    private void checkPasswordWarning() {
        boolean syncDone = PreferencesUtil.isSyncOldChatEventDone(UCChatClient.context);
        // Nothing happens until the old chat history sync is done, and AD_ONLY logins get no
        // password notice.
        if (!syncDone) return;

        AuthOption authOption = PreferencesUtil.getAuthOption(UCChatClient.context);
        if (authOption == AuthOption.AD_ONLY) {
            return;
        }

        // One-shot Swing timer, so showPasswordExpiredNotice runs on the event thread two seconds
        // later.
        javax.swing.Timer passwordTimer = new javax.swing.Timer(PASSWORD_ALERT_DELAY_MILLIS, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPasswordExpiredNotice();
            }
        });
        passwordTimer.setRepeats(false);
        passwordTimer.start();
    }

    private Object expiredLock = new Object();
    private void showPasswordExpiredNotice() {
        // The lock makes the read and set of the once flag one step, so two timers firing close
        // together show at most one dialog.
        synchronized(expiredLock) {
            Context context = UCChatClient.context;

            boolean popupDone = PreferencesUtil.isPasswordExpiredPopupDone(context);
            if(popupDone) return; // 表示已經在本次上線跳過popup
            // The flag is set before any dialog shows, so even a type with no message counts as
            // done for this flag.
            PreferencesUtil.setPasswordExpiredPopupDone(context, true);

            int passwordExpiredType = PreferencesUtil.getPasswordExpiredType(context);
            if(passwordExpiredType == 2) { // 密碼過期
                int expireddays = PreferencesUtil.getPasswordExpiredDays(context);
                String message;
                // Type 2 with a positive day count shows the "expires in N days" text; 0 or fewer
                // shows the "today" text.
                if (expireddays > 0) {
                    message = String.format(I18NUtil.getString("pw_notice_pw_expired_soon"), expireddays);
                } else {
                    message = I18NUtil.getString("pw_notice_pw_expired_today");
                }
                showExpiredDialog(message);

            } else if(passwordExpiredType == 1) { // 密碼到期
                String message = I18NUtil.getString("pw_notice_pw_warning");
                showExpiredDialog(message);
            }
        }
    }

    private void showExpiredDialog(String message) {
        int result = JOptionPane.showConfirmDialog(MainPanel.this, message,
                String.format(I18NUtil.getString("common_title_remind_you"), I18NUtil.getAppName()),
                JOptionPane.OK_CANCEL_OPTION);
        // OK opens the personal info dialog on page 1, the password view. Cancel or close does
        // nothing.
        if(result == JOptionPane.OK_OPTION) {
            showPersonalInfo(1);
        }
    }

    /**
     * Called by the status bar button. Each branch sends its request 500 ms later on
     * statusBarTime, not from the click itself.
     */
    public void onClickRetry() {
        boolean isConnected = WebAgent.getInstance().isConnected();
        boolean isLogin = WebAgent.isLogin;
        Log.i(MainPanel.class.getSimpleName(), "isConnected:" + isConnected + ", isLogin:" + isLogin);
        // With the web session up, only an unregistered phone is restarted. A registered or still
        // processing phone gets no request. Any other web state asks for a full reconnection.
        if (isConnected && isLogin) {
            if (PhoneAgent.isRegistered == PhoneAgent.STAT_NOT_REGISTERED) {
                statusBarTime.schedule(new UCTimerTask() {
                    @Override
                    public void doRun() {
                        BroadcastUtil.sendRestartPhoneServiceRequestEvent(UCChatClient.context, "reconnect btn clicked");
                    }
                }, 500);
            }
        } else { //==> 直接重新觸發連線UC_PBX 和 Call_Server (走Login流程)
            statusBarTime.schedule(new UCTimerTask() {
                @Override
                public void doRun() {
                    BroadcastUtil.sendUcrmConnectionRequestEvent(UCChatClient.context);
                }
            }, 500);
        }
    }

    /**
     * Returns true while the bar shows a disconnected state that needs refreshing, so the poll
     * keeps running. Returns false when offline, when closing, or when nothing is wrong, and the
     * poll then stops.
     */
    private boolean handleStatusBarChanged() {
        if (isClosing) return false;

        // Offline shows a grey bar with no retry button and returns false, so the offline text
        // stays until another status event turns polling on.
        if(!NetworkService.getInstance().isOnline()) {
            statusBar.setBackground(new Color(128, 128, 128));
            statusBar.setVisible(true);
            statusBtn.setVisible(false);
            statusText.setForeground(new Color(245, 245, 245));
            statusText.setText(I18NUtil.getString("network_notice_unavailable_s"));
            return false;
        }//end of if

        if(WebAgent.getInstance().isConnected() && WebAgent.isLogin) {
            // Without the phone call license only the web session matters, and the bar hides once
            // it is up.
            if(PreferencesUtil.hasPhoneCallLicense(UCChatClient.context)) { // Check for EzUC
                if(PhoneAgent.isRegistered == PhoneAgent.STAT_REGISTERED) {
                    statusBar.setVisible(false);
                } else {
                    statusBtn.setVisible(true);
                    statusBar.setBackground(new Color(178, 178, 178));
                    statusBar.setVisible(true);
                    statusText.setForeground(new Color(255, 0, 0));
                    statusText.setText(I18NUtil.getString("network_notice_phone_disconnected"));

                    // While registration is processing, or the phone service is running but
                    // unregistered, the plain disconnected text is shown. Otherwise the seconds
                    // until the next phone attempt are shown when positive.
                    if(PhoneAgent.isRegistered == PhoneAgent.STAT_PROCESSING
                            || (PhoneAgent.isRegistered == PhoneAgent.STAT_NOT_REGISTERED && ConnectionAgent.getInstance().isPhoneRunning)) { // 正在連線中, 不顯示再連線時間
                        statusText.setText(I18NUtil.getString("network_notice_phone_disconnected"));
                    } else {
                        long second = getExpectTimetToConnectPhoneService();
                        if(second > 0) {
                            String expected = String.format(I18NUtil.getString("network_notice_reconnect_in_x_seconds"), String.valueOf(second));
                            statusText.setText(expected);
                        } else {
                            statusText.setText(I18NUtil.getString("network_notice_phone_disconnected"));
                        }
                    }
                    return true;
                }
            } else { // EzUC disabled
                statusBar.setVisible(false);
            }
        } else {
            // A mismatch between connected and logged in is only logged. Both cases still show the
            // web disconnected bar.
            if(WebAgent.getInstance().isConnected() != WebAgent.isLogin) {
                Log.d(MainPanel.class.getSimpleName(), "handleStatusBarChanged: isConnected:" + WebAgent.getInstance().isConnected()+", isLogin:"+WebAgent.isLogin);
            }//end of if
            statusBtn.setVisible(true);
            statusBar.setBackground(new Color(128, 128, 128));
            statusBar.setVisible(true);
            statusText.setForeground(new Color(245, 245, 245));

            // While a connection attempt is already under way the plain text shows. Otherwise the
            // countdown to the next attempt shows when positive.
            if(WebAgent.getInstance().isConnecting() || ConnectionAgent.getInstance().isUcrmRunning) { // UC server 已經自動重試連線了
                statusText.setText(I18NUtil.getString("network_notice_ucrm_disconnected"));
            } else {
                long second = getExpectTimetToConnectUcrm();
                if(second > 0) {
                    String expected = String.format(I18NUtil.getString("network_notice_reconnect_in_x_seconds"), String.valueOf(second));
                    statusText.setText(expected);
                } else {
                    statusText.setText(I18NUtil.getString("network_notice_ucrm_disconnected"));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Rounds the remaining time up to whole seconds, or returns -1 when the expected time has
     * passed. 2500 ms gives 2 + 1 = 3, 3000 ms gives 3, and 0 or less gives -1.
     */
    private long getExpectTimetToConnectUcrm() {
        long time = ConnectionAgent.getInstance().expectedConnectionTime - System.currentTimeMillis();
        if (time > 0) {
            long second = time / 1000;
            if(time % 1000 != 0)//除不盡，表示還有零碼千分之幾秒
                second += 1;//不滿1秒多跑一次
            return second;
        }
        return -1;
    }

    /**
     * Same rounding as the connection countdown, applied to the expected phone service time: 1200
     * ms gives 2.
     */
    private long getExpectTimetToConnectPhoneService() {
        long time = ConnectionAgent.getInstance().expectedPhoneTime - System.currentTimeMillis();
        if (time > 0) {
            long second = time / 1000;
            if(time % 1000 != 0)//除不盡，表示還有零碼千分之幾秒
                second += 1;//不滿1秒多跑一次
            return second;
        }
        return -1;
    }

    /**
     * Replaces any glass panel with the import option panel on the event thread, using the stored
     * day count as the preset. MainPanel receives the choice through the callback methods below.
     */
    private void openDataImportOptionDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                UCChatClient.getInstance().hideGlassPanel();
                long daysCount = PreferencesUtil.getSyncDaysCount(UCChatClient.context);
                ChooseDataImportPanel dataImportPanel = new ChooseDataImportPanel(daysCount, MainPanel.this);
                UCChatClient.getInstance().showGlassPanel(dataImportPanel, false);
            }
        });
    }

    /**
     * Cancelling a sub-step returns to the option panel instead of closing the import flow.
     */
    @Override
    public void optionCancelBack() {
        openDataImportOptionDialog();
    }

    /**
     * -2 opens the day count panel, and its choice comes back through this method again. -1 skips
     * the import. Any other value is a day count to sync.
     */
    @Override
    public void optionConfirmed(long daysAgoOption) {
        if (daysAgoOption == -2L) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    UCChatClient.getInstance().hideGlassPanel();

                    long daysCount = PreferencesUtil.getSyncDaysCount(UCChatClient.context);
                    ChooseDataImportDayPanel panel = new ChooseDataImportDayPanel(daysCount, MainPanel.this);
                    UCChatClient.getInstance().showGlassPanel(panel, false, false, null, new GlassPanelCallback() {
                        public void onHide() {
                        }
                    });
                }
            });
            return;
        }

        long daysCount = PreferencesUtil.getSyncDaysCount(UCChatClient.context);
        // Confirmation is asked only when the chosen value equals the stored count and that count
        // is above 90. A stored 180 chosen again asks; 30 or 90 does not.
        if (daysAgoOption == daysCount) {
            if(daysCount > 90L) {
                UCChatClient.getInstance().hideGlassPanel();
                // A transparent glass panel replaces the option panel while the confirm dialog is
                // open. Cancel or close returns to the option panel without syncing.
                JPanel emptyPanel = new JPanel();
                emptyPanel.setOpaque(false);
                UCChatClient.getInstance().showGlassPanel(emptyPanel, false, false, null, new GlassPanelCallback() {
                    public void onHide() {
                    }
                });

                int result = JOptionPane.showConfirmDialog(this,
                        I18NUtil.getString("init_data_confirm_all"),
                        I18NUtil.getString("common_message"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION) {
                    openDataImportOptionDialog();
                    return;
                }
            }
        }

        // Stores the choice, marks a sync pending, announces the download start, then queues and
        // starts the history task for that many days.
        if(daysAgoOption != -1L) {
            PreferencesUtil.setSyncDaysCount(UCChatClient.context, daysAgoOption);
            PreferencesUtil.setSyncDataFlag(UCChatClient.context, true);
            BroadcastUtil.sendDataDownloadStartEvent(UCChatClient.context);
            SyncChatHistoryTask task = new SyncChatHistoryTask(UCChatClient.context, daysAgoOption);
            TaskController.getInstance().addTask(task);
            task.start();
        }
        else {
            //若略過, 找回UCDB中第一筆資料
            WebAgent.getInstance().calculateOldestChatEventId(0);
        }
    }

    /**
     * Draws a count badge on the taskbar or Dock icon, or restores the plain icon when count is 0.
     * The badge is drawn only while this panel is the frame's content pane.
     */
    private void resetAppIcon(int count) {
        if (!Taskbar.isTaskbarSupported()) return;
        Taskbar taskbar = Taskbar.getTaskbar();

        if (count != 0 && UCChatClient.getInstance().getContentPane() == this) {
            // Counts above 99 are drawn as "99+"; 150 shows "99+", 42 shows "42".
            String text = count > 99? "99+" : String.valueOf(count);

            if (SystemUtils.isWindows()) {
                int size = 16;
                BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics g = bi.createGraphics();
                // paint the badge icon
                g.setFont(UIConstants.FONT_9_PLAIN);
                g.setColor(Color.BLACK);
                g.drawImage(UIConstants.ICON_UNREAD16.getImage(), 0, 0, null);

                int width = g.getFontMetrics(UIConstants.FONT_9_PLAIN).stringWidth(text);
                // Text is centred horizontally on the 16 px image. A 10 px wide string starts at
                // (16 - 10) / 2 = 3, with its baseline at y 12.
                int x = (size - width) / 2;
                int y = 12;
                g.drawString("" + text, x, y);
                // On Windows the badge goes on the window's taskbar button, the button flashes,
                // and the tray icon switches to its badged logo.
                taskbar.setWindowIconBadge(UCChatClient.getInstance(), bi); // icon on status bar
                taskbar.requestWindowUserAttention(UCChatClient.getInstance()); // make icon on status bar flash
                TrayIcon trayIcon = UCChatClient.getInstance().getTrayIcon(); // icon in system tray
                trayIcon.setImage(UIConstants.ICON_LOGO32_BADGE.getImage());

            } else { // isMac()
                int size = 32;
                BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics g = bi.createGraphics();
                // paint the badge icon
                g.setFont(UIConstants.FONT_16_BOLD);
                g.setColor(Color.BLACK);
                g.drawImage(UIConstants.ICON_UNREAD32.getImage(), 0, 0, null);

                int width = g.getFontMetrics(UIConstants.FONT_16_BOLD).stringWidth(text);
                int x = (size - width) / 2;
                int y = 23;
                g.drawString("" + text, x, y);
                // On the other platform the 32 px badge is composed onto the 64 × 64 logo and set
                // as the app icon, then the Dock icon is asked to bounce once. Each step logs its
                // own exception without stopping the other.
                java.awt.Image macAppImage = GraphicUtil.getPresencedPersonalPhoto(64, 64, UIConstants.ICON_LOGO64.getImage(), null, false, null, null, bi);
                try {
                    taskbar.setIconImage(macAppImage);
                } catch (Exception e) {
                    Log.e(MainPanel.class.getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
                }
                try {
                    taskbar.requestUserAttention(true, false); // make Dock icon bounces
                } catch (Exception e) {
                    Log.e(MainPanel.class.getSimpleName(), "ERROR:" + e.getLocalizedMessage(), e);
                }
            }

        } else {
            // The reset path also restores the tray icon on Windows and the plain 64 px logo
            // elsewhere.
            if (SystemUtils.isWindows()) {
               taskbar.setWindowIconBadge(UCChatClient.getInstance(), null); // null means reset to original icon
               TrayIcon trayIcon = UCChatClient.getInstance().getTrayIcon(); // icon in system tray
               trayIcon.setImage(UIConstants.ICON_LOGO32.getImage());
            } else {
                java.awt.Image macAppImage = UIConstants.ICON_LOGO64.getImage();
                taskbar.setIconImage(macAppImage);
            }
        }
    }

    /**
     * The menu text offers the opposite of the current state, so while DND is on it reads as
     * switching it off. The presence icon is refreshed too, because it depends on DND.
     */
    private void updateDNDView() {
        boolean isDndOn = PreferencesUtil.isDndOn(UCChatClient.context);
        if (isDndOn) {
            miDND.setText(I18NUtil.getString("fun_title_switch_dnd_off"));
        } else {
            miDND.setText(I18NUtil.getString("fun_title_switch_dnd_on"));
        }

        changeStatusImage();
    }

    private void web_disconnected(int code, String reason) {
        // Code 1000 is logged at info and 1006 at error; other codes are not logged. The UI reset
        // runs for every code.
        if(code == 1000) {
            Log.i(MainPanel.class.getSimpleName(), "web_disconnected normal. reason:" +reason);
        } else if(code == 1006) {
            Log.e(MainPanel.class.getSimpleName(), "web_disconnected abnormal. reason:" +reason);
        }

        // Resets the header to offline, hides the multi-login notice, tells the phone bar, resets
        // agent timers and disables free seating, all on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                lblName.setIcon(UIConstants.ICON_PRESENCE_OFFLINE);
                if(lNotice != null) {
                    lNoticeSeperate.setVisible(false);
                    lNotice.setVisible(false);
                }
                phoneBarPanel.onWebDisconnected();
                resetAgentStatus();
                miFreeSeating.setEnabled(false);
            }
        });
    }

    /**
     * Enables the phone bar marquee when any queue has at least one pending request, and disables
     * it otherwise.
     */
    private void changeQueueStatus() {
        boolean hasIncoming = false;
        ConcurrentHashMap<Long, QueueStatus> map = WebAgent.queueStatusMap;
        // Iterates a copy of the key set and re-reads each entry, so concurrent updates to the
        // shared map during the loop are tolerated; a key removed meanwhile yields null and is
        // skipped.
        for(Long key: new HashSet<>(map.keySet())) {
            QueueStatus status = map.get(key);
            if(status != null && status.getRequestSize() > 0) {
                hasIncoming = true;
            }
        }

        if(hasIncoming) {
            phoneBarPanel.enableMarquee();
        } else {
            phoneBarPanel.disableMarquee();
        }
    }

    /**
     * Applies the current agent role to the phone bar, the menu and the customer service tab. When
     * the role is lost while that tab is selected, the selection moves to colleague chat so no
     * hidden tab stays selected.
     */
    private void resetAgentRole() {
        if (PreferencesUtil.isAgent()) {
            phoneBarPanel.enableAgent();
            // Inserting at index 1 puts the agent item right after DND. Adding a component that is
            // already in the menu moves it, so repeated role events do not duplicate it.
            popupMenuConfig.add(miAgentInfo, 1);
            tabLabelCustomerService.setVisible(true);
            if(!tabLabelCustomerService.isSelected())
                switchSelectedTab(tabLabelCustomerService);
        } else {
            phoneBarPanel.disableAgent();
            popupMenuConfig.remove(miAgentInfo);
            tabLabelCustomerService.setVisible(false);
            if(tabLabelCustomerService.isSelected())
                switchSelectedTab(tabLabelContactHistory);
        }
    }

    /**
     * Restarts the 500 ms redraw only for agents, cancels any pending auto-ready, redraws the
     * status, and re-arms auto-ready when the agent is in ACW with option 1. With 20 auto-ready
     * seconds set, READY follows 20 s later unless the state changes first.
     */
    private void resetAgentStatus() {
        stopCountDownTimer();
        if(PreferencesUtil.isAgent()) {
            startCountDownTimer();
        }

        stopAutoLoginTimer();

        phoneBarPanel.configAgentStatus();
        if(WebAgent.getAgentState() == AgentStatusType.ACW && PreferencesUtil.getAutoReadyOption() == 1) {
            startAutoLoginTimer(PreferencesUtil.getAutoReadySeconds());
        }
    }

    /**
     * Marks the session to stay logged in and resets the login request type. Only in login mode
     * does it show the loading panel and start the loader in mode 0. Agent timers and free seating
     * are refreshed in every case.
     */
    private void web_loginSucceed(Intent intent) {
        final Context context = UCChatClient.context;
        Log.i(MainPanel.class.getSimpleName(), "***** 登入成功 *****");

        // Login success 取消logout flag
        PreferencesUtil.setRemainLoggedIn(context);

        WebAgent.mLoginRequestType = 0;
        if(UCChatClient.getInstance().isLoginMode()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    UCChatClient.getInstance().showLoadingDataPanel(0);
                    // The loading text is replaced only when the old chat sync has already
                    // finished.
                    if(PreferencesUtil.isSyncOldChatEventDone(context)) {
                        UCChatClient.getInstance().setLoadingDataText(I18NUtil.getString("login_notice_data_loading"));
                    }
                }
            });
            initDataProcess(0);
        }//end of if

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                resetAgentStatus();
                if(ApiVersion.isApi31Later()) {
                    miFreeSeating.setEnabled(true);
                } else {
                    miFreeSeating.setEnabled(false);
                }//end of else
            }
        });
    }

    /**
     * Starts a new loader each call without stopping an earlier one. resetResourceAndUI interrupts
     * only the most recent.
     */
    public void initDataProcess(int mode) {
        Log.i(MainPanel.class.getSimpleName(), "***** 啟動InitDataThread，載入聯絡人與會議室資料並顯示到UI上");
        initDataThread = new InitDataThread(mode);
        initDataThread.start();
    }

    /**
     * Reason 2002 closes the program: with the clean flag it goes through logoutEZDesktop with
     * exit, and without it the frame is disposed and closed on the event thread. Other reasons
     * return to the login panel with a message from LoginMsgUtil, and 2003 also runs a clean-all
     * task.
     */
    private void web_logoutSucceed(Intent intent) {
        int logoutReason = -1;
        boolean cleanFlag = false;
        if(intent.hasExtra("LOGOUTREASON")) {
            logoutReason = intent.getIntExtra("LOGOUTREASON", -1);
        }
        if(intent.hasExtra("LOGOUTCLEANFLAG")) {
            cleanFlag = intent.getBooleanExtra("LOGOUTCLEANFLAG", false);
        }
        if(logoutReason == 2002) {
            // Marking closing first makes the next status bar poll stop.
            isClosing = true;
            if(cleanFlag) {
                logoutEZDesktop(null, true);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        UCChatClient.getInstance().dispose();
                        closeEZDesktop();
                    }
                });
            }
        } else {
            String msg = LoginMsgUtil.getLoginMsg(logoutReason);
            logoutEZDesktop(msg, false);
            if (logoutReason == 2003) {
                CleanAllTask task = new CleanAllTask(UCChatClient.context);
                task.execute();
            }
        }
    }

    private void web_loginFailed(Intent intent) {
        // In login mode the login panel shows the failure itself, so nothing is done here.
        if(UCChatClient.getInstance().isLoginMode()) return; // loginmode時會由loginpanel處理

        int logoutReason = -1;
        if(intent.hasExtra("LOGOUTREASON")) {
            logoutReason = intent.getIntExtra("LOGOUTREASON", -1);
        }
        // A missing reason stays -1 and is still mapped to a message before logout.
        String msg = LoginMsgUtil.getLoginMsg(logoutReason);
        logoutEZDesktop(msg, false);
    }

    public void showChatroom(String roomJID) {
        showChatroom(roomJID, new Intent());
    }

    /**
     * Uses the local switch with twice false, so the chat tab is never treated as clicked twice
     * even when it is already selected.
     */
    public void showChatroom(String roomJID, Intent intent) {
        switchSelectedTabLocal(tabLabelContactHistory, false);
        if(tabPanelContactHistory != null) {
            tabPanelContactHistory.showChatroom(roomJID, intent);
        }
    }

    public void closeChatroom(String roomJID) {
        if(tabPanelContactHistory != null) {
            tabPanelContactHistory.closeChatroom(roomJID);
        }
    }

    /**
     * Returns null when the chat panel does not exist.
     */
    public IChatroom getChatroom(String roomJID) {
        if(tabPanelContactHistory != null) {
            return tabPanelContactHistory.getChatroom(roomJID);
        }
        return null;
    }

    /**
     * A room counts as visible only while the main window has focus (flag 1) and that room is the
     * current one in the chat panel.
     */
    public boolean isChatroomVisible(String roomJID) {
        if(gainFocusFlag != 1)
            return false;

        if(tabPanelContactHistory != null) {
            return tabPanelContactHistory.isCurrentChatroom(roomJID);
        }
        return false;
    }

    /**
     * Uses switchSelectedTab, so opening a bulletin while the bulletin tab is selected reports a
     * second selection to that panel.
     */
    public void showBulletin(Long bulletinId) {
        switchSelectedTab(tabLabelBulletin);
        if(tabPanelBulletin != null) {
            tabPanelBulletin.showBulletin(bulletinId);
        }
    }

    public void closeBulletin() {
        if(tabPanelBulletin != null) {
            tabPanelBulletin.closeBulletin();
        }
    }

    /**
     * Disposes any open dialog, then builds a new one centred on the frame: x = frame x + (frame
     * width - dialog width) / 2. A frame at x 100, 1000 wide, with a 400 wide dialog gives x 400.
     * Page 1 shows the password view, page 2 the login list, any other value the default view.
     */
    private void showPersonalInfo(int tab) {
        if(pid != null) {
            pid.dispose();
        }
        pid = new PersonalInfoDialog(UCChatClient.getInstance());
        Dimension d = pid.getSize();
        int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int)d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int)d.getHeight()) / 2;
        pid.setLocation(x, y);
        if(tab == 1) {
            pid.displayPassword();
        } else if(tab == 2) {
            pid.displayLoginList();
        } else {
            pid.display();
        }
    }

    /**
     * Shows the enterprise info panel as a glass panel on the event thread.
     */
    private void miEnterpriseInfoActionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                EnterpriseInfoPanel eip = new EnterpriseInfoPanel();
                UCChatClient.getInstance().showGlassPanel(eip, true);
            }
        });
    }

    /**
     * Same centring as showPersonalInfo; a previous dialog is disposed first.
     */
    private void miAdvancedSettingActionPerformed() {
        if(asid != null) {
            asid.dispose();
        }
        asid = new AdvancedSettingInfoDialog(UCChatClient.getInstance());
        Dimension d = asid.getSize();
        int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int)d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int)d.getHeight()) / 2;
        asid.setLocation(x, y);
        asid.display();
    }


    /**
     * Sends the opposite of the stored DND state. Only when the send reports completion is the
     * cached voice setting JSON updated with the new dndFlag and the view refreshed. Without a
     * stored setting only the view is refreshed, and a JSON error is logged with the stored text
     * left unchanged.
     */
    private void miDNDActionPerformed(ActionEvent evt) {
        boolean sendCompleted = false;

        boolean isDndOn = PreferencesUtil.isDndOn(UCChatClient.context);
        if (isDndOn) {
            sendCompleted = WebAgent.getInstance().disableDND();
        } else {
            sendCompleted = WebAgent.getInstance().enableDND();
        }
        if(sendCompleted) {
            String voiceConfig = PreferencesUtil.getVoiceSetting(UCChatClient.context);
            if (voiceConfig != null) {
                try {
                    JSONObject obj = new JSONObject(voiceConfig);
                    obj.put("dndFlag", !isDndOn);
                    PreferencesUtil.saveVoiceSetting(UCChatClient.context, obj.toString());
                } catch (JSONException e) {
                    Log.e(MainPanel.class.getSimpleName(), " UPDATE_VOICECONFIG_EVENT :", e);
                }
            }
            updateDNDView();
        }
    }

    /**
     * Opens a new centred preference window on each call; the previous one is not kept.
     */
    private void miPreferenceActionPerformed(ActionEvent evt) {
        PreferencePanel pp = new PreferencePanel(UCChatClient.getInstance());
        Dimension d = pp.getSize();
        int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int)d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int)d.getHeight()) / 2;
        pp.setLocation(x, y);
        pp.setVisible(true);
    }

    /**
     * The three logout items refuse with a toast while any call is not idle. Otherwise each asks
     * WebAgent to log out with its own reason code: 2001, 2002 or 2003. web_logoutSucceed handles
     * those codes when they come back in the logout event.
     */
    private void miLogoutActionPerformed(ActionEvent evt) {
        if(!PhoneAgent.getInstance().isCallIdle()) {
            ToastUtil.showLong(I18NUtil.getString("call_incall_exit_not_allowed"));
        } else {
            WebAgent.getInstance().logout(2001, true);
        }
    }

    private void miExitActionPerformed(ActionEvent evt) {
        if(!PhoneAgent.getInstance().isCallIdle()) {
            ToastUtil.showLong(I18NUtil.getString("call_incall_exit_not_allowed"));
        } else {
            WebAgent.getInstance().logout(2002, true);
        }
    }

    private void miExitCleanActionPerformed(ActionEvent evt) {
        if(!PhoneAgent.getInstance().isCallIdle()) {
            ToastUtil.showLong(I18NUtil.getString("call_incall_exit_not_allowed"));
        } else {
            WebAgent.getInstance().logout(2003, true);
        }
    }

    /**
     * Disposes any earlier update dialog and starts a new check with true.
     */
    private void miUpdateActionPerformed(ActionEvent evt) {
        if(ud != null) {
            ud.dispose();
            ud = null;
        }
        ud = new UpdateDialog();
        ud.doCheck(true);
    }

    /**
     * Shows the about panel as a glass panel on the event thread.
     */
    private void miAboutActionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                AboutPanel ap = new AboutPanel();
                UCChatClient.getInstance().showGlassPanel(ap, true);
            }
        });
    }

    /**
     * Resets on the event thread, then queues a second event that shows the login panel, so the
     * reset has fully run first. An optional message dialog follows, and when closeApp is set the
     * program exits 300 ms later on statusBarTime.
     */
    public void logoutEZDesktop(String msg, boolean closeApp) {
        Log.i(MainPanel.class.getSimpleName(), "Logout EZDesktop!");

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                resetResourceAndUI();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        UCChatClient.getInstance().showLoginPanel(LoginPanel.Mode.WAIT);
                        if(msg != null) {
                            JOptionPane.showMessageDialog(UCChatClient.getInstance(), msg);
                        }

                        if(closeApp) {
                            statusBarTime.schedule(new UCTimerTask() {
                                @Override
                                public void doRun() {
                                    UCChatClient.getInstance().exit();
                                }
                            }, 300);
                        }//end of if
                    }
                });
            }
        });

    }

    /**
     * Resets and exits at once on the calling thread, with no login panel in between.
     */
    public void closeEZDesktop() {
        Log.i(MainPanel.class.getSimpleName(), "Close EZDesktop!");
        resetResourceAndUI();
        UCChatClient.getInstance().exit();
    }


	/**
	 * Runs a batch file from the current working directory through the Windows command shell. An
	 * IOException is only logged.
	 */
	private void miScreenShareActionPerformed(ActionEvent evt) {
		Path currentRelativePath = Paths.get("");
		String absolutePath = currentRelativePath.toAbsolutePath().toString();
		Log.d(MainPanel.class.getSimpleName(),"Current relative path is: " + absolutePath);
		Runtime rt = Runtime.getRuntime();
        try {
        	String batFile = "cmd /c start "+ absolutePath +"\\"+ "esoon_screenshare.bat";
        	Log.d(MainPanel.class.getSimpleName(), "Run screen share bat file: "+ batFile);
            rt.exec(batFile); 
        } catch (IOException e) {
        	Log.e(MainPanel.class.getSimpleName(), e.getLocalizedMessage(), e);
        }

	}

    /**
     * Opens the site chooser once when WebAgent requested it, then clears the request so later
     * calls do nothing.
     */
    public void choosePBXSite() {
        if(WebAgent.siteSelectionListRequired) {
            new ChoosePBXSiteUtils();
            WebAgent.siteSelectionListRequired = false;
        }
    }

    public SelectContactResult showSelectContactDialog(String caption, List<LiteContact> candidateContacts) {
        return showSelectContactDialog(caption, candidateContacts, false);
    }

    /**
     * Also delegates with empty selection disallowed; the third list argument is not passed on.
     */
    public SelectContactResult showSelectContactDialog(String caption, List<LiteContact> candidateContacts, List<LiteContact> selectedContacts) {
        return showSelectContactDialog(caption, candidateContacts, false);
    }

    /**
     * Reuses one dialog, centres it on this panel and sorts the caller's list in place with
     * LiteContactComparator before showing, so the caller's list order changes.
     */
    public SelectContactResult showSelectContactDialog(String caption, List<LiteContact> candidateContacts, boolean allowEmptySelection) {
        if(scd == null) {
            scd = new SelectContactDialog(UCChatClient.getInstance());
        }
        scd.setLocationRelativeTo(this);
        Collections.sort(candidateContacts, new LiteContactComparator());
        return scd.showDialog(caption, candidateContacts, allowEmptySelection);
    }

    /**
     * Same reuse and in-place sort as the multi-select dialog, but returns one contact.
     */
    public LiteContact showSelectSingleContactDialog(String caption, List<LiteContact> candidateContacts, boolean allowEmptySelection) {
        if(sigleContactDialog == null) {
            sigleContactDialog = new SelectSingleContactDialog(UCChatClient.getInstance());
        }
        sigleContactDialog.setLocationRelativeTo(this);
        Collections.sort(candidateContacts, new LiteContactComparator());
        return sigleContactDialog.showDialog(caption, candidateContacts, allowEmptySelection);
    }

    /**
     * The kick dialog gets no preselection and does not allow an empty selection.
     */
    public SelectMeetmeItemResult showKickSelectMeetmeItemDialog(String caption, List<ChatRoomItem> candidateContacts) {
        if(kickSelectionDialog == null) {
            kickSelectionDialog = new SelectMeetmeItemDialog(UCChatClient.getInstance());
        }
        kickSelectionDialog.setLocationRelativeTo(this);
        Collections.sort(candidateContacts, new MeetmemeItemComparator());
        return kickSelectionDialog.showDialog(caption, candidateContacts, null, false);
    }

    /**
     * The mute dialog keeps its own instance, separate from the kick one, and takes a preselection
     * and the empty-selection flag.
     */
    public SelectMeetmeItemResult showMuteSelectMeetmeItemDialog(String caption, List<ChatRoomItem> candidateContacts, List<ChatRoomItem> selectedContacts, boolean allowEmptySelection) {
        if(muteSelectionDialog == null) {
            muteSelectionDialog = new SelectMeetmeItemDialog(UCChatClient.getInstance());
        }
        muteSelectionDialog.setLocationRelativeTo(this);
        Collections.sort(candidateContacts, new MeetmemeItemComparator());
        return muteSelectionDialog.showDialog(caption, candidateContacts, selectedContacts, allowEmptySelection);
    }

    /**
     * Updates the list only when the dialog has been created, sorting in place first.
     */
    public void updateKickSelectMeetmeItemDialog(List<ChatRoomItem> candidateContacts) {
        if(kickSelectionDialog != null) {
            Collections.sort(candidateContacts, new MeetmemeItemComparator());
            kickSelectionDialog.updateContactList(candidateContacts);
        }
    }

    public void updateMuteSelectMeetmeItemDialog(List<ChatRoomItem> candidateContacts) {
        if(muteSelectionDialog != null) {
            Collections.sort(candidateContacts, new MeetmemeItemComparator());
            muteSelectionDialog.updateContactList(candidateContacts);
        }
    }

    /**
     * True only while the latest loader is still running.
     */
    public boolean isInitialing() {
        return (initDataThread != null && initDataThread.isAlive());
    }

    /**
     * Clears session flags and dialogs, updates the chat panel, interrupts the loader, blanks the
     * header and badges, restores the app icon, reselects the default tab, releases the main
     * panels, and finally stops the shared task controllers.
     */
    private void resetResourceAndUI() {
        mSipRegistered = false;
        mDownloadDataFlag = false;
        if(unfocusPopupWindow != null)
            unfocusPopupWindow.dispose();
        if(popupNotificationWindow != null)
            popupNotificationWindow.dispose();
        if(scd != null) {
            scd.dispose();
            scd = null;
        }
        if(pid != null) {
            pid.dispose();
            pid = null;
        }
        tabPanelContactHistory.onPhoneStatusChanged();
        if(initDataThread != null && initDataThread.isAlive())
            initDataThread.stopLoad();

        lblHeadIcon.setImage(UIConstants.ICON_PERSON64.getImage());
        lblName.setText("");
        lNotice.setText("");
        lNoticeSeperate.setVisible(false);
        lblUnreadCustomerService.setUnreadMessageCount(0);
        lblUnreadMessage.setUnreadMessageCount(0);
        lblUnreadBulletin.setUnreadMessageCount(0);
        lblUnreadPhoneCall.setUnreadMessageCount(0);
        lblUnreadFax.setUnreadMessageCount(0);

        resetAppIcon(0);

        switchDefaultTab();

        tabPanelContactHistory.release();
        tabPanelAddressBook.release();
        tabPanelCustomerService.release();

        // 停止所有執行緒
        PhotoTaskController.stopInstance();
        ChatEventDownloadController.stopInstance();
        TaskController.stopInstance();
        FetchEmpTaskController.stopInstance();
    }

    /**
     * Marks the download as started here and shows the progress indicator.
     */
    private void notify_dataDownloadStart() {
        mDownloadDataFlag = true;
        UCChatClient.getInstance().showDataImportProgress();
    }

    /**
     * Hides progress, offers the site chooser if one was requested, toasts only for a download
     * seen starting, refreshes contacts and clears the flag.
     */
    private void notify_dataDownloadEnd() {
        final Context context = UCChatClient.context;
        UCChatClient.getInstance().hideDataImportProgress();
        choosePBXSite();
        if(mDownloadDataFlag) {
            ToastUtil.show(context, I18NUtil.getString("init_data_notice_done"), 20);
        }
        tabPanelAddressBook.refreshData();
        mDownloadDataFlag = false;
    }

    /**
     * The application list lives in the customer service panel, so its data is refreshed.
     */
    private void updateApplicationMenu() {
        tabPanelCustomerService.refreshData();
    }

    /**
     * Reloads the user's 64 px contact image on the event thread.
     */
    private void updateMyPhoto() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String myJID = PreferencesUtil.getUserJid(UCChatClient.context);
                LiteContact contact = ContactManager.getContact(UCChatClient.context, myJID);
                Image image = ContactManager.getContactImage(contact, 64, false, true);
                lblHeadIcon.setImage(image);
            }
        });
    }

    /**
     * Reloads the full name from the stored user info on the event thread.
     */
    private void updateMyProfile() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                LiteContact userContact = PreferencesUtil.getUserInfo(UCChatClient.context);
                lblName.setText(ContactManager.getContactFullName(userContact));
            }
        });
    }

    /**
     * Runs only while this panel is the frame's content pane. With AI assistance on, a non-blank
     * campaign field is stored for the AI service, copied to the system clipboard and followed by
     * a redraw event. For agents, the customer service panel handles the attributes and the tab
     * switches to it on success.
     */
    private void onAgentAttributeReceived(String matchSipCallId, String eventSipCallId) {
        if(UCChatClient.getInstance().getContentPane() == this) {
            if(PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
                try {
                    AttachDataBean callDataMap = WebAgent.forceCallAttrbute(matchSipCallId, eventSipCallId);
                    if (callDataMap != null) {
                        String campaignInfo1 = callDataMap.getCampReqInfo1();
                        if(StringUtils.isNotBlank(campaignInfo1)) {
                            AiAssistanceService.getInstance().putCampaignInfo(campaignInfo1);
                            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(campaignInfo1), null);
                            BroadcastUtil.sendAiRedraw(UCChatClient.context);
                        }//end of if
                    }
                } catch (Throwable t) {
                    Log.e(HomeMenuPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
                }
            }//end of if

            if(PreferencesUtil.isAgent()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (tabPanelCustomerService != null) {
                            boolean success = tabPanelCustomerService.onAgentAttributeReceived(matchSipCallId, eventSipCallId);
                            if (success) {
                                switchSelectedTab(tabLabelCustomerService);
                            }
                        }
                    }
                });
            }
        }//else: 背景執行
    }

    /**
     * Refreshes the call record list on the event thread, but only while this panel is shown.
     */
    private void updateExternalPhoneRoom(Intent intent) {
        if(UCChatClient.getInstance().getContentPane() == this) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (tabPanelPhoneHistoryView != null) {
                        tabPanelPhoneHistoryView.researchData();
                    }
                }
            });
        }
    }

    /**
     * Refreshes the chat, keypad and phone bar only on the first success after being unregistered,
     * then marks the phone as registered.
     */
    private void phone_registerSuccess() {
        Log.d(MainPanel.class.getSimpleName(), "phone_registerSuccess");
        if(!mSipRegistered) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tabPanelContactHistory.onPhoneStatusChanged();
                    if (phoneKeyBoard != null) {
                        phoneKeyBoard.onPhoneRegisterSuccess();
                    }
                    if (phoneBarPanel != null) {
                        phoneBarPanel.onPhoneRegisterSuccess();
                    }
                }
            });
        }//end of if
        mSipRegistered = true;
    }

    /**
     * Clears the registered flag and passes the result text to the keypad and phone bar on the
     * event thread.
     */
    private void phone_registerFail(final String result) {
        Log.i(MainPanel.class.getSimpleName(), "phone_registerFail result:"+result);
        mSipRegistered = false;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tabPanelContactHistory.onPhoneStatusChanged();
                if (phoneKeyBoard != null) {
                    phoneKeyBoard.onPhoneRegisterFail(result);
                }
                if (phoneBarPanel != null) {
                    phoneBarPanel.onPhoneRegisterFail(result);
                }
            }
        });
    }

    /**
     * Same flow as a failure, with the unregister result.
     */
    private void phone_unregisterDone(final String result) {
        Log.i(MainPanel.class.getSimpleName(), "phone_unregisterDone result:"+result);
        mSipRegistered = false;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tabPanelContactHistory.onPhoneStatusChanged();
                if (phoneKeyBoard != null) {
                    phoneKeyBoard.onPhoneUnregisterDone(result);
                }
                if (phoneBarPanel != null) {
                    phoneBarPanel.onPhoneUnregisterDone(result);
                }
            }
        });
    }

    /**
     * The phone bar and customer service panel are told on the calling thread. The chat panel
     * update and the unfocused window check are posted to the event thread.
     */
    private void phone_stateChanged() {
        if (phoneBarPanel != null) {
            phoneBarPanel.onPhoneStateChanged();
        }
        if (tabPanelCustomerService != null) {
            tabPanelCustomerService.onPhoneStateChanged();
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tabPanelContactHistory.onPhoneStatusChanged();
            }
        });

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                checkPopupWindow();
            }
        });
    }

    /**
     * Repaints the selection dialog only while it is open, so shown statuses update.
     */
    private void phone_emp_statusChanged() {
        if(scd != null && scd.isVisible()){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    scd.repaint();
                }
            });
        }//end of if
    }

    /**
     * Same repaint as the employee status handler, for location status.
     */
    private void phone_loc_statusChanged() {
        if(scd != null && scd.isVisible()){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    scd.repaint();
                }
            });
        }//end of if
    }

    /**
     * Accepts only the chat, contacts, customer service and bulletin names. Any other, including
     * call record and fax, throws IllegalArgumentException.
     */
    public void switchSelectedTab(String tabName) {
        if(TAB_CONTACT_HISTORY.equals(tabName)) {
            switchSelectedTab(tabLabelContactHistory);
        } else if(TAB_ADDRESS_BOOK.equals(tabName)) {
            switchSelectedTab(tabLabelAddressBook);
        } else if(TAB_CUSTOMER_SERVICE.equals(tabName)) {
            switchSelectedTab(tabLabelCustomerService);
        } else if(TAB_BULLETIN.equals(tabName)) {
            switchSelectedTab(tabLabelBulletin);
        } else {
            throw new IllegalArgumentException("invalid tabName " + tabName);
        }
    }

    /**
     * A press on the tab that is already selected is passed on as twice = true, which the tab
     * panel receives in onTabSelected.
     */
    private void switchSelectedTab(TabLabel selectedTab) {
        boolean twice = false;
        if(selectedTab.isSelected()) {
            twice = true;
        }

        switchSelectedTabLocal(selectedTab, twice);
    }

    /**
     * Marks only the chosen label, shows its card, and tells each of the five panels whether it is
     * selected.
     */
    private void switchSelectedTabLocal(TabLabel selectedTab, boolean twice) {
        for (TabLabel tablabel : tablabels) {
            tablabel.setSelected(false);
        }//end of for

        selectedTab.setSelected(true);
        tabContentLayout.show(tabContent, selectedTab.getTabName());

        if (TAB_CONTACT_HISTORY.equals(selectedTab.getTabName())) {
            tabPanelContactHistory.onTabSelected(twice);
            tabPanelAddressBook.onTabUnselected();
            tabPanelBulletin.onTabUnselected();
            tabPanelPhoneHistoryView.onTabUnselected();
            tabPanelFaxDocView.onTabUnselected();
        } else if (TAB_ADDRESS_BOOK.equals(selectedTab.getTabName())) {
            tabPanelContactHistory.onTabUnselected();
            tabPanelAddressBook.onTabSelected(twice);
            tabPanelBulletin.onTabUnselected();
            tabPanelPhoneHistoryView.onTabUnselected();
            tabPanelFaxDocView.onTabUnselected();
        } else if (TAB_BULLETIN.equals(selectedTab.getTabName())) {
            tabPanelContactHistory.onTabUnselected();
            tabPanelAddressBook.onTabUnselected();
            tabPanelBulletin.onTabSelected(twice);
            tabPanelPhoneHistoryView.onTabUnselected();
            tabPanelFaxDocView.onTabUnselected();
        } else if (TAB_CALL_RECORD.equals(selectedTab.getTabName())) {
            tabPanelContactHistory.onTabUnselected();
            tabPanelAddressBook.onTabUnselected();
            tabPanelBulletin.onTabUnselected();
            tabPanelPhoneHistoryView.onTabSelected(twice);
            tabPanelFaxDocView.onTabUnselected();
        } else if (TAB_CUSTOMER_SERVICE.equals(selectedTab.getTabName())) {
            tabPanelContactHistory.onTabUnselected();
            tabPanelAddressBook.onTabUnselected();
            tabPanelBulletin.onTabUnselected();
            tabPanelPhoneHistoryView.onTabUnselected();
            tabPanelFaxDocView.onTabUnselected();
        } else if (TAB_FAX.equals(selectedTab.getTabName())) {
            tabPanelContactHistory.onTabUnselected();
            tabPanelAddressBook.onTabUnselected();
            tabPanelBulletin.onTabUnselected();
            tabPanelPhoneHistoryView.onTabUnselected();
            tabPanelFaxDocView.onTabSelected(twice);
        }
    }

    /**
     * Computes the presence icon on the event thread from the current login and registration
     * state.
     */
    private void changeStatusImage() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Icon icon = getStatusIcon(WebAgent.isLogin, PhoneAgent.isRegistered == PhoneAgent.STAT_REGISTERED);
                lblName.setIcon(icon);
            }
        });
    }

    /**
     * With the phone license, the online phone icon needs both web and phone up, with its DND
     * variant when DND is on. Web alone gives plain online, and no web gives offline even with the
     * phone up. Without the license only the web state counts.
     */
    private Icon getStatusIcon(boolean isWebConnected, boolean isPhoneConnected) {
        if(PreferencesUtil.hasPhoneCallLicense(UCChatClient.context)) {
            boolean isDndOn = PreferencesUtil.isDndOn(UCChatClient.context);

            if (isWebConnected && isPhoneConnected) {
                return (isDndOn) ? UIConstants.ICON_PRESENCE_ONLINE_PHONE_DND : UIConstants.ICON_PRESENCE_ONLINE_PHONE;
            } else if (isWebConnected && !isPhoneConnected) {
                return UIConstants.ICON_PRESENCE_ONLINE;
            } else if (!isWebConnected && isPhoneConnected) {
                return UIConstants.ICON_PRESENCE_OFFLINE;
            } else if (!isWebConnected && !isPhoneConnected) {
                return UIConstants.ICON_PRESENCE_OFFLINE;
            }
            return UIConstants.ICON_PRESENCE_OFFLINE;
        } else {
            if (isWebConnected) {
                return UIConstants.ICON_PRESENCE_ONLINE;
            } else {
                return UIConstants.ICON_PRESENCE_OFFLINE;
            }
        }
    }

    /**
     * Loads the header, then refreshes the tab panels, both posted to the event thread. It then
     * waits 2 s in mode 0 and 5 s in any other mode. Only after that wait does it switch the frame
     * to the main panel and start a silent update check. An interrupt from stopLoad ends it
     * without that switch.
     */
    class InitDataThread extends Thread {
        /**
         * Passed on to showMainPanel once loading finishes. web_loginSucceed starts the loader
         * with 0.
         */
        int mMode = 0;
        public InitDataThread(int mode) {
            setName("UC-InitDataThread");
            mMode = mode;
        }

        /**
         * Interrupting ends the wait before the switch. UI updates already posted to the event
         * thread still run.
         */
        public void stopLoad() {
            interrupt();
        }

        public void run() {
            //==> 1. load userinfo
            Log.i(MainPanel.class.getSimpleName(), "***** InitDataThread 載入個人資料");
            // Step 1 is posted so the header and company info update on the event thread before
            // the tab refreshes queued next.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    LiteContact userContact = PreferencesUtil.getUserInfo(UCChatClient.context);
                    lblName.setText(ContactManager.getContactFullName(userContact));
                    Image image = ContactManager.getContactImage(userContact, 64, false, true);
                    lblHeadIcon.setImage(image);
                    tabPanelAddressBook.refreshCompanyInfo();
                }
            });

            //==> 2. load employee,group,frequent,meetme
            Log.i(MainPanel.class.getSimpleName(), "***** InitDataThread 載入employee, group, frequent, meetme");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tabPanelAddressBook.refreshData();
                    tabPanelContactHistory.refreshData();
                    tabPanelBulletin.refreshData();
                    tabPanelCustomerService.refreshData();
                }
            });

            //==============================================================
            //註解 - InitDataThread 初始化元件
            //==============================================================
            Log.i(MainPanel.class.getSimpleName(), "***** InitDataThread 初始化元件");
            if(mMode == 0) {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
            }//end of else

            Log.i(MainPanel.class.getSimpleName(), "********** InitDataThread 資料載入完成，切換到MainPanel **********");
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    UCChatClient.getInstance().showMainPanel(mMode);
                    //==> check version
                    if(ud != null) {
                        ud.dispose();
                        ud = null;
                    }
                    ud = new UpdateDialog();
                    ud.doCheck(false, false);

                    // The site chooser is offered here only after the old chat sync; otherwise
                    // notify_dataDownloadEnd offers it after the download.
                    if(PreferencesUtil.isSyncOldChatEventDone(UCChatClient.context)) {
                        choosePBXSite();
                    }
                }
            });
        }
    }

    /**
     * Focus gained sets 1 whether or not a window caused it. Focus lost to no window or to the
     * notification popup sets 0, and lost to any other window sets 2. The selected chat or call
     * record panel is told, then the unfocused call window is rechecked.
     */
    public void setGainFocus(final boolean gainFocus, final Window windowCauseFocusChanged) {
        if(gainFocus && windowCauseFocusChanged == null) {
            gainFocusFlag = 1;
        } else if(gainFocus && windowCauseFocusChanged != null) {
            gainFocusFlag = 1;
        } else if(!gainFocus && windowCauseFocusChanged == null) {
            gainFocusFlag = 0;
        } else if(!gainFocus && windowCauseFocusChanged != null) {
            if(windowCauseFocusChanged instanceof PopupNotificationWindow) {
                gainFocusFlag = 0;
            } else {
                gainFocusFlag = 2;
            }
        }

        if(tabLabelContactHistory.isSelected()) {
            tabPanelContactHistory.onFocusGainEvent();
        } else if(tabLabelCallRecord.isSelected()) {
            tabPanelPhoneHistoryView.onFocusGainEvent();
        }

        checkPopupWindow();
    }

    /**
     * Posts the check to the event thread and prints any Throwable, so a failed check does not
     * reach the caller.
     */
    private void checkPopupWindow() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    checkUnfocusWindow();
                } catch (Throwable t) {
                    t.printStackTrace();
                }//end of try
            }
        });
    }

    /**
     * The unfocused window shows only while the state is 0 and logged in. With AI assistance on it
     * always shows; otherwise a line must be outgoing, in call, on hold or incoming. Every other
     * case hides it.
     */
    private void checkUnfocusWindow() {
        if(gainFocusFlag == 0 && WebAgent.isLogin) {
            if(PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
                showUnfocusPopupWindow();
                return;
            }//end of if
            for (CallLine callLine : PhoneAgent.getInstance().getCallLineAry()) {
                if (callLine.getState() == CallState.OUTGOING_CALL || callLine.getState() == CallState.INCALL
                        || callLine.getState() == CallState.HOLD || callLine.getState() == CallState.INCOMING_CALL) {
                    showUnfocusPopupWindow();
                    return;
                }//end of if
            }

            //== hide all related windows
            hideUnfocusPopupWindow();
        } else {
            hideUnfocusPopupWindow();
        }
    }

    /**
     * Reads the saved "x,y" position and uses it only when it lies inside the current screen.
     * "-1,-1" or an outside point puts the popup 10 px from the right edge and 50 px from the
     * bottom. On a 1920 × 1080 screen at the origin with a 300 × 100 popup, that gives x 1610 and
     * y 930.
     */
    private synchronized void showPopupByDefault(String jid, String title, int hasMeCount, String orgContent) {
        String savedLocation = PreferencesUtil.getPopupNotification(UCChatClient.context);
        String[] split = savedLocation.split(",");
        int savedX = Integer.parseInt(split[0]);
        int savedY = Integer.parseInt(split[1]);

        Point targetPos = null;
        Rectangle mainBounds = getMainBounds();
        if (savedLocation.equals("-1,-1") || savedX < mainBounds.getMinX() || savedX > mainBounds.getMaxX() ||
                savedY < mainBounds.getMinY() || savedY > mainBounds.getMaxY()) {
            int maxX = (int)mainBounds.getMaxX();
            int maxY = (int)mainBounds.getMaxY();
            int x = maxX - popupNotificationWindow.getWidth() - 10;
            int y = maxY - popupNotificationWindow.getHeight() - 50;
            targetPos = new Point(x, y);
        } else {
            targetPos = new Point(savedX, savedY);
        }

        if(popupNotificationWindow != null) {
            popupNotificationWindow.setLocation(targetPos);
            popupNotificationWindow.showWin(jid, title, orgContent, hasMeCount);
        }
    }

    /**
     * Disposes the unfocused window only when it is visible.
     */
    private synchronized void hideUnfocusPopupWindow() {
        if(unfocusPopupWindow != null && unfocusPopupWindow.isVisible())
            unfocusPopupWindow.dispose();
    }

    /**
     * Same placement rule as the notification popup, plus the saved point must leave room for the
     * window and the 10 and 50 px margins. A saved x of 1700 with a 300 px window on a 1920 px
     * screen fails, since 1920 - (1700 + 300 + 10) <= 0.
     */
    private synchronized void showUnfocusPopupWindow() {
        if(unfocusPopupWindow != null && !unfocusPopupWindow.isVisible()) {
            String savedLocation = PreferencesUtil.getPopupUnfocus(UCChatClient.context);
            String[] split = savedLocation.split(",");
            int savedX = Integer.parseInt(split[0]);
            int savedY = Integer.parseInt(split[1]);

            Rectangle mainBounds = getMainBounds();
            if (savedLocation.equals("-1,-1") || savedX < mainBounds.getMinX() || savedX > mainBounds.getMaxX() ||
                    savedY < mainBounds.getMinY() || savedY > mainBounds.getMaxY() ||
                    (mainBounds.getMaxX() - (savedX + unfocusPopupWindow.getWidth() + 10)) <= 0 ||
                    (mainBounds.getMaxY() - (savedY + unfocusPopupWindow.getHeight() + 50)) <= 0) {
                int maxX = (int)mainBounds.getMaxX();
                int maxY = (int)mainBounds.getMaxY();
                int x = maxX - unfocusPopupWindow.getWidth() - 10;
                int y = maxY - unfocusPopupWindow.getHeight() - 50;
                unfocusPopupWindow.setLocation(x, y);
            } else {
                unfocusPopupWindow.setLocation(savedX, savedY);
            }
            unfocusPopupWindow.setVisible(true);
        }
    }

    /**
     * Returns the bounds of the screen that fully contains the main window. Failing that it
     * returns the screen with the largest overlap, or null when no screen overlaps. Without a
     * window a 1 × 1 box at the mouse pointer stands in for it. A window half on each of two
     * screens picks whichever overlap area is larger.
     */
    private Rectangle getMainBounds() {
        Rectangle topBounds;
        Window topWindow = SwingUtilities.getWindowAncestor(this);
        if(topWindow != null) {
            topBounds = topWindow.getBounds();
        } else {
            java.awt.Point mousePoint = MouseInfo.getPointerInfo().getLocation();
            topBounds=new Rectangle(mousePoint.x, mousePoint.y, 1, 1);
        }

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();

        Rectangle defaultBound = null;
        double maxArea = 0;
        for (int j = 0; j < gs.length; j++) {
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration[] gc = gd.getConfigurations();
            for (int i = 0; i < gc.length; i++) {
                Rectangle screeRect = gc[i].getBounds();
                java.awt.Rectangle rect = new java.awt.Rectangle();
                rect.setFrame(screeRect.getX(), screeRect.getY(), screeRect.getWidth(), screeRect.getHeight());
                if(rect.contains(topBounds)) {
                    return screeRect;
                } else {
                    Rectangle section = rect.intersection(topBounds);
                    double area = section.getWidth() * section.getHeight();
                    if(area > maxArea) {
                        maxArea = area;
                        defaultBound = screeRect;
                    }
                }
            }
        }
        return defaultBound;
    }

    /**
     * Keypad presses are forwarded as text to the phone bar when it exists.
     */
    @Override
    public void onKeyClicked(String key) {
        if(phoneBarPanel != null) {
            phoneBarPanel.onKeyEnter(key);
        }
    }


    /**
     * Exposes the 0/1/2 focus state described on the field.
     */
    public int getGainFocusFlag() {
        return gainFocusFlag;
    }

    /**
     * Sets the focus state directly, without the tab notifications or window check that
     * setGainFocus runs.
     */
    public void setGainFocusFlag(int gainFocusFlag) {
        this.gainFocusFlag = gainFocusFlag;
    }
}
