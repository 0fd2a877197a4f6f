/*
 * Builds a modal list of free-seating phones from the server's JSON, lets the user take a
 * selectable phone or give back the one held now, and waits for the server's result broadcast. The
 * constructor fills the list model from dataObj, lays out the controls and registers the receiver
 * last. The button handlers disable the buttons and call WebAgent. The receiver then shows a
 * notice on the Swing thread and either disposes or re-enables the buttons. The overridden dispose
 * unregisters the receiver, and both the close button and a successful result go through it.
 */
package com.torbeto.ezuc.client.freeseating;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.agent.WebAgent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Free seating: the phones of the user's site that can be taken as the user's own for now. The
 * list is the answer of device.fetchFreeSeatingList, {"freeSeatingList":[{"deviceId","name","ext",
 * "occupied","occupiedByName","mine"}]}; "mine" marks the phone the user holds now. A phone held by
 * someone else cannot be taken. Taking a phone or giving it back is sent to the server; its answer
 * closes the dialog.
 */
@SuppressWarnings("serial")
public class FreeSeatingSelectionDialog extends JDialog {

    private final DefaultListModel<Seat> model = new DefaultListModel<>();
    private final JList<Seat> list = new JList<>(model);
    private final JButton btnRequest = new JButton(I18NUtil.getString("free_seating_btn_request"));
    private final JButton btnRelease = new JButton(I18NUtil.getString("free_seating_btn_cancel"));

    /**
     * Handles the result of both a request and a release. A successful result closes the dialog,
     * which also unregisters this receiver. A failure re-enables the buttons so the user can try
     * again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success is only a returnCode of 0; a missing extra reads as -1 and counts as a
            // failure.
            final boolean ok = intent.getIntExtra("returnCode", -1) == 0;
            // The notice and the button changes touch Swing components, so they are moved onto the
            // event thread.
            SwingUtilities.invokeLater(() -> {
                JOptionPane.showMessageDialog(FreeSeatingSelectionDialog.this,
                        I18NUtil.getString(ok ? "common_notice_update_success" : "common_notice_update_failed"));
                if (ok) dispose();
                else setButtonsEnabled(true);
            });
        }
    };

    /**
     * The dialog is modal (the true argument), so showDialog blocks until it is disposed.
     */
    public FreeSeatingSelectionDialog(JFrame owner, JSONObject dataObj) {
        super(owner, I18NUtil.getString("fun_title_free_seating_setting"), true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setSize(new Dimension(460, 380));

        String currentSeat = null;
        // A null dataObj or a missing array leaves the list empty, the label at "none" and the
        // release button hidden.
        JSONArray devices = dataObj == null ? null : dataObj.optJSONArray("freeSeatingList");
        if (devices != null) {
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                if (device == null) continue;
                // The shown name joins name and extension: "Desk 3" and "1203" give "Desk 3
                // (1203)". Missing keys read as empty strings. A phone counts as taken only when
                // it is occupied and not the user's own, so the current phone stays selectable.
                Seat seat = new Seat(device.optString("deviceId"), device.optString("name") + " (" + device.optString("ext") + ")",
                        device.optBoolean("occupied") && !device.optBoolean("mine"), device.optString("occupiedByName"));
                // If several entries are marked mine, the last one names the current seat.
                if (device.optBoolean("mine")) currentSeat = seat.name;
                model.addElement(seat);
            }
        }

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JLabel lblCurrent = new JLabel(currentSeat == null
                ? I18NUtil.getString("free_seating_label_none")
                : String.format(I18NUtil.getString("free_seating_label_current"), currentSeat));
        panel.add(lblCurrent, BorderLayout.NORTH);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        JButton btnClose = new JButton(I18NUtil.getString("common_btn_cancel"));
        buttons.add(btnRequest);
        buttons.add(btnRelease);
        buttons.add(btnClose);
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);

        // Giving back only makes sense while the user holds a phone.
        btnRelease.setVisible(currentSeat != null);
        // Stays disabled until a phone that can be taken is selected.
        btnRequest.setEnabled(false);
        // btnRelease.isEnabled() doubles as "no request pending": setButtonsEnabled(false) clears
        // it even when the button is hidden. That way a new selection made while waiting for the
        // server does not re-enable the request.
        list.addListSelectionListener(e -> btnRequest.setEnabled(btnRelease.isEnabled() && canTake(list.getSelectedValue())));
        btnRequest.addActionListener(e -> {
            Seat seat = list.getSelectedValue();
            // The selection is checked again because it may have changed since the button was
            // enabled.
            if (canTake(seat)) {
                setButtonsEnabled(false);
                // The answer arrives through the receiver, not here.
                WebAgent.getInstance().requestFreeSeating(seat.deviceId);
            }
        });
        btnRelease.addActionListener(e -> {
            setButtonsEnabled(false);
            WebAgent.getInstance().cancelFreeSeating();
        });
        btnClose.addActionListener(e -> dispose());

        // One receiver covers both results, so either answer leads to the same notice and
        // close-or-retry step.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.REQUEST_FREE_SEATING_RESULT");
        filter.addAction("ezuc.intent.action.event.CANCEL_FREE_SEATING_RESULT");
        UCChatClient.context.registerReceiver(receiver, filter);
    }

    /**
     * No selection (null) or a phone held by someone else cannot be taken.
     */
    private static boolean canTake(Seat seat) {
        return seat != null && !seat.takenByOther;
    }

    private void setButtonsEnabled(boolean enabled) {
        // The request button comes back only if the current selection can be taken; the release
        // button simply follows the flag.
        btnRequest.setEnabled(enabled && canTake(list.getSelectedValue()));
        btnRelease.setEnabled(enabled);
    }

    public void showDialog() {
        setVisible(true);
    }

    @Override
    public void dispose() {
        // Unregisters before the window goes away, so no later result reaches a disposed dialog.
        UCChatClient.context.unregisterReceiver(receiver);
        super.dispose();
    }

    /**
     * One list entry; takenBy is shown only when takenByOther is set.
     */
    private static class Seat {
        final String deviceId;
        final String name;
        final boolean takenByOther;
        final String takenBy;

        Seat(String deviceId, String name, boolean takenByOther, String takenBy) {
            this.deviceId = deviceId;
            this.name = name;
            this.takenByOther = takenByOther;
            this.takenBy = takenBy;
        }

        @Override
        public String toString() {
            // JList shows this text, e.g. "Desk 3 (1203) - " followed by the holder's name for a
            // phone held by someone else.
            return takenByOther ? name + " - " + takenBy : name;
        }
    }
}
