package com.torbeto.ezuc.client.phone;

import static com.torbeto.mobile.ezuc.agent.PhoneEngineFixture.await;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.PhoneEngineFixture;
import com.torbeto.mobile.ezuc.manager.DialoutManager;
import com.torbeto.mobile.ezuc.phone.CallState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The transfer dialog on a connected line (SIP engine stand-in, behind the voice licence check).
 */
class TransferDialogTest {

    @TempDir
    static Path home;

    @Test
    void blindTransferToATypedNumberHandsTheCallOver() throws Exception {
        PhoneAgent agent = PhoneEngineFixture.start(home);
        DialoutManager.directDialNumberForPad(UCChatClient.context, "0911000003", null);
        CallLine line = agent.getCurrentCallLine();
        await(() -> line.getState() == CallState.INCALL);

        SwingUtilities.invokeLater(() -> new TransferDialog(null, line.getLineId()).setVisible(true));
        AtomicReference<TransferDialog> dialog = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof TransferDialog d && d.isShowing()) {
                    dialog.set(d);
                }
            }
            return dialog.get() != null;
        });
        SwingUtilities.invokeAndWait(() -> {
            find(dialog.get(), JTextField.class, null).setText("2002");
            find(dialog.get(), JButton.class, I18NUtil.getString("transfer_dialog_btn_blind")).doClick();
        });

        // The call has left this phone
        await(() -> line.getState() == CallState.IDLE);
    }

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container sub) {
                T found = find(sub, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
