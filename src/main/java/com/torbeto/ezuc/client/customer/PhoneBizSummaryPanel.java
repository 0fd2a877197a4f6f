/*
 * Builds the call-summary form: two searchable trees side by side (category and outcome), a note
 * area, and Submit/Close buttons that hand off to the owning PhoneBizPanel. The constructor must
 * run initGUI before initData, because initData fills the trees and note area that initGUI
 * creates. initData picks each tree's root id in one of two ways. With summaryType 0 it reads the
 * static SummaryTreeCache, chosen by call direction. With summaryType 1 it reads ids from the
 * application's JSON object. In both cases the ids already stored in the call bean are
 * preselected. The parent then reads the choices back through the enabled flags and the
 * selected-id getters.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.cc.Application;
import com.torbeto.ezuc.client.cc.SummaryTreeCache;
import com.torbeto.ezuc.client.component.HintTextField;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.summary.CheckBoxNodeEditor;
import com.torbeto.ezuc.client.summary.CheckBoxNodeRenderer;
import com.torbeto.ezuc.client.summary.RadioBtnNodeEditor;
import com.torbeto.ezuc.client.summary.RadioBtnNodeRenderer;
import com.torbeto.ezuc.client.summary.SummaryTreeModel;
import com.torbeto.ezuc.client.summary.SummaryTreeModelListener;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreeSelectionModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tree whose root id is missing is hidden and keeps its enabled flag false, so callers should
 * check the flag before asking for that tree's selection.
 */
public class PhoneBizSummaryPanel extends JPanel {

    protected JTree categoryTree;

    protected JTree outcomeTree;

    protected JTextArea noteArea;

    /**
     * Becomes true only when initData installs a SummaryTreeModel on categoryTree; stays false if
     * the root id is absent, the direction is unrecognised or the summaryType is neither 0 nor 1.
     */
    boolean categoryTreeEnabled = false;

    /**
     * Same rule as categoryTreeEnabled, applied to outcomeTree.
     */
    boolean outcomeTreeEnabled = false;

    private JPanel treePanel;

    private Application mApp;

    /**
     * May be null: Submit is then disabled, nothing is preselected and no note is filled in.
     */
    private AttachDataBean mCallDataBean;

    /**
     * Receives the Submit and Close clicks; this panel does no saving or closing itself.
     */
    private PhoneBizPanel parent;

    public PhoneBizSummaryPanel(PhoneBizPanel parent, Application app, AttachDataBean callDataBean) {
        mApp = app;
        mCallDataBean = callDataBean;
        this.parent = parent;
        initGUI();
        initData();
    }

    private void initGUI() {
        // Any exception is logged and the rest of the setup is skipped, which can leave the panel
        // only partly built.
        try {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

            JPanel mainPanel = new JPanel();
            mainPanel.setLayout(new GridBagLayout());
            add(mainPanel, BorderLayout.CENTER);

            // Zero rows with two columns means the grid adds rows as needed, and the two tree
            // panels share the width equally.
            GridLayout layout = new GridLayout(0, 2);
            layout.setHgap(10);
            treePanel = new JPanel(layout);
            treePanel.setBorder(BorderFactory.createEmptyBorder());
            // Weighty 2 here against 1 for the note scroll pane splits spare height 2:1 between
            // the trees and the note.
            mainPanel.add(treePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 2, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(6, 8, 6, 8), 0, 0));

            JPanel leftPanel = new JPanel();
            leftPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            BorderLayout leftLayout = new BorderLayout();
            leftLayout.setHgap(2);
            leftLayout.setVgap(2);
            leftPanel.setLayout(leftLayout);
            leftPanel.setBackground(Color.WHITE);

            JTextField leftSearch = new HintTextField(I18NUtil.getString("common_placeholder_search"), UIConstants.FONT_12_PLAIN);
            leftPanel.add(leftSearch, BorderLayout.NORTH);
            leftSearch.setFont(UIConstants.FONT_12_PLAIN);
            leftSearch.setForeground(Color.DARK_GRAY);
            leftSearch.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            leftSearch.setOpaque(false);

            // Filters again on every edit of the search text. The listener reads the categoryTree
            // field when it fires, so assigning the tree a few lines later is fine.
            leftSearch.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    // Until initData installs a SummaryTreeModel, filterTree returns without doing
                    // anything.
                    filterTree(categoryTree, leftSearch.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    filterTree(categoryTree, leftSearch.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    filterTree(categoryTree, leftSearch.getText());
                }

            });

            categoryTree = new JTree();
            categoryTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // Single selection applies only to the tree's own row selection; single or multiple
            // choice of ids is set later by the cell editor and model chosen in initData.
            categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            JScrollPane categoryScroll = new JScrollPane(categoryTree);
            categoryScroll.setBackground(Color.WHITE);
            categoryScroll.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            leftPanel.add(categoryScroll, BorderLayout.CENTER);

            treePanel.add(leftPanel);

            JPanel rightPanel = new JPanel();
            rightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            BorderLayout rightLayout = new BorderLayout();
            rightLayout.setHgap(2);
            rightLayout.setVgap(2);
            rightPanel.setLayout(rightLayout);
            rightPanel.setBackground(Color.WHITE);

            JTextField rightSearch = new HintTextField(I18NUtil.getString("common_placeholder_search"), UIConstants.FONT_12_PLAIN);
            rightPanel.add(rightSearch, BorderLayout.NORTH);
            rightSearch.setFont(UIConstants.FONT_12_PLAIN);
            rightSearch.setForeground(Color.DARK_GRAY);
            rightSearch.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            rightSearch.setOpaque(false);

            // Mirrors the left-hand search field, but filters outcomeTree.
            rightSearch.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    filterTree(outcomeTree, rightSearch.getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    filterTree(outcomeTree, rightSearch.getText());
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    filterTree(outcomeTree, rightSearch.getText());
                }

            });

            outcomeTree = new JTree();
            outcomeTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            outcomeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            JScrollPane outcomeScroll = new JScrollPane(outcomeTree);
            outcomeScroll.setBackground(Color.WHITE);
            outcomeScroll.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(Color.GRAY),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            rightPanel.add(outcomeScroll, BorderLayout.CENTER);

            treePanel.add(rightPanel);

            JLabel noteTitle = new JLabel();
            // gridy 1 with weighty 0: the title keeps its natural height and sits left-aligned
            // under the trees.
            mainPanel.add(noteTitle, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
            noteTitle.setText(I18NUtil.getString("contact_record_dialog_note"));
            noteTitle.setFont(UIConstants.FONT_14_BOLD);

            noteArea = new JTextArea(5, 20);
            noteArea.setLineWrap(true);
            noteArea.setWrapStyleWord(true);
            JScrollPane scroll = new JScrollPane(noteArea);
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // gridy 7 leaves rows 2–6 empty; GridBagLayout gives empty rows no height, so the note
            // sits right under its title.
            mainPanel.add(scroll, new GridBagConstraints(0, 7, 2, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(6, 8, 6, 8), 0, 0));
            noteArea.setFont(UIConstants.FONT_14_BOLD);

            // Binds Shift+Enter to an action of its own that inserts a newline at the caret, so
            // the key combination always breaks the line in the note.
            noteArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "Shift+Enter");
            noteArea.getActionMap().put("Shift+Enter", new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // A BadLocationException here is only printed; the note text is left as it
                        // was.
                        noteArea.getDocument().insertString(noteArea.getCaretPosition(), "\n", null);
                    } catch (BadLocationException e1) {
                        e1.printStackTrace();
                    }
                }
            });

            JPanel panel1 = new JPanel();
            panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
            add(panel1, BorderLayout.SOUTH);

            JButton btnSubmit = new JButton();
            // Submit is only possible when there is a call bean to save against; without one the
            // button is shown but disabled.
            if (mCallDataBean != null) {
                btnSubmit.setBackground(Color.GREEN);
                btnSubmit.setEnabled(true);
            } else {
                btnSubmit.setEnabled(false);
            }
            btnSubmit.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnSubmit.setText(I18NUtil.getString("home_Btn_customer_submit"));
            panel1.add(btnSubmit);

            btnSubmit.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The parent does the saving and reads this panel's selections through the
                    // public getters.
                    parent.btnSaveActionPerformed(e);
                }
            });

            JButton btnClose = new JButton();
            btnClose.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            btnClose.setText(I18NUtil.getString("home_Btn_customer_close"));
            panel1.add(btnClose);

            btnClose.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    parent.removeSelf();
                }
            });

            // Shown only after at least one earlier submit. The count goes into the localized
            // pattern's format specifier and the result is wrapped in parentheses; for example,
            // with a pattern of "Submitted %d times" and a count of 2, the label reads "(Submitted
            // 2 times)".
            if (mCallDataBean != null && mCallDataBean.getSubmitCount() > 0) {
                JLabel label = new JLabel();
                label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                String msg = String.format(I18NUtil.getString("home_biz_message_submit_count"), mCallDataBean.getSubmitCount());
                label.setText("(" + msg + ")");
                panel1.add(label);
            }

        } catch (Exception e) {
            Log.e(PhoneBizSummaryPanel.class.getName(), "ERROR:" + e.getMessage(), e);
        }

    }

    private void initData() {

        try {

            // Fresh lists filled from the bean's stored ids; a null id list leaves its tree with
            // nothing preselected.
            ArrayList<Long> categorySelectList = new ArrayList<Long>();
            ArrayList<Long> outcomeSelectList = new ArrayList<Long>();

            if (mCallDataBean != null) {
                if (mCallDataBean.getSummaryCategoryIds() != null) {
                    for (Long id : mCallDataBean.getSummaryCategoryIds()) {
                        categorySelectList.add(id);
                    }
                }
                if (mCallDataBean.getSummaryOutcomeIds() != null) {
                    for (Long id : mCallDataBean.getSummaryOutcomeIds()) {
                        outcomeSelectList.add(id);
                    }
                }
                // A null note leaves noteArea empty rather than setting it to an empty string.
                if (mCallDataBean.getSummaryNote() != null) {
                    noteArea.setText(mCallDataBean.getSummaryNote());
                }
            }

            // Defaults to 0 when the application object has no summaryType key.
            int summaryType = 0;
            if (mApp.getObj().has("summaryType")) {
                summaryType = mApp.getObj().getInt("summaryType");
            }

            // Mode 0 takes the tree roots from SummaryTreeCache according to call direction; mode
            // 1 takes them from the application object; any other value sets up neither tree.
            if (summaryType == 0) {

                //获取normalBiz配置
                int directionType = 0;
                if (mApp.getObj().has("directionType")) {
                    directionType = mApp.getObj().getInt("directionType");
                }
                String direction = null;
                // directionType 1 gives INBOUND; 2, 0 or any other value gives OUTBOUND.
                if (directionType == 1) {
                    direction = "INBOUND";
                } else if (directionType == 2) {
                    direction = "OUTBOUND";
                } else {
                    direction = "OUTBOUND";  //默认
                }
                //获取通话数据
                Map<String, String> callData = mCallDataBean != null ? mCallDataBean.getAttachData() : new HashMap<String, String>();
                // A DIRECTION entry in the call data overrides the configured direction. For
                // example, directionType 1 combined with DIRECTION=OUTBOUND uses the outbound
                // trees.
                if (callData != null && callData.containsKey("DIRECTION")) {
                    direction = callData.get("DIRECTION");
                }

                // A direction other than the exact strings OUTBOUND or INBOUND matches neither
                // branch. Both trees then stay visible with their default models, and both enabled
                // flags stay false.
                if ("OUTBOUND".equals(direction)) {
                    if (SummaryTreeCache.iOutboundCategoryId != null) {
                        boolean multiEnabled = false;
                        // Multi-choose gets check boxes and a model that allows several ids;
                        // otherwise radio buttons allow one.
                        if (SummaryTreeCache.outboundCategoryMultiChooseEnabed) {
                            categoryTree.setCellEditor(new CheckBoxNodeEditor());
                            categoryTree.setCellRenderer(new CheckBoxNodeRenderer());
                            multiEnabled = true;
                        } else {
                            categoryTree.setCellEditor(new RadioBtnNodeEditor());
                            categoryTree.setCellRenderer(new RadioBtnNodeRenderer());
                        }
                        // The editor gets mouse clicks only on an editable tree, so without this
                        // line nothing could be checked.
                        categoryTree.setEditable(true);
                        SummaryTreeModel model = new SummaryTreeModel(
                                SummaryTreeCache.iOutboundCategoryId,
                                categorySelectList,
                                multiEnabled
                        );
                        // The listener is attached before setModel, so it is already registered
                        // when the tree starts using the model.
                        model.addTreeModelListener(new SummaryTreeModelListener(categoryTree));
                        categoryTree.setModel(model);
                        // Expanding runs after setModel because the row count comes from the newly
                        // installed model.
                        expandAllNodes(categoryTree, 0, categoryTree.getRowCount());
                        categoryTree.setVisible(true);
                        categoryTreeEnabled = true;
                    } else {
                        // A missing root id hides the tree, and categoryTreeEnabled stays false.
                        categoryTree.setVisible(false);
                    }

                    // Same steps as the category tree, using the outbound outcome root and its own
                    // multi-choose setting.
                    if (SummaryTreeCache.iOutboundOutcomeId != null) {
                        boolean multiEnabled = false;
                        if (SummaryTreeCache.outboundOutcomeMultiChooseEnabed) {
                            outcomeTree.setCellEditor(new CheckBoxNodeEditor());
                            outcomeTree.setCellRenderer(new CheckBoxNodeRenderer());
                            multiEnabled = true;
                        } else {
                            outcomeTree.setCellEditor(new RadioBtnNodeEditor());
                            outcomeTree.setCellRenderer(new RadioBtnNodeRenderer());
                        }
                        outcomeTree.setEditable(true);
                        SummaryTreeModel model = new SummaryTreeModel(
                                SummaryTreeCache.iOutboundOutcomeId,
                                outcomeSelectList,
                                multiEnabled
                        );
                        model.addTreeModelListener(new SummaryTreeModelListener(outcomeTree));
                        outcomeTree.setModel(model);
                        expandAllNodes(outcomeTree, 0, outcomeTree.getRowCount());
                        outcomeTree.setVisible(true);
                        outcomeTreeEnabled = true;
                    } else {
                        outcomeTree.setVisible(false);
                    }
                } else if ("INBOUND".equals(direction)) {
                    // Inbound calls follow the same steps, using the inbound roots and
                    // multi-choose settings from the cache.
                    if (SummaryTreeCache.iInboundCategoryId != null) {
                        boolean multiEnabled = false;
                        if (SummaryTreeCache.inboundCategoryMultiChooseEnabed) {
                            categoryTree.setCellEditor(new CheckBoxNodeEditor());
                            categoryTree.setCellRenderer(new CheckBoxNodeRenderer());
                            multiEnabled = true;
                        } else {
                            categoryTree.setCellEditor(new RadioBtnNodeEditor());
                            categoryTree.setCellRenderer(new RadioBtnNodeRenderer());
                        }
                        categoryTree.setEditable(true);
                        SummaryTreeModel model = new SummaryTreeModel(
                                SummaryTreeCache.iInboundCategoryId,
                                categorySelectList,
                                multiEnabled
                        );
                        model.addTreeModelListener(new SummaryTreeModelListener(categoryTree));
                        categoryTree.setModel(model);
                        expandAllNodes(categoryTree, 0, categoryTree.getRowCount());
                        categoryTree.setVisible(true);
                        categoryTreeEnabled = true;
                    } else {
                        categoryTree.setVisible(false);
                    }

                    if (SummaryTreeCache.iInboundOutcomeId != null) {
                        boolean multiEnabled = false;
                        if (SummaryTreeCache.inboundOutcomeMultiChooseEnabed) {
                            outcomeTree.setCellEditor(new CheckBoxNodeEditor());
                            outcomeTree.setCellRenderer(new CheckBoxNodeRenderer());
                            multiEnabled = true;
                        } else {
                            outcomeTree.setCellEditor(new RadioBtnNodeEditor());
                            outcomeTree.setCellRenderer(new RadioBtnNodeRenderer());
                        }
                        outcomeTree.setEditable(true);
                        SummaryTreeModel model = new SummaryTreeModel(
                                SummaryTreeCache.iInboundOutcomeId,
                                outcomeSelectList,
                                multiEnabled
                        );
                        model.addTreeModelListener(new SummaryTreeModelListener(outcomeTree));
                        outcomeTree.setModel(model);
                        expandAllNodes(outcomeTree, 0, outcomeTree.getRowCount());
                        outcomeTree.setVisible(true);
                        outcomeTreeEnabled = true;
                    } else {
                        outcomeTree.setVisible(false);
                    }
                }

            } else if (summaryType == 1) {

                // Mode 1 reads roots and multi-choose settings from the application object instead
                // of the static cache.
                JSONObject attObj = mApp.getObj();
                Long summaryCategoryId = null;
                if (attObj.has("summaryCategoryId")) {
                    summaryCategoryId = attObj.getLong("summaryCategoryId");
                }
                Long summaryOutcomeId = null;
                if (attObj.has("summaryOutcomeId")) {
                    summaryOutcomeId = mApp.getObj().getLong("summaryOutcomeId");
                }

                if (summaryCategoryId != null) {
                    boolean multiEnabled = false;
                    // Multi-choose is on only when the key is present and true; a missing key
                    // means radio buttons.
                    if (attObj.has("categoryMultiChooseEnabed") && attObj.getBoolean("categoryMultiChooseEnabed")) {
                        categoryTree.setCellEditor(new CheckBoxNodeEditor());
                        categoryTree.setCellRenderer(new CheckBoxNodeRenderer());
                        multiEnabled = true;
                    } else {
                        categoryTree.setCellEditor(new RadioBtnNodeEditor());
                        categoryTree.setCellRenderer(new RadioBtnNodeRenderer());
                    }
                    categoryTree.setEditable(true);
                    SummaryTreeModel model = new SummaryTreeModel(
                            summaryCategoryId,
                            categorySelectList,
                            multiEnabled
                    );
                    model.addTreeModelListener(new SummaryTreeModelListener(categoryTree));
                    categoryTree.setModel(model);
                    expandAllNodes(categoryTree, 0, categoryTree.getRowCount());
                    categoryTree.setVisible(true);
                    categoryTreeEnabled = true;
                } else {
                    categoryTree.setVisible(false);
                }

                // The outcome tree follows the same rules, using summaryOutcomeId and
                // outcomeMultiChooseEnabed.
                if (summaryOutcomeId != null) {
                    boolean multiEnabled = false;
                    if (attObj.has("outcomeMultiChooseEnabed") && attObj.getBoolean("outcomeMultiChooseEnabed")) {
                        outcomeTree.setCellEditor(new CheckBoxNodeEditor());
                        outcomeTree.setCellRenderer(new CheckBoxNodeRenderer());
                        multiEnabled = true;
                    } else {
                        outcomeTree.setCellEditor(new RadioBtnNodeEditor());
                        outcomeTree.setCellRenderer(new RadioBtnNodeRenderer());
                    }
                    outcomeTree.setEditable(true);
                    SummaryTreeModel model = new SummaryTreeModel(
                            summaryOutcomeId,
                            outcomeSelectList,
                            multiEnabled
                    );
                    model.addTreeModelListener(new SummaryTreeModelListener(outcomeTree));
                    outcomeTree.setModel(model);
                    expandAllNodes(outcomeTree, 0, outcomeTree.getRowCount());
                    outcomeTree.setVisible(true);
                    outcomeTreeEnabled = true;
                } else {
                    outcomeTree.setVisible(false);
                }
            }
        } catch (JSONException e) {
            // A malformed value, such as a summaryType that is not numeric, is logged. Trees set
            // up before the failure keep their models, and the rest are left as they were.
            Log.e(PhoneBizSummaryPanel.class.getName(), "ERROR:" + e.getMessage(), e);
        }

    }

    /**
     * Does nothing unless the tree holds a SummaryTreeModel, as set in initData. The model is filtered at
     * once, but the UI refresh is queued to run after the current document notification finishes.
     */
    private void filterTree(final JTree tree, String filterKey) {

        if (!(tree.getModel() instanceof SummaryTreeModel)) {
            return;
        }
        ((SummaryTreeModel) tree.getModel()).filterKey(filterKey);
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                tree.updateUI();
            }
        });
    }

    /**
     * Expanding a row inserts its children right after it, so the row count grows while the loop
     * runs. For example, with rows A, B and C (count 3), expanding A with two leaf children gives
     * A, a1, a2, B, C. The loop stops at index 3, so B and C are not expanded yet. The count is
     * now 5, not 3, so a second pass expands rows 3–4. Passes repeat until one adds no rows.
     */
    private void expandAllNodes(JTree tree, int startingIndex, int rowCount) {

        for (int i = startingIndex; i < rowCount; ++i) {
            tree.expandRow(i);
        }

        // Recursion ends when a pass expands nothing new, meaning every row is open.
        if (tree.getRowCount() != rowCount) {
            expandAllNodes(tree, rowCount, tree.getRowCount());
        }
    }

    /**
     * Valid only once initData has installed a SummaryTreeModel (isCategoryTreeEnabled is then
     * true); with the tree's default model the cast throws ClassCastException.
     */
    public List<Long> getCategoryIdSelected() {
        return ((SummaryTreeModel) categoryTree.getModel()).getSelectedIdList();
    }

    /**
     * Same rule as getCategoryIdSelected, for outcomeTree and isOutcomeTreeEnabled.
     */
    public List<Long> getOutcomeIdSelected() {
        return ((SummaryTreeModel) outcomeTree.getModel()).getSelectedIdList();
    }

    public boolean isCategoryTreeEnabled() {
        return categoryTreeEnabled;
    }

    public boolean isOutcomeTreeEnabled() {
        return outcomeTreeEnabled;
    }

    /**
     * Changes only the flag; the tree's visibility and model stay as they are, so a true flag does
     * not make getCategoryIdSelected valid.
     */
    public void setCategoryTreeEnabled(boolean categoryTreeEnabled) {
        this.categoryTreeEnabled = categoryTreeEnabled;
    }

    /**
     * Changes only the flag; outcomeTree itself is left unchanged.
     */
    public void setOutcomeTreeEnabled(boolean outcomeTreeEnabled) {
        this.outcomeTreeEnabled = outcomeTreeEnabled;
    }

}
