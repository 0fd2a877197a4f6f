/*
 * Lays out the home screen as nested split panes. The menu is on the left. A middle pane holds
 * either a background panel or the tab panel on its left, and the AI chat panel on its right.
 * backgroundShow records which left component is in place: opening a tab swaps the tab panel in,
 * and closeAllTab, called when the last tab goes, swaps the background back. The chat panel is
 * shown or hidden from the AI-assistance preference at construction and whenever personal info
 * changes. AI events show it when enabled and are always forwarded to it.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.cc.Application;
import com.torbeto.ezuc.client.component.ChatBackgroundPanel;
import com.torbeto.ezuc.client.component.CustomLineBorder;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class HomeFramePanel extends JPanel {
    /**
     * Preferred and maximum chat width, also used to place the middle divider when the chat panel
     * is shown.
     */
    private static final int CHAT_PANEL_WIDTH = 450;

    private JSplitPane middleSplitPane;

    private HomeMenuPanel menuPanel;

    private AIChatPanel chatPanel;

    private HomeTabPanel tabPanel;

    private ChatBackgroundPanel backgroundPanel;

    /**
     * True while backgroundPanel is the middle pane's left component. The open methods swap only
     * while this is true, so the tab panel is put in once.
     */
    private boolean backgroundShow;

    /**
     * Set by showChatPanel and hideChatPanel. setShowChatPanel changes only the flag and leaves
     * the layout as it is.
     */
    private boolean showChatPanel;

    public HomeFramePanel() {
        setLayout(new BorderLayout());
        initView();
    }

    private void initView() {
        // 创建主分割面板，左侧放菜单，右侧放 middleSplitPane
        JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        this.add(mainSplitPane, BorderLayout.CENTER);

        // 设置分割线样式
        mainSplitPane.setBorder(BorderFactory.createEmptyBorder());
        mainSplitPane.setContinuousLayout(true);

        // 创建中间分割面板，左侧放背景面板或 Tab 面板，右侧放 chatPanel
        middleSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        middleSplitPane.setBorder(BorderFactory.createEmptyBorder());
        middleSplitPane.setContinuousLayout(true);

        // 创建并设置菜单面板
        menuPanel = new HomeMenuPanel(this);
        menuPanel.setMinimumSize(new Dimension(150, 300));
        menuPanel.setPreferredSize(new Dimension(200, 300));
        menuPanel.setBorder(new CustomLineBorder(GroupPanel.TITLE_BORDER_COLOR, 0, 0, 0, 1));

        backgroundPanel = new ChatBackgroundPanel();
        backgroundPanel.setMinimumSize(new Dimension(300, 300));

        // 创建并设置聊天面板（右侧）
        chatPanel = new AIChatPanel();
        chatPanel.setMinimumSize(new Dimension(150, 300));
        chatPanel.setMaximumSize(new Dimension(CHAT_PANEL_WIDTH, Integer.MAX_VALUE));
        chatPanel.setPreferredSize(new Dimension(CHAT_PANEL_WIDTH, 300));

        middleSplitPane.setLeftComponent(backgroundPanel);
        middleSplitPane.setRightComponent(null); // 右侧为空则不显示分隔条
        backgroundShow = true;

        // 创建并设置 Tab 面板（左侧）
        tabPanel = new HomeTabPanel(this);

        // 将菜单面板和中间分割面板添加到主分割面板
        mainSplitPane.setLeftComponent(menuPanel);
        mainSplitPane.setRightComponent(middleSplitPane);

        // 布局完成后按比例设置分隔条位置
        SwingUtilities.invokeLater(() -> {
            // Runs after the first layout pass. If the width is still 0, the dividers are left
            // alone. For example, a width of 1000 gives a menu divider at 150 and a middle divider
            // at 850.
            int totalWidth = getWidth();
            if (totalWidth > 0) {
                int menuWidth = (int) (totalWidth * 0.15);       // 菜单宽度占15%
                mainSplitPane.setDividerLocation(menuWidth);    // 设置主分割面板的分隔条位置
                middleSplitPane.setDividerLocation(getWidth() - menuWidth);
            }
        });
        mainSplitPane.setResizeWeight(0.0); // 左侧菜单面板尺寸固定，右侧 middleSplitPane 自适应
        middleSplitPane.setResizeWeight(1.0);
        // Called last so the chat panel's first visibility follows the stored preference.
        checkChatPanel();
    }

    public void showChatPanel() {
        // Acts only when the chat panel has no parent, so repeated calls do not re-add it.
        if (chatPanel.getParent()==null) {
            middleSplitPane.setRightComponent(chatPanel);
            middleSplitPane.revalidate();
            middleSplitPane.repaint();
            // Deferred until after revalidate so the middle pane's width is current. For example,
            // a width of 1200 puts the divider at 750.
            SwingUtilities.invokeLater(() -> {
                int totalWidth = middleSplitPane.getWidth();
                int chatWidth = CHAT_PANEL_WIDTH;
                int backgroundWidth = totalWidth - chatWidth;
                if (backgroundWidth>0) {
                    middleSplitPane.setDividerLocation(backgroundWidth);
                } else {
                    middleSplitPane.setDividerLocation(totalWidth - chatWidth);
                }
            });
            this.showChatPanel = true;
        }
    }

    public void hideChatPanel() {
        if (chatPanel.getParent()!=null) {
            // The chat is cleared before the panel is detached. Pushing the divider to the full
            // width gives all space to the left component.
            chatPanel.clearChat();
            middleSplitPane.setRightComponent(null);
            middleSplitPane.setDividerLocation(getWidth());
            middleSplitPane.revalidate();
            middleSplitPane.repaint();
            this.showChatPanel = false;
        }
    }

    public void refreshData() {
        menuPanel.refreshApplicationList();
    }

    public void release() {
        if (menuPanel!=null) {
            menuPanel.release();
        }
        if (tabPanel!=null) {
            tabPanel.release();
        }
    }

    public void closeAllTab() {
        // Called by HomeTabPanel when its last tab is removed. It puts the background panel back,
        // then asks the JVM to collect the dropped tab contents.
        backgroundShow = true;
        middleSplitPane.remove(tabPanel);
        middleSplitPane.setLeftComponent(backgroundPanel);
        System.gc();
    }

    public boolean onAgentAttributeReceived(String matchSipCallId, String eventSipCallId) {
        if (menuPanel!=null) {
            return menuPanel.onAgentAttributeReceived(matchSipCallId, eventSipCallId);
        }
        return false;
    }

    public void openUrlTab(Application app, String url) {
        // The tab panel is swapped in only when the open succeeded and the background is still
        // showing. Later tabs just join the existing tab panel.
        boolean successOpen = tabPanel.openURLTab(app, url);
        if (successOpen && backgroundShow) {
            backgroundShow = false;
            middleSplitPane.remove(backgroundPanel);
            middleSplitPane.setLeftComponent(tabPanel);
        }
    }

    public void openSummaryTab(Application app, AttachDataBean callDataBean) {
        // A refused open, such as a call already open, returns false and leaves the layout
        // unchanged.
        boolean successOpen = tabPanel.openSummaryTab(app, callDataBean);
        if (successOpen && backgroundShow) {
            backgroundShow = false;
            middleSplitPane.remove(backgroundPanel);
            middleSplitPane.setLeftComponent(tabPanel);
        }
    }

    public int getTabCount() {
        if (tabPanel!=null) {
            return tabPanel.getTabCount();
        }
        return 0;
    }

    public void onPersonalInfoChanged() {
        checkChatPanel();
    }

    public void onPhoneStateChanged() {
    }

    private void checkChatPanel() {
        if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
            showChatPanel();
        } else {
            hideChatPanel();
        }
    }

    public void onAiSubtitleReceived(String msgId) {
        // The panel is shown only when AI assistance is enabled, but the subtitle is passed to
        // chatPanel either way, even while it is detached.
        if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
            showChatPanel();
        }
        chatPanel.onAiSubtitleReceived(msgId);
    }

    public void onAiSummaryReceived(String dataId) {
        if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
            showChatPanel();
        }
        chatPanel.onAiSummaryReceived(dataId);
    }

    public void onAiRedraw() {
        if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
            showChatPanel();
        }
        chatPanel.onAiRedraw();
    }

    /**
     * Only clears the chat. Whether the panel shows is left to the other calls.
     */
    public void onAiAssistanceOn() {
        chatPanel.clearChat();
    }

    public boolean isShowChatPanel() {
        return showChatPanel;
    }

    public void setShowChatPanel(boolean showChatPanel) {
        this.showChatPanel = showChatPanel;
    }
}
