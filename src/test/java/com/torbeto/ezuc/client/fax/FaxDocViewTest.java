/*
 * Logs a user in, waits until two fax documents are stored locally and shows a FaxDocView in a
 * frame. On that one table it opens document 1301 with a double click, resends 1302 from the
 * right-click menu, and deletes 1302 after the confirmation. Each step is checked both in the
 * table and in the local fax records and remote marks.
 */
package com.torbeto.ezuc.client.fax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.findInWindows;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.ezuc.client.SwingFixture.shownButton;
import static com.torbeto.ezuc.client.SwingFixture.waitFor;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.FileUtil;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The fax tab of alice (who owns the stand-in server's fax documents 1301 in, 1302 out and
 * failed): the synced list, opening a document, sending a failed one again and deleting it.
 */
class FaxDocViewTest {

    private static JFrame frame;
    private static FaxDocView view;

    @BeforeAll
    static void logIn() throws Exception {
        StandInFixture.start(Files.createTempDirectory("ezcustomer-h14-fax"));
        StandInFixture.logIn("alice");
        // The view is built only after both documents are stored, so its table can be waited on to
        // reach 2 rows.
        waitFor(() -> UCDBFaxDoc.getFaxDocList(UCChatClient.context).size() == 2);
        SwingUtilities.invokeAndWait(() -> {
            view = new FaxDocView();
            frame = new JFrame();
            frame.setContentPane(view);
            frame.setSize(1000, 500);
            frame.setVisible(true);
            view.onTabSelected(false);
        });
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        StandInFixture.stop();
    }

    @Test
    void theSyncedDocumentsAreOpenedSentAgainAndDeleted() throws Exception {
        Context ctx = UCChatClient.context;
        JTable table = (JTable) onEdt(() -> find(view, c -> c instanceof JTable));
        waitFor(() -> table.getRowCount() == 2);

        // A left double click on the file-name cell opens 1301. It must then be saved in the app
        // root's fax folder as its id, a dash and the file name, be flagged read, and leave no
        // remote mark ids under 13.
        clickRow(table, row(table, "order-1301.pdf"), MouseEvent.BUTTON1, 2);
        File file = new File(new File(FileUtil.getAppRootDir(), "fax"), "1301-order-1301.pdf");
        waitFor(() -> file.exists() && UCDBFaxDoc.getFaxDoc(ctx, 1301).isReadFlag()
                && UCDBRemoteMark.getRemoteMarkIds(ctx, 13).isEmpty());

        clickRow(table, row(table, "quote-1302.pdf"), MouseEvent.BUTTON3, 1);
        AbstractButton resend = (AbstractButton) onEdt(() -> findInWindows(shownButton(I18NUtil.getString("fax_doc_btn_resend"))));
        SwingUtilities.invokeAndWait(resend::doClick);
        // Resending sets the stored status to SENDING and the status column, index 4, to the
        // translated sending text.
        waitFor(() -> "SENDING".equals(UCDBFaxDoc.getFaxDoc(ctx, 1302).getStatus())
                && I18NUtil.getString("fax_doc_status_sending").equals(table.getValueAt(row(table, "quote-1302.pdf"), 4)));

        clickRow(table, row(table, "quote-1302.pdf"), MouseEvent.BUTTON3, 1);
        AbstractButton delete = (AbstractButton) onEdt(() -> findInWindows(shownButton(I18NUtil.getString("common_btn_delete"))));
        // Queued with invokeLater so the test thread can answer the confirmation that the delete
        // raises.
        SwingUtilities.invokeLater(delete::doClick);
        waitFor(() -> findInWindows(c -> c instanceof JOptionPane) != null);
        // Setting the value to OK_OPTION answers the option pane as if OK were pressed.
        SwingUtilities.invokeLater(() -> ((JOptionPane) findInWindows(c -> c instanceof JOptionPane)).setValue(JOptionPane.OK_OPTION));
        // After the delete, one row is left, no remote mark ids remain under 14, and 1302 is gone
        // from the local records.
        waitFor(() -> table.getRowCount() == 1 && UCDBRemoteMark.getRemoteMarkIds(ctx, 14).isEmpty());
        assertNull(UCDBFaxDoc.getFaxDoc(ctx, 1302));
        assertEquals(0, (int) onEdt(() -> row(table, "order-1301.pdf")));
    }

    /**
     * Looks the file name up in column 1. A missing name throws AssertionError, so the test fails
     * there instead of using a bad row.
     */
    private static int row(JTable table, String fileName) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (fileName.equals(table.getValueAt(row, 1))) {
                return row;
            }
        }
        throw new AssertionError("no row " + fileName);
    }

    private static void clickRow(JTable table, int row, int button, int clicks) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Only a MOUSE_PRESSED is dispatched, 5 pixels inside the file-name cell, with the
            // given click count. The popup-trigger flag is set only for button 3.
            Rectangle r = table.getCellRect(row, 1, true);
            int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask,
                    r.x + 5, r.y + 5, clicks, button == MouseEvent.BUTTON3, button));
        });
    }
}
