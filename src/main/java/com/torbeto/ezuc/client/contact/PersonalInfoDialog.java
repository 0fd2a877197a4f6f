/*
 * Non-modal dialog with three tabs built once in the constructor: profile, password and logged-in
 * devices. The display methods select a tab and show the dialog, and displayLoginList also asks
 * the server for a fresh device list. Answers arrive later: a broadcast with the
 * FETCH_LOGIN_DEVICE action makes the dialog reload the stored device list on the event thread.
 * The receiver is registered in the constructor and unregistered in dispose, so the dialog keeps
 * listening until it is disposed; closing the window disposes it.
 */
package com.torbeto.ezuc.client.contact;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.LoginDeviceItem;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.manager.DeviceManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.codec.binary.Base64;

/**
 * The user's own data: the profile with the photo, the password change and the devices logged in
 * with this account. Changes go to the server, whose answer comes back as PERSONAL_INFO_CHANGED
 * or a toast.
 */
@SuppressWarnings("serial")
public class PersonalInfoDialog extends JDialog {

    /**
     * These indexes follow the order in which the constructor adds the tabs, so changing that
     * order means changing them too.
     */
    private static final int TAB_PROFILE = 0;
    private static final int TAB_PASSWORD = 1;
    private static final int TAB_LOGIN_LIST = 2;
    /**
     * Side length in pixels of the square PNG uploaded as the new photo.
     */
    private static final int PHOTO_SIZE = 256;

    private final JTabbedPane tabs = new JTabbedPane();
    private final JLabel lblPhoto = new JLabel();
    private final JPasswordField txtPassword = new JPasswordField(16);
    private final JPasswordField txtPasswordRetype = new JPasswordField(16);
    private final DefaultListModel<LoginDeviceItem> deviceModel = new DefaultListModel<>();
    private final JList<LoginDeviceItem> deviceList = new JList<>(deviceModel);

    public PersonalInfoDialog(JFrame owner) {
        // false makes the dialog non-modal, so the display methods return at once and the owner
        // window stays usable.
        super(owner, I18NUtil.getString("setting_label_personal_info"), false);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension(420, 400));
        tabs.addTab(I18NUtil.getString("setting_label_personal_info"), createProfileTab());
        tabs.addTab(I18NUtil.getString("pw_label_change_password"), createPasswordTab());
        tabs.addTab(I18NUtil.getString("personal_info_label_login_devices"), createLoginListTab());
        setContentPane(tabs);
        // receiver and deviceFilter are already set here although declared below, because field
        // initialisers and the instance block run before the constructor body.
        UCChatClient.context.registerReceiver(receiver, deviceFilter);
    }

    /**
     * The device list is stored when the server answers; the open list follows it.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload is handed to the event dispatch thread, where the Swing list model must
            // be changed.
            SwingUtilities.invokeLater(() -> reloadDevices());
        }
    };
    private final IntentFilter deviceFilter = new IntentFilter();
    {
        // The only action this receiver is registered for.
        deviceFilter.addAction("ezuc.intent.action.event.FETCH_LOGIN_DEVICE");
    }

    @Override
    public void dispose() {
        // Unregistering here stops a closed dialog from reloading; DISPOSE_ON_CLOSE makes closing
        // the window call this method.
        UCChatClient.context.unregisterReceiver(receiver);
        super.dispose();
    }

    public void display() {
        openTab(TAB_PROFILE);
    }

    public void displayPassword() {
        openTab(TAB_PASSWORD);
    }

    public void displayLoginList() {
        // The query goes out first so its answer can refresh the list; until it arrives the tab
        // shows the list stored from the previous answer.
        WebAgent.getInstance().queryLoginDeviceList();
        openTab(TAB_LOGIN_LIST);
    }

    private void openTab(int tab) {
        tabs.setSelectedIndex(tab);
        setVisible(true);
    }

    private JPanel createProfileTab() {
        Context ctx = UCChatClient.context;
        // The profile is read once, when the tab is built; only the photo is updated later, by
        // changePhoto.
        LiteContact me = PreferencesUtil.getUserInfo(ctx);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

        // Without a stored user the default person icon is shown.
        Image photo = me == null ? UIConstants.ICON_PERSON64.getImage() : ContactManager.getContactImage(me, 64, false, true);
        lblPhoto.setIcon(new ImageIcon(photo));
        // The photo spans rows 0 to 3 in column 0 beside the text rows in columns 1 and 2, with
        // the button under it at row 4.
        panel.add(lblPhoto, new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0));
        JButton btnPhoto = new JButton(I18NUtil.getString("personal_info_btn_change_photo"));
        // Without photo permission the button is hidden rather than disabled.
        btnPhoto.setVisible(PreferencesUtil.hasPhotoEditPermission(ctx));
        btnPhoto.addActionListener(e -> changePhoto());
        panel.add(btnPhoto, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 15), 0, 0));

        // Rows are added only when a user is stored; each addRow returns the next free row, so the
        // five rows take rows 0 to 4.
        int row = 0;
        if (me != null) {
            row = addRow(panel, row, "personal_info_label_name", ContactManager.getContactFullName(me));
            row = addRow(panel, row, "personal_info_label_account", me.getAccount());
            row = addRow(panel, row, "login_extension", me.getExt());
            row = addRow(panel, row, "personal_info_label_department", me.getDepartmentNamePath());
            row = addRow(panel, row, "personal_info_label_email", me.getEmail());
        }
        // Filler at row 10, below every used row, takes the spare space and keeps the rows at the
        // top.
        panel.add(new JLabel(), new GridBagConstraints(0, 10, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    private int addRow(JPanel panel, int row, String key, String value) {
        JLabel label = new JLabel(I18NUtil.getString(key));
        label.setFont(UIConstants.FONT_12_BOLD);
        panel.add(label, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 10), 0, 0));
        // A null or empty value shows as "--".
        panel.add(new JLabel(TextUtils.isEmpty(value) ? "--" : value), new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 0), 0, 0));
        return row + 1;
    }

    /**
     * The picked picture is sent as a square PNG, base64 encoded.
     */
    private void changePhoto() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Images", "png", "jpg", "jpeg", "gif", "bmp"));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            BufferedImage source = ImageIO.read(file);
            // ImageIO.read returns null when no installed reader understands the file, and that is
            // reported with the same notice as a failure.
            if (source == null) {
                JOptionPane.showMessageDialog(this, I18NUtil.getString("common_notice_update_failed"));
                return;
            }
            BufferedImage scaled = new BufferedImage(PHOTO_SIZE, PHOTO_SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = scaled.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // Drawing into the fixed square stretches the picture without cropping; e.g. a 400x300
            // photo becomes 256x256.
            g.drawImage(source, 0, 0, PHOTO_SIZE, PHOTO_SIZE, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG keeps the alpha channel of the ARGB image.
            ImageIO.write(scaled, "png", out);
            LiteContact me = PreferencesUtil.getUserInfo(UCChatClient.context);
            // With no stored user the account goes out as null.
            WebAgent.getInstance().changePersonalPhoto(me == null ? null : me.getAccount(), Base64.encodeBase64String(out.toByteArray()));
            // The preview changes as soon as the request is sent, without waiting for the server's
            // answer.
            lblPhoto.setIcon(new ImageIcon(scaled.getScaledInstance(64, 64, Image.SCALE_SMOOTH)));
        } catch (Exception e) {
            // Any exception while reading, scaling, encoding or sending is logged and shown with
            // the same update-failed notice.
            Log.e(PersonalInfoDialog.class.getSimpleName(), e.getLocalizedMessage(), e);
            JOptionPane.showMessageDialog(this, I18NUtil.getString("common_notice_update_failed"));
        }
    }

    private JPanel createPasswordTab() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(20, 15, 10, 15));
        panel.add(new JLabel(I18NUtil.getString("pw_label_new_password")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
        panel.add(txtPassword, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        panel.add(new JLabel(I18NUtil.getString("pw_label_retype_password")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
        panel.add(txtPasswordRetype, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        JButton btnChange = new JButton(I18NUtil.getString("common_btn_ok"));
        btnChange.addActionListener(e -> changePassword());
        panel.add(btnChange, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0));
        panel.add(new JLabel(), new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    /**
     * Both fields must hold the same, non-blank password; the server's answer is shown by
     * WebConnectionListener.changePasswordResult.
     */
    private void changePassword() {
        char[] password = txtPassword.getPassword();
        char[] retype = txtPasswordRetype.getPassword();
        // The blank check and the password sent use the trimmed text, while the match check
        // compares both fields character for character; e.g. "abc " and "abc" count as different.
        String pwd = new String(password).trim();
        if (pwd.isEmpty()) {
            JOptionPane.showMessageDialog(this, I18NUtil.getString("login_notice_empty_password"));
        } else if (!Arrays.equals(password, retype)) {
            JOptionPane.showMessageDialog(this, I18NUtil.getString("pw_notice_password_mismatch"));
        } else {
            WebAgent.getInstance().changePassword(pwd);
            // Both fields are cleared once the request is handed over; the result comes later.
            txtPassword.setText("");
            txtPasswordRetype.setText("");
        }
    }

    private JPanel createLoginListTab() {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Created once and captured by the renderer lambda, so every cell uses this one format.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        deviceList.setCellRenderer((list, item, index, selected, focus) -> {
            // A missing OS shows as blank, and a login time of 0 or less shows no date.
            JLabel l = new JLabel(item.getDeviceName() + "  " + (item.getDeviceOS() == null ? "" : item.getDeviceOS())
                    + "  " + (item.getLoginTime() > 0 ? format.format(new Date(item.getLoginTime())) : ""));
            l.setOpaque(true);
            l.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            // Each cell gets a new label, so the selection colours have to be copied from the
            // list.
            l.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
            l.setForeground(selected ? list.getSelectionForeground() : list.getForeground());
            return l;
        });
        // Fills the list from the stored items as soon as the tab is built, before any server
        // answer.
        reloadDevices();
        panel.add(new JScrollPane(deviceList), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        JButton btnRefresh = new JButton(I18NUtil.getString("personal_info_btn_refresh"));
        btnRefresh.addActionListener(e -> WebAgent.getInstance().queryLoginDeviceList());
        JButton btnRemove = new JButton(I18NUtil.getString("common_btn_delete"));
        btnRemove.addActionListener(e -> {
            LoginDeviceItem item = deviceList.getSelectedValue();
            if (item != null) {
                WebAgent.getInstance().removeLoginDeviceById(item.getDeviceId());
                // The entry leaves the list at once, before the server answers; the next reload
                // refills the model from the stored list.
                deviceModel.removeElement(item);
            }
        });
        buttons.add(btnRefresh);
        buttons.add(btnRemove);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    private void reloadDevices() {
        // The model is cleared and refilled from DeviceManager; a null list leaves it empty.
        deviceModel.clear();
        List<LoginDeviceItem> items = DeviceManager.getLoginDeviceItemList(UCChatClient.context);
        if (items != null) {
            for (LoginDeviceItem item : items) {
                deviceModel.addElement(item);
            }
        }
    }
}
