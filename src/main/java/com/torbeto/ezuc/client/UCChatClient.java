package com.torbeto.ezuc.client;

import com.torbeto.ezuc.client.component.GlassPanelCallback;
import com.torbeto.ezuc.client.login.LoginPanel;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * The program's one main window. Its content pane is the login panel, the loading panel or the
 * main panel; dialogs and prompts are shown over it in the glass pane.
 */
@SuppressWarnings("serial")
public class UCChatClient extends JFrame {

    /**
     * The desktop stand-in for the phone app's application context. It exists before the frame,
     * because start-up opens the databases and preferences with it first.
     */
    public static Context context = new Context();

    private static volatile UCChatClient instance;

    private static final Dimension LOGIN_SIZE = new Dimension(400, 560);
    private static final Dimension MAIN_SIZE = new Dimension(1024, 720);

    private final MainPanel mainPanel;
    private LoginPanel loginPanel;
    private final JPanel loadingPanel;
    private final JLabel lblLoadingText;
    private final JPanel glassPanel;
    private final JPanel importProgressPanel;
    private final JLabel lblImportProgress;
    private GlassPanelCallback glassPanelCallback;
    private boolean glassHideOnClick;
    private TrayIcon trayIcon;

    public static UCChatClient getInstance() {
        if (instance == null) {
            synchronized (UCChatClient.class) {
                if (instance == null) {
                    instance = new UCChatClient();
                }
            }
        }
        return instance;
    }

    private UCChatClient() {
        super(I18NUtil.getAppName());
        setIconImages(UIConstants.APP_ICONS);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Parts of the main panel ask for the frame while it is being built.
        instance = this;

        lblLoadingText = new JLabel("", SwingConstants.CENTER);
        lblLoadingText.setFont(UIConstants.FONT_14_PLAIN);
        loadingPanel = new JPanel(new GridBagLayout());
        loadingPanel.setBackground(UIConstants.BACKGROUND_LOADING_PANEL);
        loadingPanel.add(new JLabel(UIConstants.ICON_LOGIN_LOGO_EZUC), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 20, 0), 0, 0));
        JProgressBar loadingBar = new JProgressBar();
        loadingBar.setIndeterminate(true);
        loadingPanel.add(loadingBar, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        loadingPanel.add(lblLoadingText, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        glassPanel = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(new Color(0, 0, 0, 96));
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        glassPanel.setOpaque(false);
        glassPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Clicks outside the shown component close it only where the caller allowed it.
                if (glassHideOnClick && glassPanel.getComponentAt(e.getPoint()) == glassPanel) {
                    hideGlassPanel();
                }
            }
        });
        glassPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "glassEsc");
        setGlassPane(glassPanel);

        importProgressPanel = new JPanel(new BorderLayout(10, 0));
        importProgressPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 30, 20, 30));
        importProgressPanel.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
        lblImportProgress = new JLabel(I18NUtil.getString("init_data_notice_loading"));
        lblImportProgress.setFont(UIConstants.FONT_14_PLAIN);
        importProgressPanel.add(lblImportProgress, BorderLayout.NORTH);
        JProgressBar importBar = new JProgressBar();
        importBar.setIndeterminate(true);
        importProgressPanel.add(importBar, BorderLayout.CENTER);

        mainPanel = new MainPanel();
        initTrayIcon();

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onWindowClosing();
            }
        });
        addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                mainPanel.setGainFocus(true, e.getOppositeWindow());
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                mainPanel.setGainFocus(false, e.getOppositeWindow());
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                saveMainBounds();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                saveMainBounds();
            }
        });
    }

    /**
     * A tray icon only where the system has a tray; double-click brings the window back.
     */
    private void initTrayIcon() {
        if (!SystemTray.isSupported()) {
            return;
        }
        try {
            trayIcon = new TrayIcon(UIConstants.ICON_LOGO32.getImage(), I18NUtil.getAppName());
            trayIcon.setImageAutoSize(true);
            trayIcon.addActionListener(e -> handleMoveToFront());
            SystemTray.getSystemTray().add(trayIcon);
        } catch (Exception e) {
            Log.e(UCChatClient.class.getSimpleName(), "tray icon: " + e.getLocalizedMessage(), e);
            trayIcon = null;
        }
    }

    /**
     * With no remembered close policy the user is asked in the glass panel. Closing the login or
     * loading screen quits at once: there is no main window to keep.
     */
    private void onWindowClosing() {
        if (getContentPane() != mainPanel) {
            exit();
            return;
        }
        // getClosePolicy reads a missing key as "close", so the key itself tells whether the user
        // has chosen.
        boolean remembered = PreferencesUtil.getString(context, "application.closePolicy", null) != null;
        if (!remembered) {
            showGlassPanel(new ClosePolicyPanel(), false);
            return;
        }
        if (PreferencesUtil.getClosePolicy() == PreferencesUtil.ClosePolicy.minimize) {
            setState(JFrame.ICONIFIED);
        } else {
            WebAgent.getInstance().logout(2002, false);
        }
    }

    public MainPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Null where the system has no tray.
     */
    public TrayIcon getTrayIcon() {
        return trayIcon;
    }

    /**
     * True while the login panel is the window's content, that is while a login started from the
     * login panel is pending.
     */
    public boolean isLoginMode() {
        return loginPanel != null && getContentPane() == loginPanel;
    }

    public void showLoginPanel(LoginPanel.Mode mode) {
        hideGlassPanel();
        if (loginPanel == null) {
            loginPanel = new LoginPanel();
        }
        loginPanel.setMode(mode);
        switchContent(loginPanel);
        setResizable(false);
        setExtendedState(JFrame.NORMAL);
        setSize(LOGIN_SIZE);
        setLocationRelativeTo(null);
        setVisible(true);
        loginPanel.focusFirstEmptyField();
    }

    /**
     * Mode 0 follows a login from the login panel, mode 1 an automatic login at start; both show
     * the same waiting screen, mode 1 in the main window's size.
     */
    public void showLoadingDataPanel(int mode) {
        lblLoadingText.setText("");
        switchContent(loadingPanel);
        if (mode == 1) {
            setResizable(true);
            restoreMainBounds();
        }
    }

    public void setLoadingDataText(String text) {
        lblLoadingText.setText(text);
    }

    public void showMainPanel(int mode) {
        Log.i(UCChatClient.class.getSimpleName(), "showMainPanel mode:" + mode);
        switchContent(mainPanel);
        setResizable(true);
        if (mode == 0) {
            restoreMainBounds();
        }
        setVisible(true);
    }

    private void switchContent(Container panel) {
        if (getContentPane() != panel) {
            setContentPane(panel);
            getRootPane().revalidate();
            repaint();
        }
    }

    /**
     * WINDOW_BOUNDS holds "x,y,width,height"; a missing or broken value centres the default size.
     */
    private void restoreMainBounds() {
        Rectangle bounds = null;
        String saved = PreferencesUtil.getWindowBounds(context);
        if (saved != null) {
            try {
                String[] split = saved.split(",");
                bounds = new Rectangle(Integer.parseInt(split[0].trim()), Integer.parseInt(split[1].trim()),
                        Integer.parseInt(split[2].trim()), Integer.parseInt(split[3].trim()));
            } catch (Exception e) {
                bounds = null;
            }
        }
        if (bounds != null && bounds.width > 0 && bounds.height > 0) {
            setBounds(bounds);
        } else {
            setSize(MAIN_SIZE);
            setLocationRelativeTo(null);
        }
        if (PreferencesUtil.isMaxWindows(context)) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
    }

    /**
     * Only the main window's place is kept; a maximized window keeps its last normal bounds.
     */
    private void saveMainBounds() {
        if (mainPanel == null || getContentPane() != mainPanel || (getExtendedState() & JFrame.ICONIFIED) != 0) {
            return;
        }
        boolean max = (getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
        PreferencesUtil.setMaxWindows(context, max);
        if (!max) {
            Rectangle r = getBounds();
            PreferencesUtil.setWindowBounds(context, r.x + "," + r.y + "," + r.width + "," + r.height);
        }
    }

    public void showGlassPanel(JComponent component, boolean hideOnClickOutside) {
        showGlassPanel(component, hideOnClickOutside, hideOnClickOutside, null, null);
    }

    /**
     * Shows component over the dimmed window, centred or at location. Escape and a click beside
     * it close it only where allowed; callback.onHide runs when it is hidden.
     */
    public void showGlassPanel(JComponent component, boolean hideOnClickOutside, boolean hideOnEscape,
            Point location, GlassPanelCallback callback) {
        glassPanel.removeAll();
        glassHideOnClick = hideOnClickOutside;
        glassPanelCallback = callback;
        if (location != null) {
            glassPanel.setLayout(null);
            component.setSize(component.getPreferredSize());
            component.setLocation(location);
            glassPanel.add(component);
        } else {
            glassPanel.setLayout(new GridBagLayout());
            glassPanel.add(component, new GridBagConstraints());
        }
        glassPanel.getActionMap().put("glassEsc", hideOnEscape ? new AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                hideGlassPanel();
            }
        } : null);
        glassPanel.setVisible(true);
        glassPanel.revalidate();
        glassPanel.repaint();
    }

    public void hideGlassPanel() {
        boolean wasShown = glassPanel.isVisible();
        glassPanel.setVisible(false);
        glassPanel.removeAll();
        GlassPanelCallback callback = glassPanelCallback;
        glassPanelCallback = null;
        if (wasShown && callback != null) {
            callback.onHide();
        }
    }

    /**
     * Called from the connection's threads too, so the glass panel is changed on the event thread.
     */
    public void showDataImportProgress() {
        updateImportProgress();
        javax.swing.SwingUtilities.invokeLater(() -> showGlassPanel(importProgressPanel, false));
    }

    /**
     * The chat history is fetched from today backwards; the date reached so far is shown.
     */
    public void updateImportProgress() {
        long current = PreferencesUtil.getSyncDataCurrentTime(context);
        String text = I18NUtil.getString("init_data_notice_loading");
        if (current > 0) {
            text = text + " " + new SimpleDateFormat("yyyy/MM/dd").format(new Date(current));
        }
        final String progressText = text;
        javax.swing.SwingUtilities.invokeLater(() -> lblImportProgress.setText(progressText));
    }

    public void hideDataImportProgress() {
        javax.swing.SwingUtilities.invokeLater(() -> {
            if (importProgressPanel.getParent() == glassPanel) {
                hideGlassPanel();
            }
        });
    }

    /**
     * Shows the window un-iconified and in front, as a second start does.
     */
    public void handleMoveToFront() {
        setVisible(true);
        if ((getExtendedState() & JFrame.ICONIFIED) != 0) {
            setExtendedState(getExtendedState() & ~JFrame.ICONIFIED);
        }
        toFront();
        repaint();
    }

    /**
     * Saves the window and preferences, removes the tray icon and ends the program.
     */
    public void exit() {
        Log.i(UCChatClient.class.getSimpleName(), "exit");
        try {
            saveMainBounds();
            // Without remember-me the password lives only as long as this run.
            if (PreferencesUtil.isNeedRetypeLoginPWD(context)) {
                PreferencesUtil.cleanLoginPassword(context);
            }
            PreferencesUtil.save();
            if (trayIcon != null) {
                SystemTray.getSystemTray().remove(trayIcon);
            }
        } catch (Throwable t) {
            Log.e(UCChatClient.class.getSimpleName(), t.getLocalizedMessage(), t);
        }
        System.exit(0);
    }
}
