/*
 * Builds a Swing dialog for entering a new customer and submits the entered values. initForm fills
 * a five-column GridBagLayout with labelled rows, taking each field's name, mandatory flag, enum
 * items and default from ApplicationCache's schameMap, and records each editor in componentMap by
 * ColumnType. collectInputMap reads those editors, plus the separately held birthday, into
 * inputMap. refresh uses inputMap to rebuild the form without losing typed values, and
 * handleSubmit validates inputMap before passing it to WebAgent.saveNewPersonalCustomer. The
 * birthday is chosen in a lazily built JCalendar popup whose day events reach propertyChange,
 * which stores the date as epoch milliseconds.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.component.HintTextField;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Intent;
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
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class NewCustomerDialog extends GenericDialog implements PropertyChangeListener {

    /**
     * Background colour of the section header strips drawn by addTitle.
     */
    private Color titleColor = new Color(213, 226, 243);

	/**
	 * Prefill values used by getFieldValue for the STRID and MOBILEPHONE columns, and only when
	 * inputMap has no entry and the value is not blank.
	 */
	private String mStrId;
	private String mCustomerNumber;
    private JPanel customerFormPanel;
    /**
     * Last collected values by column: only non-blank text, the selected enum key as a string, and
     * the birthday millis. getFieldValue reads this first, which is how refresh restores what the
     * user typed.
     */
    private ConcurrentHashMap<ColumnType, String> inputMap = new ConcurrentHashMap<ColumnType, String>();
    /**
     * Editor built for each column in the current form; refresh clears and refills it. The
     * birthday column has no entry here because its value lives in mBirthday.
     */
    private ConcurrentHashMap<ColumnType, JComponent> componentMap = new ConcurrentHashMap<ColumnType, JComponent>();
    private JCalendar jcalendar;
    private JPopupMenu popup;
    private JLabel lblBirthday;
    private JLabel lblBirthdayCancel;
    /**
     * Set by propertyChange just before the popup is hidden. The popup's setVisible override lets
     * a hide through only when this is true or the popup was cancelled. It is reset each time the
     * popup opens.
     */
    private boolean dateSelected;
    private ChangeListener changeListener;
    /**
     * Chosen birthday as epoch milliseconds, or null when none is set.
     */
    private Long mBirthday;
    /**
     * Passed unchanged to saveNewPersonalCustomer.
     */
    private String mUuid;

    /**
     * The whole form is built here through initGUI, so schameMap and customEnableList in
     * ApplicationCache must already be filled when the dialog is constructed.
     */
    public NewCustomerDialog(JFrame frame, String strId, String customerNumber, String uuid, boolean modal) {
        super(frame);
        mUuid = uuid;
        mStrId = strId;
    	mCustomerNumber = customerNumber;
        setTitle(I18NUtil.getString("personalCustomer_new_form_title"));
        setModal(modal);
        setSize(900, 650);
        setMinimumSize(new Dimension(900, 650));
        initGUI();
    }

    /**
     * The order matters. collectInputMap must run while the old editors are still in componentMap,
     * otherwise typed values are lost. initForm then reads them back through getFieldValue.
     */
    public void refresh() {
        collectInputMap();
        componentMap.clear();
        customerFormPanel.removeAll();
        initForm();
        revalidate();
        repaint();
    }

    /**
     * Clears mBirthday, restores the hint text and hides this delete label again.
     */
    private void lblBirthdayCancel(MouseEvent evt) {
        setBirthday(null);
    }

    /**
     * The calendar and popup are created on the first click only. The calendar opens on the stored
     * birthday, or on today when none is set, and the popup appears just below the label.
     */
    private void lblBirthdayMouseClicked(MouseEvent evt) {
        if (jcalendar == null) {
            initJCalendar();
        }

        int x = 0;
        int y = lblBirthday.getHeight();
        Calendar calendar = Calendar.getInstance();
        
        if (mBirthday != null) {
        	calendar.setTime(new Date(mBirthday));
        }
        // setCalendar runs before popup.show, so any day event it fires arrives while the popup is
        // hidden and propertyChange ignores it.
        jcalendar.setCalendar(calendar);
        popup.show(lblBirthday, x, y);
        // Cleared after showing so that a pick from an earlier opening cannot let the popup close.
        dateSelected = false;
    }

    /**
     * Registers this dialog for the day chooser's "day" events. setAlwaysFireDayProperty(true)
     * makes a click on the already selected day still fire, so that click also closes the popup.
     * The maximum date is now, so later days cannot be picked.
     */
    private void initJCalendar() {
        jcalendar = new JCalendar();
        jcalendar.getDayChooser().addPropertyChangeListener("day", this);
        jcalendar.getDayChooser().setAlwaysFireDayProperty(true);
        jcalendar.setMaxSelectableDate(new Date());

        // A hide request is ignored unless a day was picked (dateSelected) or the menu was
        // cancelled, as flagged by the client property. Clicks on the calendar's own month and
        // year controls therefore do not close it. Requests to show always pass.
        popup = new JPopupMenu() {

            @SuppressWarnings("deprecation")
            @Override
            public void setVisible(boolean visible) {
                Boolean isCanceled = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");

                if ((visible == true) || !visible && dateSelected || (isCanceled != null) && (!visible && isCanceled.booleanValue())) {
                    super.setVisible(visible);
                }
            }
        };

        popup.setLightWeightPopupEnabled(true);
        popup.add(jcalendar);
        // While the popup is visible and its month combo box has focus, this puts the popup at the
        // front of the menu selection path so the menu system keeps treating it as open.
        changeListener = new ChangeListener() {

            boolean hasListened = false;

            @Override
            public void stateChanged(ChangeEvent e) {
                // setSelectedPath below fires another change event into this listener. hasListened
                // swallows that one event, so the listener does not keep re-setting the path.
                if (hasListened) {
                    hasListened = false;
                } else {
                    if (popup.isVisible() && jcalendar.getMonthChooser().getComboBox().hasFocus()) {
                        MenuElement[] me = MenuSelectionManager.defaultManager().getSelectedPath();
                        MenuElement[] newMe = new MenuElement[me.length + 1];
                        newMe[0] = popup;
                        for (int i = 0; i < me.length; i++) {
                            newMe[i + 1] = me[i];
                        }
                        hasListened = true;
                        MenuSelectionManager.defaultManager().setSelectedPath(newMe);
                    }
                }
            }
        };
        // The listener is added to the shared default manager, so it hears every menu selection
        // change. It acts only when this popup is visible.
        MenuSelectionManager.defaultManager().addChangeListener(changeListener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "day" events that arrive while the popup is open count as a pick.
        if (evt.getPropertyName().equals("day") && popup.isVisible()) {
            // This must be set before setVisible(false), because the popup's override drops hide
            // requests until it is true.
            dateSelected = true;
            popup.setVisible(false);
            // A new day value of 0 or less clears the birthday. Otherwise the calendar's time in
            // milliseconds is stored as a decimal string.
            if ((Integer) evt.getNewValue() > 0) {
            	setBirthday("" + jcalendar.getCalendar().getTimeInMillis());
            } else {
            	setBirthday(null);
            }
        }
    }
    
    /**
     * A null or blank argument clears the birthday and shows the hint text. Otherwise the millis
     * are parsed (a non-numeric string throws NumberFormatException) and formatted with the
     * pattern from the CUSTOMER_BIRTHDAY field's getFormatDesc. lblBirthday must already exist, so
     * genBirthdayPanel has to run first.
     */
    private void setBirthday(String timeMills) {
        if (StringUtils.isBlank(timeMills)) {
            mBirthday = null;
            lblBirthday.setForeground(HintTextField.HINT_COLOR);
            lblBirthday.setText(I18NUtil.getString("common_not_yet_setting"));
            lblBirthdayCancel.setVisible(false);
        } else {
            mBirthday = Long.parseLong(timeMills);
            lblBirthday.setForeground(UIManager.getColor("Label.foreground"));
            CustomerField f1 = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_BIRTHDAY);
            SimpleDateFormat sdf = new SimpleDateFormat(f1.getFormatDesc());
            Date d = new Date();
            d.setTime(mBirthday);
            lblBirthday.setText(sdf.format(d));
            lblBirthdayCancel.setVisible(true);
        }
    }

    /**
     * Rebuilds inputMap from scratch. Blank text and missing or other kinds of component add
     * nothing, so an empty field is simply absent and later isBlank checks treat it as empty.
     */
    private void collectInputMap() {
        inputMap.clear();
        for (ColumnType columnType : ColumnType.values()) {
            if (columnType == ColumnType.CUSTOMER_BIRTHDAY) {
                if (mBirthday != null)
                    inputMap.put(columnType, String.valueOf(mBirthday));
            } else {
                JComponent comp = componentMap.get(columnType);
                if (comp instanceof JTextField) {
                    JTextField textField = (JTextField) comp;
                    if (StringUtils.isNotBlank(textField.getText())) {
                        inputMap.put(columnType, textField.getText());
                    }
                } else if (comp instanceof JTextArea) {
                    JTextArea textArea = (JTextArea) comp;
                    if (StringUtils.isNotBlank(textArea.getText())) {
                        inputMap.put(columnType, textArea.getText());
                    }
                } else if (comp instanceof JComboBox<?>) {
                    // For a combo box the stored value is the selected LabelType's type number,
                    // for example "2" for the item built with key 2.
                    JComboBox<LabelType> comboBox = (JComboBox<LabelType>) comp;
                    Object obj = comboBox.getSelectedItem();
                    if ((obj != null) && (obj instanceof LabelType)) {
                        LabelType labelType = (LabelType) obj;
                        inputMap.put(columnType, String.valueOf(labelType.getType()));
                    }
                }
            }
        }
    }

    /**
     * Lays out a padded panel that holds the scrolling form in the centre and a button bar in the
     * south. Both save buttons call handleSubmit and differ only in the fill flag, which is passed
     * through to saveNewPersonalCustomer.
     */
    private void initGUI() {
        JPanel p = new JPanel();
        p.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
        p.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
        p.setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.CENTER);


        JScrollPane mainScrollPanel = new JScrollPane();
        Border b = BorderFactory.createLineBorder(Color.LIGHT_GRAY);
        mainScrollPanel.setBorder(b);
        // Each wheel or arrow step scrolls 30 pixels. With the horizontal bar disabled, the form
        // width follows the viewport.
        mainScrollPanel.getVerticalScrollBar().setUnitIncrement(30);
        mainScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        p.add(mainScrollPanel, BorderLayout.CENTER);

        customerFormPanel = new JPanel();
        customerFormPanel.setBackground(Color.WHITE);
        customerFormPanel.setLayout(new GridBagLayout());
        mainScrollPanel.setViewportView(customerFormPanel);

        //initData
        initForm();

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        p.add(buttonPanel, BorderLayout.SOUTH);

        JButton btnSubmitNoFill = new JButton();
        btnSubmitNoFill.setEnabled(true);
        btnSubmitNoFill.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnSubmitNoFill.setText(I18NUtil.getString("home_Btn_customer_save"));
        buttonPanel.add(btnSubmitNoFill);
        btnSubmitNoFill.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleSubmit(false);
            }
        });

        JButton btnSubmitFill = new JButton();
        btnSubmitFill.setBackground(Color.GREEN);
        btnSubmitFill.setEnabled(true);
        btnSubmitFill.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnSubmitFill.setText(I18NUtil.getString("home_Btn_customer_save_fill"));
        buttonPanel.add(btnSubmitFill);
        btnSubmitFill.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleSubmit(true);
            }
        });


        JButton btnClose = new JButton();
        btnClose.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        btnClose.setText(I18NUtil.getString("home_Btn_customer_close"));
        buttonPanel.add(btnClose);
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
    }

    private void initForm() {

    	// Each section title and each field row takes the next grid row from this counter. The
    	// first row of a section gets a top inset of 20 and the last row a bottom inset of 20; all
    	// others get 5.
    	int y = 0;

        //baseInfo
        addTitle(y++, "personalCustomer.newForm.baseInfo");
        addTwoField(ColumnType.CUSTOMER_STRID, ColumnType.CUSTOMER_TITLE, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_LASTNAME, ColumnType.CUSTOMER_GENDER, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_OTHERTNAME, ColumnType.CUSTOMER_IDENTITY_NUMBER, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_FIRSTNAME, ColumnType.CUSTOMER_PASSPORT_NUMBER, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_BIRTHDAY, ColumnType.CUSTOMER_HOBBY, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_CORPORATION, ColumnType.CUSTOMER_DEPT, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_BIZ_TITLE, ColumnType.CUSTOMER_BIZ_DUTY, y++, 5, 20);


        //customInfo
        addTitle(y++, "personalCustomer.newForm.customInfo");
        // Fields from customEnableList are paired two to a row, and an odd last field sits alone.
        // With A, B, C, D the rows are A|B (top 20, bottom 5) and C|D (top 5, bottom 20, since cx
        // is the last index). With A, B, C the rows are A|B and then C alone with bottom 20. An
        // empty list leaves only the title.
        int cindex = 0;
        CustomerField f1 = null;
        ArrayList<CustomerField> list = ApplicationCache.getInstance().customEnableList;
        for (int cx = 0; cx < list.size(); cx++) {
            CustomerField f = list.get(cx);
            if(f1 != null){
                addTwoField(f1.getColumnType(), f.getColumnType(), y++, (cindex == 0) ? 20 : 5, (cx == list.size() - 1) ? 20 : 5);
                f1 = null;
                cindex++;
            }else{
                f1 = f;
            }
        }

        if(f1 != null){
            addTwoField(f1.getColumnType(), null, y++, 5, 20);
        }
        
        //contactInfo
        addTitle(y++, "personalCustomer.newForm.contactInfo");
        addTwoField(ColumnType.CUSTOMER_MOBILEPHONE, ColumnType.CUSTOMER_OFFICEPHONE, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_HOMEPHONE, ColumnType.CUSTOMER_OTHERPHONE, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_FAX, null, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_EMAIL, ColumnType.CUSTOMER_OTHEREMAIL, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COMMUNICATION_TYPE_1, ColumnType.CUSTOMER_COMMUNICATION_NUMBER_1, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COMMUNICATION_TYPE_2, ColumnType.CUSTOMER_COMMUNICATION_NUMBER_2, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_ASSISTANT_NAME, ColumnType.CUSTOMER_ASSISTANT_PHONE, y++, 5, 20);

        //addressInfo
        addTitle(y++, "personalCustomer.newForm.addressInfo");
        addOneField(ColumnType.CUSTOMER_ADDRESS_1, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_CITY_1, ColumnType.CUSTOMER_PROVINCE_1, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COUNTRY_1, ColumnType.CUSTOMER_POST_CODE_1, y++, 5, 5);
        addOneField(ColumnType.CUSTOMER_ADDRESS_2, y++, 20, 5);
        addTwoField(ColumnType.CUSTOMER_CITY_2, ColumnType.CUSTOMER_PROVINCE_2, y++, 5, 5);
        addTwoField(ColumnType.CUSTOMER_COUNTRY_2, ColumnType.CUSTOMER_POST_CODE_2, y++, 5, 20);

        //blockInfo
        addTitle(y++, "personalCustomer.newForm.blockInfo");
        addTwoField(ColumnType.CUSTOMER_BLOCK_CALL, ColumnType.CUSTOMER_BLOCK_EMAIL, y++, 20, 5);
        addOneFieldArea(ColumnType.CUSTOMER_BLOCK_MEMO, y++, 5, 20);

        //bizInfo
        addTitle(y++, "personalCustomer.newForm.bizInfo");
        addTwoField(ColumnType.CUSTOMER_SOURCE, ColumnType.CUSTOMER_LEVEL, y++, 20, 5);
        addOneFieldArea(ColumnType.CUSTOMER_REMARK, y++, 5, 40);


        // Its weighty of 5.0 takes the spare vertical space, which keeps the rows at the top of
        // the viewport.
        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        customerFormPanel.add(spacer, new GridBagConstraints(0, y++, 5, 1, 1.0, 5.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    }

    private void addTitle(int y, String key) {
        //title
        JPanel groupTitle = new JPanel();
        groupTitle.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        groupTitle.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        JLabel titleLabel = new JLabel();
        titleLabel.setText(I18NUtil.getString(key));
        groupTitle.add(titleLabel);
        groupTitle.setBackground(titleColor);
        // Spans all five grid columns and fills horizontally, so the header strip runs the full
        // width.
        customerFormPanel.add(groupTitle, new GridBagConstraints(0, y, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

    }

    /**
     * Column 0 holds c1's label, column 1 its editor, column 2 c2's label, column 3 its editor,
     * and column 4 a spacer whose weightx of 1.0 absorbs extra width. Either column type may be
     * null and is then skipped, but schameMap must hold a field for any non-null one because it is
     * dereferenced.
     */
    private void addTwoField(ColumnType c1, ColumnType c2, int y, int top, int bottom) {
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);

        if (c1 != null) {

            CustomerField f1 = ApplicationCache.getInstance().schameMap.get(c1);
            String v1 = getFieldValue(f1);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            // Mandatory fields get a red asterisk before the name.
            if (f1.isMandatoryFlag()) {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }

            JLabel title2 = new JLabel(f1.getName());
            linePanel.add(title2);

            customerFormPanel.add(linePanel, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5), 0, 0));

            if (f1.isEnumData()) {
                //enum
                LabelType target = null;
                // The editor depends on the field: a combo box of LabelType for enum data, the
                // birthday label panel for the birthday column, and a 20-column text field
                // otherwise.
                JComboBox<LabelType> enumBox1 = new JComboBox<LabelType>();
                DefaultComboBoxModel<LabelType> enumModel = new DefaultComboBoxModel<LabelType>();

                for (CustomerFieldItem item: f1.getEnumItems()) {
                    LabelType type = new LabelType(item.getKey(), item.getName());
                    enumModel.addElement(type);
                    // The current value must be an integer string, or parseInt throws
                    // NumberFormatException. For example, v1 "2" preselects the item with key 2.
                    // If nothing matches, the DefaultComboBoxModel keeps its first added item
                    // selected, and collectInputMap will then submit that item's key.
                    if (StringUtils.isNotBlank(v1) && item.getKey() == Integer.parseInt(v1)) {
                        target = type;
                    }
                }

                enumBox1.setModel(enumModel);
                if (target != null) {
                    enumBox1.setSelectedItem(target);
                }
                enumBox1.setRenderer(new LabelTypeSelectionRenderer());
                componentMap.put(c1, enumBox1);
                customerFormPanel.add(enumBox1, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));

            } else if (c1 == ColumnType.CUSTOMER_BIRTHDAY) {
                //birthday
                JPanel bLinePanel = genBirthdayPanel();
                // genBirthdayPanel must run before setBirthday because it creates the labels that
                // setBirthday updates.
                setBirthday(v1);
                customerFormPanel.add(bLinePanel, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 2, bottom, 25), 0, 0));

            } else {
                JTextField textField1 = new JTextField(v1, 20);
                textField1.setOpaque(false);
                textField1.setBorder(border);
                textField1.setEditable(true);
                componentMap.put(c1, textField1);
                customerFormPanel.add(textField1, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }

        }

        if (c2 != null) {

            // Same rules as the first column, with the label inset 25 pixels from the left editor.
            CustomerField f2 = ApplicationCache.getInstance().schameMap.get(c2);
            String v2 = getFieldValue(f2);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            if (f2.isMandatoryFlag()) {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }

            JLabel title2 = new JLabel(f2.getName());
            linePanel.add(title2);

            customerFormPanel.add(linePanel, new GridBagConstraints(2, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 25, bottom, 5), 0, 0));

            if (f2.isEnumData()) {
                //enum
                LabelType target = null;
                JComboBox<LabelType> enumBox2 = new JComboBox<LabelType>();
                DefaultComboBoxModel<LabelType> enumModel = new DefaultComboBoxModel<LabelType>();

                for (CustomerFieldItem item : f2.getEnumItems()) {
                    LabelType type = new LabelType(item.getKey(), item.getName());
                    enumModel.addElement(type);
                    if (StringUtils.isNotBlank(v2) && item.getKey() == Integer.parseInt(v2)) {
                        target = type;
                    }
                }

                enumBox2.setModel(enumModel);
                if (target != null) {
                    enumBox2.setSelectedItem(target);
                }
                enumBox2.setRenderer(new LabelTypeSelectionRenderer());
                componentMap.put(c2, enumBox2);
                customerFormPanel.add(enumBox2, new GridBagConstraints(3, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));

            } else if (c2 == ColumnType.CUSTOMER_BIRTHDAY) {
                //birthday
                JPanel bLinePanel = genBirthdayPanel();
                setBirthday(v2);
                customerFormPanel.add(bLinePanel, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 2, bottom, 25), 0, 0));

            } else {
                JTextField textField2 = new JTextField(v2, 20);
                textField2.setOpaque(false);
                textField2.setBorder(border);
                textField2.setEditable(true);
                componentMap.put(c2, textField2);
                customerFormPanel.add(textField2, new GridBagConstraints(3, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }
        }


        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        customerFormPanel.add(spacer, new GridBagConstraints(4, y, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5), 0, 0));
    }

    /**
     * Creates new birthday labels on every call and overwrites lblBirthday and lblBirthdayCancel.
     * After refresh, setBirthday and the popup therefore work with the panel currently shown.
     */
    private JPanel genBirthdayPanel() {
        JPanel bLinePanel = new JPanel();
        bLinePanel.setOpaque(false);
        bLinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        lblBirthday = new JLabel(I18NUtil.getString("common_not_yet_setting"));
        lblBirthday.setCursor(UIConstants.CURSOR_HAND);
        lblBirthday.setFont(UIConstants.FONT_12_PLAIN);
        lblBirthday.setForeground(HintTextField.HINT_COLOR);
        lblBirthday.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                lblBirthdayMouseClicked(evt);
            }
        });
        bLinePanel.add(lblBirthday);

        lblBirthdayCancel = new JLabel(I18NUtil.getString("common_btn_delete"));
        // The delete label stays hidden until setBirthday stores a date.
        lblBirthdayCancel.setVisible(false);
        lblBirthdayCancel.setForeground(HintTextField.HINT_COLOR);
        lblBirthdayCancel.setCursor(UIConstants.CURSOR_HAND);
        // An underlined font is made by copying the base font's attributes, adding UNDERLINE_ON
        // and deriving a new font from them.
        Font font = new Font("Microsoft YaHei", Font.PLAIN, 12);
        @SuppressWarnings("rawtypes")
        Map attributes = font.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        lblBirthdayCancel.setFont(font.deriveFont(attributes));
        lblBirthdayCancel.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                lblBirthdayCancel(evt);
            }
        });
        bLinePanel.add(lblBirthdayCancel);
        return bLinePanel;
    }

    /**
     * Builds one field per row with the same label and editor rules as addTwoField. Text fields
     * and combo boxes span grid columns 1 to 3 (gridwidth 3), and column 4 again takes the spare
     * width.
     */
    private void addOneField(ColumnType c1, int y, int top, int bottom) {
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);

        if (c1 != null) {

            CustomerField f1 = ApplicationCache.getInstance().schameMap.get(c1);
            String v1 = getFieldValue(f1);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            if (f1.isMandatoryFlag()) {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }

            JLabel title2 = new JLabel(f1.getName());
            linePanel.add(title2);

            customerFormPanel.add(linePanel, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5), 0, 0));

            if (f1.isEnumData()) {
                //enum
                LabelType target = null;
                JComboBox<LabelType> enumBox1 = new JComboBox<LabelType>();
                DefaultComboBoxModel<LabelType> enumModel = new DefaultComboBoxModel<LabelType>();

                for (CustomerFieldItem item: f1.getEnumItems()) {
                    LabelType type = new LabelType(item.getKey(), item.getName());
                    enumModel.addElement(type);
                    if (StringUtils.isNotBlank(v1) && item.getKey() == Integer.parseInt(v1)) {
                        target = type;
                    }
                }

                enumBox1.setModel(enumModel);
                if (target != null) {
                    enumBox1.setSelectedItem(target);
                }
                enumBox1.setRenderer(new LabelTypeSelectionRenderer());
                componentMap.put(c1, enumBox1);
                customerFormPanel.add(enumBox1, new GridBagConstraints(1, y, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));

            } else if (c1 == ColumnType.CUSTOMER_BIRTHDAY) {
                //birthday
                JPanel bLinePanel = genBirthdayPanel();
                setBirthday(v1);
                customerFormPanel.add(bLinePanel, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 2, bottom, 25), 0, 0));

            } else {
                JTextField textField1 = new JTextField(v1,20);
                textField1.setOpaque(false);
                textField1.setBorder(border);
                textField1.setEditable(true);
                componentMap.put(c1, textField1);
                customerFormPanel.add(textField1, new GridBagConstraints(1, y, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
            }
        }

        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        customerFormPanel.add(spacer, new GridBagConstraints(4, y, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5), 0, 0));
    }

    /**
     * Always builds a 4-row, 50-column JTextArea spanning columns 1 to 3, whatever the field's
     * enum flag says. collectInputMap reads it through the JTextArea branch.
     */
    private void addOneFieldArea(ColumnType c1, int y, int top, int bottom) {
        Border border = BorderFactory.createLineBorder(Color.LIGHT_GRAY);

        if (c1 != null) {

            CustomerField f1 = ApplicationCache.getInstance().schameMap.get(c1);
            String v1 = getFieldValue(f1);

            JPanel linePanel = new JPanel();
            linePanel.setOpaque(false);
            linePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));

            if (f1.isMandatoryFlag()) {
                JLabel title1 = new JLabel("*");
                title1.setForeground(Color.RED);
                linePanel.add(title1);
            }

            JLabel title2 = new JLabel(f1.getName());
            linePanel.add(title2);

            customerFormPanel.add(linePanel, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 50, bottom, 5), 0, 0));

            JTextArea textArea1 = new JTextArea(v1, 4, 50);
            textArea1.setBorder(border);
            textArea1.setOpaque(false);
            textArea1.setEditable(true);
            componentMap.put(c1, textArea1);
            customerFormPanel.add(textArea1, new GridBagConstraints(1, y, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(top, 2, bottom, 25), 0, 0));
        }

        JPanel spacer = new JPanel();
        spacer.setOpaque(false);
        customerFormPanel.add(spacer, new GridBagConstraints(4, y, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(top, 5, bottom, 5), 0, 0));
    }

    /**
     * Order of precedence: a disabled field gives "", then a collected inputMap value, then mStrId
     * or mCustomerNumber for their columns, then the field's non-blank default, and otherwise "".
     * For example, after the user edits STRID and the form is refreshed, the typed text wins over
     * mStrId.
     */
    private String getFieldValue(CustomerField f) {

    	if (!f.isEnabled()) {
    	    return "";
    	}

        String inputData = inputMap.get(f.getColumnType());

        if (inputData != null) {
            return inputData;

        } else if (f.getColumnType() == ColumnType.CUSTOMER_STRID && StringUtils.isNotBlank(mStrId)) {
        	return mStrId;
        } else if (f.getColumnType() == ColumnType.CUSTOMER_MOBILEPHONE && StringUtils.isNotBlank(mCustomerNumber)) {
        	return mCustomerNumber;
        } else {
            if (StringUtils.isBlank(f.getDefaultValue())) {
                return "";
            } else {
                return f.getDefaultValue();
            }
        }
    }

    /**
     * ESC closes the dialog without saving, the same as the close button.
     */
    @Override
    protected void onESCPressed() {
        dispose();
    }

    /**
     * Collects the form first and then checks in order: STRID, last name, the enabled mandatory
     * fields among codes 101 to 130, and then every enabled INT field among codes 1 to 130. The
     * first failure shows an error, focuses that field's editor if it has one and returns without
     * saving.
     */
    public void handleSubmit(boolean fill) {

    	collectInputMap();

        String value = inputMap.get(ColumnType.CUSTOMER_STRID);
        if (StringUtils.isBlank(value)) {
            // A literal name is used in the message, replaced by the field's schema name when
            // schameMap has that field.
            String msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), "strId");
            CustomerField strIdField = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_STRID);
            if (strIdField != null) {
                msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), strIdField.getName());
            }

            JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
            JComponent comp = componentMap.get(ColumnType.CUSTOMER_STRID);
            if (comp != null) {
                comp.requestFocus();
            }
            return;
        }

        String lastNameValue = inputMap.get(ColumnType.CUSTOMER_LASTNAME);
        if (StringUtils.isBlank(lastNameValue)) {
            String msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), "lastName");
            CustomerField lastNameField = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_LASTNAME);
            if (lastNameField != null) {
                msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), lastNameField.getName());
            }
            JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
            JComponent comp = componentMap.get(ColumnType.CUSTOMER_LASTNAME);
            if (comp != null) {
                comp.requestFocus();
            }
            return;
        }

        for (int i = 101; i <= 130; i++) {
            ColumnType customType = ColumnType.getValue(i);
            String cValue = inputMap.get(customType);

            CustomerField cField = ApplicationCache.getInstance().schameMap.get(customType);
            if (cField != null && cField.isEnabled() && cField.isMandatoryFlag()) {

                boolean valdationOK = true;
                if (cField.isEnumData()) {
                    // For enum fields the value "-1" counts as empty, just like a missing value.
                    if (StringUtils.isBlank(cValue) || cValue.equals("-1")) {
                        valdationOK = false;
                    }
                } else {
                    if (StringUtils.isBlank(cValue)) {
                        valdationOK = false;
                    }
                }

                if (!valdationOK) {
                    String msg = String.format(I18NUtil.getString("validation.somthingEmptyNotAllowed"), cField.getName());
                    JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
                    JComponent comp = componentMap.get(customType);
                    if (comp != null) {
                        comp.requestFocus();
                    }
                    return;
                }
            }

        }

        for (int i = 1; i <= 130; i++) {
            ColumnType customType = ColumnType.getValue(i);
            
            // Codes with no ColumnType are skipped.
            if (customType == null) {
            	continue;
            }

            CustomerField cField = ApplicationCache.getInstance().schameMap.get(customType);
            if (cField != null && cField.isEnabled() && cField.getDataType() == FieldDataType.INT) {
                String cValue = inputMap.get(customType);
                if (StringUtils.isNotBlank(cValue)) {
                    // NumberUtils.isNumber also accepts forms such as "1.5" or "3000000000", so
                    // parseInt still has to succeed. Those two values pass this check but fail
                    // parseInt and get the "not in int range" message.
                    if (!NumberUtils.isNumber(cValue)) {
                        String msg = String.format(I18NUtil.getString("validation.somethingMustBeNumber"), cField.getName());
                        JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
                        JComponent comp = componentMap.get(customType);
                        if (comp != null) {
                            comp.requestFocus();
                        }
                        return;
                    }

                    try {
                        Integer.valueOf(Integer.parseInt(cValue));
                    } catch (Throwable t) {
                        String msg = String.format(I18NUtil.getString("validation.somethingNotInIntRange"), cField.getName());
                        JOptionPane.showMessageDialog(this, msg, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);
                        JComponent comp = componentMap.get(customType);
                        if (comp != null) {
                            comp.requestFocus();
                        }
                        return;
                    }
                }
            }
        }

        // Reached only when every check passes. Save failures are reported back through
        // onSaveFailed.
        WebAgent.getInstance().saveNewPersonalCustomer(inputMap, mUuid, fill);
    }

    public void showDialog() {
        // For a modal dialog this call blocks until the dialog is disposed.
        setVisible(true);
    }

    /**
     * Shows the "returnInfo" extra as an error message and leaves the dialog open, so the user can
     * correct the form and submit again.
     */
    public void onSaveFailed(Intent intent) {
        String returnInfo = intent.getStringExtra("returnInfo");
        JOptionPane.showMessageDialog(this, returnInfo, I18NUtil.getString("common_message"), JOptionPane.ERROR_MESSAGE);

    }
}
