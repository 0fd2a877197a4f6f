/*
 * Drives the call-record view end to end as agent carol against the StandInFixture server running
 * in this JVM. The @BeforeAll logs in and waits for the login's syncs. It then makes the agent
 * READY for phone and shows a PhoneHistoryView in a frame. The three ordered tests share that view
 * and the static CALLER number. The first places and ends a call, the second uses that same call's
 * row menu to apply a summary, and the third places a second call from another number. Swing state
 * is read through onEdt and changed through invokeAndWait or invokeLater.
 */
package com.torbeto.ezuc.client.callRecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.torbeto.ezuc.client.SwingFixture.clickSummaryItem;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.findInWindows;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.ezuc.client.SwingFixture.optionPane;
import static com.torbeto.ezuc.client.SwingFixture.press;
import static com.torbeto.ezuc.client.SwingFixture.shownButton;
import static com.torbeto.ezuc.client.SwingFixture.summaryTree;
import static com.torbeto.ezuc.client.SwingFixture.waitFor;
import static com.torbeto.ezuc.client.SwingFixture.window;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.server;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.bean.SysSummaryItem;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.cc.ContactRecordDialog;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.db.UCDBSummary;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The call-record tab of an agent (carol of the stand-in server, started in this JVM): a call that
 * rings and is hung up comes back as a call-log chat event and is listed with the recording the
 * record sync brings; its contact record is
 * summarised in the contact-record dialog opened from the row menu. The steps share one login and
 * one call, so they run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhoneHistoryViewTest {

    /**
     * Number of the first call; entry() finds that call's row by comparing this value with each
     * row message's target number to dial.
     */
    private static final String CALLER = "0227009876";

    /**
     * Static so that every ordered test reads the same frame and view that the setup built on the
     * EDT; stop disposes the frame.
     */
    private static JFrame frame;
    private static PhoneHistoryView view;

    @BeforeAll
    static void logInAsAgent() throws Exception {
        // A new temporary directory per run serves as the fixture's home.
        StandInFixture.start(Files.createTempDirectory("ezcustomer-h14"));
        StandInFixture.logIn("carol");
        Context ctx = UCChatClient.context;
        // Polls until the login's syncs are in: exactly three applications cached, the inbound
        // category id set, contact summaries initialised and summary item 4001 stored; the summary
        // dialog in test 2 reads what these fill.
        waitFor(() -> ApplicationCache.getInstance().getApplicationList().size() == 3
                && SummaryTreeCache.iInboundCategoryId != null
                && PreferencesUtil.isContactSummaryInitializedDone(ctx)
                && UCDBSummary.getSummaryItemById(ctx, 4001L) != null);
        // Logs the agent in for the phone medium only and makes it READY, so the ring in the first
        // test reaches it.
        WebAgent.getInstance().agentLogin(EnumSet.of(MediaType.PHONE));
        WebAgent.getInstance().changeAgentState(AgentAction.READY, null);

        // Built and shown on the EDT; invokeAndWait makes the setup finish before the first test
        // runs.
        SwingUtilities.invokeAndWait(() -> {
            view = new PhoneHistoryView();
            frame = new JFrame();
            frame.setContentPane(view);
            frame.setSize(1400, 700);
            frame.setVisible(true);
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // The frame is disposed on the EDT before the server stops.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        StandInFixture.stop();
    }

    @Test
    @Order(1)
    void aFinishedCallIsListedUnreadUntilTheTabIsShown() throws Exception {
        StandInFixture.ring("carol " + CALLER);
        assertTrue(server.command("hangup carol").startsWith("hung up"));

        // the call log comes as a chat event, its recording with the record sync that follows
        waitFor(() -> entry() != null && entry().canPlaySystemRecording());
        PhoneHistoryEntryPanel entry = entry();
        // The row must hold message type 223 and a backup id; the second test reads that id to
        // find the stored summary record.
        assertEquals(223, entry.getMsg().getMsgType());
        assertNotNull(entry.getMsg().getTargetCallBackupId());
        // One unread call while the tab has not been shown; after onTabSelected(false) runs on the
        // EDT the count must be zero.
        assertEquals(1, ChatRoomManager.getNoReadCallCount(UCChatClient.context));

        SwingUtilities.invokeAndWait(() -> view.onTabSelected(false));
        assertEquals(0, ChatRoomManager.getNoReadCallCount(UCChatClient.context));
    }

    @Test
    @Order(2)
    void anAppliedSummaryReachesTheServerAndComesBackToTheRow() throws Exception {
        PhoneHistoryEntryPanel entry = onEdt(PhoneHistoryViewTest::entry);
        long recordId = entry.getMsg().getTargetCallBackupId();
        // A right-button press at (5,5) inside the row opens its menu; the edit item is then
        // looked up among all shown windows.
        SwingUtilities.invokeAndWait(() -> press(entry, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3));
        AbstractButton item = (AbstractButton) onEdt(() -> findInWindows(shownButton(I18NUtil.getString("contact_record_edit"))));
        // Queued rather than waited for, so this thread can go on polling for the dialog the click
        // opens.
        SwingUtilities.invokeLater(item::doClick);
        waitFor(() -> window(ContactRecordDialog.class) != null);
        ContactRecordDialog dialog = onEdt(() -> window(ContactRecordDialog.class));

        // nothing ticked in a shown tree: refused with an error, the dialog stays
        AbstractButton apply = (AbstractButton) onEdt(() -> find(dialog, shownButton(I18NUtil.getString("common_btn_apply"))));
        SwingUtilities.invokeLater(apply::doClick);
        String missing = I18NUtil.getString("contact_record_dialog_category_missing");
        waitFor(() -> optionPane(missing) != null);
        // Dismisses the error by clicking a shown button inside the JOptionPane, then waits until
        // no option pane is left and checks the dialog is still visible.
        SwingUtilities.invokeLater(() -> ((AbstractButton) findInWindows(c -> c instanceof AbstractButton
                && SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null && c.isShowing())).doClick());
        waitFor(() -> findInWindows(c -> c instanceof JOptionPane) == null);
        assertTrue(onEdt(dialog::isVisible));

        // Ticks item 111 in the tree of category 10 and item 201 in the tree of category 20; the
        // next apply must close the dialog.
        clickSummaryItem(onEdt(() -> summaryTree(dialog, 10L)), 111L);
        clickSummaryItem(onEdt(() -> summaryTree(dialog, 20L)), 201L);
        SwingUtilities.invokeLater(apply::doClick);
        waitFor(() -> !dialog.isVisible());

        // The stored summary keeps its ids wrapped in commas, so category 111 reads ",111,"; the
        // poll passes once both ids are written for the record id.
        waitFor(() -> {
            SysSummaryItem s = UCDBSummary.getSummaryItemById(UCChatClient.context, recordId);
            return s != null && ",111,".equals(s.getSummaryCategoryIds()) && ",201,".equals(s.getSummaryOutcomeIds());
        });
        // The row must show the two items' names joined by " / ".
        waitFor(() -> find(entry(), c -> c instanceof JLabel && "New order / Solved".equals(((JLabel) c).getText())) != null);
    }

    @Test
    @Order(3)
    void aCallWhoseCustomerWasSetBeforeAnySummaryShowsTheCustomerInItsRow() throws Exception {
        String customerNumber = "0227001234"; // customer C0001 of the stand-in data
        // Made READY again after the first call so the second call rings through.
        WebAgent.getInstance().changeAgentState(AgentAction.READY, null);
        StandInFixture.ring("carol " + customerNumber);
        // Waits until the clicked-call attributes carry this number as ANI, so the call read next
        // is this one and not the earlier one.
        waitFor(() -> WebAgent.getCurrentCallAttrbuteForClicked() != null
                && customerNumber.equals(WebAgent.getCurrentCallAttrbuteForClicked().getAni()));
        AttachDataBean call = WebAgent.getCurrentCallAttrbuteForClicked();
        WebAgent.getInstance().determineCustomer(call.getCallIdSet(), call.getCustomerId()); // as the phone business tab does
        assertTrue(server.command("hangup carol").startsWith("hung up"));

        // The new row must show the customer id C0001 in one of its labels, found by text among
        // its components.
        waitFor(() -> entry(customerNumber) != null
                && find(entry(customerNumber), c -> c instanceof JLabel && "C0001".equals(((JLabel) c).getText())) != null);
    }

    /**
     * Row of the first call, by CALLER.
     */
    private static PhoneHistoryEntryPanel entry() {
        return entry(CALLER);
    }

    /**
     * Returns the row whose message targets this number, or null while none is listed yet, which
     * keeps the waits polling.
     */
    private static PhoneHistoryEntryPanel entry(String number) {
        return (PhoneHistoryEntryPanel) find(view, c -> c instanceof PhoneHistoryEntryPanel
                && number.equals(((PhoneHistoryEntryPanel) c).getMsg().getTargetNumberToDial()));
    }

}
