/*
 * Checks that a blind transfer from TransferDialog hands a connected call to the typed number. A
 * call is dialled and listening starts for the SIP idle broadcast. The dialog is then opened on
 * the event thread, 2002 is typed and the localised blind-transfer button is clicked. The idle
 * broadcast's reason must name 2002, and the line must go idle.
 */
package com.torbeto.ezuc.client.phone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.torbeto.ezuc.client.SwingFixture.button;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.window;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.await;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.phone.CallState;

import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The transfer dialog on a connected line (SIP engine stand-in, behind the voice licence check).
 */
class TransferDialogTest {

    /**
     * Action of the broadcast read with its KEY_SIP_REASON extra once the transfer ends the call.
     */
    private static final String SIP_IDLE = "ezuc.intent.action.event.SIP_EVENT_IDLE";

    @TempDir
    static Path home;

    @Test
    void blindTransferToATypedNumberHandsTheCallOver() throws Exception {
        PhoneAgent agent = StandInFixture.startPhone(home);
        DialoutManager.directDialNumberForPad(UCChatClient.context, "0911000003", null);
        CallLine line = agent.getCurrentCallLine();
        await(() -> line.getState() == CallState.INCALL);

        // Listening starts before the dialog opens so the idle broadcast caused by the click is
        // kept; listen also drops broadcasts kept earlier.
        StandInFixture.listen(SIP_IDLE);
        // invokeLater leaves the test thread free to poll for the dialog window with window().
        SwingUtilities.invokeLater(() -> new TransferDialog(null, line.getLineId()).setVisible(true));
        await(() -> window(TransferDialog.class) != null);
        TransferDialog dialog = window(TransferDialog.class);
        // Typing and clicking run together on the event thread; the button is matched by its
        // localised label, so changing that resource text breaks the lookup.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog, JTextField.class::isInstance)).setText("2002");
            ((JButton) find(dialog, button(I18NUtil.getString("transfer_dialog_btn_blind")).and(JButton.class::isInstance))).doClick();
        });

        // The engine was told to transfer the call to the typed number, and the call has left this phone
        assertEquals("transferred to 2002", await(SIP_IDLE).getStringExtra("KEY_SIP_REASON"));
        // The reason alone does not show the line state, so the test also waits for the call line
        // to reach IDLE.
        await(() -> line.getState() == CallState.IDLE);
    }
}
