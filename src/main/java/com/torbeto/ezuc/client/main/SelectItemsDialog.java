/*
 * Provides the modal picker behind the selection dialogs, leaving subclasses to supply only
 * getItemText. allItems holds the full item list, model holds the items that pass the filter, and
 * ticked holds the checked items in multiple mode. getSelectedItems reads ticked in allItems order
 * when multiple, and otherwise the list's single selection. Every change to the filter, the ticks
 * or the selection runs updateConfirm, which enables OK only when something is selected or an
 * empty selection is allowed. showItems resets this state, fills the list and shows the dialog,
 * returning whether OK closed it.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.resource.I18NUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The modal pick list shared by the selection dialogs: a filter field, a list of ticked or
 * single-selected items and OK / Cancel. showItems blocks until the dialog is closed.
 */
@SuppressWarnings("serial")
abstract class SelectItemsDialog<T> extends JDialog {

    /**
     * Fixed per instance. True shows checkboxes and toggles a tick on each click; false uses the
     * list's single selection and confirms on double-click.
     */
    private final boolean multiple;
    private final DefaultListModel<T> model = new DefaultListModel<>();
    private final JList<T> list = new JList<>(model);
    private final JTextField txtFilter = new JTextField();
    private final JButton btnConfirm = new JButton(I18NUtil.getString("common_btn_ok"));
    /**
     * Ticks are held by item equality in a HashSet, apart from the list selection and the filter,
     * so items hidden by the filter stay ticked; T's equals and hashCode decide which items count
     * as the same.
     */
    private final Set<T> ticked = new HashSet<>();
    /**
     * Full unfiltered items; setItems replaces this list rather than changing it in place.
     */
    private List<T> allItems = new ArrayList<>();
    private boolean allowEmptySelection;
    /**
     * Set only by confirm and reset by showItems; Cancel and the close box leave it false.
     */
    private boolean confirmed;

    SelectItemsDialog(JFrame owner, boolean multiple) {
        super(owner, true);
        this.multiple = multiple;
        // Hiding rather than disposing lets the same dialog be shown again with new items.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setSize(new Dimension(320, 460));

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
        txtFilter.setToolTipText(I18NUtil.getString("common_placeholder_search"));
        content.add(txtFilter, BorderLayout.NORTH);

        // The list stays in single selection even in multiple mode; there the highlight is
        // separate from the ticks.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new ItemRenderer());
        content.add(new JScrollPane(list), BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        buttons.setOpaque(false);
        JButton btnCancel = new JButton(I18NUtil.getString("common_btn_cancel"));
        buttons.add(btnConfirm);
        buttons.add(btnCancel);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);

        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex gives -1 only when the list is empty.
                int index = list.locationToIndex(e.getPoint());
                if (index < 0) return;
                T item = model.get(index);
                if (multiple) {
                    // remove returns false when the item was not ticked, so this one line toggles
                    // the tick. repaint redraws the checkboxes, since the model itself did not
                    // change.
                    if (!ticked.remove(item)) ticked.add(item);
                    list.repaint();
                } else if (e.getClickCount() == 2) {
                    confirm();
                }
                updateConfirm();
            }
        });
        list.addListSelectionListener(e -> updateConfirm());
        txtFilter.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { applyFilter(); }
            public void removeUpdate(DocumentEvent e) { applyFilter(); }
            public void changedUpdate(DocumentEvent e) { applyFilter(); }
        });
        btnConfirm.addActionListener(e -> confirm());
        btnCancel.addActionListener(e -> setVisible(false));
    }

    /**
     * The text an item is listed and filtered by.
     */
    protected abstract String getItemText(T item);

    /**
     * Opens the dialog with items (preselected ticked) and waits. True when OK closed it.
     */
    protected boolean showItems(String caption, List<T> items, Collection<T> preselected, boolean allowEmpty) {
        setTitle(caption);
        // Every per-call field is reset, because the same dialog instance can be shown many times.
        allowEmptySelection = allowEmpty;
        confirmed = false;
        ticked.clear();
        if (preselected != null) ticked.addAll(preselected);
        // Clearing a non-empty filter may rebuild the model once from the previous items through
        // the document listener; setItems then rebuilds it from the new ones.
        txtFilter.setText("");
        setItems(items);
        // The dialog is modal, so this call returns only after confirm, Cancel or the close box
        // has hidden it; confirmed is read after that.
        setVisible(true);
        return confirmed;
    }

    /**
     * Replaces the listed items while the dialog is open; ticks of items that are gone are
     * dropped.
     */
    protected void setItems(List<T> items) {
        // The items are copied, so later changes to the caller's list do not change what is shown.
        allItems = new ArrayList<>(items);
        // Ticks of items that are not in the new list are dropped, including preselected items
        // missing from items.
        ticked.retainAll(allItems);
        applyFilter();
    }

    /**
     * The ticked items (multiple) or the selected one, in list order.
     */
    protected List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        if (multiple) {
            for (T item : allItems) {
                // Walking allItems keeps list order and includes ticked items that the filter
                // currently hides.
                if (ticked.contains(item)) selected.add(item);
            }
        } else if (list.getSelectedValue() != null) {
            selected.add(list.getSelectedValue());
        }
        return selected;
    }

    private void applyFilter() {
        // The match is a case-insensitive substring test on the trimmed filter text. An empty
        // filter shows every item; an item whose text is null appears only then.
        String filter = txtFilter.getText().trim().toUpperCase();
        model.clear();
        for (T item : allItems) {
            String text = getItemText(item);
            if (filter.isEmpty() || (text != null && text.toUpperCase().contains(filter))) {
                model.addElement(item);
            }
        }
        updateConfirm();
    }

    private void updateConfirm() {
        // OK is enabled when an empty selection is allowed or getSelectedItems is not empty.
        btnConfirm.setEnabled(allowEmptySelection || !getSelectedItems().isEmpty());
    }

    private void confirm() {
        // The same check guards the double-click path, which does not go through the button's
        // enabled state.
        if (!allowEmptySelection && getSelectedItems().isEmpty()) return;
        confirmed = true;
        setVisible(false);
    }

    private class ItemRenderer extends JPanel implements ListCellRenderer<T> {
        private final JCheckBox check = new JCheckBox();
        private final JLabel label = new JLabel();

        ItemRenderer() {
            super(new BorderLayout(4, 0));
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            check.setOpaque(false);
            label.setFont(UIConstants.FONT_12_PLAIN);
            // The checkbox is added only in multiple mode; in single mode setting its state has no
            // visible effect.
            if (multiple) add(check, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends T> l, T value, int index, boolean isSelected, boolean cellHasFocus) {
            // One renderer component is reused for every cell, so each call sets all of its state
            // for the current value.
            label.setText(getItemText(value));
            check.setSelected(ticked.contains(value));
            setBackground(isSelected ? l.getSelectionBackground() : l.getBackground());
            label.setForeground(isSelected ? l.getSelectionForeground() : l.getForeground());
            return this;
        }
    }
}
