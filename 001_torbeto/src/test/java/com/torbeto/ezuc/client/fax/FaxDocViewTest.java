package com.torbeto.ezuc.client.fax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.mobile.ezuc.agent.ConnectionAgent;
import com.torbeto.mobile.ezuc.agent.NetworkService;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.db.UCDBFaxDoc;
import com.torbeto.mobile.ezuc.db.UCDBHelper;
import com.torbeto.mobile.ezuc.db.UCDBRemoteMark;
import com.torbeto.mobile.ezuc.util.FileUtil;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;
import com.torbeto.stubs.server.CompanyServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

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

    private static final long WAIT_MILLIS = 30000;

    private static CompanyServer server;
    private static JFrame frame;
    private static FaxDocView view;
    private static final BlockingQueue<Intent> events = new LinkedBlockingQueue<>();
    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };

    @BeforeAll
    static void logIn() throws Exception {
        Path home = Files.createTempDirectory("ezcustomer-h14-fax");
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
        PreferencesUtil.setLoginInfo(ctx, "alice", "1234");
        WebAgent.getInstance().login(WebAgent.LOGIN_REQUEST_TYPE_LOGINPAGE);
        await("ezuc.intent.action.event.WEB_LOGIN_DONE");
        waitFor(() -> UCDBFaxDoc.getFaxDocList(ctx).size() == 2);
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
        UCChatClient.context.unregisterReceiver(receiver);
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        ConnectionAgent.stopInstance();
        WebAgent.stopInstance();
        server.stop();
    }

    @Test
    void theSyncedDocumentsAreOpenedSentAgainAndDeleted() throws Exception {
        Context ctx = UCChatClient.context;
        JTable table = (JTable) onEdt(() -> find(view, c -> c instanceof JTable));
        waitFor(() -> table.getRowCount() == 2);

        clickRow(table, row(table, "order-1301.pdf"), MouseEvent.BUTTON1, 2);
        File file = new File(new File(FileUtil.getAppRootDir(), "fax"), "1301-order-1301.pdf");
        waitFor(() -> file.exists() && UCDBFaxDoc.getFaxDoc(ctx, 1301).isReadFlag()
                && UCDBRemoteMark.getRemoteMarkIds(ctx, 13).isEmpty());

        clickRow(table, row(table, "quote-1302.pdf"), MouseEvent.BUTTON3, 1);
        AbstractButton resend = (AbstractButton) onEdt(() -> findInWindows(button(I18NUtil.getString("fax_doc_btn_resend"))));
        SwingUtilities.invokeAndWait(resend::doClick);
        waitFor(() -> "SENDING".equals(UCDBFaxDoc.getFaxDoc(ctx, 1302).getStatus())
                && I18NUtil.getString("fax_doc_status_sending").equals(table.getValueAt(row(table, "quote-1302.pdf"), 4)));

        clickRow(table, row(table, "quote-1302.pdf"), MouseEvent.BUTTON3, 1);
        AbstractButton delete = (AbstractButton) onEdt(() -> findInWindows(button(I18NUtil.getString("common_btn_delete"))));
        SwingUtilities.invokeLater(delete::doClick);
        waitFor(() -> findInWindows(c -> c instanceof JOptionPane) != null);
        SwingUtilities.invokeLater(() -> ((JOptionPane) findInWindows(c -> c instanceof JOptionPane)).setValue(JOptionPane.OK_OPTION));
        waitFor(() -> table.getRowCount() == 1 && UCDBRemoteMark.getRemoteMarkIds(ctx, 14).isEmpty());
        assertNull(UCDBFaxDoc.getFaxDoc(ctx, 1302));
        assertEquals(0, (int) onEdt(() -> row(table, "order-1301.pdf")));
    }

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
            Rectangle r = table.getCellRect(row, 1, true);
            int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask,
                    r.x + 5, r.y + 5, clicks, button == MouseEvent.BUTTON3, button));
        });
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
