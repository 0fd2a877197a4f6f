/*
 * Starts the desktop client. It checks the Java version, loads preferences, enforces a single
 * running instance unless several are allowed, logs build and system details and brings the local
 * databases up to the current versions. It then chooses how to start by operating system: on
 * Windows an optional ezuc.ini can supply Kerberos settings, a login name and an enterprise
 * number, which is verified asynchronously before the UI starts. readyToRunStep1 sets look and
 * feel, fonts and JavaFX behavior on the Swing event thread and picks between reconnecting with
 * stored credentials and showing the login panel. readyToRun then carries out that choice.
 */
package com.torbeto.ezuc.client;

import com.torbeto.ezuc.client.chat.MessageArea;
import com.torbeto.ezuc.client.login.LoginPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.SystemUtils;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.ChatMsgQueueController;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseNoTask;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.ICheckCompleteListener;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.net.URI;
import java.util.Properties;

import javafx.application.Platform;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.ini4j.Ini;

public class EZCustomer {
    public static void main(String[] args) {
        String javaVersion = System.getProperty("java.version");
        String javaLibPath = System.getProperty("java.library.path");
        // On Windows, a krb5.ini in the Windows directory is handed to the JVM's Kerberos support
        // through java.security.krb5.conf. If the file is absent, this is only reported on stderr.
        if (SystemUtils.isWindows()) {
            File file = new File("C:\\Windows\\krb5.ini");
            if (file.exists())  System.setProperty("java.security.krb5.conf", file.getAbsolutePath());
            else  System.err.println("krb5.ini not found!");
        }
        
        Log.i(UCChatClient.class.getSimpleName(), "You are using JAVA " + javaVersion);
        Log.i(UCChatClient.class.getSimpleName(), "java.library.path: " + javaLibPath);
        Log.i(UCChatClient.class.getSimpleName(), "Max Memory is " + Runtime.getRuntime().maxMemory());

        // The version check compares strings lexically; for example "1.6.0_45" sorts below "1.7"
        // and is rejected.
        if (javaVersion.compareTo("1.7") < 0) {
            Log.i(UCChatClient.class.getSimpleName(), "UC Chat Client Cancelled, unsupported JAVA version!");
            // The rejection dialog runs on the event thread. OK opens the Java web site in the
            // browser when the desktop supports browsing, and either answer ends the process with
            // exit code 0. main returns right away, so nothing below runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int result = JOptionPane.showConfirmDialog(null, I18NUtil.getString("setting_notice_java_version_check"),
                                I18NUtil.getString("common_title_error"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                    if (result == JOptionPane.OK_OPTION) {
                        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                            try {
                                desktop.browse(new URI("http://www.java.com/"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    System.exit(0);
                }
            });
            return;
        }

        // Preferences must be loaded before the multiple-instance setting, or anything read later,
        // can be used.
        PreferencesUtil.load();

        
        if (!PreferencesUtil.isMultipleApplicationInstance())
        {
            // Make sure only one instance of this application is ever running.
            if (!ApplicationInstanceManager.registerInstance()) {
                // Instance already running.
                Log.w(UCChatClient.class.getSimpleName(), "Another instance of this application is already running.  Exiting.");
                System.exit(0);
            }
            // Respond to second instance messages.
            ApplicationInstanceManager.setApplicationInstanceListener(new ApplicationInstanceListener() {
                public void newInstanceCreated() {
                    Log.w(UCChatClient.class.getSimpleName(), "New instance detected...just bring the first desktop instance to front");
                    Runnable r = new Runnable() {
                        public void run() {
                            UCChatClient inst = UCChatClient.getInstance();
                            inst.setVisible(true);
                            int currentState = inst.getExtendedState();
                            inst.setExtendedState(JFrame.ICONIFIED);
                            inst.setExtendedState(currentState == JFrame.ICONIFIED ? JFrame.NORMAL : currentState);
                            inst.toFront();
                            inst.repaint();
                        }
                    };
                    EventQueue.invokeLater(r);
                }
            });
        }        

        // Log app info for debugging.
        String releaseTime = "";
        // Values read before a failure are kept, and the rest keep these defaults. A missing or
        // non-numeric version code leaves -1 after the exception is logged.
        String releaseVersion = "";
        int releaseVersionCode = -1;
        Properties versionProp = new Properties();
        try {
            versionProp.load(UCChatClient.class.getResourceAsStream("/version.info"));
            releaseTime = versionProp.getProperty("release.time");
            releaseVersion = versionProp.getProperty("release.version");
            releaseVersionCode = Integer.parseInt(versionProp.getProperty("release.version.code"));
        } catch (Exception e) {
            Log.e(UCChatClient.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        Log.i(UCChatClient.class.getSimpleName(), "EZDesktop Started");
        Log.i(UCChatClient.class.getSimpleName(), "    Release Time: " + releaseTime);
        Log.i(UCChatClient.class.getSimpleName(), "    Release Version: " + releaseVersion);
        Log.i(UCChatClient.class.getSimpleName(), "    Release Version Code: " + releaseVersionCode);
        Log.i(UCChatClient.class.getSimpleName(), "    App Directory: " + FileUtil.getAppRootDir().getAbsolutePath());
        Log.i(UCChatClient.class.getSimpleName(), "JVM file.encoding: " + System.getProperty("file.encoding"));
        Log.i(UCChatClient.class.getSimpleName(), "    os.arch: " + System.getProperty("os.arch"));
        Log.i(UCChatClient.class.getSimpleName(), "    os.name: " + System.getProperty("os.name"));

        // Check database version.
        int ucDBVersion = PreferencesUtil.getUCDatabaseVersion();
        Log.i(UCChatClient.class.getSimpleName(), "current UC database version:" + ucDBVersion + ", application UC database version:169");
        // A stored version of -1 leads to onCreate, which builds the schema from scratch. A lower
        // stored version, e.g. 150, is upgraded by onUpgrade from 150 to 169. Either way 169 is
        // recorded, so later launches skip this step.
        if (ucDBVersion == -1) {
            UCDBHelper dbHelper = UCDBHelper.getDB(UCChatClient.context);
            dbHelper.onCreate(dbHelper.getWritableDatabase());
            PreferencesUtil.setUCDatabaseVersion(169);
        } else if (ucDBVersion < 169)  {
            UCDBHelper dbHelper = UCDBHelper.getDB(UCChatClient.context);
            dbHelper.onUpgrade(dbHelper.getWritableDatabase(), ucDBVersion, 169);
            PreferencesUtil.setUCDatabaseVersion(169);
        }

        int userDBVersion = PreferencesUtil.getUserDatabaseVersion();
        Log.i(UCChatClient.class.getSimpleName(), "current User database version:" + userDBVersion + ", application User database version:2");
        // The user database upgrade is passed a null database handle. Its version is recorded as 2
        // afterwards, so a stored 0 or 1 triggers the upgrade once.
        if (userDBVersion < 2)  {
            UserDatabase.getDB(UCChatClient.context).onUpgrade(null, userDBVersion, 2);
            PreferencesUtil.setUserDatabaseVersion(2);
        }
        
        // On Mac and Windows, each route ends in exactly one readyToRunStep1 call. Any other
        // operating system exits with code 0 before a window is shown.
        if (SystemUtils.isMac())  {
        	readyToRunStep1();
        	
        } else if (SystemUtils.isWindows())  {
            File iniFile = new File("C:\\Windows\\ezuc.ini");
            if (!iniFile.exists())  {
            	readyToRunStep1();
            	return;
            }
            if (!checkIni(iniFile))  readyToRunStep1();
            
        } else  {
        	System.exit(0);
        }
    }

    /**
     * Returns true only when it has started the enterprise number check, whose callback calls
     * readyToRunStep1 itself. Every other outcome, including any Throwable, returns false so the
     * caller starts the UI. The Kerberos SPN and OID from the kerberos section are saved when not
     * blank. The OS user name becomes the login ID only if none is stored yet.
     */
    private static boolean checkIni(File iniFile)
    {
        try
        {
            final Ini ini = new Ini(iniFile);
            String iniSpn = ini.get("kerberos", "spn");
            String iniOid = ini.get("kerberos", "oid");
            if (StringUtils.isNotBlank(iniSpn))  PreferencesUtil.setGSSSPN(UCChatClient.context, iniSpn);
            if (StringUtils.isNotBlank(iniOid))  PreferencesUtil.setGSSOID(UCChatClient.context, iniOid);
            
            final String currentLoginId = PreferencesUtil.getLoginID(UCChatClient.context);
            if (StringUtils.isBlank(currentLoginId))  {
                String username = System.getProperty("user.name");
                if (StringUtils.isNotBlank(username))  PreferencesUtil.setLoginInfo(UCChatClient.context, username);
            }
            
            String iniEnterpriseNo = ini.get("server", "enterpriseNo");
            String currentNo = PreferencesUtil.getEnterpriseNo(UCChatClient.context);
            // An enterprise number that is already stored wins over the ini file's number, and
            // verification is skipped.
            if (!StringUtils.isBlank(currentNo))  return false;
            
            if (StringUtils.isNotBlank(iniEnterpriseNo))  {
            	// The callback calls readyToRunStep1 whatever the result. Only a result of 0 saves
            	// the ini number, through setEnterpriseNoNotReady.
            	VerifyEnterpriseNoTask mQueryTask = new VerifyEnterpriseNoTask(UCChatClient.context, iniEnterpriseNo, new ICheckCompleteListener()  {
            		public void onCheckCompleted(Object data, int result)  {
            	    	if (0 == result) PreferencesUtil.setEnterpriseNoNotReady(UCChatClient.context, iniEnterpriseNo);
            	    	readyToRunStep1();
            		}
            	});
            	mQueryTask.execute();
            	return true;
            }
            
            return false;
            
        } catch (Throwable e)  {
        	e.printStackTrace();
        	return false;
        }
    }
    
    /**
     * Schedules the UI start on the Swing event thread, so the look and feel and JavaFX setup
     * happen there.
     */
    private static void readyToRunStep1() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    // Global default font.
                    UIManager.put("Button.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("CheckBox.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("ComboBox.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("Label.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("List.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("Menu.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("MenuBar.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("MenuItem.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("OptionPane.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("RadioButton.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("TextArea.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("TextField.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("TitledBorder.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("ToggleButton.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("ToolBar.font", UIConstants.FONT_12_PLAIN);
                    UIManager.put("Tree.font", UIConstants.FONT_12_PLAIN);
                    // Keeps the click that closes a popup menu from being consumed, so it also
                    // reaches the component beneath.
                    UIManager.put("PopupMenu.consumeEventOnClose", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Make the tooltip show shorter.
                ToolTipManager.sharedInstance().setInitialDelay(200);

                // Keeps the JavaFX runtime alive after its last window closes, so it can be used
                // again later in the session.
                Platform.setImplicitExit(false);
                // JavaFX is started once, here, where it can start; where it cannot (no GTK 3),
                // the chat message list falls back to Swing.
                MessageArea.fxAvailable();
                                
                PreferencesUtil.saveDeviceInformation(UCChatClient.context, 3);
                // Example: with remain-logged-in on, a login ID and only a token stored, and an
                // enterprise IP set, the result is readyToRun(true). With remain-logged-in off and
                // an ID and password stored, the result is readyToRun(false) even without an
                // enterprise setting. Combinations that match no branch fall through to
                // readyToRun(false).
                String loginId = PreferencesUtil.getLoginID(UCChatClient.context);
                boolean hasLoginId = TextUtils.isNotBlank(loginId);
                boolean hasPassword = TextUtils.isNotBlank(PreferencesUtil.getLoginPWD(UCChatClient.context));
                boolean hasSysToken = TextUtils.isNotBlank(PreferencesUtil.getLoginToken(UCChatClient.context));
                boolean remainLogin = PreferencesUtil.isRemainLoggedIn(UCChatClient.context);
                boolean hasEnterpriseNo = TextUtils.isNotBlank(PreferencesUtil.getEnterpriseNo(UCChatClient.context));
                boolean hasEnterpriseIp = TextUtils.isNotBlank(PreferencesUtil.getEnterpriseIp(UCChatClient.context));
                // The two reconnecting branches need an enterprise number or IP. Without one, even
                // saved credentials lead to the login panel.
                boolean hasEnterpriseSet = hasEnterpriseNo || hasEnterpriseIp;

                // remain token login is superior
                if (hasEnterpriseSet && remainLogin && hasLoginId && (hasPassword || hasSysToken))  readyToRun(true);
                else if (!remainLogin && hasLoginId && hasPassword)  readyToRun(false);
                else if (hasEnterpriseSet && !remainLogin && hasLoginId && hasSysToken) {
                	// This branch is reached only when a token is stored but, with
                	// remain-logged-in off, the previous branch did not apply, i.e. no password is
                	// stored. The remain flag is switched on and the client reconnects with the
                	// token.
                	PreferencesUtil.setRemainLoggedIn(UCChatClient.context);
                	remainLogin = true;
                	readyToRun(true);
                } else  readyToRun(false);
            }
        });
    }
        
    /**
     * With reconnect true, shows the loading panel and starts data initialization in the main
     * panel before making the frame visible; otherwise shows the login panel in WAIT mode.
     * getInstance is called on the agents and the queue controller first, before either panel
     * appears, with the results discarded. In both cases, messages still marked as sending are
     * marked as errors.
     */
    private static void readyToRun(boolean reconnect) {
        // init
        UCChatClient inst = UCChatClient.getInstance();
        PhoneAgent.getInstance();
        WebAgent.getInstance();
        ConnectionAgent.getInstance();
        NetworkService.getInstance();
        ChatMsgQueueController.getInstance(UCChatClient.context);
        
        if (reconnect) {
            Log.i(UCChatClient.class.getSimpleName(), "***** 顯示LoadingDataPanel");
        	inst.showLoadingDataPanel(1);
        	// The loading text is set only once the old chat event sync has completed.
        	if (PreferencesUtil.isSyncOldChatEventDone(UCChatClient.context))  inst.setLoadingDataText(I18NUtil.getString("login_notice_data_loading"));

            inst.getMainPanel().initDataProcess(1);
            inst.setVisible(true);
            
        } else {
            inst.showLoginPanel(LoginPanel.Mode.WAIT);
        }
        
        ChatRoomManager.markSendinMsgAsError(UCChatClient.context);
    }
}
