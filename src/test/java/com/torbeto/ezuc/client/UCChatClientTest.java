/*
 * Drives the whole client end to end through its real windows. startProgram points user.home at a
 * temp folder, starts the StandInFixture server on free ports, routes the enterprise-number lookup
 * to its HTTPS port and sets a free ezcustomer.instance.port before calling EZCustomer.main. The
 * ordered tests then act on the single UCChatClient frame, each starting from the screen the
 * previous one left, so running one alone or reordering them breaks the later steps. Helpers fill
 * and press the login form, press tabs and menu items, and poll on the EDT with this class's
 * longer limit.
 */
package com.torbeto.ezuc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.torbeto.ezuc.client.SwingFixture.button;
import static com.torbeto.ezuc.client.SwingFixture.find;
import static com.torbeto.ezuc.client.SwingFixture.onEdt;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.torbeto.ezuc.client.callRecord.PhoneHistoryEntryPanel;
import com.torbeto.ezuc.client.login.LoginPanel;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.main.TabLabel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.manager.task.VerifyEnterpriseNoTask;

/**
 * The program as a whole, from EZCustomer.main against the stand-in server started in this JVM:
 * the login window, refused logins, a second start, the login to the main window, the close
 * policy and the logout back. The steps share the one window, so they run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UCChatClientTest {

    /**
     * Used by the local waitFor for every wait here: 60 s, twice SwingFixture's default.
     */
    private static final long WAIT_MILLIS = 60000;
    /**
     * Every login step uses this ID; only the Order(5) step sends the password unchanged, so only
     * it reaches the main panel.
     */
    private static final String LOGIN_ID = "alice";
    private static final String PASSWORD = "1234";

    @BeforeAll
    static void startProgram() throws Exception {
        // A fresh home folder, so whatever the program reads or writes under user.home starts
        // empty.
        Path home = Files.createTempDirectory("ezcustomer-home");
        System.setProperty("user.home", home.toString());
        // free ports; the enterprise number's server (a setting) answers with the server's address and port
        StandInFixture.startServer(0, 0);
        // The HTTPS port is only known once startServer(0, 0) has picked it, so the host property
        // is built at run time.
        System.setProperty(VerifyEnterpriseNoTask.UCDS_HOST_PROPERTY, "127.0.0.1:" + StandInFixture.server.httpsPort());
        // after the server's ports are taken, so that a port just freed is not handed out twice
        try (ServerSocket free = new ServerSocket(0)) {
            // The try-with-resources closes the probe socket before main runs, leaving the port
            // free for the program to open.
            System.setProperty("ezcustomer.instance.port", String.valueOf(free.getLocalPort()));
        }
        // The waitFor after main holds the tests back until the frame is showing in login mode.
        EZCustomer.main(new String[0]);
        waitFor(() -> UCChatClient.getInstance().isLoginMode() && UCChatClient.getInstance().isShowing());
    }

    @AfterAll
    static void stopServer() {
        // The null check lets the cleanup finish when no server was set.
        if (StandInFixture.server != null) {
            StandInFixture.server.stop();
        }
    }

    @Test
    @Order(1)
    void startShowsTheLoginPanel() throws Exception {
        // Swing state is read through onEdt; the login button must be enabled before any login
        // step presses it.
        assertTrue(onEdt(() -> UCChatClient.getInstance().getContentPane() instanceof LoginPanel));
        assertTrue(onEdt(() -> find(UCChatClient.getInstance(), named("btnLogin")).isEnabled()));
    }

    @Test
    @Order(2)
    void anEmptyPasswordIsRefusedWithoutAskingTheServer() throws Exception {
        // The checks right after the click need no wait, because the notice and the enabled button
        // come without a server reply.
        logIn(LOGIN_ID, "");
        assertTrue(onEdt(() -> find(UCChatClient.getInstance(), named("btnLogin")).isEnabled()));
        assertEquals(I18NUtil.getString("login_notice_empty_password"),
                onEdt(() -> ((JLabel) find(UCChatClient.getInstance(), named("lblMessage"))).getText()));
    }

    @Test
    @Order(3)
    void secondStartBringsTheFirstWindowToFront() throws Exception {
        // The frame is iconified first, so a later return to NORMAL can only come from the second
        // start.
        SwingUtilities.invokeAndWait(() -> UCChatClient.getInstance().setExtendedState(JFrame.ICONIFIED));
        waitFor(() -> UCChatClient.getInstance().getExtendedState() == JFrame.ICONIFIED);
        // registerInstance returns false since an instance is already registered by main; that
        // first window is then expected to restore itself.
        assertFalse(ApplicationInstanceManager.registerInstance());
        waitFor(() -> UCChatClient.getInstance().getExtendedState() == JFrame.NORMAL);
    }

    @Test
    @Order(4)
    void wrongPasswordShowsTheServersReason() throws Exception {
        // A wrong password goes to the server; the reply is awaited by polling until the login
        // button is enabled again.
        logIn(LOGIN_ID, "wrong-" + PASSWORD);
        waitFor(() -> find(UCChatClient.getInstance(), named("btnLogin")).isEnabled());
        String message = onEdt(() -> ((JLabel) find(UCChatClient.getInstance(), named("lblMessage"))).getText());
        // The label shows the server's own text, not a localized string.
        assertEquals("wrong login ID or password", message);
        assertTrue(UCChatClient.getInstance().isLoginMode());
    }

    @Test
    @Order(5)
    void loginShowsTheMainPanel() throws Exception {
        // Correct credentials; the frame swaps its content pane to MainPanel once login succeeds.
        logIn(LOGIN_ID, PASSWORD);
        waitFor(() -> UCChatClient.getInstance().getContentPane() instanceof MainPanel);
        assertFalse(UCChatClient.getInstance().isLoginMode());
    }

    @Test
    @Order(6)
    void closingAsksForThePolicyOnceThenMinimizes() throws Exception {
        // The first close shows ClosePolicyPanel on the glass pane instead of closing; pressing OK
        // there lets the frame iconify.
        SwingUtilities.invokeAndWait(() -> closeWindow());
        assertTrue(onEdt(() -> find(UCChatClient.getInstance().getGlassPane(), c -> c instanceof ClosePolicyPanel) != null));
        // The JButton filter narrows the match to a push button carrying the OK text.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(UCChatClient.getInstance().getGlassPane(),
                button(I18NUtil.getString("common_btn_ok")).and(JButton.class::isInstance))).doClick());
        waitFor(() -> UCChatClient.getInstance().getExtendedState() == JFrame.ICONIFIED);
        // The frame is restored so the second close starts from NORMAL.
        SwingUtilities.invokeAndWait(() -> UCChatClient.getInstance().handleMoveToFront());
        waitFor(() -> UCChatClient.getInstance().getExtendedState() == JFrame.NORMAL);

        // The second close asks nothing: the frame iconifies straight away, the glass pane stays
        // hidden and MainPanel stays in place.
        SwingUtilities.invokeAndWait(() -> closeWindow());
        waitFor(() -> UCChatClient.getInstance().getExtendedState() == JFrame.ICONIFIED);
        assertFalse(UCChatClient.getInstance().getGlassPane().isVisible());
        assertTrue(UCChatClient.getInstance().getContentPane() instanceof MainPanel);
        // Restored again so the following ordered tests work on a normal window.
        SwingUtilities.invokeAndWait(() -> UCChatClient.getInstance().handleMoveToFront());
    }

    @Test
    @Order(7)
    void saveToFileOfTheVoicemailOpensTheFileChooser() throws Exception {
        // pressTab dispatches its event directly, so it runs inside an EDT task.
        SwingUtilities.invokeAndWait(() -> pressTab("call_record"));
        // A shown history row whose personal voicemail can be played; the wait covers the call
        // records arriving from the server.
        Predicate<Component> voicemail = c -> c instanceof PhoneHistoryEntryPanel e && e.canPlayVoicePersonal() && e.isShowing();
        waitFor(() -> find(UCChatClient.getInstance(), voicemail) != null);
        // the file chooser is JavaFX's, started with the program; without it the click throws here
        SwingUtilities.invokeAndWait(() -> {
            Component entry = find(UCChatClient.getInstance(), voicemail);
            // The right press is the popup trigger that opens the row's menu; its save item is
            // then clicked within the same EDT task.
            SwingFixture.press(entry, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON3);
            ((JMenuItem) SwingFixture.findInWindows(SwingFixture.shownButton(I18NUtil.getString("phone_history_btn_save_to_file")))).doClick();
        });
        // The JavaFX dialog is not among AWT windows, so the wait ends once some thread's stack is
        // inside FileChooser.showSaveDialog.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> "javafx.stage.FileChooser".equals(f.getClassName()) && "showSaveDialog".equals(f.getMethodName())));
    }

    private static void pressTab(String name) {
        // The tab is found by its tab name, not its shown text, and pressed with no button mask; a
        // missing tab makes the dispatch throw NullPointerException.
        TabLabel tab = (TabLabel) find(UCChatClient.getInstance(), c -> c instanceof TabLabel && name.equals(((TabLabel) c).getTabName()));
        tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
    }

    private static void closeWindow() {
        UCChatClient frame = UCChatClient.getInstance();
        // A WINDOW_CLOSING event runs the frame's own close handling, as the title bar's close
        // button would.
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }

    @Test
    @Order(8)
    void doNotDisturbFromTheConfigMenuTurnsOnAndThenOff() throws Exception {
        // The menu offers the turn-on item while do-not-disturb is off and the turn-off item while
        // it is on, so each wait proves the switch took effect.
        String on = I18NUtil.getString("fun_title_switch_dnd_on");
        String off = I18NUtil.getString("fun_title_switch_dnd_off");
        clickConfigMenuItem(on);
        waitFor(() -> configMenuItem(off) != null);
        clickConfigMenuItem(off);
        waitFor(() -> configMenuItem(on) != null);
    }

    @Test
    @Order(9)
    void logoutFromTheConfigMenuShowsTheLoginPanel() throws Exception {
        // Logout returns the frame to login mode, ending the ordered run where it began.
        clickConfigMenuItem(I18NUtil.getString("login_btn_logout"));
        waitFor(() -> UCChatClient.getInstance().isLoginMode());
    }

    private static void clickConfigMenuItem(String text) throws Exception {
        // configMenuItem presses a tab, so it and the click run together in one EDT task.
        SwingUtilities.invokeAndWait(() -> {
            JMenuItem item = configMenuItem(text);
            assertNotNull(item);
            item.doClick();
        });
    }

    /** Opens the config menu (on the EDT); its item with this text, or null. */
    private static JMenuItem configMenuItem(String text) {
        // Each call presses the config tab again; waitFor polls this, reopening the menu on every
        // try.
        pressTab("config");
        JMenuItem item = null;
        // The menu items may sit in a popup window outside the frame, so every window is searched,
        // showing or not, and the last match wins.
        for (Window w : Window.getWindows()) {
            Component c = find(w, x -> x instanceof JMenuItem && text.equals(((JMenuItem) x).getText()));
            if (c != null) item = (JMenuItem) c;
        }
        return item;
    }

    private static void logIn(String loginId, String password) throws Exception {
        // The enterprise-number option is chosen first; txtServer then takes the enterprise
        // number, demo, which the lookup set in startProgram answers.
        SwingUtilities.invokeAndWait(() -> {
            UCChatClient frame = UCChatClient.getInstance();
            ((AbstractButton) find(frame, named("rbEnterpriseNo"))).doClick();
            ((JTextComponent) find(frame, named("txtServer"))).setText("demo");
            ((JTextComponent) find(frame, named("txtLoginId"))).setText(loginId);
            ((JTextComponent) find(frame, named("txtPassword"))).setText(password);
            ((AbstractButton) find(frame, named("btnLogin"))).doClick();
        });
    }

    /**
     * Matches on Component.getName; a component without a name has null there and never matches.
     */
    private static Predicate<Component> named(String name) {
        return c -> name.equals(c.getName());
    }

    /**
     * The same polling as SwingFixture.waitFor, with this class's 60 s limit.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        SwingFixture.waitFor(WAIT_MILLIS, condition);
    }
}
