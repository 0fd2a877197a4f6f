/*
 * Builds the desktop client's top phone bar and keeps it in step with the softphone and the agent
 * session. The bar holds a dial field, three line selectors, call-control icons, a microphone
 * level meter, an agent-status label with a popup menu, and a queue marquee. The icons act as
 * buttons: their mouse listeners check enabled fields before calling PhoneAgent or WebAgent.
 * applyPhoneState is where SIP registration and the current CallLine are read back into icons,
 * tooltips, the number field and those enabled fields, and the phone callbacks post it to the
 * Swing event thread. configAgentStatus separately renders WebAgent's agent state, and the
 * provider given to the constructor owns the on-screen keyboard and the auto-ready timer.
 */
package com.torbeto.ezuc.client.phone;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.BackgroundImagePanel;
import com.torbeto.ezuc.client.component.BackgroundImagePanel2;
import com.torbeto.ezuc.client.component.CustomLineBorder;
import com.torbeto.ezuc.client.component.EmptyIcon;
import com.torbeto.ezuc.client.component.MarqueePanel;
import com.torbeto.ezuc.client.component.MarqueeState;
import com.torbeto.ezuc.client.main.AgentStateDialog;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.ezuc.client.util.simulate.Handler;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.bean.QueueStatus;
import com.torbeto.mobile.ezuc.db.UCDBChatRoom;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements MarqueeContentProvider so that the MarqueePanel built in initGUI pulls its scrolling
 * text from getMarqueeText.
 */
public class PhoneBarPanel extends JPanel implements MarqueePanel.MarqueeContentProvider {

    private static final long serialVersionUID = 4652803311633830574L;
    /**
     * Pixel gap used as an inset: right of the agent-status group, and left of the call and mute
     * icons.
     */
    public static final int ITEM_GAP = 4;

    /**
     * Wraps agentStatus; it is the component the agent popup menu is anchored to in
     * showMenuListForAgent.
     */
    private JPanel agentStatusGroup;
    private JLabel agentStatus;
    private MarqueePanel marqueePanel;

    private AgentStateDialog agentStateDialog;
    private TransferDialog transferDialog;
    private ConferenceDialog conferenceDialog;
    private PhoneBarContentProvider mProvider;
    private JTextField callNumberField;
    private JLabel lblKeyboard;
    /**
     * False until onPhoneRegisterSuccess runs; it decides which of applyPhoneState's two branches
     * is taken. The register callbacks write it, and applyPhoneState reads it on the event thread.
     */
    private boolean mSipRegistered = false;
    private JLabel line1Label;
    private JLabel line2Label;
    private JLabel line3Label;
    private JLabel lblCall;
    private JLabel lblHangup;
    /**
     * The four boolean enable flags are read by the matching mouse listeners and written by
     * applyPhoneState; they are false until the first registered refresh.
     */
    private boolean lineEnabled;
    private boolean keyboardEnabled;
    private boolean callEnabled;
    private boolean hangupEnabled;
    /**
     * Tri-state shared by mute, record, AI and hold. 0 means disabled and clicks are ignored. 1
     * means available but off, so hover and press swap icons. 2 means active: clicks still toggle,
     * but hover leaves the pressed icon in place.
     */
    private int muteEnabledState = 0;
    private int recEnabledState = 0;
    private int aiEnabledState = 0;
    private int holdEnabledState = 0;
    private boolean transferEnabled;
    private boolean conferenceEnabled;
    private JLabel callInfoLabel;
    private JLabel callTimeLabel;
    private JLabel lblMute;
    private JLabel lblRec;
    private JLabel lblAI;
    private JLabel lblHold;
    private JLabel lblTransfer;
    private JLabel lblConference;
    /**
     * True while callTimeTimer is queued or running; applyPhoneState tests it before posting so
     * only one copy of the runnable reposts itself.
     */
    private boolean timerOn;
    private JProgressBar micLevelBar;

    /**
     * Runs callTimeTimer through postDelayed and removeCallbacks; the name string is passed to the
     * Handler as it stands.
     */
    private Handler callTimeHandler = new Handler("CallTimeHandler3");

    /**
     * Reposts itself every 500 ms while the current line has line info. It stops rescheduling by
     * itself, and clears timerOn, once getLineInfo() returns null. Nothing else cancels it except removeCallbacks in
     * applyPhoneState.
     */
    private Runnable callTimeTimer = new Runnable() {
        @Override
        public void run() {
            // The current line is looked up on each tick, so after switchLineTo the label shows
            // the newly selected line's duration rather than the line the timer was started for.
            CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
            if (callLine.getLineInfo() != null) {
                // The formatted duration text comes from PhoneLineInfo; this runnable only copies
                // it into the label every 500 ms.
                String dislTime = callLine.getLineInfo().getCallDuration();
                callTimeLabel.setText(dislTime);
                callTimeHandler.postDelayed(this, 500);
            } else {
                timerOn = false;
            }
        }
    };
    // -------------
    // - Listener --
    // -------------
    public interface PhoneBarContentProvider {
        /**
         * Treated as an absolute time in milliseconds: configAgentStatus subtracts
         * System.currentTimeMillis() and divides by 1000 to show the seconds left before
         * auto-ready.
         */
        public long getAutoLoginTime();

        /**
         * Called before each manual agent-state change from the popup menu (ready, aux, logout)
         * and when auto-ready is switched off.
         */
        public void stopAutoLoginTimer();

        public void startAutoLoginTimer(long autoLoginTime);

        /**
         * Called from the keyboard icon's mousePressed, only while keyboardEnabled is true.
         */
        public void onKeyBoardClicked();

        /**
         * Called by dialOut after a number has been handed to DialoutManager.
         */
        public void onKeyBoardClosed();

        /**
         * Read by the keyTyped filter, by onKeyEnter, and by applyPhoneState's INCALL branch to
         * decide whether the number field takes tone digits or shows the remote party.
         */
        public boolean isKeyBoardVisible();

        /**
         * Receives every keyPressed char from the number field, before and regardless of the
         * keyTyped filter, so letters arrive here too.
         */
        public void onKeyBoardKeyPress(char key);

        public void onKeyBoardKeyRelease(char key);
    }

    /**
     * initGUI creates every control in its disabled look; applyPhoneState then runs once, and
     * because mSipRegistered starts false it takes the unregistered branch and sets all enable
     * flags to their disabled values.
     */
    public PhoneBarPanel(PhoneBarContentProvider provider) {
        mProvider = provider;
        initGUI();
        applyPhoneState();

    }

    // -----------------
    // - Private Method --
    // -----------------
    private void initGUI() {

        setOpaque(false);
        setLayout(new GridBagLayout());

        // - [Agent Status Group] ---------------------

        agentStatusGroup = new JPanel();
        // Hidden until enableAgent; disableAgent hides it again.
        agentStatusGroup.setVisible(false);
        agentStatusGroup.setOpaque(false);
        agentStatusGroup.setCursor(UIConstants.CURSOR_HAND);
        agentStatusGroup.setLayout(new GridBagLayout());
        add(agentStatusGroup,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, ITEM_GAP), 0, 0));

        agentStatus = new JLabel();

        // The label has its own visibility flag, so enableAgent and disableAgent toggle both the
        // group and the label.
        agentStatus.setVisible(false);
        agentStatusGroup.add(agentStatus,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        // Placeholder text; configAgentStatus later replaces it with an HTML block that holds the
        // state name and duration.
        agentStatus.setText(I18NUtil.getString("agent_state_offline"));
        agentStatus.setFont(UIConstants.FONT_12_PLAIN);
        agentStatus.setToolTipText(I18NUtil.getString("agent_state_dialog_tooltip"));
        agentStatus.setHorizontalAlignment(SwingConstants.LEFT);
        agentStatus.setBorder(UIConstants.BORDER_CONFIG_BUTTON);
        agentStatus.setCursor(UIConstants.CURSOR_HAND);
        agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_LOGOUT);
        // With horizontal text position CENTER and vertical position BOTTOM, the text sits
        // centered under the icon.
        agentStatus.setHorizontalTextPosition(SwingConstants.CENTER);
        agentStatus.setVerticalTextPosition(SwingConstants.BOTTOM);

        // The listener is on the label, not the group. showMenuListForAgent returns without a menu
        // for non-agents or while the agent is OFFLINE.
        agentStatus.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showMenuListForAgent(e);
            }
        });

        // - [Marquee Group] ---------------------
        marqueePanel = new MarqueePanel(this);
        marqueePanel.setVisible(false);
        marqueePanel.setBackground(Color.BLACK);
        marqueePanel.setBorder(new CustomLineBorder(Color.WHITE, 1, 1, 1, 1));
        marqueePanel.setCursor(UIConstants.CURSOR_HAND);

        marqueePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click toggles between PAUSED and RUNNING. In the STOP state a click does
                // nothing; scrolling is started only by enableMarquee.
                if (marqueePanel.getState() == MarqueeState.PAUSED) {
                    marqueePanel.resumeScrolling();
                } else if (marqueePanel.getState() == MarqueeState.RUNNING) {
                    marqueePanel.pauseScrolling();
                }
            }
        });

        // Row 1 of the same column places the marquee under the phone bar, and HORIZONTAL fill
        // stretches it to the column's width.
        add(marqueePanel,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(5, 5, 0, 5), 0, 0));

        // - INPUT GROUP ---------------------------------------------

        JPanel phoneBarPanel = new BackgroundImagePanel2(UIConstants.ICON_TOP_PHONE_BACKGROUND.getImage());
        phoneBarPanel.setOpaque(false);
        phoneBarPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
        // A fixed preferred size; the GridBag constraints use NONE fill, so the bar is not
        // stretched by the window.
        phoneBarPanel.setPreferredSize(new Dimension(650, 80));

        BorderLayout inputGroupLayout = new BorderLayout();
        inputGroupLayout.setHgap(6);
        phoneBarPanel.setLayout(inputGroupLayout);
        add(phoneBarPanel,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(0, 5, 0, 5), 0, 0));

        JPanel callPanel = new BackgroundImagePanel(UIConstants.ICON_PHONE_BACKGROUND.getImage(), 20, 2);
        callPanel.setOpaque(false);
        callPanel.setPreferredSize(new Dimension(180, 42));
        phoneBarPanel.add(callPanel, BorderLayout.CENTER);
        BorderLayout jPanel2Layout1 = new BorderLayout();
        jPanel2Layout1.setHgap(3);
        callPanel.setLayout(jPanel2Layout1);
        callPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        // The same field is the dial input while idle, the tone input during a call with the
        // keyboard open, and a read-only display of the remote party otherwise; applyPhoneState
        // switches its text, editability and alignment.
        callNumberField = new JTextField();
        callPanel.add(callNumberField, BorderLayout.CENTER);
        callNumberField.setFont(UIConstants.FONT_16_BOLD);
        callNumberField.setBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY),
                        BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        callNumberField.setOpaque(false);
        callNumberField.setHorizontalAlignment(JTextField.RIGHT);

        // isPopupTrigger is true on press on some platforms and on release on others, so both
        // events are checked.
        callNumberField.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                checkPopup(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                checkPopup(evt);
            }

            private void checkPopup(MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    // The clipboard is read when the popup is triggered, and no menu appears if it
                    // holds no non-blank text.
                    final String pasteContent = getClipboardContents();
                    if (TextUtils.isBlank(pasteContent)) {
                        return;
                    }

                    JPopupMenu popupMenuMessage = new JPopupMenu();
                    JMenuItem miPaste = new JMenuItem();
                    miPaste.setText(I18NUtil.getString("common_btn_paste"));
                    miPaste.setHorizontalTextPosition(JMenuItem.CENTER);
                    miPaste.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // replaceSelection inserts the captured text as it stands; the
                            // keyTyped filter does not see it. While the field is not editable,
                            // Swing's replaceSelection leaves the text unchanged.
                            callNumberField.replaceSelection(pasteContent);
                        }
                    });
                    popupMenuMessage.add(miPaste);

                    popupMenuMessage.show(callNumberField, evt.getX(), evt.getY());
                }
            }
        });

        // Enter in the field fires this action; dialOut acts only when the current line is IDLE,
        // so Enter during a call does nothing.
        callNumberField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dialOut();
            }
        });

        // Filters typed characters by call state. IDLE accepts digits, backspace, star, hash, plus
        // and comma. INCALL with the keyboard visible accepts digits, backspace, star and hash,
        // but not plus or comma. Every other case consumes the key. For example, typing plus
        // during a call is dropped.
        callNumberField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
                if (callLine.getState() == CallState.IDLE) {
                    // The empty branch lets the character through; only the else branch consumes
                    // it.
                    if (((c >= '0') && (c <= '9')) || c == KeyEvent.VK_BACK_SPACE || c == '*' || c == '#' || c == '+'
                            || c == ',') {
                    } else {
                        e.consume();
                    }
                } else if (callLine.getState() == CallState.INCALL && mProvider.isKeyBoardVisible()) {
                    if (((c >= '0') && (c <= '9')) || c == KeyEvent.VK_BACK_SPACE || c == '*' || c == '#') {
                    } else {
                        e.consume();
                    }
                } else {
                    e.consume();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Forwards press and release for every key, whatever the call state, so the
                // provider sees keys the filter later rejects.
                mProvider.onKeyBoardKeyPress(e.getKeyChar());
            }

            @Override
            public void keyReleased(KeyEvent e) {
                mProvider.onKeyBoardKeyRelease(e.getKeyChar());
            }

        });

        final JPanel statusPanel = new JPanel();
        statusPanel.setOpaque(false);
        statusPanel.setLayout(new BorderLayout());
        statusPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 5));
        callPanel.add(statusPanel, BorderLayout.SOUTH);

        // Filled by callTimeTimer with the current line's duration and cleared by applyPhoneState
        // when unregistered or idle.
        callTimeLabel = new JLabel();
        callTimeLabel.setFont(new java.awt.Font("Arial, Helvetica, sans-serif", 0, 11));
        statusPanel.add(callTimeLabel, BorderLayout.EAST);
        callTimeLabel.setText("");

        callInfoLabel = new JLabel();
        callInfoLabel.setFont(UIConstants.FONT_11_PLAIN);
        statusPanel.add(callInfoLabel, BorderLayout.WEST);
        // The default status icon; applyPhoneState switches it to the recording icon whenever the
        // current line's recording flag is set.
        callInfoLabel.setIcon(UIConstants.ICON_PBAR_STATUS_LEISURE);
        callInfoLabel.setText("");

        // A 0 to 100 vertical meter with custom painting that replaces the look-and-feel bar. It
        // paints a dark background, then red from the bottom up. Example: height 50 and value 30
        // give fill = (int)(50 × 0.3) = 15, so red covers y from 35 to 50.
        micLevelBar = new JProgressBar(JProgressBar.VERTICAL, 0, 100) {
            @Override
            protected void paintComponent(java.awt.Graphics g) {
                // Get the current bar value
                int value = getValue();
                // Get the total height of the component
                int height = getHeight();
                // Compute the height of the filled part of the bar
                int fill = (int) (height * ((double) value / getMaximum()));
                // Fill the background (empty portion)
                g.setColor(Color.DARK_GRAY);
                // The whole component is cleared first, so the unfilled top part is dark gray.
                g.fillRect(0, 0, getWidth(), getHeight());
                // Fill the "filled" portion (from bottom up)
                g.setColor(Color.RED);
                // Starting the rectangle at height − fill makes the bar grow upward; with value 0
                // the rectangle has zero height and nothing red is drawn.
                g.fillRect(0, height - fill, getWidth(), fill);
            }
        };

        micLevelBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // BorderLayout's EAST slot uses the preferred width, so 3 px keeps the meter thin; the
        // height is stretched to the panel's height.
        Dimension narrowSize = new Dimension(3, 50);
        micLevelBar.setPreferredSize(narrowSize);
        micLevelBar.setMinimumSize(narrowSize);
        micLevelBar.setMaximumSize(narrowSize);
        micLevelBar.setForeground(Color.RED);
        micLevelBar.setBackground(Color.DARK_GRAY);
        micLevelBar.setStringPainted(false);
        callPanel.add(micLevelBar, BorderLayout.EAST);

        // --- [Left] --------------------------------------------

        JPanel leftBtnGroup = new JPanel();
        leftBtnGroup.setOpaque(false);
        phoneBarPanel.add(leftBtnGroup, BorderLayout.WEST);
        leftBtnGroup.setLayout(new GridBagLayout());

        // The keyboard toggle; it acts only once keyboardEnabled is set by a registered refresh.
        lblKeyboard = new JLabel();
        lblKeyboard.setCursor(UIConstants.CURSOR_HAND);
        lblKeyboard.setIcon(UIConstants.ICON_PBAR_KEYBOARD_DISABLED);
        lblKeyboard.setToolTipText(I18NUtil.getString("phone_bar_btn_keyboard"));

        lblKeyboard.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                if (keyboardEnabled) {
                    mProvider.onKeyBoardClicked();
                    lblKeyboard.setIcon(UIConstants.ICON_PBAR_KEYBOARD_DOWN);
                    // Rerun because the INCALL branch depends on isKeyBoardVisible: opening the
                    // keyboard during a call clears the number field and makes it editable for
                    // tones. This refresh also resets the keyboard icon to its enabled image.
                    applyPhoneState();

                }
            }

            public void mouseEntered(MouseEvent e) {
                if (keyboardEnabled)
                    lblKeyboard.setIcon(UIConstants.ICON_PBAR_KEYBOARD_OVER);
            }

            public void mouseExited(MouseEvent e) {
                if (keyboardEnabled)
                    lblKeyboard.setIcon(UIConstants.ICON_PBAR_KEYBOARD_ENABLED);
            }
        });
        leftBtnGroup.add(lblKeyboard, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

        // The three line selectors pass 0-based indices 0, 1 and 2 to switchLineTo; clicks are
        // ignored until lineEnabled is true.
        line1Label = new JLabel(UIConstants.ICON_PHONE_LINE_1_OFF_UNSELECTED);
        line1Label.setCursor(UIConstants.CURSOR_HAND);
        leftBtnGroup.add(line1Label, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(1, 0, 1, 4), 0, 0));
        line1Label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (lineEnabled)
                    switchLineTo(0);
            }
        });

        line2Label = new JLabel(UIConstants.ICON_PHONE_LINE_2_OFF_UNSELECTED);
        line2Label.setCursor(UIConstants.CURSOR_HAND);
        leftBtnGroup.add(line2Label, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(1, 0, 1, 4), 0, 0));

        line2Label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (lineEnabled)
                    switchLineTo(1);
            }
        });

        line3Label = new JLabel(UIConstants.ICON_PHONE_LINE_3_OFF_UNSELECTED);
        line3Label.setCursor(UIConstants.CURSOR_HAND);
        leftBtnGroup.add(line3Label, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(1, 0, 1, 4), 0, 0));

        line3Label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (lineEnabled)
                    switchLineTo(2);
            }
        });

        // --- [Right] --------------------------------------------

        JPanel rightBtnGroup = new JPanel();
        rightBtnGroup.setOpaque(false);
        phoneBarPanel.add(rightBtnGroup, BorderLayout.EAST);
        rightBtnGroup.setLayout(new GridBagLayout());

        // | Call | Hang Up | Mute | Record | AI | Hold | Transfer | Conference |

        int x = 0;
        lblCall = new JLabel();
        lblCall.setIcon(UIConstants.ICON_PBAR_DIAL_DISABLED);
        lblCall.setCursor(UIConstants.CURSOR_HAND);
        lblCall.setToolTipText(I18NUtil.getString("phone_bar_btn_call"));
        lblCall.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                // callEnabled is true in every registered state, so this also runs during a call,
                // hold or dialing. answerCurrentPhone ignores those states, and the pressed icon
                // is shown only for an idle line.
                if (callEnabled) {
                    answerCurrentPhone();

                    CallLine line = PhoneAgent.getInstance().getCurrentCallLine();
                    if (line.getState() == CallState.IDLE) {
                        lblCall.setIcon(UIConstants.ICON_PBAR_DIAL_DOWN);
                    }
                }
            }

            // Hover icons change only on an idle line, so the ringing, talking and dialing icons
            // set by applyPhoneState stay put.
            public void mouseEntered(MouseEvent e) {
                if (callEnabled) {
                    CallLine line = PhoneAgent.getInstance().getCurrentCallLine();
                    if (line.getState() == CallState.IDLE) {
                        lblCall.setIcon(UIConstants.ICON_PBAR_DIAL_OVER);
                    }
                }
            }

            public void mouseExited(MouseEvent e) {
                if (callEnabled) {
                    CallLine line = PhoneAgent.getInstance().getCurrentCallLine();
                    if (line.getState() == CallState.IDLE) {
                        lblCall.setIcon(UIConstants.ICON_PBAR_DIAL_ENABLED);
                    }
                }
            }
        });
        rightBtnGroup.add(lblCall, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, ITEM_GAP, 0, 0), 0, 0));

        lblHangup = new JLabel();
        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_DISABLED);
        lblHangup.setCursor(UIConstants.CURSOR_HAND);
        lblHangup.setToolTipText(I18NUtil.getString("phone_bar_btn_hangup"));
        lblHangup.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                // hangupCurrentPhone rejects a ringing line and hangs up any other non-idle line.
                // The pressed icon is set only if the line is still not idle after that call
                // returns.
                if (hangupEnabled) {
                    hangupCurrentPhone();

                    CallLine line = PhoneAgent.getInstance().getCurrentCallLine();
                    if (line.getState() != CallState.IDLE)
                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_DOWN);
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (hangupEnabled) {
                    CallLine line = PhoneAgent.getInstance().getCurrentCallLine();
                    if (line.getState() != CallState.IDLE)
                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_OVER);
                }
            }

            public void mouseExited(MouseEvent e) {
                if (hangupEnabled) {
                    CallLine line = PhoneAgent.getInstance().getCurrentCallLine();
                    if (line.getState() != CallState.IDLE)
                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_ENABLED);
                }
            }
        });
        // The 10 px right inset separates the call and hangup pair from the function icons.
        rightBtnGroup.add(lblHangup, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

        lblMute = new JLabel();
        lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_DISABLED);
        lblMute.setCursor(UIConstants.CURSOR_HAND);
        lblMute.setToolTipText(I18NUtil.getString("phone_bar_btn_mute"));
        lblMute.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A press toggles mute in state 1 or 2; the resulting icon is redrawn by
                // applyPhoneState once the phone reports the change through onPhoneStateChanged.
                if (muteEnabledState != 0) {
                    muteCurrentPhone();
                }

                // The pressed icon is set only when mute was off (state 1); from state 2 the
                // pressed icon is already showing.
                if (muteEnabledState == 1) {
                    lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_DOWN);
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (muteEnabledState == 1) {
                    lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_OVER);
                }
            }

            public void mouseExited(MouseEvent e) {
                if (muteEnabledState == 1) {
                    lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE);
                }
            }
        });
        rightBtnGroup.add(lblMute, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, ITEM_GAP, 0, 0), 0, 0));

        lblRec = new JLabel();
        lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DISABLED);
        lblRec.setCursor(UIConstants.CURSOR_HAND);
        lblRec.setToolTipText(I18NUtil.getString("phone_bar_btn_rec"));
        lblRec.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Same tri-state handling as mute; recCurrentPhone may still refuse with a toast
                // (no license, or line on hold).
                if (recEnabledState != 0) {
                    recCurrentPhone();
                }

                if (recEnabledState == 1) {
                    lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DOWN);
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (recEnabledState == 1) {
                    lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_OVER);
                }
            }

            public void mouseExited(MouseEvent e) {
                if (recEnabledState == 1) {
                    lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC);
                }
            }
        });
        rightBtnGroup.add(lblRec, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        lblAI = new JLabel();
        lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DISABLED);
        lblAI.setCursor(UIConstants.CURSOR_HAND);
        // AI visibility comes from preferences when the bar is built; onPersonalInfoChanged
        // re-reads it later.
        if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
            lblAI.setVisible(true);
        } else {
            lblAI.setVisible(false);
        }
        lblAI.setToolTipText(I18NUtil.getString("phone_bar_btn_ai_assistant"));
        lblAI.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // aiCurrentPhone may first open the agent state dialog if no AI agent has been
                // chosen.
                if (aiEnabledState != 0) {
                    aiCurrentPhone();
                }

                if (aiEnabledState == 1) {
                    lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DOWN);
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (aiEnabledState == 1) {
                    lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_OVER);
                }
            }

            public void mouseExited(MouseEvent e) {
                if (aiEnabledState == 1) {
                    lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI);
                }
            }
        });
        rightBtnGroup.add(lblAI, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        lblHold = new JLabel();
        lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD_DISABLED);
        lblHold.setCursor(UIConstants.CURSOR_HAND);
        lblHold.setToolTipText(I18NUtil.getString("phone_bar_btn_hold"));
        lblHold.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (holdEnabledState != 0) {
                    holdCurrentPhone();
                }

                if (holdEnabledState == 1) {
                    lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD_DOWN);
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (holdEnabledState == 1) {
                    lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD_OVER);
                }
            }

            public void mouseExited(MouseEvent e) {
                if (holdEnabledState == 1) {
                    lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD);
                }
            }
        });
        rightBtnGroup.add(lblHold, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        lblTransfer = new JLabel();
        lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_DISABLED);
        lblTransfer.setCursor(UIConstants.CURSOR_HAND);
        lblTransfer.setToolTipText(I18NUtil.getString("phone_bar_btn_transfer"));
        lblTransfer.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The pressed icon is set before onClickTransfer, which either transfers at once
                // or opens a TransferDialog.
                if (transferEnabled) {
                    lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_DOWN);
                    onClickTransfer();
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (transferEnabled) {
                    lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_OVER);
                }
            }

            public void mouseExited(MouseEvent e) {
                if (transferEnabled) {
                    lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER);
                }
            }
        });
        rightBtnGroup.add(lblTransfer, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        lblConference = new JLabel();
        lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_DISABLED);
        lblConference.setCursor(UIConstants.CURSOR_HAND);
        lblConference.setToolTipText(I18NUtil.getString("phone_bar_btn_conf"));
        lblConference.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // onClickConference either starts a three-way call, invites into a meet-me
                // conference, or opens a ConferenceDialog.
                if (conferenceEnabled) {
                    lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_DOWN);
                    onClickConference();
                }
            }

            public void mouseEntered(MouseEvent e) {
                if (conferenceEnabled) {
                    lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_OVER);
                }
            }

            public void mouseExited(MouseEvent e) {
                if (conferenceEnabled) {
                    lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE);
                }
            }
        });
        rightBtnGroup.add(lblConference, new GridBagConstraints(x++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Only the AI icon's visibility changes here; its icon and aiEnabledState still come from
     * applyPhoneState.
     */
    public void onPersonalInfoChanged() {
        if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
            lblAI.setVisible(true);
        } else {
            lblAI.setVisible(false);
        }
    }

    /**
     * Lists each selected queue that has waiting requests as "name (count duration)", separated by
     * five spaces, and returns an empty string when none qualify. The order follows HashSet
     * iteration, so it is not sorted.
     */
    @Override public String getMarqueeText() {
        ConcurrentHashMap<Long, QueueStatus> map = WebAgent.queueStatusMap;

        Set<Long> queueSelectedSet = PreferencesUtil.getAgentQueueSelectedSet();
        StringBuffer b = new StringBuffer();
        // The keys are copied into a new HashSet so iteration works on a snapshot; a queue removed
        // from the shared map meanwhile makes map.get return null, and that entry is skipped.
        Iterator<Long> iter = new HashSet<Long>(map.keySet()).iterator();
        int index = 0;
        while (iter.hasNext()) {
            Long key = iter.next();
            QueueStatus status = map.get(key);
            if (status != null && queueSelectedSet.contains(status.getSkillId())) {
                if (status.getRequestSize() > 0) {
                    if (index != 0) {
                        b.append("     ");
                    }
                    // The time shift is subtracted along with the request time. Example: now =
                    // 100000, requestTime = 40000 and timeShift = 5000 give a duration of 55000
                    // ms, which CommonUtil formats.
                    long duration = System.currentTimeMillis() - status.getRequestTime() - status.getTimeShift();
                    b.append(status.getSkillName() + " (" + status.getRequestSize() + " " + CommonUtil
                            .getDurationMilliSeconds(duration) + ")");
                    index++;
                }
            }
        }

        return b.toString();
    }

    /**
     * Returns the system clipboard's text, or an empty string when the clipboard is empty, holds
     * no string flavor, or the read throws; a failed read is printed to stderr.
     */
    public String getClipboardContents() {
        String result = "";
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // the Object param of getContents is not currently used
        Transferable contents = clipboard.getContents(clipboard);
        boolean hasTransferableText = (contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (hasTransferableText) {
            try {
                result = (String) contents.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    // - [Agent Status Menu] ---------------------

    private void showMenuListForAgent(MouseEvent e) {
        // No menu for non-agents or while WebAgent reports OFFLINE; in every other state the full
        // menu is built and items are enabled below.
        if (!PreferencesUtil.isAgent() || WebAgent.getAgentState() == AgentStatusType.OFFLINE)
            return;

        // --- Agent State ---------------------

        JPopupMenu popupAgentStateConfig = new JPopupMenu();

        {
            // Going READY needs at least one configured queue. On API 27 and later servers, at
            // least one selected queue is also needed; otherwise an error dialog is shown and no
            // state change is sent.
            JMenuItem readyItem = new JMenuItem();
            popupAgentStateConfig.add(readyItem);
            readyItem.setText(I18NUtil.getString("agent_state_dialog_option_ready"));
            readyItem.setIcon(UIConstants.ICON_AGENT_MENU_READY);
            readyItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (PreferencesUtil.isAgentQueueEmpty()) {
                        JOptionPane.showMessageDialog(UCChatClient.getInstance(),
                                I18NUtil.getString("agent_state_dialog_failed_skill_zero"), null,
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (ApiVersion.isApi27Later()) {
                        Set<Long> selectedSkillSize = PreferencesUtil.getAgentQueueSelectedSet();
                        if (selectedSkillSize.size() <= 0) {
                            JOptionPane.showMessageDialog(UCChatClient.getInstance(),
                                    I18NUtil.getString("agent_state_dialog_failed_skill_selected_zero"), null,
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }

                    // Any pending auto-ready countdown is cancelled so it cannot fire after the
                    // manual change.
                    mProvider.stopAutoLoginTimer();

                    WebAgent.getInstance().changeAgentState(AgentAction.READY, null);
                }
            });

            popupAgentStateConfig.add(new JSeparator());

            // Collects every AUX item that is created, whether generic or per reason, so the
            // enable table at the end can switch them as a group.
            List<JMenuItem> auxMenuList = new ArrayList<JMenuItem>();
            String auxReasonInfo = PreferencesUtil.getAuxReasonInfo();
            // With no reason list stored, a single generic AUX item sends reason id 0L.
            if (StringUtils.isBlank(auxReasonInfo)) {
                JMenuItem auxItem = new JMenuItem();
                popupAgentStateConfig.add(auxItem);
                auxItem.setText(I18NUtil.getString("agent_state_dialog_option_aux"));
                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_AUX);
                auxItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        mProvider.stopAutoLoginTimer();

                        WebAgent.getInstance().changeAgentState(AgentAction.AUX, 0L);
                    }
                });
                auxMenuList.add(auxItem);
            } else {
                // The stored reasons are a JSON array of objects with id and name. An empty array
                // gives the same generic item as a blank string. A parse error is swallowed, and
                // items added before the failure stay in the menu.
                try {
                    JSONArray ary = new JSONArray(auxReasonInfo);
                    if (ary.length() == 0) {
                        JMenuItem auxItem = new JMenuItem();
                        popupAgentStateConfig.add(auxItem);
                        auxItem.setText(I18NUtil.getString("agent_state_dialog_option_aux"));
                        auxItem.setIcon(UIConstants.ICON_AGENT_MENU_AUX);
                        auxItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent evt) {
                                mProvider.stopAutoLoginTimer();

                                WebAgent.getInstance().changeAgentState(AgentAction.AUX, 0L);
                            }
                        });
                        auxMenuList.add(auxItem);
                    } else {
                        for (int i = 0; i < ary.length(); i++) {
                            JSONObject obj = ary.getJSONObject(i);
                            // Declared final so each item's listener captures its own reason id
                            // and sends it with AgentAction.AUX.
                            final Long reasonId = obj.getLong("id");
                            JMenuItem auxItem = new JMenuItem();
                            popupAgentStateConfig.add(auxItem);
                            String name = obj.getString("name");
                            // A name containing a dot is treated as an I18N key and translated;
                            // any other name is shown as stored.
                            if (name.contains(".")) {
                                auxItem.setText(I18NUtil.getString(name));
                            } else {
                                auxItem.setText(name);
                            }

                            // Reason ids 0 to 5 have their own menu icons, and any other id gets
                            // the generic AUX icon; configAgentStatus maps the same ids to status
                            // icons, so the two lists need to stay in step.
                            if (reasonId == 0) {
                                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_AWAY);
                            } else if (reasonId == 1) {
                                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_EAT);
                            } else if (reasonId == 2) {
                                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_MEETING);
                            } else if (reasonId == 3) {
                                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_WC);
                            } else if (reasonId == 4) {
                                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_TRAIN);
                            } else if (reasonId == 5) {
                                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_REST);
                            } else {
                                auxItem.setIcon(UIConstants.ICON_AGENT_MENU_AUX);
                            }
                            auxItem.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent evt) {
                                    mProvider.stopAutoLoginTimer();

                                    WebAgent.getInstance().changeAgentState(AgentAction.AUX, reasonId);
                                }
                            });
                            auxMenuList.add(auxItem);
                        }
                    }
                } catch (Throwable e1) {
                }
            }

            popupAgentStateConfig.add(new JSeparator());

            // --- Login/Logout ---------------------

            JMenuItem loginItem = new JMenuItem();
            popupAgentStateConfig.add(loginItem);
            loginItem.setText(I18NUtil.getString("agent_state_dialog_option_login"));
            loginItem.setIcon(EmptyIcon.SIZE_20);
            loginItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    if (PreferencesUtil.isAgentQueueEmpty()) {
                        JOptionPane.showMessageDialog(UCChatClient.getInstance(),
                                I18NUtil.getString("agent_state_dialog_failed_skill_zero_for_login"), null,
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    HashSet<MediaType> newLoginTypes = new HashSet<>();
                    if (PreferencesUtil.isPhoneAgent()) {
                        newLoginTypes.add(MediaType.PHONE);
                    }
                    if (PreferencesUtil.isChatAgent()) {
                        newLoginTypes.add(MediaType.CHAT);
                    }

                    // On API 27 and later servers the selected queues are sent with the login and
                    // at least one must be selected; older servers get only the media types.
                    if (ApiVersion.isApi27Later()) {
                        Set<Long> selectedSkillSize = PreferencesUtil.getAgentQueueSelectedSet();
                        if (selectedSkillSize.size() <= 0) {
                            JOptionPane.showMessageDialog(UCChatClient.getInstance(),
                                    I18NUtil.getString("agent_state_dialog_failed_skill_selected_zero_for_login"), null,
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        WebAgent.getInstance().agentLogin(newLoginTypes, selectedSkillSize);
                    } else {
                        WebAgent.getInstance().agentLogin(newLoginTypes);
                    }

                }
            });

            JMenuItem logoutItem = new JMenuItem();
            popupAgentStateConfig.add(logoutItem);
            logoutItem.setText(I18NUtil.getString("agent_state_dialog_option_logout"));
            logoutItem.setIcon(EmptyIcon.SIZE_20);
            // Cancels the auto-ready countdown, then asks WebAgent to log the agent out; there is
            // no confirmation.
            logoutItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    mProvider.stopAutoLoginTimer();

                    WebAgent.getInstance().agentLogout();
                }
            });

            // --- Others ---------------------
            popupAgentStateConfig.add(new JSeparator());

            // The label reflects the auto-ready option: 1 and 2 show their own "turn off" texts,
            // and any other value shows the "turn on" text.
            JMenuItem autoReadyItem = new JMenuItem();
            popupAgentStateConfig.add(autoReadyItem);
            if (PreferencesUtil.getAutoReadyOption() == 1) {
                autoReadyItem.setText(I18NUtil.getString("agent_state_dialog_auto_ready_off_1"));
            } else if (PreferencesUtil.getAutoReadyOption() == 2) {
                autoReadyItem.setText(I18NUtil.getString("agent_state_dialog_auto_ready_off_2"));
            } else {
                autoReadyItem.setText(I18NUtil.getString("agent_state_dialog_auto_ready_on"));
            }
            autoReadyItem.setIcon(EmptyIcon.SIZE_20);
            autoReadyItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {

                    // If auto-ready is set (any non-zero option), a click resets it to 0 and stops
                    // the timer; if it is off, the agent state dialog opens so an option can be
                    // chosen.
                    if (PreferencesUtil.getAutoReadyOption() != 0) {
                        PreferencesUtil.setAutoReadyOption(0);
                        mProvider.stopAutoLoginTimer();
                    } else {
                        miAgentStateActionPerformed();
                    }
                }
            });

            // Opens the same agent state dialog as the auto-ready "on" path; it is left enabled in
            // every state.
            JMenuItem advancedItem = new JMenuItem();
            popupAgentStateConfig.add(advancedItem);
            advancedItem.setText(I18NUtil.getString("agent_state_dialog_label"));
            advancedItem.setIcon(UIConstants.ICON_AGENT_MENU_OFF);
            advancedItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    miAgentStateActionPerformed();
                }
            });

            // --- Enable/Disable ---------------------

            AgentStatusType state = WebAgent.getAgentState();

            // Enable table by state. LOGOUT enables login only. LOGIN enables ready, logout and
            // auto-ready. READY enables aux, logout and auto-ready. ACW and AUX enable ready, aux,
            // logout and auto-ready. BUSY and RING enable logout and auto-ready. A state matching
            // none of these keeps Swing's default, with every item enabled.
            if (state == AgentStatusType.LOGOUT) {
                readyItem.setEnabled(false);

                for (JMenuItem auxItem : auxMenuList) {
                    auxItem.setEnabled(false);
                }

                loginItem.setEnabled(true);
                logoutItem.setEnabled(false);
                autoReadyItem.setEnabled(false);
            } else if (state == AgentStatusType.LOGIN) {
                readyItem.setEnabled(true);

                for (JMenuItem auxItem : auxMenuList) {
                    auxItem.setEnabled(false);
                }

                loginItem.setEnabled(false);
                logoutItem.setEnabled(true);
                autoReadyItem.setEnabled(true);
            } else if (state == AgentStatusType.READY) {
                readyItem.setEnabled(false);

                for (JMenuItem auxItem : auxMenuList) {
                    auxItem.setEnabled(true);
                }

                loginItem.setEnabled(false);
                logoutItem.setEnabled(true);
                autoReadyItem.setEnabled(true);
            } else if (state == AgentStatusType.ACW) {
                readyItem.setEnabled(true);

                for (JMenuItem auxItem : auxMenuList) {
                    auxItem.setEnabled(true);
                }

                loginItem.setEnabled(false);
                logoutItem.setEnabled(true);
                autoReadyItem.setEnabled(true);
            } else if (state == AgentStatusType.AUX) {
                readyItem.setEnabled(true);

                for (JMenuItem auxItem : auxMenuList) {
                    auxItem.setEnabled(true);
                }

                loginItem.setEnabled(false);
                logoutItem.setEnabled(true);
                autoReadyItem.setEnabled(true);
            } else if (state == AgentStatusType.BUSY) {
                readyItem.setEnabled(false);

                for (JMenuItem auxItem : auxMenuList) {
                    auxItem.setEnabled(false);
                }

                loginItem.setEnabled(false);
                logoutItem.setEnabled(true);
                autoReadyItem.setEnabled(true);
            } else if (state == AgentStatusType.RING) {
                readyItem.setEnabled(false);

                for (JMenuItem auxItem : auxMenuList) {
                    auxItem.setEnabled(false);
                }

                loginItem.setEnabled(false);
                logoutItem.setEnabled(true);
                autoReadyItem.setEnabled(true);
            }
        }

        // The menu opens at the click's x and at y equal to the group's height, so it drops just
        // below the status group.
        popupAgentStateConfig.show(agentStatusGroup, e.getX(), agentStatusGroup.getHeight());
    }

    /**
     * Replaces any agent state dialog still referenced and does nothing for non-agents. The dialog
     * is centered over the main window: with the frame at x = 100, width 1000, and a dialog 400
     * wide, x = 100 + (1000 − 400) / 2 = 400.
     */
    public void miAgentStateActionPerformed() {
        if (agentStateDialog != null) {
            agentStateDialog.dispose();
            agentStateDialog = null;
        }

        if (PreferencesUtil.isAgent() == false) {
            return;
        }

        agentStateDialog = new AgentStateDialog(UCChatClient.getInstance());
        Dimension d = agentStateDialog.getSize();
        int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int) d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int) d.getHeight()) / 2;
        agentStateDialog.setLocation(x, y);
        agentStateDialog.setVisible(true);
        // The field holds the dialog only until setVisible(true) returns; during that time
        // onWebDisconnected can dispose it.
        agentStateDialog = null;
    }

    /**
     * Disposes whichever of the agent state, transfer and conference dialogs is still referenced,
     * then clears each field so a later open starts a new dialog.
     */
    public void onWebDisconnected() {

        if (agentStateDialog != null) {
            agentStateDialog.dispose();
            agentStateDialog = null;
        }

        if (transferDialog != null) {
            transferDialog.dispose();
            transferDialog = null;
        }

        if (conferenceDialog != null) {
            conferenceDialog.dispose();
            conferenceDialog = null;
        }

    }

    // - [Agent Status Configuration] ---------------------

    public void configAgentStatus() {
        String suffixInfo = "";

        if (ApiVersion.isApi27Later()) {
            String queueInfo = getQueueInfo();
            // getQueueInfo returns an empty string when all queues are selected, so no suffix is
            // added; with 2 of 5 selected the suffix is "(2/5)".
            if (queueInfo.length() > 0) {
                queueInfo = "(" + queueInfo + ")";
            }

            if (queueInfo.length() > 0) {
                suffixInfo += queueInfo;
            }
        }

        StringBuffer extraInfo = new StringBuffer();
        extraInfo.append("<html><div style='text-align: center;'>");
        AgentStatusType state = WebAgent.getAgentState();
        // The default text, used when the state matches none of the branches below; in that case
        // the icon is left as it was.
        String stateStr = I18NUtil.getString("agent_state_offline");
        if (state == AgentStatusType.READY) {
            stateStr = I18NUtil.getString("agent_state_ready") + suffixInfo;
            agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_READY);
        } else if (state == AgentStatusType.ACW) {
            stateStr = I18NUtil.getString("agent_state_acw") + suffixInfo;
            agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_ACW);
        } else if (state == AgentStatusType.LOGIN) {
            stateStr = I18NUtil.getString("agent_state_login") + suffixInfo;
            agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_LOGIN);
        } else if (state == AgentStatusType.AUX) {
            stateStr = I18NUtil.getString("agent_state_aux");
            // With a reason id set, the name comes from the stored reason list entry with the same
            // id. If nothing matches, or the JSON fails to parse, the generic AUX text stays.
            if (WebAgent.auxReasonId != null) {
                String auxReasonInfo = PreferencesUtil.getAuxReasonInfo();
                if (StringUtils.isNotBlank(auxReasonInfo)) {
                    try {
                        JSONArray ary = new JSONArray(auxReasonInfo);
                        for (int i = 0; i < ary.length(); i++) {
                            JSONObject obj = ary.getJSONObject(i);
                            if (obj.getLong("id") == WebAgent.auxReasonId.longValue()) {
                                stateStr = obj.getString("name");
                                break;
                            }
                        }
                    } catch (Throwable e) {
                    }
                }

                stateStr += suffixInfo;
                // Reason ids 0 to 5 select dedicated status icons, and other ids use the generic
                // AUX icon, matching the popup menu's mapping.
                if (WebAgent.auxReasonId == 0) {
                    agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_AWAY);
                } else if (WebAgent.auxReasonId == 1) {
                    agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_EAT);
                } else if (WebAgent.auxReasonId == 2) {
                    agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_MEETING);
                } else if (WebAgent.auxReasonId == 3) {
                    agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_WC);
                } else if (WebAgent.auxReasonId == 4) {
                    agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_TRAIN);
                } else if (WebAgent.auxReasonId == 5) {
                    agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_REST);
                } else {
                    agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_AUX);
                }
            } else {
                // With no reason id, the generic AUX text and icon are shown.
                stateStr = stateStr + suffixInfo;
                agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_AUX);
            }

        } else if (state == AgentStatusType.BUSY) {
            stateStr = I18NUtil.getString("agent_state_busy") + suffixInfo;
            agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_BUSY);
        } else if (state == AgentStatusType.RING) {
            stateStr = I18NUtil.getString("agent_state_ring") + suffixInfo;
            agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_RING);
        } else if (state == AgentStatusType.LOGOUT) {
            // LOGOUT and OFFLINE get no queue suffix.
            stateStr = I18NUtil.getString("agent_state_logout");
            agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_LOGOUT);
        } else if (state == AgentStatusType.OFFLINE) {
            stateStr = I18NUtil.getString("agent_state_offline");
            agentStatus.setIcon(UIConstants.ICON_AGENT_STATE_LOGOUT);
        }

        // States other than READY, ACW, LOGIN and AUX show the name padded by four non-breaking
        // spaces on each side and no duration.
        if (state != AgentStatusType.READY && state != AgentStatusType.ACW && state != AgentStatusType.LOGIN
                && state != AgentStatusType.AUX) {
            extraInfo.append("&nbsp;&nbsp;&nbsp;&nbsp;");
            extraInfo.append(stateStr);
            extraInfo.append("&nbsp;&nbsp;&nbsp;&nbsp;");

        } else {
            extraInfo.append(stateStr);
            extraInfo.append(" ");
            // The working states append WebAgent's duration text after a space.
            extraInfo.append(WebAgent.getAgentStateDuration());
        }

        if (state == AgentStatusType.ACW && PreferencesUtil.getAutoReadyOption() == 1) {
            // Whole seconds left before auto-ready, truncated by integer division: an auto-login
            // time 12500 ms ahead gives 12. The countdown line is added only for option 1 in ACW
            // and only while the result is positive.
            long restTimeToReady = (mProvider.getAutoLoginTime() - System.currentTimeMillis()) / 1000;
            if (restTimeToReady > 0) {
                extraInfo.append("<br>");
                extraInfo.append("(");
                extraInfo.append(String.format(I18NUtil.getString("agent_state_dialog_auto_ready_timer"),
                        String.valueOf(restTimeToReady)));
                extraInfo.append(")");
            }
        }

        extraInfo.append("</div></html>");

        agentStatus.setText(extraInfo.toString());
    }

    /**
     * Returns "selected/total" only when the two counts differ, otherwise an empty string. The
     * total is the length of the stored queue JSON array; it is 0 when the array is blank, or when
     * parsing fails, which is logged. Example: 3 selected of 5 gives "3/5"; 5 of 5 gives "".
     */
    private String getQueueInfo() {
        StringBuffer buffer = new StringBuffer();

        {
            int totalSize = 0;
            try {
                String queueInfoStr = PreferencesUtil.getAgentQueueInfo();
                if (StringUtils.isNotBlank(queueInfoStr)) {
                    JSONArray ary = new JSONArray(queueInfoStr);
                    totalSize = ary.length();
                }
            } catch (Throwable t) {
                Log.e(MainPanel.class.getSimpleName(), "ERROR:" + t.getLocalizedMessage(), t);
            }

            int selectedSize = PreferencesUtil.getAgentQueueSelectedSet().size();
            if (totalSize != selectedSize) {
                buffer.append(selectedSize + "/" + totalSize);
            }
        }

        return buffer.toString();
    }

    // - [Marquee] ---------------------

    public void enableMarquee() {
        // Shows the marquee and starts scrolling only from STOP, so a marquee the user paused
        // stays paused.
        marqueePanel.setVisible(true);
        if (marqueePanel.getState() == MarqueeState.STOP) {
            marqueePanel.startScrolling();
        }
    }

    public void disableMarquee() {
        marqueePanel.setVisible(false);
        // Stopping as well as hiding puts the marquee back in STOP, so the next enableMarquee
        // restarts it.
        marqueePanel.stopScrolling();
    }

    // - [Agent/Marquee Switch] ---------------------

    public void enableAgent() {
        agentStatusGroup.setVisible(true);
        agentStatus.setVisible(true);
    }

    public void disableAgent() {
        agentStatusGroup.setVisible(false);
        agentStatus.setVisible(false);
    }

    /**
     * Appends on-screen keyboard input under the same state rules as typed keys (idle, or in a
     * call with the keyboard visible), but without the per-character filter keyTyped applies.
     */
    public void onKeyEnter(String key) {
        CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
        if (callLine.getState() == CallState.IDLE) {
            callNumberField.setText(callNumberField.getText() + key);
        } else if (callLine.getState() == CallState.INCALL && mProvider.isKeyBoardVisible()) {
            callNumberField.setText(callNumberField.getText() + key);
        }
    }

    /**
     * Swing throws IllegalComponentStateException from getLocationOnScreen if the keyboard icon is
     * not showing, so callers need the bar on screen.
     */
    public Point getKeyBoradBtnLoc() {
        return lblKeyboard.getLocationOnScreen();
    }

    public void onPhoneRegisterSuccess() {
        Log.d(PhoneBarPanel.class.getSimpleName(), "phone_registerSuccess");

        // Only the change from unregistered to registered schedules a refresh; repeated success
        // callbacks just log.
        if (!mSipRegistered) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    applyPhoneState();
                }
            });
        }

        mSipRegistered = true;

    }

    public void onPhoneRegisterFail(String result) {
        Log.d(PhoneBarPanel.class.getSimpleName(), "phone_registerFail result:" + result);

        mSipRegistered = false;

        // Failures clear the flag and always schedule a refresh, which puts the bar into its
        // disabled layout.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                applyPhoneState();
            }
        });
    }

    public void onPhoneUnregisterDone(String result) {
        Log.d(PhoneBarPanel.class.getSimpleName(), "phone_unregisterDone result:" + result);

        mSipRegistered = false;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                applyPhoneState();
            }
        });
    }

    public void onPhoneStateChanged() {

        // Every line state change is deferred to the event thread, since applyPhoneState touches
        // Swing components.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                applyPhoneState();
            }
        });

    }

    /**
     * PhoneAgent changes the current line first, so the refresh and callTimeTimer both read the
     * newly selected line.
     */
    private void switchLineTo(int line) {
        PhoneAgent.getInstance().switchCurrentLine(line);
        applyPhoneState();
    }

    /**
     * A ringing line is answered and an idle line dials the number field; for any other state
     * nothing happens.
     */
    private void answerCurrentPhone() {
        CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
        if (callLine.getState() == CallState.INCOMING_CALL) {
            PhoneAgent.getInstance().answerLine(callLine.getLineId());
        } else if (callLine.getState() == CallState.IDLE) {
            dialOut();
        }
    }

    /**
     * Works only on an idle line. A blank field just takes focus. Otherwise the trimmed text goes
     * to DialoutManager and the provider closes the keyboard.
     */
    private void dialOut() {
        CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();

        if (callLine.getState() == CallState.IDLE) {
            if (TextUtils.isBlank(callNumberField.getText())) {
                callNumberField.requestFocus();
            } else {
                String input = callNumberField.getText();

                if (TextUtils.isNotBlank(input)) {
                    DialoutManager.directDialNumberForPad(UCChatClient.context, input.trim(), null);
                    mProvider.onKeyBoardClosed();
                }
            }
        }
    }

    private void hangupCurrentPhone() {
        CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
        // An idle line has nothing to end, so only a warning is logged.
        if (callLine.getState() == CallState.IDLE) {
            Log.w(PhoneBarPanel.class.getSimpleName(),
                    "line " + callLine.getLineId() + " not in incoming state, cannot answer it.");
        } else {
            // A ringing line is rejected; any other non-idle state (in call, on hold, dialing) is
            // hung up.
            if (callLine.getState() == CallState.INCOMING_CALL) {
                PhoneAgent.getInstance().rejectLine(callLine.getLineId());
            } else {
                PhoneAgent.getInstance().hangupLine(callLine.getLineId());
            }
        }
    }

    /**
     * Hold is a toggle on the current line: in state 2 (on hold) the same call resumes it.
     */
    private void holdCurrentPhone() {
        CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
        PhoneAgent.getInstance().toggleHold(callLine.getLineId());
    }

    private void muteCurrentPhone() {
        CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
        PhoneAgent.getInstance().toggleMute(callLine.getLineId());
    }

    private void recCurrentPhone() {

        // Recording needs a license. Starting a recording on a held line is refused with a toast,
        // but a recording already running on a held line can still be toggled off.
        if (PreferencesUtil.hasRecordingLicense(UCChatClient.context)) {
            CallLine callLine = PhoneAgent.getInstance().getCurrentCallLine();
            if (callLine.getState() == CallState.HOLD && callLine.isRecordingFlag() == false) { // On Hold State -> Deny recording
                ToastUtil.show(UCChatClient.context, I18NUtil.getString("call_record_not_allow_while_hold"), 20);
                return;
            }

            PhoneAgent.getInstance().toggleRecording(callLine.getLineId());
        } else {
            ToastUtil.show(UCChatClient.context, I18NUtil.getString("permission_no_rec_license"), 10);
        }
    }

    /**
     * Needs AI assistance enabled in preferences. If no AI agent is saved, the agent state dialog
     * is opened, and the preference is re-read after it returns; assistance is toggled only if a
     * selection has been saved by then.
     */
    private void aiCurrentPhone() {
        if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
            String savedAgent = PreferencesUtil.getAiAgentSelected(UCChatClient.context);
            if (StringUtils.isBlank(savedAgent)) {
                // No AI agent chosen yet: let the user pick one in the agent state dialog first
                miAgentStateActionPerformed();

                String savedAgent2 = PreferencesUtil.getAiAgentSelected(UCChatClient.context);
                if (StringUtils.isNotBlank(savedAgent2)) {
                    WebAgent.getInstance().toggleAiAssistance();
                }
            } else {
                WebAgent.getInstance().toggleAiAssistance();

            }

        } else {
            ToastUtil.show(UCChatClient.context, I18NUtil.getString("permission_no_ai_license"), 10);
        }

    }

    private void onClickTransfer() {
        int currentLine = PhoneAgent.getInstance().getCurrentLineIndex();

        if (PreferencesUtil.isNoPopupTransferEnabled()) {
            List<CallLine> lineList = PhoneAgent.getInstance().getOtherLineAbleToTransfer(currentLine);
            if (lineList != null && lineList.size() == 1) {
                CallLine callLine1 = PhoneAgent.getInstance().getCallLine(currentLine);
                CallLine callLine2 = lineList.get(0);
                WebAgent.getInstance().makeTwoStepTransfer(callLine1.getSipCallId(), callLine2.getSipCallId());
                return;
            }
        }

        if (transferDialog != null) {
            transferDialog.dispose();
            transferDialog = null;
        }

        // Centered over the main window in the same way as the agent state dialog, and cleared
        // from the field once setVisible returns.
        transferDialog = new TransferDialog(UCChatClient.getInstance(), currentLine);
        Dimension d = transferDialog.getSize();
        int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int) d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int) d.getHeight()) / 2;
        transferDialog.setLocation(x, y);
        transferDialog.setVisible(true);
        transferDialog = null;
    }

    /**
     * May be called off the event thread, so the update is posted. A change of more than 10 jumps
     * straight to the target; otherwise the bar moves halfway. Example: current 40 and target 46
     * give 43; target 70 gives 70. JProgressBar's model clamps values to 0..100.
     */
    public void onMicLevel(int level) {
        SwingUtilities.invokeLater(() -> {
            int current = micLevelBar.getValue();
            int target = level;
            if (Math.abs(target - current) > 10) {
                micLevelBar.setValue(target);
            } else {
                // Simple smoothing filter
                micLevelBar.setValue((current + target) / 2);
            }
        });
    }

    private void onClickConference() {
        int currentLineIndex = PhoneAgent.getInstance().getCurrentLineIndex();
        List<CallLine> lineList = PhoneAgent.getInstance().getOtherLineAbleToNewConf(currentLineIndex);
        List<CallLine> meetmeLineList = PhoneAgent.getInstance().getOtherConferenceLine(currentLineIndex);
        // No meet-me line and exactly one line able to join starts a new three-way call from the
        // current line and that line.
        if (meetmeLineList.size() == 0 && lineList.size() == 1) {

            // /////////////////////
            // New 3-way Calling
            // /////////////////////

            HashSet<String> participantJidSet = new HashSet<String>();

            String sipCallId1 = null;
            String sipCallId2 = null;
            String sipCallId3 = null;

            // The participant set holds the user's own JID plus each line's remote JID when it is
            // not blank; as a set it drops duplicates.
            participantJidSet.add(PreferencesUtil.getUserJid(UCChatClient.context));
            CallLine currentLine = PhoneAgent.getInstance().getCallLine(currentLineIndex);
            if (currentLineIndex == 0) {
                sipCallId1 = currentLine.getSipCallId();
            } else if (currentLineIndex == 1) {
                sipCallId2 = currentLine.getSipCallId();
            } else if (currentLineIndex == 2) {
                sipCallId3 = currentLine.getSipCallId();
            }

            PhoneLineInfo lineInfo = currentLine.getLineInfo();
            if (TextUtils.isNotBlank(lineInfo.getJid())) {
                participantJidSet.add(lineInfo.getJid());
            }

            CallLine otherLine = lineList.get(0);
            if (otherLine.getLineId() == 0) {
                sipCallId1 = otherLine.getSipCallId();
            } else if (otherLine.getLineId() == 1) {
                sipCallId2 = otherLine.getSipCallId();
            } else if (otherLine.getLineId() == 2) {
                sipCallId3 = otherLine.getSipCallId();
            }
            PhoneLineInfo otherLineInfo = otherLine.getLineInfo();
            if (TextUtils.isNotBlank(otherLineInfo.getJid())) {
                participantJidSet.add(otherLineInfo.getJid());
            }

            // An existing three-way chat room is looked up by the exact participant set and passed
            // along with the call ids.
            String roomId = UCDBChatRoom.findThreeWayCallingChatRoom(UCChatClient.context, participantJidSet);

            WebAgent.getInstance().makeThreeWayCalling(roomId, participantJidSet, sipCallId1, sipCallId2, sipCallId3);

            return;
        } else if (meetmeLineList.size() == 1 && lineList.size() == 0) {

            // /////////////////////
            // Invite to Meet-me
            // /////////////////////

            CallLine currentLine = PhoneAgent.getInstance().getCallLine(currentLineIndex);
            CallLine meetmeLine = meetmeLineList.get(0);

            WebAgent.getInstance()
                    .makeInviteConference(meetmeLine.getLineInfo().getJid(), currentLine.getSipCallId());

            return;
        }

        // Any other mix of lines opens a ConferenceDialog for the current line, centered over the
        // main window like the other dialogs.
        if (conferenceDialog != null) {
            conferenceDialog.dispose();
            conferenceDialog = null;
        }

        conferenceDialog = new ConferenceDialog(UCChatClient.getInstance(),
                currentLineIndex);
        Dimension d = conferenceDialog.getSize();
        int x = UCChatClient.getInstance().getX() + (UCChatClient.getInstance().getWidth() - (int) d.getWidth()) / 2;
        int y = UCChatClient.getInstance().getY() + (UCChatClient.getInstance().getHeight() - (int) d.getHeight()) / 2;
        conferenceDialog.setLocation(x, y);
        conferenceDialog.setVisible(true);
        conferenceDialog = null;

    }

    /**
     * Rebuilds the bar from SIP registration and the PhoneAgent lines. It runs directly from mouse
     * handlers and through invokeLater from the phone callbacks, so it runs on the event thread.
     */
    private void applyPhoneState() {
        // Unregistered: every control is greyed out, the line icons are reset, the status text is
        // cleared, and the number field is emptied and locked.
        if (!mSipRegistered) {
            lblKeyboard.setIcon(UIConstants.ICON_PBAR_KEYBOARD_DISABLED);
            line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_OFF_UNSELECTED);
            line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_OFF_UNSELECTED);
            line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_OFF_UNSELECTED);
            lblCall.setIcon(UIConstants.ICON_PBAR_DIAL_DISABLED);
            lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_DISABLED);
            callInfoLabel.setIcon(UIConstants.ICON_PBAR_STATUS_LEISURE);
            callInfoLabel.setText("");
            callTimeLabel.setText("");

            lineEnabled = false;
            keyboardEnabled = false;
            callEnabled = false;
            hangupEnabled = false;
            muteEnabledState = 0;
            recEnabledState = 0;
            holdEnabledState = 0;
            transferEnabled = false;
            conferenceEnabled = false;

            callNumberField.setText("");
            callNumberField.setEditable(false);
            // Setting the caret color to the panel background hides the caret while the field is
            // read-only.
            callNumberField.setCaretColor(getBackground());
            callNumberField.setHorizontalAlignment(JTextField.RIGHT);
        } else {
            // The timer is started and stopped by PhoneAgent.isCallIdle(), which covers every
            // line, but callTimeTimer shows the duration of the current line only. So after
            // switching to an idle line while another line is still active, it stops itself, and
            // the refresh after switching back starts it again.
            if (PhoneAgent.getInstance().isCallIdle()) {
                callTimeHandler.removeCallbacks(callTimeTimer);
                timerOn = false;
            } else {
                // timerOn keeps the self-reposting runnable from being queued twice, which would
                // double the tick rate. It is cleared when applyPhoneState sees the agent idle,
                // or by the runnable when it stops on its own (no line info), so the next refresh
                // restarts the timer.
                if (!timerOn) {
                    timerOn = true;
                    callTimeHandler.postDelayed(callTimeTimer, 0);
                }
            }

            // Once registered, line switching and the keyboard are available whatever the call
            // states.
            lineEnabled = true;
            keyboardEnabled = true;
            lblKeyboard.setIcon(UIConstants.ICON_PBAR_KEYBOARD_ENABLED);

            int current = PhoneAgent.getInstance().getCurrentLineIndex();
            for (CallLine callLine : PhoneAgent.getInstance().getCallLineAry()) {
                if (callLine.getLineId() == current) {

                    String info = "";
                    // Ringing: the call icon becomes answer, hangup rejects, all function icons
                    // are disabled, and the field shows the caller's display name read-only.
                    if (callLine.getState() == CallState.INCOMING_CALL) {
                        // Main Information --------------------
                        lblCall.setIcon(UIConstants.ICON_PBAR_RINGING);
                        lblCall.setToolTipText(I18NUtil.getString("phone_bar_btn_answer"));
                        callEnabled = true;

                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_ENABLED);
                        lblHangup.setToolTipText(I18NUtil.getString("phone_bar_btn_hangup"));
                        hangupEnabled = true;

                        if (callLine.getLineId() == 0) {
                            line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_RING_SELECTED);
                        } else if (callLine.getLineId() == 1) {
                            line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_RING_SELECTED);
                        } else if (callLine.getLineId() == 2) {
                            line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_RING_SELECTED);
                        }

                        // Functions --------------------
                        lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD_DISABLED);
                        lblHold.setToolTipText(null);
                        holdEnabledState = 0;

                        lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_DISABLED);
                        lblMute.setToolTipText(null);
                        muteEnabledState = 0;

                        lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DISABLED);
                        lblRec.setToolTipText(null);
                        recEnabledState = 0;

                        lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DISABLED);
                        lblAI.setToolTipText(null);
                        aiEnabledState = 0;

                        lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_DISABLED);
                        lblTransfer.setToolTipText(null);
                        transferEnabled = false;

                        lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_DISABLED);
                        lblConference.setToolTipText(null);
                        conferenceEnabled = false;

                        info = I18NUtil.getString("phone_notification_ringing");

                        // getLineInfo is dereferenced without a check in the non-idle branches, so
                        // these states depend on the line carrying its info.
                        callNumberField.setText(callLine.getLineInfo().getMainDispName());
                        callNumberField.setEditable(false);
                        callNumberField.setCaretColor(getBackground());
                        callNumberField.setHorizontalAlignment(JTextField.CENTER);
                    } else if (callLine.getState() == CallState.INCALL) {
                        // Main Information --------------------
                        lblCall.setIcon(UIConstants.ICON_PBAR_TALKING);
                        lblCall.setToolTipText(null);
                        callEnabled = true;

                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_ENABLED);
                        lblHangup.setToolTipText(I18NUtil.getString("phone_bar_btn_hangup"));
                        hangupEnabled = true;

                        if (callLine.getLineId() == 0) {
                            line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_TALKING_SELECTED);
                        } else if (callLine.getLineId() == 1) {
                            line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_TALKING_SELECTED);
                        } else if (callLine.getLineId() == 2) {
                            line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_TALKING_SELECTED);
                        }

                        // Functions --------------------
                        lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD);
                        lblHold.setToolTipText(I18NUtil.getString("phone_bar_btn_hold"));
                        holdEnabledState = 1;

                        if (callLine.isMute()) {
                            lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_DOWN);
                            lblMute.setToolTipText(I18NUtil.getString("phone_bar_btn_unmute"));
                            muteEnabledState = 2;
                        } else {
                            lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE);
                            lblMute.setToolTipText(I18NUtil.getString("phone_bar_btn_mute"));
                            muteEnabledState = 1;
                        }

                        if (callLine.isRecordingFlag()) {
                            lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DOWN);
                            lblRec.setToolTipText(I18NUtil.getString("phone_bar_btn_unrec"));
                            recEnabledState = 2;
                        } else {
                            lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC);
                            lblRec.setToolTipText(I18NUtil.getString("phone_bar_btn_rec"));
                            recEnabledState = 1;
                        }

                        if (callLine.isAIAssistanceFlag()) {
                            lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DOWN);
                            lblAI.setToolTipText(I18NUtil.getString("phone_bar_btn_un_ai_assistant"));
                            aiEnabledState = 2;
                        } else {
                            lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI);
                            lblAI.setToolTipText(I18NUtil.getString("phone_bar_btn_ai_assistant"));
                            aiEnabledState = 1;
                        }

                        boolean transferAvailable = PhoneAgent.getInstance()
                                .checkTransferFuncAvailable(callLine.getLineId());
                        boolean conferenceAvailable = PhoneAgent.getInstance()
                                .checkConferenceferFuncAvailable(callLine.getLineId());

                        if (transferAvailable) {
                            lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER);
                            lblTransfer.setToolTipText(I18NUtil.getString("phone_bar_btn_transfer"));
                            transferEnabled = true;
                        } else {
                            lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_DISABLED);
                            lblTransfer.setToolTipText(null);
                            transferEnabled = false;
                        }

                        if (conferenceAvailable) {
                            lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE);
                            lblConference.setToolTipText(I18NUtil.getString("phone_bar_btn_conf"));
                            conferenceEnabled = true;
                        } else {
                            lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_DISABLED);
                            lblConference.setToolTipText(null);
                            conferenceEnabled = false;
                        }

                        info = I18NUtil.getString("phone_notification_talking");

                        // With the keyboard open, the field is cleared and editable for tone
                        // digits (see the keyTyped filter); otherwise it shows the remote party
                        // read-only.
                        if (mProvider.isKeyBoardVisible()) {
                            callNumberField.setText("");
                            callNumberField.setEditable(true);
                            callNumberField.setCaretColor(Color.LIGHT_GRAY);
                            callNumberField.setHorizontalAlignment(JTextField.RIGHT);
                        } else {
                            callNumberField.setText(callLine.getLineInfo().getMainDispName());
                            callNumberField.setEditable(false);
                            callNumberField.setCaretColor(getBackground());
                            callNumberField.setHorizontalAlignment(JTextField.CENTER);
                        }

                    } else if (callLine.getState() == CallState.HOLD) {
                        // Main Information --------------------
                        lblCall.setIcon(UIConstants.ICON_PBAR_TALKING);
                        lblCall.setToolTipText(null);
                        callEnabled = true;

                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_ENABLED);
                        lblHangup.setToolTipText(I18NUtil.getString("phone_bar_btn_hangup"));
                        hangupEnabled = true;

                        if (callLine.getLineId() == 0) {
                            line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_HOLD_SELECTED);
                        } else if (callLine.getLineId() == 1) {
                            line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_HOLD_SELECTED);
                        } else if (callLine.getLineId() == 2) {
                            line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_HOLD_SELECTED);
                        }

                        // Functions --------------------
                        lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD_DOWN);
                        lblHold.setToolTipText(I18NUtil.getString("phone_bar_btn_unhold"));
                        holdEnabledState = 2;

                        if (callLine.isMute()) {
                            lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_DOWN);
                            lblMute.setToolTipText(I18NUtil.getString("phone_bar_btn_unmute"));
                            muteEnabledState = 2;
                        } else {
                            lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE);
                            lblMute.setToolTipText(I18NUtil.getString("phone_bar_btn_mute"));
                            muteEnabledState = 1;
                        }

                        if (callLine.isRecordingFlag()) {
                            lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DOWN);
                            lblRec.setToolTipText(I18NUtil.getString("phone_bar_btn_unrec"));
                            recEnabledState = 2;
                        } else {
                            lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DISABLED);
                            lblRec.setToolTipText(null);
                            recEnabledState = 0;
                        }

                        if (callLine.isAIAssistanceFlag()) {
                            lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DOWN);
                            lblAI.setToolTipText(I18NUtil.getString("phone_bar_btn_un_ai_assistant"));
                            aiEnabledState = 2;
                        } else {
                            lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DISABLED);
                            lblAI.setToolTipText(null);
                            aiEnabledState = 0;
                        }

                        boolean transferAvailable = PhoneAgent.getInstance()
                                .checkTransferFuncAvailable(callLine.getLineId());
                        boolean conferenceAvailable = PhoneAgent.getInstance()
                                .checkConferenceferFuncAvailable(callLine.getLineId());

                        if (transferAvailable) {
                            lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER);
                            lblTransfer.setToolTipText(I18NUtil.getString("phone_bar_btn_transfer"));
                            transferEnabled = true;
                        } else {
                            lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_DISABLED);
                            lblTransfer.setToolTipText(null);
                            transferEnabled = false;
                        }

                        if (conferenceAvailable) {
                            lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE);
                            lblConference.setToolTipText(I18NUtil.getString("phone_bar_btn_conf"));
                            conferenceEnabled = true;
                        } else {
                            lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_DISABLED);
                            lblConference.setToolTipText(null);
                            conferenceEnabled = false;
                        }

                        info = I18NUtil.getString("phone_notification_hold");

                        callNumberField.setText(callLine.getLineInfo().getMainDispName());
                        callNumberField.setEditable(false);
                        callNumberField.setCaretColor(getBackground());
                        callNumberField.setHorizontalAlignment(JTextField.CENTER);
                    } else if (callLine.getState() == CallState.OUTGOING_CALL) {
                        // Main Information --------------------
                        lblCall.setIcon(UIConstants.ICON_PBAR_DIALING);
                        lblCall.setToolTipText(I18NUtil.getString("phone_bar_btn_call"));
                        callEnabled = true;

                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_ENABLED);
                        lblHangup.setToolTipText(I18NUtil.getString("phone_bar_btn_hangup"));
                        hangupEnabled = true;

                        if (callLine.getLineId() == 0) {
                            line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_TALKING_SELECTED);
                        } else if (callLine.getLineId() == 1) {
                            line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_TALKING_SELECTED);
                        } else if (callLine.getLineId() == 2) {
                            line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_TALKING_SELECTED);
                        }

                        // Functions --------------------
                        lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD_DISABLED);
                        lblHold.setToolTipText(null);
                        holdEnabledState = 0;

                        if (callLine.isMute()) {
                            lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_DOWN);
                            lblMute.setToolTipText(I18NUtil.getString("phone_bar_btn_unmute"));
                            muteEnabledState = 2;
                        } else {
                            lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE);
                            lblMute.setToolTipText(I18NUtil.getString("phone_bar_btn_mute"));
                            muteEnabledState = 1;
                        }

                        if (callLine.isRecordingFlag()) {
                            lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DOWN);
                            lblRec.setToolTipText(I18NUtil.getString("phone_bar_btn_unrec"));
                            recEnabledState = 2;
                        } else {
                            lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC);
                            lblRec.setToolTipText(I18NUtil.getString("phone_bar_btn_rec"));
                            recEnabledState = 1;
                        }

                        if (callLine.isAIAssistanceFlag()) {
                            lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DOWN);
                            lblAI.setToolTipText(I18NUtil.getString("phone_bar_btn_un_ai_assistant"));
                            aiEnabledState = 2;
                        } else {
                            lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI);
                            lblAI.setToolTipText(I18NUtil.getString("phone_bar_btn_ai_assistant"));
                            aiEnabledState = 1;
                        }

                        lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_DISABLED);
                        lblTransfer.setToolTipText(null);
                        transferEnabled = false;

                        lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_DISABLED);
                        lblConference.setToolTipText(null);
                        conferenceEnabled = false;

                        info = I18NUtil.getString("phone_notification_dialing");

                        callNumberField.setText(callLine.getLineInfo().getMainDispName());
                        callNumberField.setEditable(false);
                        callNumberField.setCaretColor(getBackground());
                        callNumberField.setHorizontalAlignment(JTextField.CENTER);
                    } else {
                        // Main Information --------------------
                        lblCall.setIcon(UIConstants.ICON_PBAR_DIAL_ENABLED);
                        lblCall.setToolTipText(I18NUtil.getString("phone_bar_btn_call"));
                        callEnabled = true;

                        lblHangup.setIcon(UIConstants.ICON_PBAR_HANGUP_DISABLED);
                        lblHangup.setToolTipText(null);
                        hangupEnabled = false;

                        if (callLine.getLineId() == 0) {
                            line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_OFF_SELECTED);
                        } else if (callLine.getLineId() == 1) {
                            line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_OFF_SELECTED);
                        } else if (callLine.getLineId() == 2) {
                            line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_OFF_SELECTED);
                        }

                        // Functions --------------------
                        lblHold.setIcon(UIConstants.ICON_PHONE_FUN_HOLD_DISABLED);
                        lblHold.setToolTipText(null);
                        holdEnabledState = 0;

                        lblMute.setIcon(UIConstants.ICON_PHONE_FUN_MUTE_DISABLED);
                        lblMute.setToolTipText(null);
                        muteEnabledState = 0;

                        lblRec.setIcon(UIConstants.ICON_PHONE_FUN_REC_DISABLED);
                        lblRec.setToolTipText(null);
                        recEnabledState = 0;

                        lblAI.setIcon(UIConstants.ICON_PHONE_FUN_AI_DISABLED);
                        lblAI.setToolTipText(null);
                        aiEnabledState = 0;

                        lblTransfer.setIcon(UIConstants.ICON_PHONE_FUN_TRANSFER_DISABLED);
                        lblTransfer.setToolTipText(null);
                        transferEnabled = false;

                        lblConference.setIcon(UIConstants.ICON_PHONE_FUN_CONFERENCE_DISABLED);
                        lblConference.setToolTipText(null);
                        conferenceEnabled = false;

                        callNumberField.setText("");
                        callNumberField.setEditable(true);
                        callNumberField.setCaretColor(Color.LIGHT_GRAY);
                        callNumberField.setHorizontalAlignment(JTextField.RIGHT);

                        callTimeLabel.setText("");
                    }

                    // Builds a suffix for the status text. Muted and recording gives "(muted
                    // recording)" with the localized words and a space between them; one flag
                    // alone gives just that word in parentheses; neither adds nothing.
                    StringBuffer buffer = new StringBuffer();
                    if (callLine.isMute() || callLine.isRecordingFlag()) {
                        buffer.append("(");
                        if (callLine.isMute()) {
                            buffer.append(I18NUtil.getString("call_notice_call_muted"));
                        }
                        if (callLine.isRecordingFlag()) {
                            if (callLine.isMute()) {
                                buffer.append(" ");
                            }
                            buffer.append(I18NUtil.getString("call_notice_call_recording_on"));
                        }
                        buffer.append(")");
                    }

                    // The recording icon follows the flag in any state, idle included.
                    if (callLine.isRecordingFlag()) {
                        callInfoLabel.setIcon(UIConstants.ICON_PBAR_STATUS_RECORDING);
                    } else {
                        callInfoLabel.setIcon(UIConstants.ICON_PBAR_STATUS_LEISURE);
                    }
                    callInfoLabel.setText(info + buffer.toString());
                } else if (callLine.getState() == CallState.INCOMING_CALL) {
                    if (callLine.getLineId() == 0) {
                        line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_RING_UNSELECTED);
                    } else if (callLine.getLineId() == 1) {
                        line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_RING_UNSELECTED);
                    } else if (callLine.getLineId() == 2) {
                        line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_RING_UNSELECTED);
                    }
                } else if (callLine.getState() == CallState.INCALL) {
                    if (callLine.getLineId() == 0) {
                        line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_TALKING_UNSELECTED);
                    } else if (callLine.getLineId() == 1) {
                        line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_TALKING_UNSELECTED);
                    } else if (callLine.getLineId() == 2) {
                        line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_TALKING_UNSELECTED);
                    }
                } else if (callLine.getState() == CallState.HOLD) {
                    if (callLine.getLineId() == 0) {
                        line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_HOLD_UNSELECTED);
                    } else if (callLine.getLineId() == 1) {
                        line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_HOLD_UNSELECTED);
                    } else if (callLine.getLineId() == 2) {
                        line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_HOLD_UNSELECTED);
                    }
                } else if (callLine.getState() == CallState.OUTGOING_CALL) {
                    if (callLine.getLineId() == 0) {
                        line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_TALKING_UNSELECTED);
                    } else if (callLine.getLineId() == 1) {
                        line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_TALKING_UNSELECTED);
                    } else if (callLine.getLineId() == 2) {
                        line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_TALKING_UNSELECTED);
                    }
                } else {
                    if (callLine.getLineId() == 0) {
                        line1Label.setIcon(UIConstants.ICON_PHONE_LINE_1_OFF_UNSELECTED);
                    } else if (callLine.getLineId() == 1) {
                        line2Label.setIcon(UIConstants.ICON_PHONE_LINE_2_OFF_UNSELECTED);
                    } else if (callLine.getLineId() == 2) {
                        line3Label.setIcon(UIConstants.ICON_PHONE_LINE_3_OFF_UNSELECTED);
                    }
                }
            }
        }
    }

}
