/*
 * Drives one agent session on a JFrame holding a PhoneBarPanel above a HomeFramePanel. The agent
 * logs in and goes ready, app entries open tabs, and a ringing call fills the phone tab, a web
 * page app and the customer dialogs. The call summary, a UDP sync app and the AI panel are then
 * checked against the server's replies. Steps run in @Order sequence and share static state: the
 * frame, both panels and the sipCallId set by ring(). Server broadcasts are taken with await or
 * from events and handed to HomeFramePanel by hand, as MainPanel does.
 */
package com.torbeto.ezuc.client.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.torbeto.ezuc.client.SwingFixture.button;
import static com.torbeto.ezuc.client.SwingFixture.click;
import static com.torbeto.ezuc.client.SwingFixture.clickSummaryItem;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;
import static com.torbeto.ezuc.client.SwingFixture.optionPane;
import static com.torbeto.ezuc.client.SwingFixture.summaryTree;
import static com.torbeto.ezuc.client.SwingFixture.waitFor;
import static com.torbeto.ezuc.client.SwingFixture.window;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.await;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.events;
import static com.torbeto.mobile.ezuc.agent.StandInFixture.server;

import com.torbeto.ezuc.client.SwingFixture;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.main.AgentStateDialog;
import com.torbeto.ezuc.client.phone.PhoneBarPanel;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.summary.SummaryTreeModel;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import javafx.application.Platform;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The customer-service tab of an agent (carol of the stand-in server, started in this JVM): the
 * app menu, the phone business tab opened by a ringing push, the customer search, the call
 * summary and the UDP sync app. The steps share one login, one call and one window, so they run in
 * order. The AGENT_ATTRIBUTE_RECEIVED broadcast is handed to HomeFramePanel as MainPanel does.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HomeFramePanelTest {

    /**
     * Upper bound in milliseconds for reading the web page location and the UDP receive, and the
     * deadline of the AI polling loop.
     */
    private static final long WAIT_MILLIS = 30000;
    /**
     * Caller of the first ring; later steps expect it in labels, the attribute table, the web URL,
     * the saved customer's mobilePhone and the UDP payload.
     */
    private static final String CALLER = "0227001234";

    private static JFrame frame;
    private static HomeFramePanel framePanel;
    private static PhoneBarPanel phoneBar;
    /**
     * Written by every ring() from the AGENT_ATTRIBUTE_RECEIVED broadcast; the AI step reads it,
     * so a ring must have run before that step.
     */
    private static String sipCallId;

    @BeforeAll
    static void logInAsAgent() throws Exception {
        // A fresh temporary directory per run, so no database or preferences from an earlier run
        // are read.
        StandInFixture.start(Files.createTempDirectory("ezcustomer-h15"));
        // Runs the user database upgrade from the stored version to version 2 before the login
        // begins.
        UserDatabase.getDB(UCChatClient.context).onUpgrade(null, PreferencesUtil.getUserDatabaseVersion(), 2);
        // The listed actions are the broadcasts that later steps wait for with await or poll from
        // events.
        StandInFixture.logIn("carol", "ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED",
                "ezuc.intent.action.event.CALL_SUMMARY_UPDATE", "ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT",
                "ezuc.intent.action.event.SAVE_CUSTOMER_DONE", "ezuc.intent.action.event.AI_SUBTITLE_CHANGED",
                "ezuc.intent.action.event.AI_SUMMARY_CHANGED");
        // Waits for three apps in the menu, the gender column in the customer schema and the
        // inbound summary category id; the app entries, the search's gender column and the summary
        // trees used later depend on these.
        waitFor(() -> ApplicationCache.getInstance().getApplicationList().size() == 3
                && ApplicationCache.getInstance().schameMap.containsKey(ColumnType.CUSTOMER_GENDER)
                && SummaryTreeCache.iInboundCategoryId != null);

        // The panels and the frame are built and shown on the event dispatch thread. refreshData
        // is what adds the AppEntryPanels that appEntry() searches for.
        SwingUtilities.invokeAndWait(() -> {
            framePanel = new HomeFramePanel();
            phoneBar = new PhoneBarPanel(new SwingFixture.NoKeyboard());
            frame = new JFrame();
            frame.add(phoneBar, BorderLayout.NORTH);
            frame.add(framePanel, BorderLayout.CENTER);
            frame.setSize(1400, 900);
            frame.setVisible(true);
            framePanel.refreshData();
        });
        // Apps 1 and 3 are the entries clicked by the app-tab and UDP steps.
        waitFor(() -> appEntry(1) != null && appEntry(3) != null);
    }

    @AfterAll
    static void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        StandInFixture.stop();
    }

    @Test
    @Order(0)
    void theAgentStateDialogLogsInWithTheTickedSkillAndThePhoneBarMenuMakesTheAgentReady() throws Exception {
        // Queued with invokeLater so the test thread is not held while the state dialog is open;
        // the dialog is then waited for as a window.
        SwingUtilities.invokeLater(() -> phoneBar.miAgentStateActionPerformed());
        waitFor(() -> window(AgentStateDialog.class) != null);
        // Picks the login option, ticks only the skill checkbox named 1, unticks 2 and confirms.
        // The waits below then expect PHONE among the logged-in media, the AUX state and a stored
        // queue set of exactly [1].
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = window(AgentStateDialog.class);
            ((AbstractButton) find(dialog, button(I18NUtil.getString("agent_state_dialog_option_login")))).doClick();
            ((AbstractButton) find(dialog, c -> c instanceof JCheckBox && "1".equals(c.getName()))).setSelected(true);
            ((AbstractButton) find(dialog, c -> c instanceof JCheckBox && "2".equals(c.getName()))).setSelected(false);
            ((AbstractButton) find(dialog, button(I18NUtil.getString("common_btn_ok")))).doClick();
        });
        waitFor(() -> WebAgent.agentLoginMediaTypes.contains(MediaType.PHONE) && WebAgent.getAgentState() == AgentStatusType.AUX);
        assertEquals("[1]", PreferencesUtil.getAgentQueueSelectedSet().toString());

        // Brings the phone bar up for the logged-in agent before its state control is used.
        SwingUtilities.invokeAndWait(() -> {
            phoneBar.enableAgent();
            phoneBar.configAgentStatus();
        });
        SwingUtilities.invokeAndWait(() -> {
            // The state control is the JLabel carrying the state tooltip; clicking it offers the
            // ready option.
            click(find(phoneBar, c -> c instanceof JLabel && I18NUtil.getString("agent_state_dialog_tooltip").equals(((JLabel) c).getToolTipText())));
        });
        SwingUtilities.invokeAndWait(() -> {
            // The ready option may sit in any open window, so every window is searched and only a
            // showing button is clicked.
            for (Window w : Window.getWindows()) {
                Component ready = find(w, button(I18NUtil.getString("agent_state_dialog_option_ready")));
                if (ready != null && ready.isShowing()) {
                    ((AbstractButton) ready).doClick();
                }
            }
        });
        waitFor(() -> WebAgent.getAgentState() == AgentStatusType.READY);
    }

    @Test
    @Order(1)
    void aType0AppOpensOneTrialTabEvenAfterTheMenuIsReadAgain() throws Exception {
        // App 1 is clicked, the menu is read again, and app 1 is clicked once more; the tab count
        // must stay 1, so the second click opens no further tab.
        SwingUtilities.invokeAndWait(() -> click(appEntry(1)));
        waitFor(() -> framePanel.getTabCount() == 1);
        SwingUtilities.invokeAndWait(() -> framePanel.refreshData());
        // Fixed pauses give a tab that the refresh or second click might add time to appear;
        // waitFor cannot show that nothing more arrives.
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> click(appEntry(1)));
        Thread.sleep(1000);
        assertEquals(1, (int) onEdt(() -> framePanel.getTabCount()));
        // Closing the tab brings the count back to 0, so the next step's ring opens its own
        // PhoneBizPanel.
        SwingUtilities.invokeAndWait(() -> ((PhoneBizPanel) find(framePanel, c -> c instanceof PhoneBizPanel)).removeSelf());
        waitFor(() -> framePanel.getTabCount() == 0);
    }

    @Test
    @Order(2)
    void aRingingPushOpensAPhoneTabWithTheCallersData() throws Exception {
        // ring() also hands the attribute broadcast to the panel, which is what opens the phone
        // tab.
        ring(CALLER);
        waitFor(() -> find(framePanel, c -> c instanceof PhoneBizPanel) != null);
        assertNotNull(onEdt(() -> find(framePanel, label(CALLER))));
        assertNotNull(onEdt(() -> find(framePanel, label("Wu"))));
        // label() matches by substring, so the customer prefix from the resources plus the name is
        // enough.
        assertNotNull(onEdt(() -> find(framePanel, label(I18NUtil.getString("home_biz_customer_label") + "Ms. Grace"))));
        assertTrue(onEdt(() -> {
            // The attribute table is the JTable whose model is an AttTableModel; the caller must
            // be a row with ANI in column 0 and the number in column 1.
            JTable att = (JTable) find(framePanel, c -> c instanceof JTable && ((JTable) c).getModel() instanceof AttTableModel);
            for (int row = 0; row < att.getRowCount(); row++) {
                if ("ANI".equals(att.getValueAt(row, 0)) && CALLER.equals(att.getValueAt(row, 1))) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    @Order(3)
    void theInboundRingAlsoOpensTheWebPageAppOnTheCallersNumber() throws Exception {
        // The page can be read once the UrlBizPanel has a JavaFX scene; the scene is read on the
        // FX thread through Platform.runLater, and the location comes back through the future.
        waitFor(() -> find(framePanel, c -> c instanceof UrlBizPanel u && u.getScene() != null) != null);
        UrlBizPanel web = onEdt(() -> (UrlBizPanel) find(framePanel, c -> c instanceof UrlBizPanel));
        CompletableFuture<String> location = new CompletableFuture<>();
        Platform.runLater(() -> {
            // The scene root is a StackPane whose first child is a BorderPane with the WebView at
            // its center.
            BorderPane page = (BorderPane) ((StackPane) web.getScene().getRoot()).getChildren().get(0);
            location.complete(((WebView) page.getCenter()).getEngine().getLocation());
        });
        // The query carries the caller number as ani.
        assertEquals("http://127.0.0.1:8080/index.jsp?ani=" + CALLER + "&agent=E0103", location.get(WAIT_MILLIS, TimeUnit.MILLISECONDS));
    }

    @Test
    @Order(4)
    void theCustomerSearchOpenedOnTheCallListsTheCallersCustomerByItself() throws Exception {
        // The dialog sends its search while PhoneBizPanel builds it; here its window is slow to
        // appear (as on a busy display), so the server's reply comes before it shows.
        AWTEventListener slowWindow = e -> {
            HierarchyEvent h = (HierarchyEvent) e;
            // The listener runs on the event dispatch thread. Sleeping there for 2 seconds when
            // the search dialog becomes displayable holds back its showing, while the server's
            // reply can already arrive.
            if (h.getChanged() instanceof SearchCustomerDialog && (h.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag rather than dropping it.
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Registered only for hierarchy events and removed in finally, so no later step is slowed.
        Toolkit.getDefaultToolkit().addAWTEventListener(slowWindow, AWTEvent.HIERARCHY_EVENT_MASK);
        try {
            SwingUtilities.invokeAndWait(() -> click(find(framePanel, label(I18NUtil.getString("home_btn_customer_search")))));
            // the reply fills the table, with no press of Search
            waitFor(() -> {
                // searchDialog() is null until the window exists, so the table is looked up only
                // after that. One row with C0001 shows the early reply was kept.
                JTable table = searchDialog() == null ? null : (JTable) find(searchDialog(), c -> c instanceof JTable);
                return table != null && table.getRowCount() == 1 && "C0001".equals(table.getValueAt(0, 0));
            });
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(slowWindow);
        }
        SwingUtilities.invokeAndWait(() -> searchDialog().dispose());
    }

    /**
     * Shares order 4 with the step before; each closes its own dialog, so either may run first.
     */
    @Test
    @Order(4)
    void aCustomerSearchListsTheMatchesWithTheirGender() throws Exception {
        SwingUtilities.invokeAndWait(() -> click(find(framePanel, label(I18NUtil.getString("home_btn_customer_search")))));
        waitFor(() -> searchDialog() != null);
        // Chooses entry 4 of the field combo, types the name into the showing text field and
        // presses Search; one row C0002 must come back.
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = searchDialog();
            ((JComboBox<?>) find(dialog, c -> c instanceof JComboBox)).setSelectedIndex(4);
            ((JTextComponent) find(dialog, c -> c instanceof JTextComponent && c.isShowing())).setText("Lee");
            ((AbstractButton) find(dialog, button(I18NUtil.getString("home_Btn_customer_search")))).doClick();
        });
        waitFor(() -> {
            JTable table = (JTable) find(searchDialog(), c -> c instanceof JTable);
            return table.getRowCount() == 1 && "C0002".equals(table.getValueAt(0, 0));
        });
        // Column 2 holds the gender as text, checked as Male for this match.
        assertEquals("Male", onEdt(() -> ((JTable) find(searchDialog(), c -> c instanceof JTable)).getValueAt(0, 2)));

        // A query of only a space counts as empty. The click is queued with invokeLater so the
        // test thread is free to find and close the message it raises.
        SwingUtilities.invokeAndWait(() -> ((JTextComponent) find(searchDialog(), c -> c instanceof JTextComponent && c.isShowing())).setText(" "));
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(searchDialog(), button(I18NUtil.getString("home_Btn_customer_search")))).doClick());
        waitFor(() -> optionPane(I18NUtil.getString("home_biz_message_search_content_empty")) != null);
        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(optionPane(I18NUtil.getString("home_biz_message_search_content_empty"))).dispose();
            searchDialog().dispose();
        });
    }

    @Test
    @Order(5)
    void aNewCustomerWithoutLastNameIsRefusedThenSavedWithTheNextNumberAndTheCaller() throws Exception {
        // Saving the new customer with the last name empty must be refused. The refusal message is
        // the validation template with the last-name field name formatted in.
        SwingUtilities.invokeAndWait(() -> click(find(framePanel, label(I18NUtil.getString("home_btn_customer_add")))));
        waitFor(() -> window(NewCustomerDialog.class) != null);
        String refused = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), I18NUtil.getString("personalCustomer.fields.lastName"));
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(window(NewCustomerDialog.class), button(I18NUtil.getString("home_Btn_customer_save")))).doClick());
        waitFor(() -> optionPane(refused) != null);
        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(optionPane(refused)).dispose();
            // fieldBeside finds the text field in the grid cell right of the last-name label.
            JDialog dialog = window(NewCustomerDialog.class);
            ((JTextComponent) fieldBeside(find(dialog, c -> c instanceof JLabel && I18NUtil.getString("personalCustomer.fields.lastName").equals(((JLabel) c).getText())))).setText("Chen");
            ((AbstractButton) find(dialog, button(I18NUtil.getString("home_Btn_customer_save")))).doClick();
        });
        // The SAVE_CUSTOMER_DONE broadcast carries the stored record: id C0003, after the C0001
        // and C0002 seen in the searches, and the current caller as mobilePhone.
        JSONObject saved = await("ezuc.intent.action.event.SAVE_CUSTOMER_DONE").getJSONObjectExtra("customer").getJSONObject("CDETAIL");
        assertEquals("Chen", saved.getString("lastName"));
        assertEquals("C0003", saved.getString("strId"));
        assertEquals(CALLER, saved.getString("mobilePhone"));
        waitFor(() -> window(NewCustomerDialog.class) == null);
    }

    @Test
    @Order(6)
    void theCustomersContactHistoryShowsARowsDetail() throws Exception {
        // The first row is selected inside the wait, as soon as the customer's history table has
        // one. The visible detail panel must then show that row's note.
        waitFor(() -> {
            JTable history = (JTable) find(framePanel, c -> c instanceof JTable && ((JTable) c).getModel() instanceof CallHistoryTableModel);
            if (history.getRowCount() == 0) return false;
            history.setRowSelectionInterval(0, 0);
            return true;
        });
        assertNotNull(onEdt(() -> find(framePanel, c -> c instanceof CustomerHistoryDetailPanel && c.isVisible()
                && find(c, text("New order for 20 boxes")) != null)));
    }

    @Test
    @Order(7)
    void anEditedCustomerIsSavedAndShownOnTheCall() throws Exception {
        SwingUtilities.invokeAndWait(() -> click(find(framePanel, label(I18NUtil.getString("home_btn_customer_edit")))));
        waitFor(() -> window(ModifyCustomerDialog.class) != null);
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = window(ModifyCustomerDialog.class);
            ((JTextComponent) fieldBeside(find(dialog, c -> c instanceof JLabel && I18NUtil.getString("personalCustomer.fields.corporation").equals(((JLabel) c).getText())))).setText("Wu Trading");
            ((AbstractButton) find(dialog, button(I18NUtil.getString("home_Btn_customer_save")))).doClick();
        });
        // The dialog closing and the new corporation text appearing in the call's
        // PhoneCustomerPanel together show the edit reached the call view.
        waitFor(() -> window(ModifyCustomerDialog.class) == null && find(framePanel, c -> c instanceof PhoneCustomerPanel && find(c, text("Wu Trading")) != null) != null);
    }

    /**
     * Also order 7: it builds its own dialog from a fixed record, so it does not depend on the
     * step before.
     */
    @Test
    @Order(7)
    void aCustomerWithNullFieldsOpensForEditWithTheFieldsThatFollowThem() throws Exception {
        // corporation and level are JSONObject.NULL. The fields that follow them, email and the
        // extend1 value shown beside the label Member card, must still be filled.
        JSONObject detail = new JSONObject().put("id", 3001).put("strId", "C0001").put("lastName", "Wu").put("corporation", JSONObject.NULL)
                .put("email", "grace@wu-imports.example").put("level", JSONObject.NULL).put("extend1", "M-77");
        SwingUtilities.invokeAndWait(() -> {
            // Constructed directly and disposed in finally, so a failed assertion leaves no window
            // behind.
            ModifyCustomerDialog dialog = new ModifyCustomerDialog(UCChatClient.getInstance(), "edit-test", detail, false);
            try {
                assertEquals("grace@wu-imports.example", ((JTextComponent) fieldBeside(find(dialog, label(I18NUtil.getString("personalCustomer.fields.email"))))).getText());
                assertEquals("M-77", ((JTextComponent) fieldBeside(find(dialog, label("Member card")))).getText());
            } finally {
                dialog.dispose();
            }
        });
    }

    @Test
    @Order(8)
    void theSubmittedSummaryReachesTheServerWithTheTickedIds() throws Exception {
        // Selects the call's phone tab before its summary trees are used.
        SwingUtilities.invokeAndWait(() -> {
            Component phone = find(framePanel, c -> c instanceof PhoneBizPanel);
            ((JTabbedPane) phone.getParent()).setSelectedComponent(phone);
        });
        // The trees for summary roots 10 and 20 are fetched once on the event dispatch thread and
        // reused for the clicks.
        JTree[] trees = onEdt(() -> new JTree[] {summaryTree(framePanel, 10L), summaryTree(framePanel, 20L)});
        clickSummaryItem(trees[0], 111L);
        clickSummaryItem(trees[0], 113L);
        // Ticking 201 and then 202 in the second tree leaves only [202], while the first tree
        // keeps both 111 and 113; the second tree holds one choice at a time.
        clickSummaryItem(trees[1], 201L);
        clickSummaryItem(trees[1], 202L);
        assertEquals("[111, 113]", onEdt(() -> ((SummaryTreeModel) trees[0].getModel()).getSelectedIdList().toString()));
        assertEquals("[202]", onEdt(() -> ((SummaryTreeModel) trees[1].getModel()).getSelectedIdList().toString()));

        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(framePanel, button(I18NUtil.getString("home_Btn_customer_submit")))).doClick());
        // The first callList entry of CALL_SUMMARY_UPDATE is the call id that identifies the
        // stored contact record below.
        String callId = await("ezuc.intent.action.event.CALL_SUMMARY_UPDATE").getExtras().getStringArray("callList")[0];
        waitFor(() -> optionPane(I18NUtil.getString("save_summary_contact_done")) != null);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(optionPane(I18NUtil.getString("save_summary_contact_done"))).dispose());

        // 3001 is the id of customer C0001, the first caller's customer.
        WebAgent.getInstance().findCustomerContactHistory(3001L, "test");
        JSONArray records = await("ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT").getJSONObjectExtra("result")
                .getJSONArray("contactRecords");
        JSONObject record = null;
        // Keeps the last record whose uniqueId matches the submitted call. Its ids come back
        // comma-joined in tick order: 111,113 and 202.
        for (int i = 0; i < records.length(); i++) {
            if (callId.equals(records.getJSONObject(i).getString("uniqueId"))) {
                record = records.getJSONObject(i);
            }
        }
        assertNotNull(record);
        assertEquals("111,113", record.getString("suCategoryIds"));
        assertEquals("202", record.getString("suOutcomeIds"));
    }

    @Test
    @Order(9)
    void aType3AppSendsTheCallToItsLocalPort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(2223, InetAddress.getByName("127.0.0.1"))) {
            socket.setSoTimeout((int) WAIT_MILLIS);
            // The cached app's sync template is set here. {ANI} becomes the caller and
            // {CAMP_TARGET_INFO} becomes the text that ring() sends after 8001 (Winter order). The
            // third, literal part is sent as written.
            appEntry(3).getApp().getObj().put("syncContent", "{ANI}|{CAMP_TARGET_INFO}|冬季");
            SwingUtilities.invokeAndWait(() -> click(appEntry(3)));
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            socket.receive(packet);
            // The bytes are decoded as Big5, so the non-ASCII part compares equal only if the app
            // encodes it in that charset.
            assertEquals(CALLER + "|Winter order|冬季", new String(packet.getData(), 0, packet.getLength(), Charset.forName("Big5")));
        }
    }

    @Test
    @Order(10)
    void afterAiAssistanceIsTurnedOnThePanelShowsThePushedSubtitlesAndSummary() throws Exception {
        // The stand-in grants no AI assistance licence: the test starts behind that check.
        assertFalse(PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context));
        // The chat panel shown here is the AIChatPanel checked as showing at the end.
        SwingUtilities.invokeAndWait(framePanel::showChatPanel);
        PreferencesUtil.setAiAgentSelected(UCChatClient.context, "{\"id\":1}");
        CallLine line = new CallLine(0);
        line.setSipCallId(sipCallId);
        WebAgent.getInstance().requestAiAssistance(line);
        String said = "Hello, I would like to order 20 more boxes.";
        String summary = "Customer C0001 wants 20 more boxes.";
        // Polls events in 200 ms slices and hands each subtitle or summary broadcast to the panel
        // as MainPanel would, until both texts show. Any other polled action is dropped; passing
        // the deadline fails the test.
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (onEdt(() -> find(framePanel, text(said)) == null || find(framePanel, text(summary)) == null)) {
            assertTrue(System.currentTimeMillis() < end, "the AI panel never showed the subtitle and the summary");
            Intent i = events.poll(200, TimeUnit.MILLISECONDS);
            if (i == null) {
                continue;
            }
            if ("ezuc.intent.action.event.AI_SUBTITLE_CHANGED".equals(i.getAction())) {
                SwingUtilities.invokeAndWait(() -> framePanel.onAiSubtitleReceived(i.getStringExtra("msgId")));
            } else if ("ezuc.intent.action.event.AI_SUMMARY_CHANGED".equals(i.getAction())) {
                SwingUtilities.invokeAndWait(() -> framePanel.onAiSummaryReceived(i.getStringExtra("dataId")));
            }
        }
        assertTrue(onEdt(() -> find(framePanel, c -> c instanceof AIChatPanel).isShowing()));
    }

    @Test
    @Order(11)
    void clearingTheCustomerOfTheNextCallLeavesItWithoutCustomer() throws Exception {
        // Hangs up the first call and makes the agent ready again before the second caller rings.
        server.command("hangup carol");
        WebAgent.getInstance().changeAgentState(AgentAction.READY, null);
        ring("0933555666");
        // The second caller's customer name appears in the phone tab once the customer is matched.
        waitFor(() -> find(framePanel, c -> c instanceof PhoneBizPanel && find(c, label("Lee")) != null) != null);
        Component phone = onEdt(() -> find(framePanel, c -> c instanceof PhoneBizPanel));
        // Queued with invokeLater so the test thread can answer the confirmation that the clear
        // button raises.
        SwingUtilities.invokeLater(() -> click(find(phone, label(I18NUtil.getString("home_btn_customer_clean")))));
        waitFor(() -> optionPane(I18NUtil.getString("home_biz_message_clean_assiciation_confirm")) != null);
        // The OK button is found by the look-and-feel's own label text from UIManager.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(optionPane(I18NUtil.getString("home_biz_message_clean_assiciation_confirm")),
                button(UIManager.getString("OptionPane.okButtonText")))).doClick());
        // Once confirmed, the customer's name leaves the phone tab.
        waitFor(() -> find(phone, label("Lee")) == null);
    }

    /**
     * Rings the agent with this caller, 8001 and the text Winter order, then waits for the
     * attribute broadcast. Its matching call id is kept in sipCallId, and both ids are passed to
     * the panel on the event dispatch thread.
     */
    private static void ring(String caller) throws Exception {
        StandInFixture.ring("carol " + caller + " 8001 Winter order");
        Intent attribute = await("ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED");
        sipCallId = attribute.getStringExtra("matchSipCallId");
        SwingUtilities.invokeAndWait(() -> framePanel.onAgentAttributeReceived(sipCallId, attribute.getStringExtra("eventSipCallId")));
    }

    /**
     * Matches by app id, not by position; null until refreshData has added that entry.
     */
    private static AppEntryPanel appEntry(long appId) {
        return (AppEntryPanel) find(framePanel, c -> c instanceof AppEntryPanel && ((AppEntryPanel) c).getApp().getId() == appId);
    }

    private static JDialog searchDialog() {
        return window(SearchCustomerDialog.class);
    }

    /** The form field in the grid cell right of the given label. */
    private static Component fieldBeside(Component label) {
        Component cell = label;
        // Climbs from the label to the ancestor that is a direct child of a GridBagLayout
        // container. The result is that container's child in the same row one column right. For
        // example, a label cell at gridx 0, gridy 3 yields the component at gridx 1, gridy 3.
        while (!(cell.getParent().getLayout() instanceof GridBagLayout)) {
            cell = cell.getParent();
        }
        Container form = cell.getParent();
        GridBagConstraints at = ((GridBagLayout) form.getLayout()).getConstraints(cell);
        return find(form, c -> c.getParent() == form && ((GridBagLayout) form.getLayout()).getConstraints(c).gridx == at.gridx + 1
                && ((GridBagLayout) form.getLayout()).getConstraints(c).gridy == at.gridy);
    }

    private static Predicate<Component> label(String part) {
        // Matches a substring of the label text and skips labels whose text is null.
        return c -> c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().contains(part);
    }

    private static Predicate<Component> text(String text) {
        // Matches a substring of the text of any JTextComponent.
        return c -> c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text);
    }
}
