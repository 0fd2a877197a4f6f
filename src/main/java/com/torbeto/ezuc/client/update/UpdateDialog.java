/*
 * Asks the server for its latest release and reports the answer. doCheck reads the installed
 * version on a daemon thread, and queryLastVersion sends it to the server. Back on the event
 * thread, the version codes are compared, the stored upgrade notice is set or cleared, and an
 * event is broadcast. Then showResult may fill in and show the dialog. showResult stores
 * downloadUrl, and openDownload later reads it when the download button is pressed.
 */
package com.torbeto.ezuc.client.update;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.PackageInfo;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.VersionCheckUtils;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.UCMobileConstants;
import com.torbeto.mobile.ezuc.util.AppConstUtil;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

/**
 * Checks the server's version path for a newer release of the program and says so. A newer
 * version is also stored as "upgrade ready", which the main window shows in its header.
 */
@SuppressWarnings("serial")
public class UpdateDialog extends JDialog {

    private final JLabel lblMessage = new JLabel();
    private final JButton btnDownload = new JButton(I18NUtil.getString("update_btn_download"));
    /**
     * Set by each showResult call and read by openDownload; null when no download is offered.
     */
    private String downloadUrl;

    public UpdateDialog() {
        super(UCChatClient.getInstance(), I18NUtil.getString("setting_about_check_version"), false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension(380, 160));
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        panel.add(lblMessage, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        JButton btnClose = new JButton(I18NUtil.getString("common_btn_ok"));
        buttons.add(btnDownload);
        buttons.add(btnClose);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        // Stays hidden until showResult receives a non-blank URL.
        btnDownload.setVisible(false);
        btnDownload.addActionListener(e -> openDownload());
        btnClose.addActionListener(e -> dispose());
    }

    /**
     * userRequest: the user asked, so the answer is always shown, "up to date" included.
     */
    public void doCheck(boolean userRequest) {
        // With false, nothing is shown: a failure or an up-to-date answer stays silent, and a
        // newer version only reaches the header notice.
        doCheck(userRequest, userRequest);
    }

    /**
     * Asks in the background. announceNewVersion shows a newer version in this dialog; without it
     * a newer version only goes to the header notice. An unreachable server is said only when the
     * user asked.
     */
    public void doCheck(final boolean userRequest, final boolean announceNewVersion) {
        // Network work stays off the event thread; invokeLater hands the result back so the Swing
        // components are touched only on the event thread.
        Thread t = new Thread(() -> {
            Context ctx = UCChatClient.context;
            PackageInfo mine = VersionCheckUtils.getVersionInfo(ctx);
            JSONObject last = queryLastVersion(ctx, mine);
            SwingUtilities.invokeLater(() -> {
                if (last == null) {
                    if (userRequest) showResult(I18NUtil.getString("update_notice_check_failed"), null);
                    return;
                }
                // Only the integer codes decide what counts as newer: server 42 against installed
                // 41 is newer, while equal codes count as up to date whatever the names say.
                int lastCode = last.optInt("versionCode", -1);
                String lastName = last.optString("versionName", "");
                if (lastCode > mine.getVersionCode()) {
                    PreferencesUtil.setUpgradeReadyVersion(lastName);
                    // The event is broadcast in both branches, so the header updates whether the
                    // notice was just set or just cleared.
                    BroadcastUtil.sendUpgradeRequiredEvent(ctx);
                    if (announceNewVersion) {
                        showResult(String.format(I18NUtil.getString("update_notice_new_version"), lastName, mine.getVersionName()),
                                last.optString("downloadUrl", null));
                    }
                } else {
                    // Clears a stale notice once the installed version has caught up.
                    PreferencesUtil.removeUpgradeReadyVersion();
                    BroadcastUtil.sendUpgradeRequiredEvent(ctx);
                    if (userRequest) showResult(String.format(I18NUtil.getString("update_notice_latest"), mine.getVersionName()), null);
                }
            });
        }, "UpdateCheck");
        // As a daemon thread, a pending check does not keep the JVM alive at exit.
        t.setDaemon(true);
        t.start();
    }

    /**
     * GET https://server/ucds/mobileAppVersion/getLastVersion with the program's type and version
     * (and the build branch) as query parameters; the answer's returnData holds versionCode,
     * versionName and downloadUrl. Null when it cannot be read.
     */
    private JSONObject queryLastVersion(Context ctx, PackageInfo mine) {
        HttpURLConnection conn = null;
        try {
            JSONObject param = new JSONObject();
            // The app type comes from preferences and is 0 when unset.
            param.put("appType", PreferencesUtil.getInt(ctx, "APPTYPE", 0));
            param.put("productType", AppConstUtil.PRODUCT_TYPE);
            param.put("deviceType", 1);
            param.put("versionCode", mine.getVersionCode());
            param.put("versionName", mine.getVersionName());
            AppConstUtil.addExtraVersionCheckParam(param);
            StringBuilder url = new StringBuilder(UCMobileConstants.UC_PROTOCAL + CommonUtil.getHttpsIpPort(ctx) + UCMobileConstants.UCDS.VERSIONCHECKURL);
            // The first parameter gets '?' and every later one '&', in keySet order, e.g.
            // "?appType=0&deviceType=1&...".
            char separator = '?';
            for (String key : param.keySet()) {
                // Values are URL-encoded as UTF-8 so spaces or symbols in versionName survive; the
                // keys are appended as they are.
                url.append(separator).append(key).append('=').append(URLEncoder.encode(String.valueOf(param.get(key)), StandardCharsets.UTF_8.name()));
                separator = '&';
            }
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            // A dead server can take up to about 25 seconds (10 to connect, 15 to read) to end up
            // on the failure path.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200 counts as a failure, so the user sees "check failed" only
            // when they asked.
            if (conn.getResponseCode() != 200) {
                Log.w(UpdateDialog.class.getSimpleName(), "version check: HTTP " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // optJSONObject yields null when returnData is missing or not an object, which
                // takes the same path as a failure.
                return answer.optJSONObject(UCMobileConstants.UCDS.FIELD_RETURNDATA);
            }
        } catch (Exception e) {
            // Any exception, from a malformed URL to I/O to JSON parsing, is logged and turned
            // into null.
            Log.w(UpdateDialog.class.getSimpleName(), "version check failed: " + e.getLocalizedMessage());
            return null;
        } finally {
            // Runs on every path, the early returns included.
            if (conn != null) conn.disconnect();
        }
    }

    private void showResult(String message, String url) {
        // Overwriting with null on messages without a link keeps an earlier link from being
        // reopened.
        downloadUrl = url;
        // The HTML wrapper lets the JLabel wrap long messages across lines.
        lblMessage.setText("<html>" + message + "</html>");
        btnDownload.setVisible(TextUtils.isNotBlank(url));
        // The dialog is recentred on each showing because the same instance can be shown again.
        setLocationRelativeTo(UCChatClient.getInstance());
        setVisible(true);
    }

    private void openDownload() {
        try {
            // Without browser support nothing opens, but the dialog still closes.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(downloadUrl));
            }
        } catch (Exception e) {
            Log.e(UpdateDialog.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        dispose();
    }
}
