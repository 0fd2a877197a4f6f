package com.torbeto.ezuc.client;

import com.torbeto.ezuc.client.phone.PhoneBarPanel;
import com.torbeto.ezuc.client.summary.SummaryItemNode;
import com.torbeto.ezuc.client.summary.SummaryTreeModel;
import com.torbeto.ezuc.client.summary.SummaryTypeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * What the screen tests share: running on the EDT, waiting for a screen state, finding components
 * and windows, mouse presses, and the summary trees.
 */
public final class SwingFixture {

    /** How long a screen state is awaited. */
    public static final long WAIT_MILLIS = 30000;

    private SwingFixture() {
    }

    /** The call's result, computed on the EDT; its exception is thrown here. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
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

    /** Checks the condition on the EDT every 200 ms until it holds; fails after WAIT_MILLIS. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(WAIT_MILLIS, condition);
    }

    public static void waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(onEdt(condition))) return;
            Thread.sleep(200);
        }
        throw new AssertionError("condition not reached in " + millis + " ms");
    }

    /** The first component, root included, that passes the test (depth first); null if none. */
    public static Component find(Component root, Predicate<Component> test) {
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

    /** Every component of the type below root. */
    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /** The first component of a showing window that passes the test. */
    public static Component findInWindows(Predicate<Component> test) {
        for (Window w : Window.getWindows()) {
            Component c = w.isShowing() ? find(w, test) : null;
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The showing window of the type, or null. */
    public static <T extends Window> T window(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** The message pane of a showing window that shows this message, or null. */
    public static JOptionPane optionPane(String message) {
        return (JOptionPane) findInWindows(c -> c instanceof JOptionPane && message.equals(((JOptionPane) c).getMessage()));
    }

    public static Predicate<Component> button(String text) {
        return c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText());
    }

    public static Predicate<Component> shownButton(String text) {
        return button(text).and(Component::isShowing);
    }

    /** A mouse event of one click at x, y; a press holds the button down, a right press is the popup trigger. */
    public static void press(Component c, int id, int x, int y, int button) {
        int mask = id != MouseEvent.MOUSE_PRESSED ? 0
                : button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, 1, button == MouseEvent.BUTTON3, button));
    }

    /** Press, release and click of the left button at 5, 5. */
    public static void click(Component c) {
        press(c, MouseEvent.MOUSE_PRESSED, 5, 5, MouseEvent.BUTTON1);
        press(c, MouseEvent.MOUSE_RELEASED, 5, 5, MouseEvent.BUTTON1);
        press(c, MouseEvent.MOUSE_CLICKED, 5, 5, MouseEvent.BUTTON1);
    }

    /** The showing summary tree below root whose root type has this id. */
    public static JTree summaryTree(Component root, long rootId) {
        return (JTree) find(root, c -> c instanceof JTree && c.isShowing()
                && ((JTree) c).getModel() instanceof SummaryTreeModel m && ((SummaryTypeNode) m.getRoot()).getId() == rootId);
    }

    /** A left press and release on the item's row (its check box), on the EDT. */
    public static void clickSummaryItem(JTree tree, long itemId) throws Exception {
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

    /** A phone bar content without a keypad. */
    public static class NoKeyboard implements PhoneBarPanel.PhoneBarContentProvider {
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
