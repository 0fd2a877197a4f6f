/*
 * Login form that picks the company by enterprise number or server address, takes the id and
 * password, stores them in the preferences and starts the login. The mode field gates doLogin and
 * locks the fields while a login is under way. doLogin validates the input, switches to LOGIN and
 * stores the values. It then either sets the host directly and calls WebAgent.login, or first runs
 * VerifyEnterpriseNoTask. A receiver registered in the constructor turns failure broadcasts into a
 * message and a return to WAIT, but only while the client is in login mode and this panel is in
 * LOGIN. The preferences are the shared state: loadFields reads them and doLogin writes them.
 */
package com.torbeto.ezuc.client.login;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.LoginMsgUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseNoTask;
import com.torbeto.mobile.ezuc.util.AppConstUtil;
import com.torbeto.mobile.ezuc.util.ICheckCompleteListener;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The login screen: the company is given by enterprise number or by server address, then the
 * login id and password. A login started here ends in WEB_LOGIN_DONE, which the main panel takes
 * over, or in a failure shown on this panel.
 */
@SuppressWarnings("serial")
public class LoginPanel extends JPanel {

    /**
     * WAIT takes the user's input; LOGIN waits for the server, with the fields locked.
     */
    public enum Mode {
        WAIT, LOGIN
    }

    private JRadioButton rbEnterpriseNo;
    private JRadioButton rbServerIp;
    private JTextField txtServer;
    private JTextField txtLoginId;
    private JPasswordField txtPassword;
    private JCheckBox chbRemember;
    private JButton btnLogin;
    private JLabel lblMessage;

    /**
     * volatile because the receiver reads it from onReceive before switching to the event thread,
     * while the Swing thread writes it.
     */
    private volatile Mode mode = Mode.WAIT;
    /**
     * The enterprise-number check under way, or null when there is none; it is set and cleared on
     * the Swing thread.
     */
    private VerifyEnterpriseNoTask verifyTask;

    public LoginPanel() {
        // The GUI is built first so the fields exist before any broadcast can reach applyMode.
        initGUI();
        initReceiver();
    }

    private void initGUI() {
        setLayout(new GridBagLayout());
        setBackground(UIConstants.BACKGROUND_LOGIN);
        Context ctx = UCChatClient.context;

        // Each full-width row advances row after use; the two radio buttons share one row, so only
        // the second advances it.
        int row = 0;
        add(new JLabel(UIConstants.ICON_LOGIN_LOGO_EZUC), gbc(0, row++, 2, new Insets(30, 30, 25, 30)));

        rbEnterpriseNo = new JRadioButton(I18NUtil.getString("login_label_enterprise_no"));
        rbServerIp = new JRadioButton(I18NUtil.getString("login_label_server_ip"));
        ButtonGroup group = new ButtonGroup();
        group.add(rbEnterpriseNo);
        group.add(rbServerIp);
        rbEnterpriseNo.setOpaque(false);
        rbServerIp.setOpaque(false);
        rbEnterpriseNo.setForeground(AppConstUtil.LOGIN_FORGROUND_COLOR);
        rbServerIp.setForeground(AppConstUtil.LOGIN_FORGROUND_COLOR);
        rbEnterpriseNo.setName("rbEnterpriseNo");
        rbServerIp.setName("rbServerIp");
        add(rbEnterpriseNo, gbc(0, row, 1, new Insets(0, 30, 5, 5)));
        add(rbServerIp, gbc(1, row++, 1, new Insets(0, 5, 5, 30)));

        txtServer = new JTextField();
        txtServer.setName("txtServer");
        add(txtServer, field(row++));

        add(label("login_label_id"), gbc(0, row++, 2, new Insets(10, 30, 2, 30)));
        txtLoginId = new JTextField();
        txtLoginId.setName("txtLoginId");
        add(txtLoginId, field(row++));

        add(label("login_label_password"), gbc(0, row++, 2, new Insets(10, 30, 2, 30)));
        txtPassword = new JPasswordField();
        txtPassword.setName("txtPassword");
        add(txtPassword, field(row++));

        chbRemember = new JCheckBox(I18NUtil.getString("login_label_remember_me"));
        chbRemember.setName("chbRemember");
        chbRemember.setOpaque(false);
        chbRemember.setForeground(AppConstUtil.LOGIN_FORGROUND_COLOR);
        add(chbRemember, gbc(0, row++, 2, new Insets(10, 30, 0, 30)));

        btnLogin = new JButton(I18NUtil.getString("login_btn_login"));
        btnLogin.setName("btnLogin");
        btnLogin.setPreferredSize(new Dimension(120, 32));
        btnLogin.addActionListener(e -> doLogin());
        // Overrides the WEST anchor of gbc so the fixed-size button sits in the middle.
        GridBagConstraints c = gbc(0, row++, 2, new Insets(15, 30, 5, 30));
        c.anchor = GridBagConstraints.CENTER;
        add(btnLogin, c);

        lblMessage = new JLabel(" ", SwingConstants.CENTER);
        lblMessage.setName("lblMessage");
        lblMessage.setForeground(Color.RED);
        lblMessage.setFont(UIConstants.FONT_12_PLAIN);
        c = gbc(0, row++, 2, new Insets(5, 30, 20, 30));
        c.fill = GridBagConstraints.HORIZONTAL;
        add(lblMessage, c);

        // Enter in any field logs in.
        txtServer.addActionListener(e -> doLogin());
        txtLoginId.addActionListener(e -> doLogin());
        txtPassword.addActionListener(e -> doLogin());

        // Only the stored IP mode selects the server address; any other stored value selects the
        // enterprise number.
        boolean ipMode = PreferencesUtil.MODE_ENT_IP.equals(PreferencesUtil.getEnterpriseNoMode(ctx));
        rbServerIp.setSelected(ipMode);
        rbEnterpriseNo.setSelected(!ipMode);
        // Switching the radio button replaces the field text with the stored value for that mode,
        // discarding whatever was typed.
        rbEnterpriseNo.addActionListener(e -> txtServer.setText(PreferencesUtil.getEnterpriseNo(ctx)));
        rbServerIp.addActionListener(e -> txtServer.setText(PreferencesUtil.getEnterpriseIp(ctx)));
        // Must run after the radio buttons are set, because loadFields reads
        // rbServerIp.isSelected().
        loadFields();
    }

    private JLabel label(String key) {
        JLabel l = new JLabel(I18NUtil.getString(key));
        l.setFont(UIConstants.FONT_12_PLAIN);
        l.setForeground(AppConstUtil.LOGIN_FORGROUND_COLOR);
        return l;
    }

    /**
     * Full-width input row, stretched horizontally and padded 6 pixels taller than the text
     * field's own height.
     */
    private GridBagConstraints field(int row) {
        GridBagConstraints c = gbc(0, row, 2, new Insets(0, 30, 0, 30));
        c.fill = GridBagConstraints.HORIZONTAL;
        c.ipady = 6;
        return c;
    }

    private static GridBagConstraints gbc(int x, int y, int width, Insets insets) {
        // weightx 1.0 lets both columns share extra width; anchored west with no fill unless a
        // caller changes it.
        return new GridBagConstraints(x, y, width, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0);
    }

    /**
     * The stored company, id and, unless it must be typed again, the password.
     */
    private void loadFields() {
        Context ctx = UCChatClient.context;
        // The field shows whichever stored value matches the selected radio button.
        txtServer.setText(rbServerIp.isSelected() ? PreferencesUtil.getEnterpriseIp(ctx) : PreferencesUtil.getEnterpriseNo(ctx));
        String loginId = PreferencesUtil.getLoginID(ctx);
        txtLoginId.setText(loginId == null ? "" : loginId);
        // retype set means the password was not remembered: the field stays empty and the remember
        // box is cleared. A null id or password also shows as empty.
        boolean retype = PreferencesUtil.isNeedRetypeLoginPWD(ctx);
        String pwd = PreferencesUtil.getLoginPWD(ctx);
        txtPassword.setText(retype || pwd == null ? "" : pwd);
        chbRemember.setSelected(!retype);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The image is stretched over the whole panel when loaded; otherwise only the background
        // colour shows.
        if (UIConstants.IMAGE_LOGIN_BACKGROUND != null) {
            g.drawImage(UIConstants.IMAGE_LOGIN_BACKGROUND, 0, 0, getWidth(), getHeight(), this);
        }
    }

    /**
     * Shown anew: WAIT refills the fields from the preferences, so a logout shows what is stored
     * now.
     */
    public void setMode(Mode mode) {
        // Only WAIT reloads the fields and clears the message; LOGIN keeps what is typed.
        if (mode == Mode.WAIT) {
            loadFields();
            lblMessage.setText(" ");
        }
        applyMode(mode);
    }

    /**
     * LOGIN locks the fields while the server is asked; WAIT unlocks them as they are.
     */
    private void applyMode(Mode mode) {
        this.mode = mode;
        boolean wait = mode == Mode.WAIT;
        // Only LOGIN writes a message; WAIT leaves the label as it is, so callers set their
        // message after calling this.
        if (!wait) {
            lblMessage.setText(I18NUtil.getString("login_notice_logging_in"));
        }
        rbEnterpriseNo.setEnabled(wait);
        rbServerIp.setEnabled(wait);
        txtServer.setEnabled(wait);
        txtLoginId.setEnabled(wait);
        txtPassword.setEnabled(wait);
        chbRemember.setEnabled(wait);
        btnLogin.setEnabled(wait);
    }

    /**
     * Puts the caret in the first empty field.
     */
    public void focusFirstEmptyField() {
        // The password field gets focus once the other two are filled, even if it already holds
        // text.
        if (txtServer.getText().isEmpty()) {
            txtServer.requestFocusInWindow();
        } else if (txtLoginId.getText().isEmpty()) {
            txtLoginId.requestFocusInWindow();
        } else {
            txtPassword.requestFocusInWindow();
        }
    }

    private void showMessage(String msg) {
        // A single space instead of empty text keeps the label's height, so the layout does not
        // jump.
        lblMessage.setText(msg == null || msg.isEmpty() ? " " : msg);
    }

    /**
     * Every field must be filled. The id and password are stored for the connection to read;
     * an enterprise number is first verified (the answer gives the server), a server address is
     * used as it is.
     */
    private void doLogin() {
        // Enter in a field or a second click while a login is under way is ignored.
        if (mode != Mode.WAIT) {
            return;
        }
        final Context ctx = UCChatClient.context;
        // The server and id are trimmed; the password is taken exactly as typed.
        final String server = txtServer.getText().trim();
        final String loginId = txtLoginId.getText().trim();
        final String password = new String(txtPassword.getPassword());
        if (server.isEmpty()) {
            showMessage(I18NUtil.getString(rbServerIp.isSelected() ? "login_notice_empty_server_ip" : "login_notice_empty_enterprise_no"));
            txtServer.requestFocusInWindow();
            return;
        }
        if (loginId.isEmpty()) {
            showMessage(I18NUtil.getString("login_notice_empty_id"));
            txtLoginId.requestFocusInWindow();
            return;
        }
        if (password.isEmpty()) {
            showMessage(I18NUtil.getString("login_notice_empty_password"));
            txtPassword.requestFocusInWindow();
            return;
        }

        // Locks the fields before anything is stored or sent, so the input cannot change under the
        // login.
        applyMode(Mode.LOGIN);
        // Stored before the login starts because the connection reads the id and password from the
        // preferences. An unchecked remember box marks the password to be typed again.
        PreferencesUtil.setLoginInfo(ctx, loginId, password);
        PreferencesUtil.setLoginRetype(ctx, !chbRemember.isSelected());

        if (rbServerIp.isSelected()) {
            // In address mode the typed address becomes both host and external host on the SSL web
            // port, and the stored enterprise number is cleared.
            PreferencesUtil.setEnterpriseNoMode(ctx, PreferencesUtil.MODE_ENT_IP);
            PreferencesUtil.setEnterpriseIp(ctx, server);
            PreferencesUtil.setEnterpriseNo(ctx, "");
            PreferencesUtil.setHost(ctx, server);
            PreferencesUtil.setExternalHost(ctx, server);
            PreferencesUtil.setExternalPort(ctx, UCMobileConstants.UC_WEB_PORT_SSL);
            WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        } else {
            PreferencesUtil.setEnterpriseNoMode(ctx, PreferencesUtil.MODE_ENT_NO);
            // A check still held in verifyTask is cancelled before a new one replaces it.
            if (verifyTask != null) {
                verifyTask.cancel(true);
            }
            verifyTask = new VerifyEnterpriseNoTask(ctx, server, new ICheckCompleteListener() {
                public void onCheckCompleted(Object data, int result) {
                    // The listener may be called off the Swing thread, so the panel's state and
                    // fields are updated on the event thread.
                    SwingUtilities.invokeLater(() -> {
                        verifyTask = null;
                        // A result of 0 means the number was accepted: it is stored, the address
                        // is cleared and the login starts.
                        if (result == 0) {
                            PreferencesUtil.setEnterpriseNo(ctx, server);
                            PreferencesUtil.setEnterpriseIp(ctx, "");
                            WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
                        } else {
                            Log.w(LoginPanel.class.getSimpleName(), "enterprise number check failed: " + result);
                            applyMode(Mode.WAIT);
                            // RESULT_INPUT_ERROR means the number itself was rejected; any other
                            // nonzero result is shown as a connection problem naming the app.
                            showMessage(result == VerifyEnterpriseNoTask.RESULT_INPUT_ERROR
                                    ? I18NUtil.getString("login_notice_enterprise_no_failed")
                                    : String.format(I18NUtil.getString("network_server_connect_fail_try_later"), I18NUtil.getAppName()));
                        }
                    });
                }
            });
            // Runs the check; the outcome comes back only through the listener above.
            verifyTask.execute();
        }
    }

    /**
     * Failures are this panel's only while the window shows it; the main panel handles the rest.
     */
    private void initReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Failures that arrive while the window shows another screen, or when no login was
                // started here, are left to the rest of the client.
                if (!UCChatClient.getInstance().isLoginMode() || mode != Mode.LOGIN) {
                    return;
                }
                final String msg;
                // A login failure shows the server's returnInfo when it is not blank, otherwise
                // the text for LOGOUTREASON (-1 when the extra is missing). A connect failure gets
                // the generic "try later" message.
                if ("ezuc.intent.action.event.WEB_LOGIN_FAILED".equals(intent.getAction())) {
                    String returnInfo = intent.getStringExtra("returnInfo");
                    msg = TextUtils.isNotBlank(returnInfo) ? returnInfo
                            : LoginMsgUtil.getLoginMsg(intent.getIntExtra("LOGOUTREASON", -1));
                } else {
                    msg = String.format(I18NUtil.getString("network_server_connect_fail_try_later"), I18NUtil.getAppName());
                }
                // applyMode comes before showMessage so the "logging in" text is replaced by the
                // failure text.
                SwingUtilities.invokeLater(() -> {
                    applyMode(Mode.WAIT);
                    showMessage(msg);
                });
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.WEB_LOGIN_FAILED");
        filter.addAction("ezuc.intent.action.event.WEB_TRY_CONNECT_FAILED");
        UCChatClient.context.registerReceiver(receiver, filter);
    }
}
