/*
 * Builds a non-modal form whose three forwarding rows come from RULES, each row with a type combo
 * and a number field. loadValues fills the form from two stored preferences: the voice setting
 * JSON and the LANGUAGE_SETTING list. A broadcast receiver registered in the constructor reruns
 * loadValues on the Swing thread whenever a FETCH_VOICE_CONFIG or FETCH_LANGUAGE_LIST event is
 * broadcast, so the open form follows the stored values. save merges the form into a copy of the
 * last loaded JSON and sends it through WebAgent. dispose unregisters the receiver.
 */
package com.torbeto.ezuc.client.setting;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The phone settings kept on the server: call forwarding for all calls, when busy and when not
 * answered, voicemail language, recordings by e-mail, do-not-disturb and the voicemail password.
 * Opening asks the server for the current values; OK sends them back.
 */
@SuppressWarnings("serial")
public class AdvancedSettingInfoDialog extends JDialog {

    /**
     * Forwarding rule types, in the order the combo boxes list them: 0 none, 1 to voicemail,
     * 2 to the number given.
     */
    private static final String[] TRANSFER_TYPE_KEYS = { "advanced_transfer_type_none", "advanced_transfer_type_voicemail", "advanced_transfer_type_number" };
    /**
     * Key prefixes for the three rules. Each prefix builds keys such as allAutoTransferRuleTypeId
     * and allAutoTransferRuleNumber, as well as the label key advanced_label_transfer_all.
     */
    private static final String[] RULES = { "all", "busy", "noAnswer" };

    /**
     * Indexed like RULES: entry i of this array and of txtTransferNumber is the row for RULES[i].
     */
    private final JComboBox<String>[] cbTransferType;
    private final JTextField[] txtTransferNumber;
    private final JComboBox<LanguageItem> cbLanguage = new JComboBox<>();
    private final JCheckBox chbRecEmail = new JCheckBox(I18NUtil.getString("advanced_label_rec_email"));
    private final JCheckBox chbDnd = new JCheckBox(I18NUtil.getString("fun_title_switch_dnd_on"));
    private final JPasswordField txtVoicePassword = new JPasswordField(8);
    /**
     * The last values read by loadValues. save starts from a copy, so keys the form does not show
     * are sent back unchanged.
     */
    private JSONObject voiceConfig = new JSONObject();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload is handed to the Swing event thread because it changes components.
            SwingUtilities.invokeLater(() -> loadValues());
        }
    };

    /**
     * Creating the generic JComboBox<String> array needs an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    public AdvancedSettingInfoDialog(JFrame owner) {
        // false makes the dialog non-modal, so display returns right after showing it.
        super(owner, I18NUtil.getString("fun_title_advanced_setting"), false);
        // Closing the window goes through the overridden dispose, which also unregisters the
        // receiver.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension(580, 400));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
        cbTransferType = new JComboBox[RULES.length];
        txtTransferNumber = new JTextField[RULES.length];
        int row = 0;
        for (int i = 0; i < RULES.length; i++) {
            final int index = i;
            cbTransferType[i] = new JComboBox<>();
            for (String key : TRANSFER_TYPE_KEYS) cbTransferType[i].addItem(I18NUtil.getString(key));
            txtTransferNumber[i] = new JTextField(12);
            // The number field is usable only for type 2, "to the number given". index is copied
            // to a final local so each lambda refers to its own row.
            cbTransferType[i].addActionListener(e -> txtTransferNumber[index].setEnabled(cbTransferType[index].getSelectedIndex() == 2));
            JPanel rule = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            rule.add(cbTransferType[i]);
            rule.add(txtTransferNumber[i]);
            // addRow returns the next free row, so rows stack in the order of the calls.
            row = addRow(panel, row, "advanced_label_transfer_" + RULES[i], rule);
        }
        row = addRow(panel, row, "advanced_label_language", cbLanguage);
        row = addRow(panel, row, "advanced_label_voice_password", txtVoicePassword);
        panel.add(chbRecEmail, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
        panel.add(chbDnd, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
        // An empty label with full weight takes up the spare space, which keeps the rows at the
        // top.
        panel.add(new JLabel(), new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        JButton btnOk = new JButton(I18NUtil.getString("common_btn_ok"));
        JButton btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
        buttons.add(btnOk);
        buttons.add(btnCancel);
        panel.add(buttons, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        setContentPane(panel);

        btnOk.addActionListener(e -> save());
        btnCancel.addActionListener(e -> dispose());

        IntentFilter filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.FETCH_VOICE_CONFIG");
        filter.addAction("ezuc.intent.action.event.FETCH_LANGUAGE_LIST");
        // Pairs with the unregisterReceiver call in dispose.
        UCChatClient.context.registerReceiver(receiver, filter);
        // Fills the form at once from what is already stored.
        loadValues();
    }

    /**
     * Puts the text for key in column 0 and the field in column 1, which takes the horizontal
     * weight; returns row + 1.
     */
    private int addRow(JPanel panel, int row, String key, java.awt.Component field) {
        panel.add(new JLabel(I18NUtil.getString(key)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 10), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 0), 0, 0));
        return row + 1;
    }

    /**
     * Asks the server for the current values and shows the dialog with the stored ones meanwhile.
     */
    public void display() {
        WebAgent.getInstance().getVoiceConfig();
        WebAgent.getInstance().getLanguageList();
        setVisible(true);
    }

    @Override
    public void dispose() {
        // Unregistering before the window is torn down stops later broadcasts from reloading a
        // closed form.
        UCChatClient.context.unregisterReceiver(receiver);
        super.dispose();
    }

    /**
     * Fills the form from the stored voice setting and language list.
     */
    private void loadValues() {
        Context ctx = UCChatClient.context;
        try {
            String stored = PreferencesUtil.getVoiceSetting(ctx);
            // A missing or blank setting gives an empty object, so every field below falls back to
            // its default.
            voiceConfig = TextUtils.isBlank(stored) ? new JSONObject() : new JSONObject(stored);
        } catch (Exception e) {
            Log.e(AdvancedSettingInfoDialog.class.getSimpleName(), e.getLocalizedMessage(), e);
            // JSON that cannot be parsed is logged and then treated like a blank setting.
            voiceConfig = new JSONObject();
        }
        for (int i = 0; i < RULES.length; i++) {
            int type = voiceConfig.optInt(RULES[i] + "AutoTransferRuleTypeId", 0);
            // A stored type outside 0..2 shows as "none". For example, a stored 5 selects index 0.
            cbTransferType[i].setSelectedIndex(type >= 0 && type < TRANSFER_TYPE_KEYS.length ? type : 0);
            txtTransferNumber[i].setText(voiceConfig.optString(RULES[i] + "AutoTransferRuleNumber", ""));
            // Keeps the field's enabled state in line with the type just loaded.
            txtTransferNumber[i].setEnabled(cbTransferType[i].getSelectedIndex() == 2);
        }
        chbRecEmail.setSelected(voiceConfig.optBoolean("subscribeRecEmailFlag", false));
        chbDnd.setSelected(voiceConfig.optBoolean("dndFlag", false));
        txtVoicePassword.setText(voiceConfig.optString("voicePassword", ""));

        // -1 when unset. An unset id matches no listed language unless a list entry also lacks an
        // id, since entries without one get -1 too.
        int languageId = voiceConfig.optInt("languageId", -1);
        // Cleared first, so each reload rebuilds the list instead of appending to it.
        cbLanguage.removeAllItems();
        try {
            String languages = PreferencesUtil.getString(ctx, "LANGUAGE_SETTING", null);
            if (TextUtils.isNotBlank(languages)) {
                JSONArray array = new JSONArray(languages);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    LanguageItem item = new LanguageItem(obj.optInt("id", -1), obj.optString("name", ""));
                    cbLanguage.addItem(item);
                    // The matching entry is selected as it is added. With no match, the first
                    // entry added stays selected.
                    if (item.id == languageId) cbLanguage.setSelectedItem(item);
                }
            }
        } catch (Exception e) {
            // A list that cannot be read is logged; any entries added before the failure stay in
            // the combo.
            Log.e(AdvancedSettingInfoDialog.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    /**
     * The stored setting with the form's values on top is sent; the site ids stay as stored.
     */
    private void save() {
        // A new object built from the loaded map, so voiceConfig itself is left untouched.
        JSONObject data = new JSONObject(voiceConfig.toMap());
        for (int i = 0; i < RULES.length; i++) {
            // The type is sent as the combo index, which follows the TRANSFER_TYPE_KEYS order.
            data.put(RULES[i] + "AutoTransferRuleTypeId", cbTransferType[i].getSelectedIndex());
            String number = txtTransferNumber[i].getText().trim();
            // A number is kept only for type 2 with non-blank text; otherwise any stored number
            // key is removed. For example, switching a rule to voicemail drops its old number.
            if (cbTransferType[i].getSelectedIndex() == 2 && TextUtils.isNotBlank(number)) {
                data.put(RULES[i] + "AutoTransferRuleNumber", number);
            } else {
                data.remove(RULES[i] + "AutoTransferRuleNumber");
            }
        }
        LanguageItem language = (LanguageItem) cbLanguage.getSelectedItem();
        // When no language is listed, the stored languageId is sent unchanged.
        if (language != null) data.put("languageId", language.id);
        data.put("subscribeRecEmailFlag", chbRecEmail.isSelected());
        data.put("dndFlag", chbDnd.isSelected());
        // getPassword returns a char array, which is turned into a String and trimmed.
        data.put("voicePassword", new String(txtVoicePassword.getPassword()).trim());
        WebAgent.getInstance().updateVoiceConfigNew(data);
        // The dialog closes right after sending, without waiting for a reply.
        dispose();
    }

    /**
     * Combo entry that pairs a language id with its name; toString gives the name the combo shows.
     */
    private static class LanguageItem {
        final int id;
        final String name;

        LanguageItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
