package com.torbeto.ezuc.client.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.main.AgentStateDialog;
import com.torbeto.ezuc.client.phone.PhoneBarPanel;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.summary.SummaryItemNode;
import com.torbeto.ezuc.client.summary.SummaryTreeModel;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.db.UserDatabase;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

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

    private static final long WAIT_MILLIS = 30000;
    private static final String CALLER = "0227001234";

    private static CompanyServer server;
    private static JFrame frame;
    private static HomeFramePanel framePanel;
    private static PhoneBarPanel phoneBar;
    private static String sipCallId;
    private static final BlockingQueue<Intent> events = new LinkedBlockingQueue<>();
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };

    @BeforeAll
    static void logInAsAgent() throws Exception {
        Path home = Files.createTempDirectory("ezcustomer-h15");
        System.setProperty("user.home", home.toString());
        System.setProperty("standin.tls.dir", home.resolve("tls").toString());
        PreferencesUtil.load();
        // the databases as EZCustomer opens them on a first start
        UCDBHelper dbHelper = UCDBHelper.getDB(UCChatClient.context);
        dbHelper.onCreate(dbHelper.getWritableDatabase());
        UserDatabase.getDB(UCChatClient.context).onUpgrade(null, PreferencesUtil.getUserDatabaseVersion(), 2);
        server = CompanyServer.start("127.0.0.1", 0, 0, Path.of("stubs/server-data.json"));
        System.setProperty("javax.net.ssl.trustStore", CompanyServer.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Context ctx = UCChatClient.context;
        PreferencesUtil.setHost(ctx, "127.0.0.1");
        PreferencesUtil.setExternalHost(ctx, "127.0.0.1");
        PreferencesUtil.setExternalPort(ctx, server.httpsPort());
        IntentFilter filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.WEB_LOGIN_DONE");
        filter.addAction("ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED");
        filter.addAction("ezuc.intent.action.event.CALL_SUMMARY_UPDATE");
        filter.addAction("ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT");
        filter.addAction("ezuc.intent.action.event.SAVE_CUSTOMER_DONE");
        filter.addAction("ezuc.intent.action.event.AI_SUBTITLE_CHANGED");
        filter.addAction("ezuc.intent.action.event.AI_SUMMARY_CHANGED");
        ctx.registerReceiver(receiver, filter);
        NetworkService.getInstance();
        ConnectionAgent.getInstance();
        PreferencesUtil.setLoginInfo(ctx, "carol", "1234");
        WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        await("ezuc.intent.action.event.WEB_LOGIN_DONE");
        waitFor(() -> ApplicationCache.getInstance().getApplicationList().size() == 3
                && ApplicationCache.getInstance().schameMap.containsKey(ColumnType.CUSTOMER_GENDER)
                && SummaryTreeCache.iInboundCategoryId != null);

        SwingUtilities.invokeAndWait(() -> {
            framePanel = new HomeFramePanel();
            phoneBar = new PhoneBarPanel(new NoKeyboard());
            frame = new JFrame();
            frame.add(phoneBar, BorderLayout.NORTH);
            frame.add(framePanel, BorderLayout.CENTER);
            frame.setSize(1400, 900);
            frame.setVisible(true);
            framePanel.refreshData();
        });
        waitFor(() -> appEntry(1) != null && appEntry(3) != null);
    }

    @AfterAll
    static void stop() throws Exception {
        UCChatClient.context.unregisterReceiver(receiver);
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        ConnectionAgent.stopInstance();
        WebAgent.stopInstance();
        server.stop();
    }

    @Test
    @Order(0)
    void theAgentStateDialogLogsInWithTheTickedSkillAndThePhoneBarMenuMakesTheAgentReady() throws Exception {
        SwingUtilities.invokeLater(() -> phoneBar.miAgentStateActionPerformed());
        waitFor(() -> window(AgentStateDialog.class) != null);
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = window(AgentStateDialog.class);
            ((AbstractButton) find(dialog, button(I18NUtil.getString("agent_state_dialog_option_login")))).doClick();
            ((AbstractButton) find(dialog, c -> c instanceof JCheckBox && "1".equals(c.getName()))).setSelected(true);
            ((AbstractButton) find(dialog, c -> c instanceof JCheckBox && "2".equals(c.getName()))).setSelected(false);
            ((AbstractButton) find(dialog, button(I18NUtil.getString("common_btn_ok")))).doClick();
        });
        waitFor(() -> WebAgent.agentLoginMediaTypes.contains(MediaType.PHONE) && WebAgent.getAgentState() == AgentStatusType.AUX);
        assertEquals("[1]", PreferencesUtil.getAgentQueueSelectedSet().toString());

        SwingUtilities.invokeAndWait(() -> {
            phoneBar.enableAgent();
            phoneBar.configAgentStatus();
        });
        SwingUtilities.invokeAndWait(() -> {
            click(find(phoneBar, c -> c instanceof JLabel && I18NUtil.getString("agent_state_dialog_tooltip").equals(((JLabel) c).getToolTipText())));
        });
        SwingUtilities.invokeAndWait(() -> {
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
        SwingUtilities.invokeAndWait(() -> click(appEntry(1)));
        waitFor(() -> framePanel.getTabCount() == 1);
        SwingUtilities.invokeAndWait(() -> framePanel.refreshData());
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> click(appEntry(1)));
        Thread.sleep(1000);
        assertEquals(1, (int) onEdt(() -> framePanel.getTabCount()));
        SwingUtilities.invokeAndWait(() -> ((PhoneBizPanel) find(framePanel, c -> c instanceof PhoneBizPanel)).removeSelf());
        waitFor(() -> framePanel.getTabCount() == 0);
    }

    @Test
    @Order(2)
    void aRingingPushOpensAPhoneTabWithTheCallersData() throws Exception {
        ring(CALLER);
        waitFor(() -> find(framePanel, c -> c instanceof PhoneBizPanel) != null);
        assertNotNull(onEdt(() -> find(framePanel, label(CALLER))));
        assertNotNull(onEdt(() -> find(framePanel, label("Wu"))));
        assertTrue(onEdt(() -> {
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
        waitFor(() -> find(framePanel, c -> c instanceof UrlBizPanel u && u.getScene() != null) != null);
        UrlBizPanel web = onEdt(() -> (UrlBizPanel) find(framePanel, c -> c instanceof UrlBizPanel));
        CompletableFuture<String> location = new CompletableFuture<>();
        Platform.runLater(() -> {
            BorderPane page = (BorderPane) ((StackPane) web.getScene().getRoot()).getChildren().get(0);
            location.complete(((WebView) page.getCenter()).getEngine().getLocation());
        });
        assertEquals("http://127.0.0.1:8080/index.jsp?ani=" + CALLER + "&agent=E0103", location.get(WAIT_MILLIS, TimeUnit.MILLISECONDS));
    }

    @Test
    @Order(4)
    void aCustomerSearchListsTheMatchesWithTheirGender() throws Exception {
        SwingUtilities.invokeAndWait(() -> click(find(framePanel, label(I18NUtil.getString("home_btn_customer_search")))));
        waitFor(() -> searchDialog() != null);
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
        assertEquals("Male", onEdt(() -> ((JTable) find(searchDialog(), c -> c instanceof JTable)).getValueAt(0, 2)));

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
        SwingUtilities.invokeAndWait(() -> click(find(framePanel, label(I18NUtil.getString("home_btn_customer_add")))));
        waitFor(() -> window(NewCustomerDialog.class) != null);
        String refused = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), I18NUtil.getString("personalCustomer.fields.lastName"));
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(window(NewCustomerDialog.class), button(I18NUtil.getString("home_Btn_customer_save")))).doClick());
        waitFor(() -> optionPane(refused) != null);
        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(optionPane(refused)).dispose();
            JDialog dialog = window(NewCustomerDialog.class);
            ((JTextComponent) fieldBeside(find(dialog, c -> c instanceof JLabel && I18NUtil.getString("personalCustomer.fields.lastName").equals(((JLabel) c).getText())))).setText("Chen");
            ((AbstractButton) find(dialog, button(I18NUtil.getString("home_Btn_customer_save")))).doClick();
        });
        JSONObject saved = await("ezuc.intent.action.event.SAVE_CUSTOMER_DONE").getJSONObjectExtra("customer").getJSONObject("CDETAIL");
        assertEquals("Chen", saved.getString("lastName"));
        assertEquals("C0003", saved.getString("strId"));
        assertEquals(CALLER, saved.getString("mobilePhone"));
        waitFor(() -> window(NewCustomerDialog.class) == null);
    }

    @Test
    @Order(6)
    void theCustomersContactHistoryShowsARowsDetail() throws Exception {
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
        waitFor(() -> window(ModifyCustomerDialog.class) == null && find(framePanel, c -> c instanceof PhoneCustomerPanel && find(c, text("Wu Trading")) != null) != null);
    }

    @Test
    @Order(8)
    void theSubmittedSummaryReachesTheServerWithTheTickedIds() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component phone = find(framePanel, c -> c instanceof PhoneBizPanel);
            ((JTabbedPane) phone.getParent()).setSelectedComponent(phone);
        });
        JTree[] trees = onEdt(() -> new JTree[] {tree(10L), tree(20L)});
        clickItem(trees[0], 111L);
        clickItem(trees[0], 113L);
        clickItem(trees[1], 201L);
        clickItem(trees[1], 202L);
        assertEquals("[111, 113]", onEdt(() -> ((SummaryTreeModel) trees[0].getModel()).getSelectedIdList().toString()));
        assertEquals("[202]", onEdt(() -> ((SummaryTreeModel) trees[1].getModel()).getSelectedIdList().toString()));

        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(framePanel, button(I18NUtil.getString("home_Btn_customer_submit")))).doClick());
        String callId = await("ezuc.intent.action.event.CALL_SUMMARY_UPDATE").getExtras().getStringArray("callList")[0];
        waitFor(() -> optionPane(I18NUtil.getString("save_summary_contact_done")) != null);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(optionPane(I18NUtil.getString("save_summary_contact_done"))).dispose());

        WebAgent.getInstance().findCustomerContactHistory(3001L, "test");
        JSONArray records = await("ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT").getJSONObjectExtra("result")
                .getJSONArray("contactRecords");
        JSONObject record = null;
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
            SwingUtilities.invokeAndWait(() -> click(appEntry(3)));
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            socket.receive(packet);
            assertEquals(CALLER + "|Winter order", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }

    @Test
    @Order(10)
    void afterAiAssistanceIsTurnedOnThePanelShowsThePushedSubtitlesAndSummary() throws Exception {
        PreferencesUtil.setAiAgentSelected(UCChatClient.context, "{\"id\":1}");
        CallLine line = new CallLine(0);
        line.setSipCallId(sipCallId);
        WebAgent.getInstance().requestAiAssistance(line);
        String said = "Hello, I would like to order 20 more boxes.";
        String summary = "Customer C0001 wants 20 more boxes.";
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
        server.command("hangup carol");
        WebAgent.getInstance().changeAgentState(AgentAction.READY, null);
        ring("0933555666");
        waitFor(() -> find(framePanel, c -> c instanceof PhoneBizPanel && find(c, label("Lee")) != null) != null);
        Component phone = onEdt(() -> find(framePanel, c -> c instanceof PhoneBizPanel));
        SwingUtilities.invokeLater(() -> click(find(phone, label(I18NUtil.getString("home_btn_customer_clean")))));
        waitFor(() -> optionPane(I18NUtil.getString("home_biz_message_clean_assiciation_confirm")) != null);
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(optionPane(I18NUtil.getString("home_biz_message_clean_assiciation_confirm")),
                button(UIManager.getString("OptionPane.okButtonText")))).doClick());
        waitFor(() -> find(phone, label("Lee")) == null);
    }

    private static void ring(String caller) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!server.command("ring carol " + caller + " 8001 Winter order").startsWith("ringing")) {
            assertTrue(System.currentTimeMillis() < end, "carol never became READY");
            Thread.sleep(300);
        }
        Intent attribute = await("ezuc.intent.action.event.AGENT_ATTRIBUTE_RECEIVED");
        sipCallId = attribute.getStringExtra("matchSipCallId");
        SwingUtilities.invokeAndWait(() -> framePanel.onAgentAttributeReceived(sipCallId, attribute.getStringExtra("eventSipCallId")));
    }

    private static void clickItem(JTree tree, long itemId) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                if (path.getLastPathComponent() instanceof SummaryItemNode node && node.getId() == itemId) {
                    Rectangle r = tree.getRowBounds(row);
                    tree.scrollRectToVisible(r);
                    press(tree, MouseEvent.MOUSE_PRESSED, r.x + 6, r.y + r.height / 2);
                    press(tree, MouseEvent.MOUSE_RELEASED, r.x + 6, r.y + r.height / 2);
                    return;
                }
            }
            throw new AssertionError("no item " + itemId);
        });
    }

    private static void press(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static void click(Component c) {
        press(c, MouseEvent.MOUSE_PRESSED, 5, 5);
        press(c, MouseEvent.MOUSE_RELEASED, 5, 5);
        press(c, MouseEvent.MOUSE_CLICKED, 5, 5);
    }

    private static JTree tree(long rootId) {
        return (JTree) find(framePanel, c -> c instanceof JTree && c.isShowing() && ((JTree) c).getModel() instanceof SummaryTreeModel m
                && ((com.torbeto.ezuc.client.summary.SummaryTypeNode) m.getRoot()).getId() == rootId);
    }

    private static AppEntryPanel appEntry(long appId) {
        return (AppEntryPanel) find(framePanel, c -> c instanceof AppEntryPanel && ((AppEntryPanel) c).getApp().getId() == appId);
    }

    private static JDialog searchDialog() {
        return window(SearchCustomerDialog.class);
    }

    private static JDialog window(Class<? extends JDialog> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /** The form field in the grid cell right of the given label. */
    private static Component fieldBeside(Component label) {
        Component cell = label;
        while (!(cell.getParent().getLayout() instanceof GridBagLayout)) {
            cell = cell.getParent();
        }
        Container form = cell.getParent();
        GridBagConstraints at = ((GridBagLayout) form.getLayout()).getConstraints(cell);
        return find(form, c -> c.getParent() == form && ((GridBagLayout) form.getLayout()).getConstraints(c).gridx == at.gridx + 1
                && ((GridBagLayout) form.getLayout()).getConstraints(c).gridy == at.gridy);
    }

    private static JOptionPane optionPane(String message) {
        for (Window w : Window.getWindows()) {
            Component c = w.isShowing() ? find(w, x -> x instanceof JOptionPane && message.equals(((JOptionPane) x).getMessage())) : null;
            if (c != null) {
                return (JOptionPane) c;
            }
        }
        return null;
    }

    private static Predicate<Component> label(String part) {
        return c -> c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().contains(part);
    }

    private static Predicate<Component> text(String text) {
        return c -> c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text);
    }

    private static Predicate<Component> button(String text) {
        return c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
    }

    private static Component find(Component root, Predicate<Component> test) {
        if (root == null) return null;
        if (test.test(root)) return root;
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                Component found = find(child, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent await(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        for (Intent i; (i = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + action);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(onEdt(condition))) return;
            Thread.sleep(200);
        }
        throw new AssertionError("condition not reached in " + WAIT_MILLIS + " ms");
    }

    private static class NoKeyboard implements PhoneBarPanel.PhoneBarContentProvider {
        public long getAutoLoginTime() {
            return 0;
        }

        public void stopAutoLoginTimer() {
        }

        public void startAutoLoginTimer(long autoLoginTime) {
        }

        public void onKeyBoardClicked() {
        }

        public void onKeyBoardClosed() {
        }

        public boolean isKeyBoardVisible() {
            return false;
        }

        public void onKeyBoardKeyPress(char key) {
        }

        public void onKeyBoardKeyRelease(char key) {
        }
    }
}
