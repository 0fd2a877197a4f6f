/*
 * Shows a Swing form for editing one existing customer, given as a JSON record, and sends the
 * edited values to WebAgent. The constructor turns the record into strings in inputMap, keyed by
 * column. initForm then builds GridBag rows from the schema in ApplicationCache, reading each
 * value through getFieldValue and registering every editor in componentMap. The birthday has no
 * editor there: a label, a JCalendar popup and mBirthday handle it instead. Submitting, like
 * refresh, first rebuilds inputMap from the live components, then validates it before the call to
 * WebAgent.modifyNewPersonalCustomer.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.component.HintTextField;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCustomerDialog extends GenericDialog implements PropertyChangeListener
{
    /**
     * The record passed in; it is read only while the constructor seeds inputMap.
     */
    private JSONObject mCustomerDetail;

    /**
     * Background of the section title bars drawn by addTitle.
     */
    private Color titleColor = new Color(213, 226, 243);

    /**
     * GridBag panel inside the scroll pane that holds every form row; refresh empties and refills
     * it.
     */
    private JPanel customerFormPanel;

    /**
     * Column to string value. It starts as the stored record, is read by getFieldValue while rows
     * are built, and is rebuilt by collectInputMap before it is submitted. Enum fields hold the
     * item key in decimal and the birthday holds epoch milliseconds.
     */
    private ConcurrentHashMap<ColumnType, String> inputMap = new ConcurrentHashMap<ColumnType, String>();

    /**
     * Editor per column, filled as rows are built and read back by collectInputMap and by the
     * focus step after a failed check; the birthday has no entry here.
     */
    private ConcurrentHashMap<ColumnType, JComponent> componentMap = new ConcurrentHashMap<ColumnType, JComponent>();

    /**
     * Created on the first click on the birthday label, then reused.
     */
    private JCalendar jcalendar;

    private JPopupMenu popup;

    /**
     * Replaced each time genBirthdayPanel runs, so after refresh it points at the label of the
     * current form.
     */
    private JLabel lblBirthday;

    private JLabel lblBirthdayCancel;

    /**
     * Set true by propertyChange just before it hides the popup, and reset after each show; the
     * popup's setVisible override refuses to hide while this is false unless the menu was
     * cancelled.
     */
    private boolean dateSelected;

    /**
     * Registered on the shared MenuSelectionManager default manager so that the month combo box
     * can open inside the calendar popup.
     */
    private ChangeListener changeListener;

    /**
     * Epoch milliseconds of the chosen birthday, or null when unset; collectInputMap takes the
     * birthday value from here.
     */
    private Long mBirthday;

    /**
     * Passed through unchanged to WebAgent on submit.
     */
    private String mUuid;

    /**
     * Taken from the record's "id" and sent with the modify request.
     */
    private Long customerId;

    public ModifyCustomerDialog(JFrame frame, String uuid, JSONObject customerDetail, boolean modal)
    {
        super(frame);
        mUuid = uuid;
        mCustomerDetail = customerDetail;
        try
        {
            // If "id" is missing or not numeric, the exception is only logged. customerId stays
            // null, inputMap stays empty and the form still opens.
            customerId = mCustomerDetail.getLong("id");
            handleCustomerDetailToMap();
        }
        catch (JSONException e)
        {
            Log.e(ModifyCustomerDialog.class.getName(), "ERROR:" + e.getMessage(), e);
        }

        // The size is also the minimum, so the two-column form never gets narrower than 900
        // pixels.
        setTitle(I18NUtil.getString("personalCustomer_modify_form_title"));
        setModal(modal);
        setSize(900, 650);
        setMinimumSize(new Dimension(900, 650));
        // Must run after handleCustomerDetailToMap, because initForm fills every editor from
        // inputMap.
        initGUI();
    }

    /**
     * Seeds inputMap with the stored values as strings, keyed by column. Disabled fields, absent
     * keys, numeric values that are null or not numbers and data types other than the four handled
     * here are left out, so the form shows them empty; a null string shows empty too. DATETIME
     * values are kept as epoch milliseconds, the format setBirthday parses.
     */
    private void handleCustomerDetailToMap() throws JSONException
    {
        for (ColumnType columnType : ColumnType.values())
        {
            // Assumes schameMap has an entry for every ColumnType; a missing entry throws a
            // NullPointerException at the isEnabled call.
            CustomerField f = ApplicationCache.getInstance().schameMap.get(columnType);
            if (!f.isEnabled())
            {
                continue;
            }

            if (f.getDataType() == FieldDataType.DATETIME)
            {
                if (mCustomerDetail.optNumber(columnType.getColumnName()) != null)
                {
                    long time = mCustomerDetail.optNumber(columnType.getColumnName()).longValue();
                    inputMap.put(columnType, String.valueOf(time));
                }
            }
            else if (f.getDataType() == FieldDataType.INT)
            {
                if (mCustomerDetail.optNumber(columnType.getColumnName()) != null)
                {
                    // intValue truncates, so a stored 3.7 becomes "3", and a value beyond the int
                    // range wraps around.
                    int value = mCustomerDetail.optNumber(columnType.getColumnName()).intValue();
                    inputMap.put(columnType, String.valueOf(value));
                }
            }
            else if (f.getDataType() == FieldDataType.LONG)
            {
                if (mCustomerDetail.optNumber(columnType.getColumnName()) != null)
                {
                    long value = mCustomerDetail.optNumber(columnType.getColumnName()).longValue();
                    inputMap.put(columnType, String.valueOf(value));
                }
            }
            else if (f.getDataType() == FieldDataType.STRING)
            {
                // The has check leaves absent keys out of the map, so getFieldValue shows them
                // empty.
                if (mCustomerDetail.has(columnType.getColumnName()))
                {
                    String value = mCustomerDetail.optString(columnType.getColumnName());
                    inputMap.put(columnType, value);
                }
            }
        }
    }

    /**
     * Rebuilds the whole form while keeping what the user typed. The order matters:
     * collectInputMap saves the current edits, and componentMap is cleared so the discarded
     * editors are not read again. initForm then builds fresh editors from the saved values.
     */
    public void refresh()
    {
        collectInputMap();
        componentMap.clear();
        customerFormPanel.removeAll();
        initForm();
        revalidate();
        repaint();
    }

    /**
     * Handles a click on the delete link: clears mBirthday, shows the hint text and hides the
     * link.
     */
    private void lblBirthdayCancel(MouseEvent evt)
    {
        setBirthday(null);
    }

    /**
     * Opens the calendar popup just below the birthday label, because y is the label's height. The
     * calendar starts on the stored birthday, or on today when none is set.
     */
    private void lblBirthdayMouseClicked(MouseEvent evt)
    {
        if (jcalendar == null)
        {
            initJCalendar();
        }

        int x = 0;
        int y = lblBirthday.getHeight();

        Calendar calendar = Calendar.getInstance();
        if (mBirthday != null)
        {
            calendar.setTime(new Date(mBirthday));
        }
        jcalendar.setCalendar(calendar);
        popup.show(lblBirthday, x, y);

        // Reset after show, so a later hide request is ignored until a day is picked or the menu
        // is cancelled.
        dateSelected = false;
    }

    private void initJCalendar()
    {
        jcalendar = new JCalendar();
        jcalendar.getDayChooser().addPropertyChangeListener("day", this);
        // Makes the day property fire even when the day already selected is clicked again, so
        // confirming the shown date still closes the popup.
        jcalendar.getDayChooser().setAlwaysFireDayProperty(true);

        // A birthday cannot lie in the future
        jcalendar.setMaxSelectableDate(new Date());

        // The popup ignores a hide request unless a day was just picked or the hide comes from a
        // cancel marked by a true value under that client property. Show requests always pass.
        // This keeps the popup open while the user works the month and year controls.
        popup = new JPopupMenu()
        {
            @Override
            public void setVisible(boolean visible)
            {
                Boolean isCanceled = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");
                if (visible || (!visible && dateSelected) || ((isCanceled != null) && !visible && isCanceled.booleanValue()))
                {
                    super.setVisible(visible);
                }
            }
        };

        popup.setLightWeightPopupEnabled(true);
        popup.add(jcalendar);

        // When the menu selection changes while the popup is open and the month combo box has
        // focus, the listener puts the popup at the front of the selected path. The menu system
        // then treats the combo's list as nested in the popup instead of closing it, so a path of
        // one element becomes two: the popup, then the old element.
        changeListener = new ChangeListener()
        {
            boolean hasListened = false;

            @Override
            public void stateChanged(ChangeEvent e)
            {
                // setSelectedPath fires this listener again; the flag makes that second event
                // return at once instead of adding the popup to the path a second time.
                if (hasListened)
                {
                    hasListened = false; // allow menu to be closed
                    return;
                }
                if (popup.isVisible() && jcalendar.getMonthChooser().getComboBox().hasFocus())
                {
                    MenuElement[] me = MenuSelectionManager.defaultManager().getSelectedPath();
                    MenuElement[] newMe = new MenuElement[me.length + 1];
                    newMe[0] = popup;
                    for (int i = 0; i < me.length; i++)
                    {
                        newMe[i + 1] = me[i];
                    }
                    hasListened = true;
                    MenuSelectionManager.defaultManager().setSelectedPath(newMe);
                }
            }
        };

        MenuSelectionManager.defaultManager().addChangeListener(changeListener);
    }

    /**
     * Reacts only to day events while the popup is showing. dateSelected is set before the hide so
     * that the setVisible override lets the popup close. A day value above zero stores the
     * calendar's time in milliseconds, and any other value clears the birthday.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("day") && popup.isVisible())
        {
            dateSelected = true;
            popup.setVisible(false);

            if (((Integer) evt.getNewValue()).intValue() > 0)
            {
                setBirthday("" + jcalendar.getCalendar().getTimeInMillis());
            }
            else
            {
                setBirthday(null);
            }
        }
    }

    /**
     * Takes epoch milliseconds as a string; a blank or null value means unset. A non-numeric value
     * makes Long.parseLong throw NumberFormatException. The date is shown using the birthday
     * field's format description as the SimpleDateFormat pattern. It writes to the birthday
     * labels, so genBirthdayPanel must have run first.
     */
    private void setBirthday(String timeMills)
    {
        if (StringUtils.isBlank(timeMills))
        {
            mBirthday = null;
            lblBirthday.setForeground(HintTextField.HINT_COLOR);
            lblBirthday.setText(I18NUtil.getString("common_not_yet_setting"));
            lblBirthdayCancel.setVisible(false);
        }
        else
        {
            mBirthday = Long.parseLong(timeMills);
            lblBirthday.setForeground(UIManager.getColor("Label.foreground"));
            CustomerField birthdayField = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_BIRTHDAY);
            SimpleDateFormat sdf = new SimpleDateFormat(birthdayField.getFormatDesc());
            Date d = new Date();
            d.setTime(mBirthday);
            lblBirthday.setText(sdf.format(d));
            lblBirthdayCancel.setVisible(true);
        }
    }

    /**
     * Rebuilds inputMap from the current editors. A blank text field or text area leaves its
     * column out rather than storing an empty string. A combo stores its LabelType's type, and the
     * birthday comes from mBirthday. Columns with no editor do not appear at all.
     */
    private void collectInputMap()
    {
        inputMap.clear();
        for (ColumnType columnType : ColumnType.values())
        {
            if (columnType == ColumnType.CUSTOMER_BIRTHDAY)
            {
                if (mBirthday != null)
                {
                    inputMap.put(columnType, String.valueOf(mBirthday));
                }
            }
            else
            {
                JComponent comp = componentMap.get(columnType);
                if (comp instanceof JTextField)
                {
                    JTextField textField = (JTextField) comp;
                    if (StringUtils.isNotBlank(textField.getText()))
                    {
                        inputMap.put(columnType, textField.getText());
                    }
                }
                else if (comp instanceof JTextArea)
                {
                    JTextArea textArea = (JTextArea) comp;
                    if (StringUtils.isNotBlank(textArea.getText()))
                    {
                        inputMap.put(columnType, textArea.getText());
                    }
                }
                else if (comp instanceof JComboBox<?>)
                {
                    JComboBox<LabelType> comboBox = (JComboBox<LabelType>) comp;
                    Object obj = comboBox.getSelectedItem();
                    if (obj != null)
                    {
                        if (obj instanceof LabelType)
                        {
                            LabelType labelType = (LabelType) obj;
                            inputMap.put(columnType, String.valueOf(labelType.getType()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Lays out a bordered scroll area holding the form, with Save and Close buttons below it.
     * Horizontal scrolling is off, so the form has to fit the width, and one wheel step scrolls 30
     * pixels.
     */
    private void initGUI()
    {
        JPanel p = new JPanel();
        p.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
        p.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
        p.setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.CENTER);

        JScrollPane mainScrollPanel = new JScrollPane();
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
        mainScrollPanel.setBorder(border);
        mainScrollPanel.getVerticalScrollBar().setUnitIncrement(30);
        mainScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        p.add(mainScrollPanel, BorderLayout.CENTER);

        customerFormPanel = new JPanel();
        customerFormPanel.setBackground(Color.WHITE);
        customerFormPanel.setLayout(new GridBagLayout());
        mainScrollPanel.setViewportView(customerFormPanel);

        initForm();

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        p.add(buttonPanel, BorderLayout.SOUTH);

        JButton btnSubmit = new JButton();
        btnSubmit.setBackground(Color.GREEN);
        btnSubmit.setEnabled(true);

        btnSubmit.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnSubmit.setText(I18NUtil.getString("home_Btn_customer_save"));

        buttonPanel.add(btnSubmit);
        btnSubmit.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Save only validates and sends; it does not close the dialog.
                handleSubmit();
            }
        });

        JButton btnClose = new JButton();
        btnClose.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnClose.setText(I18NUtil.getString("home_Btn_customer_close"));
        buttonPanel.add(btnClose);
        btnClose.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Close discards any unsaved edits.
                dispose();
            }
        });
    }

    /**
     * Builds the sections in order, one GridBag row per y. The first row of a section gets a top
     * inset of 20 and the last row a bottom inset of 20; rows in between get 5.
     */
    private void initForm()
    {
        int y = 0;
        addTitle(y++, "personalCustomer.newForm.baseInfo");
        addTwoField(ColumnType.CUSTOMER_STRID, ColumnType.CUSTOMER_TITLE, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_LASTNAME, ColumnType.CUSTOMER_GENDER, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_OTHERTNAME, ColumnType.CUSTOMER_IDENTITY_NUMBER, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_FIRSTNAME, ColumnType.CUSTOMER_PASSPORT_NUMBER, y++, 5, 5);

        addTwoField(ColumnType.CUSTOMER_BIRTHDAY, ColumnType.CUSTOMER_HOBBY, y++, 5, 5);

        addTwoField(ColumnType.CUSTOMER_CORPORATION, ColumnType.CUSTOMER_DEPT, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_BIZ_TITLE, ColumnType.CUSTOMER_BIZ_DUTY, y++, 5, 20);

        addTitle(y++, "personalCustomer.newForm.customInfo");
        // Custom fields are paired two per row: f1 holds a pending left field until its partner
        // arrives. With three fields A, B and C, the loop adds the row (A, B) with top 20 and
        // bottom 5, then holds C. The check after the loop adds (C, alone) with bottom 20.
        int cindex = 0;
        CustomerField f1 = null;
        ArrayList<CustomerField> list = ApplicationCache.getInstance().customEnableList;
        for (int cx = 0; cx < list.size(); cx++)
        {
            CustomerField f = list.get(cx);
            if (f1 != null)
            {
                // The top inset is 20 only for the first pair. The bottom inset is 20 only when
                // this pair uses the last field; with exactly two fields the single row gets 20 on
                // both sides.
                addTwoField(f1.getColumnType(), f.getColumnType(), y++, cindex == 0 ? 20 : 5, cx == list.size() - 1 ? 20 : 5);
                f1 = null;
                cindex++;
            }
            else
            {
                f1 = f;
            }
        }

        // An odd field left over takes a row alone and closes the section. It gets a top inset of
        // 5, even when it is the only custom field.
        if (f1 != null)
        {
            addTwoField(f1.getColumnType(), null, y++, 5, 20);
        }

        addTitle(y++, "personalCustomer.newForm.contactInfo");
        addTwoField(ColumnType.CUSTOMER_MOBILEPHONE, ColumnType.CUSTOMER_OFFICEPHONE, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_HOMEPHONE, ColumnType.CUSTOMER_OTHERPHONE, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_FAX, null, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_EMAIL, ColumnType.CUSTOMER_OTHEREMAIL, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COMMUNICATION_TYPE_1, ColumnType.CUSTOMER_COMMUNICATION_NUMBER_1, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COMMUNICATION_TYPE_2, ColumnType.CUSTOMER_COMMUNICATION_NUMBER_2, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_ASSISTANT_NAME, ColumnType.CUSTOMER_ASSISTANT_PHONE, y++, 5, 20);

        addTitle(y++, "personalCustomer.newForm.addressInfo");
        addOneField(ColumnType.CUSTOMER_ADDRESS_1, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_CITY_1, ColumnType.CUSTOMER_PROVINCE_1, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COUNTRY_1, ColumnType.CUSTOMER_POST_CODE_1, y++, 5, 5);
        addOneField(ColumnType.CUSTOMER_ADDRESS_2, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_CITY_2, ColumnType.CUSTOMER_PROVINCE_2, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COUNTRY_2, ColumnType.CUSTOMER_POST_CODE_2, y++, 5, 20);

        addTitle(y++, "personalCustomer.newForm.blockInfo");
        addTwoField(ColumnType.CUSTOMER_BLOCK_CALL, ColumnType.CUSTOMER_BLOCK_EMAIL, y++, 20, 5);
        addOneFieldArea(ColumnType.CUSTOMER_BLOCK_MEMO, y++, 5, 20);

        addTitle(y++, "personalCustomer.newForm.bizInfo");
        addTwoField(ColumnType.CUSTOMER_SOURCE, ColumnType.CUSTOMER_LEVEL, y++, 20, 5);
        addOneFieldArea(ColumnType.CUSTOMER_REMARK, y++, 5, 40);

        // The weighty of 5 gives all spare height to this spacer, so the rows stay packed at the
        // top when the form is shorter than the viewport.
        JPanel bottomSpacer = new JPanel();
        bottomSpacer.setOpaque(false);
        customerFormPanel.add(bottomSpacer, new GridBagConstraints(0, y++, 5, 1, 1, 5, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Adds a full-width tinted bar across all five grid columns, with the localized text for the
     * key.
     */
    private void addTitle(int y, String key)
    {
        JPanel groupTitle = new JPanel();
        groupTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        groupTitle.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        JLabel titleLabel = new JLabel();
        titleLabel.setText(I18NUtil.getString(key));
        groupTitle.add(titleLabel);
        groupTitle.setBackground(titleColor);
        customerFormPanel.add(groupTitle, new GridBagConstraints(0, y, 5, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Grid columns are: 0 left label, 1 left editor, 2 right label, 3 right editor, 4 spacer.
     * Either column may be null to leave its half empty. Mandatory fields get a red asterisk
     * before their name. Enum fields become combo boxes, the birthday becomes the label and popup
     * pair, and everything else becomes a 20-column text field.
     */
    private void addTwoField(ColumnType column1, ColumnType column2, int y, int top, int bottom)
    {
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);

        if (column1 != null)
        {
            CustomerField field1 = ApplicationCache.getInstance().schameMap.get(column1);
            String value1 = getFieldValue(field1);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            if (field1.isMandatoryFlag())
            {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }
            JLabel title2 = new JLabel(field1.getName());
            linePanel.add(title2);

            customerFormPanel.add(linePanel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5), 0, 0));

            if (field1.isEnumData())
            {
                LabelType target = null;
                JComboBox<LabelType> component1 = new JComboBox<LabelType>();
                DefaultComboBoxModel<LabelType> model = new DefaultComboBoxModel<LabelType>();
                // The combo lists every enum item and preselects the one whose key equals the
                // stored value. A stored value that is not an integer makes Integer.parseInt throw
                // NumberFormatException while the row is built.
                for (CustomerFieldItem item : field1.getEnumItems())
                {
                    LabelType type = new LabelType(item.getKey(), item.getName());
                    model.addElement(type);
                    if (StringUtils.isNotBlank(value1))
                    {
                        if (item.getKey() == Integer.parseInt(value1))
                        {
                            target = type;
                        }
                    }
                }
                component1.setModel(model);
                if (target != null)
                {
                    component1.setSelectedItem(target);
                }

                component1.setRenderer(new LabelTypeSelectionRenderer());
                componentMap.put(column1, component1);
                customerFormPanel.add(component1, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }
            else if (column1 == ColumnType.CUSTOMER_BIRTHDAY)
            {
                // genBirthdayPanel must come first: it creates the labels that setBirthday writes
                // to.
                JPanel bLinePanel = genBirthdayPanel();
                setBirthday(value1);
                customerFormPanel.add(bLinePanel, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 2, bottom, 25), 0, 0));
            }
            else
            {
                JTextField component1 = new JTextField(value1, 20);
                component1.setOpaque(false);
                component1.setBorder(border);
                component1.setEditable(true);
                componentMap.put(column1, component1);
                customerFormPanel.add(component1, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }
        }

        if (column2 != null)
        {
            CustomerField field2 = ApplicationCache.getInstance().schameMap.get(column2);
            String value2 = getFieldValue(field2);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            if (field2.isMandatoryFlag())
            {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }
            JLabel title2 = new JLabel(field2.getName());
            linePanel.add(title2);
            customerFormPanel.add(linePanel, new GridBagConstraints(2, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 25, bottom, 5), 0, 0));

            if (field2.isEnumData())
            {
                LabelType target = null;
                JComboBox<LabelType> component2 = new JComboBox<LabelType>();
                DefaultComboBoxModel<LabelType> model = new DefaultComboBoxModel<LabelType>();
                for (CustomerFieldItem item : field2.getEnumItems())
                {
                    LabelType type = new LabelType(item.getKey(), item.getName());
                    model.addElement(type);
                    if (StringUtils.isNotBlank(value2))
                    {
                        if (item.getKey() == Integer.parseInt(value2))
                        {
                            target = type;
                        }
                    }
                }
                component2.setModel(model);
                if (target != null)
                {
                    component2.setSelectedItem(target);
                }
                component2.setRenderer(new LabelTypeSelectionRenderer());
                componentMap.put(column2, component2);
                customerFormPanel.add(component2, new GridBagConstraints(3, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }
            else if (column2 == ColumnType.CUSTOMER_BIRTHDAY)
            {
                JPanel bLinePanel = genBirthdayPanel();
                setBirthday(value2);
                customerFormPanel.add(bLinePanel, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 2, bottom, 25), 0, 0));
            }
            else
            {
                JTextField component2 = new JTextField(value2, 20);
                component2.setOpaque(false);
                component2.setBorder(border);
                component2.setEditable(true);
                componentMap.put(column2, component2);
                customerFormPanel.add(component2, new GridBagConstraints(3, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }
        }

        // The spacer in column 4 is the only cell in the row with a weightx, so it takes all extra
        // width and the label and editor columns keep their preferred widths.
        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        customerFormPanel.add(spacer, new GridBagConstraints(4, y, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5), 0, 0));
    }

    /**
     * Creates new birthday and delete labels on each call and stores them in the fields. The
     * delete link starts hidden; setBirthday shows it once a date is set. Clicks go to
     * lblBirthdayMouseClicked and lblBirthdayCancel.
     */
    private JPanel genBirthdayPanel()
    {
        JPanel bLinePanel = new JPanel();
        bLinePanel.setOpaque(false);
        bLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        lblBirthday = new JLabel(I18NUtil.getString("common_not_yet_setting"));
        lblBirthday.setCursor(UIConstants.CURSOR_HAND);
        lblBirthday.setFont(UIConstants.FONT_12_PLAIN);
        lblBirthday.setForeground(HintTextField.HINT_COLOR);
        lblBirthday.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                lblBirthdayMouseClicked(evt);
            }
        });
        bLinePanel.add(lblBirthday);

        lblBirthdayCancel = new JLabel(I18NUtil.getString("common_btn_delete"));
        lblBirthdayCancel.setVisible(false);
        lblBirthdayCancel.setForeground(HintTextField.HINT_COLOR);
        lblBirthdayCancel.setCursor(UIConstants.CURSOR_HAND);
        Font font = new Font("Microsoft YaHei", Font.PLAIN, 12);
        // The delete text is underlined by deriving the font with TextAttribute.UNDERLINE turned
        // on.
        Map attributes = font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        lblBirthdayCancel.setFont(font.deriveFont(attributes));
        lblBirthdayCancel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent evt)
            {
                lblBirthdayCancel(evt);
            }
        });
        bLinePanel.add(lblBirthdayCancel);
        return bLinePanel;
    }

    /**
     * Like one half of addTwoField, except that a combo box or text field spans grid columns 1 to
     * 3, so a long value such as an address gets the full width.
     */
    private void addOneField(ColumnType column1, int y, int top, int bottom)
    {
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);

        if (column1 != null)
        {
            CustomerField field1 = ApplicationCache.getInstance().schameMap.get(column1);
            String value1 = getFieldValue(field1);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            if (field1.isMandatoryFlag())
            {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }
            JLabel title2 = new JLabel(field1.getName());
            linePanel.add(title2);

            customerFormPanel.add(linePanel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5), 0, 0));

            if (field1.isEnumData())
            {
                LabelType target = null;
                JComboBox<LabelType> component = new JComboBox<LabelType>();
                DefaultComboBoxModel<LabelType> model = new DefaultComboBoxModel<LabelType>();
                for (CustomerFieldItem item : field1.getEnumItems())
                {
                    LabelType type = new LabelType(item.getKey(), item.getName());
                    model.addElement(type);
                    if (StringUtils.isNotBlank(value1))
                    {
                        if (item.getKey() == Integer.parseInt(value1))
                        {
                            target = type;
                        }
                    }
                }
                component.setModel(model);
                if (target != null)
                {
                    component.setSelectedItem(target);
                }
                component.setRenderer(new LabelTypeSelectionRenderer());
                componentMap.put(column1, component);
                customerFormPanel.add(component, new GridBagConstraints(1, y, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));

            }
            else if (column1 == ColumnType.CUSTOMER_BIRTHDAY)
            {
                JPanel bLinePanel = genBirthdayPanel();
                setBirthday(value1);
                customerFormPanel.add(bLinePanel, new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 2, bottom, 25), 0, 0));
            }
            else
            {
                JTextField component = new JTextField(value1, 20);
                component.setOpaque(false);
                component.setBorder(border);
                component.setEditable(true);
                componentMap.put(column1, component);
                customerFormPanel.add(component, new GridBagConstraints(1, y, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }
        }

        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        customerFormPanel.add(spacer, new GridBagConstraints(4, y, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5), 0, 0));

    }

    /**
     * Always uses a multi-line area, four rows by 50 columns, spanning grid columns 1 to 3,
     * whatever the field's type; collectInputMap reads it through the JTextArea branch.
     */
    private void addOneFieldArea(ColumnType column1, int y, int top, int bottom)
    {
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);

        if (column1 != null)
        {
            CustomerField field1 = ApplicationCache.getInstance().schameMap.get(column1);
            String value1 = getFieldValue(field1);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            if (field1.isMandatoryFlag())
            {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }

            JLabel title2 = new JLabel(field1.getName());
            linePanel.add(title2);

            customerFormPanel.add(linePanel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5), 0, 0));

            JTextArea textArea = new JTextArea(value1, 4, 50);
            textArea.setBorder(border);
            textArea.setOpaque(false);
            textArea.setEditable(true);
            componentMap.put(column1, textArea);
            customerFormPanel.add(textArea, new GridBagConstraints(1, y, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
        }

        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        customerFormPanel.add(spacer, new GridBagConstraints(4, y, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5), 0, 0));

    }

    /**
     * Never returns null, so the editors and the isNotBlank checks always get a string. A disabled
     * field or a column missing from inputMap gives "".
     */
    private String getFieldValue(CustomerField f)
    {
        if (!f.isEnabled())
        {
            return "";
        }

        String inputData = inputMap.get(f.getColumnType());
        if (inputData != null)
        {
            return inputData;
        }
        return "";
    }

    @Override
    protected void onESCPressed()
    {
        dispose();
    }

    /**
     * Reads the editors into inputMap, then checks them in a fixed order. The order is: strId,
     * then last name, then mandatory custom columns 101 to 130, then every enabled INT column from
     * 1 to 130. The first failure shows an error, moves focus to that editor when one is
     * registered, and returns without sending.
     */
    public void handleSubmit()
    {
        collectInputMap();
        String value = inputMap.get(ColumnType.CUSTOMER_STRID);
        if (StringUtils.isBlank(value))
        {
            // The literal column name serves as the label if the schema has no entry for this
            // column.
            String msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), "strId");
            CustomerField strIdField = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_STRID);
            if (strIdField != null)
            {
                msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), strIdField.getName());
            }
            JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
            JComponent comp = componentMap.get(ColumnType.CUSTOMER_STRID);
            if (comp != null)
            {
                comp.requestFocus();
            }
            return;
        }

        String lastNameValue = inputMap.get(ColumnType.CUSTOMER_LASTNAME);
        if (StringUtils.isBlank(lastNameValue))
        {
            String msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), "lastName");
            CustomerField lastNameField = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_LASTNAME);
            if (lastNameField != null)
            {
                msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), lastNameField.getName());
            }
            JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
            JComponent comp = componentMap.get(ColumnType.CUSTOMER_LASTNAME);
            if (comp != null)
            {
                comp.requestFocus();
            }
            return;
        }

        for (int i = 101; i <= 130; i++)
        {
            ColumnType customType = ColumnType.getValue(i);
            String cValue = inputMap.get(customType);
            CustomerField cField = ApplicationCache.getInstance().schameMap.get(customType);
            if (cField == null || !cField.isEnabled() || !cField.isMandatoryFlag())
            {
                continue;
            }
            boolean valdationOK = true;
            if (cField.isEnumData())
            {
                // For a mandatory enum field, "-1" counts as empty just like a blank value.
                if (StringUtils.isBlank(cValue) || cValue.equals("-1"))
                {
                    valdationOK = false;
                }
            }
            else if (StringUtils.isBlank(cValue))
            {
                valdationOK = false;
            }

            if (!valdationOK)
            {
                String msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), cField.getName());
                JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
                JComponent comp = componentMap.get(customType);
                if (comp != null)
                {
                    comp.requestFocus();
                }
                return;
            }
        }

        // ColumnType.getValue can return null for numbers with no column; such numbers are skipped
        // here.
        for (int i = 1; i <= 130; i++)
        {
            ColumnType customType = ColumnType.getValue(i);
            if (customType == null)
            {
                continue;
            }
            CustomerField cField = ApplicationCache.getInstance().schameMap.get(customType);
            if (cField == null || !cField.isEnabled() || cField.getDataType() != FieldDataType.INT)
            {
                continue;
            }
            String cValue = inputMap.get(customType);
            if (StringUtils.isNotBlank(cValue))
            {
                // NumberUtils.isNumber also accepts forms such as "1.5", "0x1F" or "1e3", and
                // values past the int range. Integer.parseInt then rejects those, so "1.5" or
                // "2147483648" gets the out-of-range message, not the must-be-number one.
                if (!NumberUtils.isNumber(cValue))
                {
                    String msg = String.format(I18NUtil.getString("validation.somethingMustBeNumber"), cField.getName());
                    JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
                    JComponent comp = componentMap.get(customType);
                    if (comp != null)
                    {
                        comp.requestFocus();
                    }
                    return;
                }
                try
                {
                    Integer.valueOf(Integer.parseInt(cValue));
                }
                catch (Throwable t)
                {
                    String msg = String.format(I18NUtil.getString("validation.somethingNotInIntRange"), cField.getName());
                    JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
                    JComponent comp = componentMap.get(customType);
                    if (comp != null)
                    {
                        comp.requestFocus();
                    }
                    return;
                }
            }
        }
        // Sent only when every check passes, with the id from the record and the uuid given to the
        // constructor. The dialog stays open here.
        WebAgent.getInstance().modifyNewPersonalCustomer(customerId, inputMap, mUuid);
    }

    /**
     * With a modal dialog this call blocks until the dialog is disposed.
     */
    public void showDialog()
    {
        setVisible(true);
    }

    /**
     * Shows the failure text from the intent's "returnInfo" extra as an error. The dialog stays
     * open with its edits, so the user can correct them and save again.
     */
    public void onModifyFailed(Intent intent)
    {
        String returnInfo = intent.getStringExtra("returnInfo");
        JOptionPane.showMessageDialog(this, returnInfo, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
    }

}
