package com.torbeto.ezuc.client.callRecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.bean.SysSummaryItem;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.cc.ContactRecordDialog;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.summary.SummaryItemNode;
import com.torbeto.ezuc.client.summary.SummaryTreeModel;
import com.torbeto.ezuc.client.summary.SummaryTypeNode;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AgentAction;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.db.UCDBSummary;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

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

    private static final long WAIT_MILLIS = 30000;
    private static final String CALLER = "0227009876";

    private static CompanyServer server;
    private static JFrame frame;
    private static PhoneHistoryView view;
    private static final BlockingQueue<Intent> events = new LinkedBlockingQueue<>();
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };

    @BeforeAll
    static void logInAsAgent() throws Exception {
        Path home = Files.createTempDirectory("ezcustomer-h14");
        System.setProperty("user.home", home.toString());
        PreferencesUtil.load();
        server = CompanyServer.start("127.0.0.1", 0, 0, Path.of("stubs/server-data.json"));
        System.setProperty("javax.net.ssl.trustStore", CompanyServer.trustStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Context ctx = UCChatClient.context;
        UCDBHelper db = UCDBHelper.getDB(ctx); // the tables, as EZCustomer makes them on a first start
        db.onCreate(db.getWritableDatabase());
        PreferencesUtil.setHost(ctx, "127.0.0.1");
        PreferencesUtil.setExternalHost(ctx, "127.0.0.1");
        PreferencesUtil.setExternalPort(ctx, server.httpsPort());
        IntentFilter filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.WEB_LOGIN_DONE");
        ctx.registerReceiver(receiver, filter);
        NetworkService.getInstance();
        ConnectionAgent.getInstance();
        PreferencesUtil.setLoginInfo(ctx, "carol", "1234");
        WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        await("ezuc.intent.action.event.WEB_LOGIN_DONE");
        waitFor(() -> ApplicationCache.getInstance().getApplicationList().size() == 3
                && SummaryTreeCache.iInboundCategoryId != null
                && PreferencesUtil.isContactSummaryInitializedDone(ctx)
                && UCDBSummary.getSummaryItemById(ctx, 4001L) != null);
        WebAgent.getInstance().agentLogin(EnumSet.of(MediaType.PHONE));
        WebAgent.getInstance().changeAgentState(AgentAction.READY, null);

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
        UCChatClient.context.unregisterReceiver(receiver);
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        ConnectionAgent.stopInstance();
        WebAgent.stopInstance();
        server.stop();
    }

    @Test
    @Order(1)
    void aFinishedCallIsListedUnreadUntilTheTabIsShown() throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        for (String reply; !(reply = server.command("ring carol " + CALLER)).startsWith("ringing");) {
            assertTrue(System.currentTimeMillis() < end, reply);
            Thread.sleep(200);
        }
        assertTrue(server.command("hangup carol").startsWith("hung up"));

        // the call log comes as a chat event, its recording with the record sync that follows
        waitFor(() -> entry() != null && entry().canPlaySystemRecording());
        PhoneHistoryEntryPanel entry = entry();
        assertEquals(223, entry.getMsg().getMsgType());
        assertNotNull(entry.getMsg().getTargetCallBackupId());
        assertEquals(1, ChatRoomManager.getNoReadCallCount(UCChatClient.context));

        SwingUtilities.invokeAndWait(() -> view.onTabSelected(false));
        assertEquals(0, ChatRoomManager.getNoReadCallCount(UCChatClient.context));
    }

    @Test
    @Order(2)
    void anAppliedSummaryReachesTheServerAndComesBackToTheRow() throws Exception {
        PhoneHistoryEntryPanel entry = onEdt(PhoneHistoryViewTest::entry);
        long recordId = entry.getMsg().getTargetCallBackupId();
        SwingUtilities.invokeAndWait(() -> press(entry, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3));
        AbstractButton item = (AbstractButton) onEdt(() -> findInWindows(button(I18NUtil.getString("contact_record_edit"))));
        SwingUtilities.invokeLater(item::doClick);
        waitFor(() -> dialog() != null);
        ContactRecordDialog dialog = onEdt(PhoneHistoryViewTest::dialog);

        // nothing ticked in a shown tree: refused with an error, the dialog stays
        AbstractButton apply = (AbstractButton) onEdt(() -> find(dialog, button(I18NUtil.getString("common_btn_apply"))));
        SwingUtilities.invokeLater(apply::doClick);
        String missing = I18NUtil.getString("contact_record_dialog_category_missing");
        waitFor(() -> findInWindows(c -> c instanceof JOptionPane && missing.equals(((JOptionPane) c).getMessage())) != null);
        SwingUtilities.invokeLater(() -> ((AbstractButton) findInWindows(c -> c instanceof AbstractButton
                && SwingUtilities.getAncestorOfClass(JOptionPane.class, c) != null && c.isShowing())).doClick());
        waitFor(() -> findInWindows(c -> c instanceof JOptionPane) == null);
        assertTrue(onEdt(dialog::isVisible));

        clickItem(tree(dialog, 10L), 111L);
        clickItem(tree(dialog, 20L), 201L);
        SwingUtilities.invokeLater(apply::doClick);
        waitFor(() -> !dialog.isVisible());

        waitFor(() -> {
            SysSummaryItem s = UCDBSummary.getSummaryItemById(UCChatClient.context, recordId);
            return s != null && ",111,".equals(s.getSummaryCategoryIds()) && ",201,".equals(s.getSummaryOutcomeIds());
        });
        waitFor(() -> find(entry(), c -> c instanceof JLabel && "New order / Solved".equals(((JLabel) c).getText())) != null);
    }

    private static PhoneHistoryEntryPanel entry() {
        return (PhoneHistoryEntryPanel) find(view, c -> c instanceof PhoneHistoryEntryPanel
                && CALLER.equals(((PhoneHistoryEntryPanel) c).getMsg().getTargetNumberToDial()));
    }

    private static ContactRecordDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof ContactRecordDialog && w.isShowing()) {
                return (ContactRecordDialog) w;
            }
        }
        return null;
    }

    private static JTree tree(Component root, long rootId) throws Exception {
        return (JTree) onEdt(() -> find(root, c -> c instanceof JTree && c.isShowing()
                && ((JTree) c).getModel() instanceof SummaryTreeModel m && ((SummaryTypeNode) m.getRoot()).getId() == rootId));
    }

    private static void clickItem(JTree tree, long itemId) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                if (path.getLastPathComponent() instanceof SummaryItemNode node && node.getId() == itemId) {
                    Rectangle r = tree.getRowBounds(row);
                    tree.scrollRectToVisible(r);
                    press(tree, MouseEvent.MOUSE_PRESSED, r.x + 6, r.y + r.height / 2, MouseEvent.BUTTON1);
                    press(tree, MouseEvent.MOUSE_RELEASED, r.x + 6, r.y + r.height / 2, MouseEvent.BUTTON1);
                    return;
                }
            }
            throw new AssertionError("no item " + itemId);
        });
    }

    private static void press(Component c, int id, int x, int y, int button) {
        int mask = id != MouseEvent.MOUSE_PRESSED ? 0
                : button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, 1, button == MouseEvent.BUTTON3, button));
    }

    private static Predicate<Component> button(String text) {
        return c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing();
    }

    private static Component findInWindows(Predicate<Component> test) {
        for (Window w : Window.getWindows()) {
            Component c = w.isShowing() ? find(w, test) : null;
            if (c != null) {
                return c;
            }
        }
        return null;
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
}
