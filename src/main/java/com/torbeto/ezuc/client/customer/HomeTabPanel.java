/*
 * Holds the business tabs of the home screen: URL tabs and phone call tabs. Each tab gets a title
 * with a close button. A double left-click closes a tab, and a right-click opens a menu that
 * closes tabs to the right, to the left, all others, or all. Every close runs through removeTab or
 * removeComp, which call onClose on the panel, tell HomeFramePanel when no tabs remain so it shows
 * the background again, and broadcast a customer-service-changed event. Phone tabs are checked for
 * duplicates by SIP call id, or by application when there is no call data.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.cc.Application;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.ToastUtil;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import org.apache.commons.lang3.StringUtils;

public class HomeTabPanel extends JPanel {

    /**
     * removeTab casts each tab's component to BizPanel, so only BizPanel subclasses should be
     * added here.
     */
    private JTabbedPane jTabbedPane1;
    private HomeFramePanel framePanel;
    private JPopupMenu cleaupUpMenu;
    /**
     * Kept in a field so release can run the close-all logic directly.
     */
    private CleanAllTabsAction cleanAllTabsAction;

    public HomeTabPanel(HomeFramePanel framePanel) {
        super(new BorderLayout());
        this.framePanel = framePanel;
        this.initGUI();
        cleaupUpMenu = new JPopupMenu();
        cleaupUpMenu.add(new CleanRightTabsAction());
        cleaupUpMenu.add(new CleanLeftTabsAction());
        cleaupUpMenu.add(new CleanOtherTabsAction());
        cleaupUpMenu.add((cleanAllTabsAction = new CleanAllTabsAction()));
    }

    public void release() {
        // Passes a null event, which the action does not read.
        cleanAllTabsAction.actionPerformed(null);
    }

    private void removeTab(int index) {
        // onClose runs before the tab is removed, while the panel is still in the tabbed pane.
        BizPanel comp = (BizPanel) jTabbedPane1.getComponentAt(index);
        if (comp!=null) {
            comp.onClose();
        }
        jTabbedPane1.removeTabAt(index);
        if (jTabbedPane1.getTabCount()==0) {
            framePanel.closeAllTab();
        }
        // Sent on every removal. Closing all of three tabs therefore sends three events.
        BroadcastUtil.sendCustomerServiceChangedEvent(UCChatClient.context);
    }

    /**
     * Removes a tab by its panel rather than by index. A panel that is not a BizPanel is removed
     * without onClose.
     */
    public void removeComp(JPanel panel) {
        if (panel instanceof BizPanel comp) {
            if (comp!=null) {
                comp.onClose();
            }
        }
        jTabbedPane1.remove(panel);
        if (jTabbedPane1.getTabCount()==0) {
            framePanel.closeAllTab();
        }
        BroadcastUtil.sendCustomerServiceChangedEvent(UCChatClient.context);
    }

    private void initGUI(){
        setBackground(new Color(80, 80, 80));
        jTabbedPane1 = new JTabbedPane();
        // Keeps all tabs on one scrolling row.
        jTabbedPane1.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        jTabbedPane1.setUI(new SpacedTabbedPaneUI());
        jTabbedPane1.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        add(jTabbedPane1, BorderLayout.CENTER);
        jTabbedPane1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double left-click closes the tab under the pointer, and a single right-click
                // on a tab opens the close menu. Clicks off any tab return -1 and are ignored.
                if (evt.getButton() == MouseEvent.BUTTON1
                        && evt.getClickCount() == 2) {
                    int index = jTabbedPane1.indexAtLocation(evt.getX(),
                            evt.getY());
                    if (index != -1)
                        removeTab(index);
                } else if (evt.getButton() == MouseEvent.BUTTON3
                        && evt.getClickCount() == 1) {
                    int index = jTabbedPane1.indexAtLocation(evt.getX(),
                            evt.getY());
                    if (index != -1)
                        cleaupUpMenu.show(jTabbedPane1, evt.getX(), evt.getY());
                }
            }
        });
        jTabbedPane1.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
                // Shows a hand cursor only while the pointer is over a tab.
                if (findTabPaneIndex(e.getPoint(), tabbedPane) > -1)
                    tabbedPane.setCursor(new Cursor(Cursor.HAND_CURSOR));
                else
                    tabbedPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    /**
     * Linear scan of tab bounds that returns the first tab containing the point, or -1.
     */
    private static int findTabPaneIndex(Point p, JTabbedPane tabbedPane) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++)
            if (tabbedPane.getBoundsAt(i).contains(p.x, p.y))
                return i;
        return -1;
    }

    /**
     * Only PhoneBizPanel tabs are checked. URL tabs never count as duplicates.
     */
    private boolean isCallOpenAlready(String sipCallId) {
        int tabSize = jTabbedPane1.getTabCount();
        for (int i=0;i<tabSize;i++) {
            Component comp = jTabbedPane1.getComponentAt(i);
            if (comp instanceof PhoneBizPanel bizPanel) {
                if (bizPanel.checkSipCallId(sipCallId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isCallOpenAlready(Application app) {
        int tabSize = jTabbedPane1.getTabCount();
        for (int i=0;i<tabSize;i++) {
            Component comp = jTabbedPane1.getComponentAt(i);
            if (comp instanceof PhoneBizPanel bizPanel) {
                // Matching relies on Application.equals.
                if (bizPanel.getApp().equals(app)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * URL tabs have no duplicate check and always return true, so the same URL can be open in
     * several tabs. A blank app name falls back to the localized default title.
     */
    public boolean openURLTab(Application app, String url) {
        String name = I18NUtil.getString("home_func_biz_url");
        if (StringUtils.isNotBlank(app.getName())) {
            name = app.getName();
        }
        UrlBizPanel urlPanel = new UrlBizPanel(app, url);
        jTabbedPane1.add(urlPanel);
        // The title component can only be set after add, because its index is found through
        // indexOfComponent.
        jTabbedPane1.setTabComponentAt(jTabbedPane1.indexOfComponent(urlPanel), getTitlePanel(jTabbedPane1, urlPanel, name));
        jTabbedPane1.setSelectedComponent(urlPanel);
        BroadcastUtil.sendCustomerServiceChangedEvent(UCChatClient.context);
        return true;
    }

    public boolean openSummaryTab(Application app, AttachDataBean callDataBean) {
        String name = I18NUtil.getString("home_func_biz_phone");
        if (StringUtils.isNotBlank(app.getName())) {
            name = app.getName();
        }
        // Without call data, one tab per application is allowed. A second request for the same app
        // shows a short toast and returns false.
        if (callDataBean==null) {
            if (this.isCallOpenAlready(app)) {
                ToastUtil.showShort(I18NUtil.getString("home_biz_message_trial_already_open"));
                return false;
            } else {
                PhoneBizPanel phonePanel = new PhoneBizPanel(this, app, callDataBean);
                jTabbedPane1.add(phonePanel);
                jTabbedPane1.setTabComponentAt(jTabbedPane1.indexOfComponent(phonePanel), getTitlePanel(jTabbedPane1, phonePanel, name));
                jTabbedPane1.setSelectedComponent(phonePanel);
                BroadcastUtil.sendCustomerServiceChangedEvent(UCChatClient.context);
                return true;
            }
        }
        Map<String, String> callData = callDataBean.getAttachData();
        // With call data, a non-blank SIP_CALL_ID that no open tab already has is required. A
        // missing map, a missing key or a blank id shows a long toast and returns false.
        if (callData != null && callData.containsKey("SIP_CALL_ID")) {
            String sipCallId = callData.get("SIP_CALL_ID");
            if (StringUtils.isBlank(sipCallId)) {
                ToastUtil.showLong(I18NUtil.getString("home_biz_message_no_call_info"));
                return false;
            }
            if (this.isCallOpenAlready(sipCallId)) {
                ToastUtil.showShort(I18NUtil.getString("home_biz_message_already_open"));
                return false;
            } else {
                PhoneBizPanel phonePanel = new PhoneBizPanel(this, app, callDataBean);
                jTabbedPane1.add(phonePanel);
                jTabbedPane1.setTabComponentAt(jTabbedPane1.indexOfComponent(phonePanel), getTitlePanel(jTabbedPane1, phonePanel, name));
                jTabbedPane1.setSelectedComponent(phonePanel);
                BroadcastUtil.sendCustomerServiceChangedEvent(UCChatClient.context);
                return true;
            }
        } else {
            ToastUtil.showLong(I18NUtil.getString("home_biz_message_no_call_info"));
        }
        return false;
    }

    /**
     * Builds a tab header from a padded label and a flat "x" button.
     */
    private JPanel getTitlePanel(JTabbedPane tabbedPane, JComponent panel, String title) {
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setOpaque(false);
        JLabel titleLbl = new JLabel(title);
        titleLbl.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        titlePanel.add(titleLbl, BorderLayout.CENTER);
        JButton closeButton = new JButton("x");
        closeButton.setFont(new Font("arial", Font.BOLD, 14));
        closeButton.setForeground(Color.GRAY);
        closeButton.setOpaque(false);
        closeButton.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
        closeButton.setContentAreaFilled(false);
        closeButton.setBorderPainted(false);
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The index is looked up at click time because it shifts as other tabs close.
                removeTab(jTabbedPane1.indexOfComponent(panel));
            }
        });
        titlePanel.add(closeButton, BorderLayout.EAST);
        return titlePanel;
    }

    class CleanRightTabsAction extends AbstractAction {
        public CleanRightTabsAction() {
            putValue(NAME, I18NUtil.getString("home_tab_clean_right"));
        }

        public void actionPerformed(ActionEvent e) {
            int selectedIndex = jTabbedPane1.getSelectedIndex();
            int tabSize = jTabbedPane1.getTabCount();
            // Removes from the highest index down so each removal leaves the indices still to be
            // visited unchanged. For example, five tabs with tab 1 selected removes 4, 3, then 2.
            for (int i = tabSize - 1; i > selectedIndex; i--)
                removeTab(i);

        }
    }

    class CleanLeftTabsAction extends AbstractAction {
        public CleanLeftTabsAction() {
            putValue(NAME, I18NUtil.getString("home_tab_clean_left"));
        }

        public void actionPerformed(ActionEvent e) {
            int selectedIndex = jTabbedPane1.getSelectedIndex();
            // For example, with tab 3 selected this removes 2, 1, then 0, and the selected tab
            // ends at index 0.
            for (int i = selectedIndex - 1; i >= 0; i--)
                removeTab(i);

        }
    }

    class CleanOtherTabsAction extends AbstractAction {
        public CleanOtherTabsAction() {
            putValue(NAME, I18NUtil.getString("home_tab_clean_others"));
        }

        public void actionPerformed(ActionEvent e) {
            int selectedIndex = jTabbedPane1.getSelectedIndex();
            int tabSize = jTabbedPane1.getTabCount();
            // Walking downward means removing a higher tab never shifts the selected index. For
            // example, four tabs with tab 2 selected removes 3, 1, then 0.
            for (int i = tabSize - 1; i >= 0; i--)
                if (i != selectedIndex)
                    removeTab(i);
        }
    }

    class CleanAllTabsAction extends AbstractAction {
        public CleanAllTabsAction() {
            putValue(NAME, I18NUtil.getString("home_tab_clean_all"));
        }

        public void actionPerformed(ActionEvent e) {
            int tabSize = jTabbedPane1.getTabCount();
            // The last removal leaves zero tabs, so removeTab calls framePanel.closeAllTab.
            for (int i = tabSize - 1; i >= 0; i--) {
                removeTab(i);
            }
        }
    }

    public int getTabCount() {
        return jTabbedPane1.getTabCount();
    }
}
