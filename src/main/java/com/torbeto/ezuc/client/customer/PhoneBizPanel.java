/*
 * Drives the business tab for one phone call: a header with customer, campaign and attached call
 * data plus clickable actions, above tabs for summary, customer detail, contact history and
 * attached data. Server work goes out through WebAgent requests, and the answers come back as
 * intents to the receiver built in the constructor. The receiver updates mCallDataBean, forwards
 * results to the open dialogs, and calls fetchData to redraw the header from the bean. The dialogs
 * are created on the Swing event thread and kept in fields so that later replies can reach them.
 * The constructor must build the GUI before it registers the receiver, and onClose unregisters
 * that receiver and cancels the timer.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.cc.Application;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.main.MainPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.AgeUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Bundle;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its BizPanel hook is onClose, which releases the broadcast registration and the delayed-task
 * timer that the constructor and field initializers set up.
 */
public class PhoneBizPanel extends JPanel implements BizPanel {

    /**
     * Random per-panel id passed to every WebAgent request that takes one. Replies carry it back
     * as the "uuid" extra, and the handlers that check it drop replies meant for another open
     * panel.
     */
    private String dialoutUuid = UUID.randomUUID().toString();

    /**
     * Passed to the summary tab at construction, and its id is sent with each saved summary. It
     * may be null, and then no application id is sent. setApp changes only what later saves send;
     * the summary tab keeps the value it was built with.
     */
    private Application mApp;

    /**
     * Call and customer state for this panel, shared by reference with the summary,
     * customer-detail and attached-data tabs. It is null when there is no call. Every handler and
     * action then returns early, and the header shows only the bare customer label.
     */
    private AttachDataBean mCallDataBean;
    /**
     * Owning container; removeComp(this) takes this panel out after a summary save or through
     * removeSelf.
     */
    private HomeTabPanel mTabPanel;

    /**
     * Summary tab whose category and outcome selections and note are read by
     * btnSaveActionPerformed.
     */
    private PhoneBizSummaryPanel summaryPanel;
    private PhoneCustomerPanel customerPanel;
    /**
     * Filled only from FIND_CUSTOMER_CONTACT_HISTORY_RESULT replies, and set to an empty array
     * when the customer is cleared.
     */
    private PhoneCustomerHistoryPanel customerHistoryPanel;
    private PhoneAttPanel attPanel;

    /**
     * Kept in a field so onClose can unregister the same instance that was registered.
     */
    private BroadcastReceiver receiver;

    /**
     * Used only by fetchData to print the call start time in the attached-data row.
     */
    private SimpleDateFormat timeformatter = new SimpleDateFormat("HH:mm:ss");

    /**
     * Header row 0, which holds the customer name, number, age and level labels that fetchData
     * rebuilds on each refresh.
     */
    private JPanel data0Panel;
    /**
     * Header row 1, which holds the campaign label and stays hidden when there is no campaign
     * name.
     */
    private JPanel data1Panel;
    /**
     * Red multiple-match note to the right of row 0; clicking it opens the search dialog.
     */
    private JLabel noteLabel;
    /**
     * Empty filler placed in row 1 with data1Panel; it is shown together with dataPanel when the
     * call has attached data.
     */
    private JPanel spacePanel;
    /**
     * Header row 2, which holds the attached call data labels: start time, direction, ANI, DNIS
     * and rule info.
     */
    private JPanel dataPanel;

    /**
     * Labels used as buttons, each with its own click listener in initGUI; only fetchData changes
     * their visibility.
     */
    private JLabel editAction;
    private JLabel searchAction;
    private JLabel createNewAction;
    private JLabel cleanCustomerAction;

    /**
     * The most recent dialog of each kind. The receiver routes replies to them, and the click
     * handlers check isVisible so that a second one is not opened while one shows. The fields keep
     * their value after the dialog is disposed.
     */
    private SearchCustomerDialog searchCustomerDialog;
    private NewCustomerDialog newCustomerDialog;
    private ModifyCustomerDialog modifyCustomerDialog;

    /**
     * Single-threaded java.util.Timer used only to delay the automatic search dialog. It is
     * cancelled in onClose, and a cancelled Timer cannot schedule new tasks.
     */
    private Timer autoLoginTimer = new Timer("PhoneBizPanelAutoLoginTimer");

    /**
     * callDataBean may be null, which yields an empty header with no actions. tabPanel must be
     * non-null for the tab to be removed later.
     */
    public PhoneBizPanel(final HomeTabPanel tabPanel, final Application app, final AttachDataBean callDataBean) {
        super(new BorderLayout());

        // These are set before initGUI because the child tabs are built from mApp and
        // mCallDataBean.
        mTabPanel = tabPanel;
        mApp = app;
        mCallDataBean = callDataBean;

        initGUI();

        // Events reach every registered panel. Most branches act only when their "uuid" matches
        // dialoutUuid, while CUSTOMER_INFO_CHANGED and CONTACT_RECORD_CHANGED match on customer id
        // or call id instead.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                try {

                    // The bundle is used only by CALL_SUMMARY_UPDATE; every other branch reads
                    // extras through the intent's own getters.
                    final String action = intent.getAction();
                    final Bundle bundle = intent.getExtras();

                    // Sent after a summary save. callList is compared only with the bean's primary
                    // call id, not with every id in its call id set.
                    if ("ezuc.intent.action.event.CALL_SUMMARY_UPDATE".equals(action)) {

                        // A panel without call data has no call to match, so the event is ignored.
                        if (mCallDataBean == null) {
                            return;
                        }

                        final String[] submitCallList = bundle.getStringArray("callList");
                        // Every matching id in the list counts, so a list naming the current call
                        // twice runs the afterwork twice.
                        for (String submitCallId : submitCallList) {
                            String callId = mCallDataBean.getCallId();
                            if (callId != null && callId.equals(submitCallId)) {
                                // The submit count is raised before the afterwork, so it is
                                // already updated when the confirmation appears.
                                mCallDataBean.addSubmitCount();
                                // This shows a modal message and then removes this tab, so the
                                // loop goes on running for a panel that is no longer shown.
                                handleSubmitAfterwork();

                            }
                        }

                    } else if ("ezuc.intent.action.event.CUSTOMER_STR_ID_FETCHED".equals(action)) {

                        // Reply to fetchNewCustomerStrId from doNewFormDialog. openNewFormDialog
                        // reads the call direction from the bean, so a missing bean must stop
                        // here.
                        if (mCallDataBean == null) {
                            return;
                        }

                        String uuid = intent.getStringExtra("uuid");
                        // dialoutUuid is set at construction and never reassigned, so the null
                        // test never fails. Only the reply to this panel's own request opens a
                        // form.
                        if (dialoutUuid != null && dialoutUuid.equals(uuid)) {
                            String strId = intent.getStringExtra("strId");

                            openNewFormDialog(strId);
                        }

                    } else if ("ezuc.intent.action.event.CUSTOMER_SCHEMA_LIST_UPDATE".equals(action)) {

                        if (newCustomerDialog != null) {
                            newCustomerDialog.refresh();
                        }
                        if (modifyCustomerDialog != null) {
                            modifyCustomerDialog.refresh();
                        }

                        fetchData();

                    } else if ("ezuc.intent.action.event.SAVE_CUSTOMER_DONE".equals(action)) {

                        String uuidIdTemp = intent.getStringExtra("uuid");
                        // dialoutUuid.equals(null) is false, so a reply without a uuid is dropped.
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }

                        if (newCustomerDialog != null) {
                            newCustomerDialog.dispose();
                        }

                        // A missing "fill" extra counts as true. The dialog is already disposed at
                        // this point, so it closes whether or not the saved customer is applied to
                        // the call.
                        boolean fill = intent.getBooleanExtra("fill", true);
                        if (!fill) {
                            return;
                        }

                        if (mCallDataBean != null) {
                            // updateCustomer rebinds the call to the saved customer, and
                            // handleCustomerDetail then asks for that customer's contact history.
                            JSONObject customer = intent.getJSONObjectExtra("customer");
                            if (customer != null) {
                                mCallDataBean.updateCustomer(customer);
                                handleCustomerDetail(mCallDataBean.getCustomerId());
                            }
                        }

                        // Redraw the header first, then send the binding of the now-current
                        // customer for the call's ids to the server.
                        fetchData();
                        determineCustomer();

                    } else if ("ezuc.intent.action.event.SAVE_CUSTOMER_FAILED".equals(action)) {

                        // Same uuid filter as the success path; a failure for another panel's
                        // dialog is ignored.
                        String uuidIdTemp = intent.getStringExtra("uuid");
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }

                        if (newCustomerDialog != null) {
                            // The dialog stays open and is handed the intent to report the
                            // failure.
                            newCustomerDialog.onSaveFailed(intent);
                        }

                    } else if ("ezuc.intent.action.event.MODIFY_CUSTOMER_DONE".equals(action)) {

                        // Same flow as SAVE_CUSTOMER_DONE, but there is no fill flag, and the
                        // dialog is disposed only after the bean has taken the modified customer.
                        String uuidIdTemp = intent.getStringExtra("uuid");
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }

                        if (mCallDataBean != null) {
                            JSONObject customer = intent.getJSONObjectExtra("customer");
                            if (customer != null) {
                                mCallDataBean.updateCustomer(customer);
                                handleCustomerDetail(mCallDataBean.getCustomerId());
                            }
                        }

                        // Disposed only on success; a failure leaves the dialog open for
                        // onModifyFailed.
                        if (modifyCustomerDialog != null) {
                            modifyCustomerDialog.dispose();
                        }

                        fetchData();
                        determineCustomer();

                    } else if ("ezuc.intent.action.event.MODIFY_CUSTOMER_FAILED".equals(action)) {

                        // A failed modify goes only to the dialog, and no header refresh happens.
                        String uuidIdTemp = intent.getStringExtra("uuid");
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }

                        if (modifyCustomerDialog != null) {
                            modifyCustomerDialog.onModifyFailed(intent);
                        }

                    } else if ("ezuc.intent.action.event.SEARCH_CUSTOMER_RESULT".equals(action)) {

                        // Results are applied only while the search dialog is showing; a reply
                        // after it closed is discarded.
                        String uuidIdTemp = intent.getStringExtra("uuid");
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }

                        if (searchCustomerDialog != null) {
                            if (searchCustomerDialog.isVisible()) {
                                JSONObject resultObj = intent.getJSONObjectExtra("result");
                                if (resultObj != null) {
                                    // org.json's getJSONArray throws when customerList is absent;
                                    // the outer catch logs it, and the dialog keeps its old list.
                                    JSONArray customerAry = resultObj.getJSONArray("customerList");
                                    searchCustomerDialog.updateCustomerList(customerAry);
                                }
                            }

                        }

                    } else if ("ezuc.intent.action.event.DETERMINE_CUSTOMER".equals(action)) {

                        // A chosen customer for this call. The bean records it, and the outer
                        // determineCustomer then sends the binding for all the call's ids.
                        String uuidIdTemp = intent.getStringExtra("uuid");
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }

                        if (mCallDataBean != null) {
                            JSONObject customer = intent.getJSONObjectExtra("customer");
                            if (customer != null) {
                                // A reply without a customer object leaves the bean unchanged, but
                                // the header is still redrawn and the current binding is still
                                // sent.
                                mCallDataBean.determineCustomer(customer);
                            }
                        }

                        // Passing false keeps the search dialog from opening again on multiple
                        // matches.
                        fetchData(false);
                        determineCustomer();

                    } else if ("ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT".equals(action)) {

                        // Answer to handleCustomerDetail. It replaces the whole list on the
                        // history tab rather than merging.
                        String uuidIdTemp = intent.getStringExtra("uuid");
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }

                        JSONObject resultObj = intent.getJSONObjectExtra("result");
                        if (resultObj != null) {
                            JSONArray customerAry = resultObj.getJSONArray("contactRecords");
                            // A missing contactRecords key throws in getJSONArray and is logged by
                            // the outer catch.
                            customerHistoryPanel.updateContactHistoryList(customerAry);
                        }

                    } else if ("ezuc.intent.action.event.CUSTOMER_INFO_CHANGED".equals(action)) {

                        JSONObject resultObj = intent.getJSONObjectExtra("customer");
                        // No uuid check here: any panel showing the same customer id is updated.
                        // The Long from getCustomerId is unboxed against the long id, so values
                        // are compared, not references.
                        if (mCallDataBean != null && mCallDataBean.getCustomerId() != null) {
                            if (resultObj.has("id")) {
                                if (mCallDataBean.getCustomerId() == resultObj.getLong("id")) {

                                    // The agent name travels with the change so the bean can
                                    // record who edited the customer.
                                    String agentName = intent.getStringExtra("agentName");
                                    JSONObject customer = intent.getJSONObjectExtra("customer");
                                    mCallDataBean.updateCustomerInfo(agentName, customer);

                                    fetchData();

                                }
                            }
                        }

                    } else if ("ezuc.intent.action.event.CONTACT_RECORD_CHANGED".equals(action)) {
                        // org.json's getString throws when uniqueId is missing, which ends this
                        // branch in the outer catch.
                        JSONObject contactRecordObj = intent.getJSONObjectExtra("contactRecord");
                        String callId = contactRecordObj.getString("uniqueId");
                        // Matched by call id rather than uuid, because the record change may come
                        // from outside this panel.
                        if (mCallDataBean != null && mCallDataBean.isCallId(callId)) {
                            Long customerId = null;

                            if (contactRecordObj.has("customerId")) {
                                // getLong returns a primitive, which is boxed into the Long here.
                                Long customerIdTemp = contactRecordObj.getLong("customerId");
                                // Zero or negative ids count as no customer.
                                if (customerIdTemp > 0) {
                                    customerId = customerIdTemp;
                                }
                            }

                            // The record lost its customer, so only local state and the history
                            // tab are cleared; no server request is sent from here.
                            if (customerId == null && mCallDataBean.getCustomerId() != null) {

                                if (mCallDataBean != null) {
                                    mCallDataBean.cleanCustomer();
                                }

                                if (customerHistoryPanel != null) {
                                    customerHistoryPanel.updateContactHistoryList(new JSONArray());
                                }

                                fetchData();

                            } else if (customerId != null) {
                                // The server is asked only when the customer actually changed. Its
                                // reply comes back as TARGET_CUSTOMER_DONE with this panel's uuid.
                                boolean doUpdate = false;
                                if (mCallDataBean.getCustomerId() == null) {
                                    doUpdate = true;
                                } else {
                                    // longValue is used on both sides to compare values, because
                                    // == on two Long objects compares references.
                                    if (customerId.longValue() != mCallDataBean.getCustomerId().longValue()) {
                                        doUpdate = true;
                                    }
                                }

                                if (doUpdate) {
                                    // Asks the server for the new customer under this panel's
                                    // uuid; the local bean is not touched until
                                    // TARGET_CUSTOMER_DONE arrives.
                                    WebAgent.getInstance().targetPersonalCustomer(customerId, dialoutUuid);
                                }
                            }

                        }

                    } else if ("ezuc.intent.action.event.TARGET_CUSTOMER_DONE".equals(action)) {

                        // Unlike the save and modify replies, this path does not call
                        // determineCustomer, so no binding is sent back to the server.
                        String uuidIdTemp = intent.getStringExtra("uuid");
                        if (!dialoutUuid.equals(uuidIdTemp)) {
                            return;
                        }
                        if (mCallDataBean != null) {
                            JSONObject customer = intent.getJSONObjectExtra("customer");
                            if (customer != null) {
                                mCallDataBean.updateCustomer(customer);
                                // The new customer's contact history is requested here, and
                                // fetchData below requests it again through handleCustomerDetail.
                                handleCustomerDetail(mCallDataBean.getCustomerId());
                            }
                        }

                        fetchData();
                    }

                } catch (Throwable t) {
                    // Any exception in a branch is logged and swallowed, so later events are still
                    // handled. The log tag is MainPanel's simple name, not this class's.
                    Log.e(MainPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);

                }
            }
        };

        // Lists the same thirteen actions that onReceive tests. A new event needs both an
        // addAction here and a branch there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ezuc.intent.action.event.CALL_SUMMARY_UPDATE");
        filter.addAction("ezuc.intent.action.event.CUSTOMER_STR_ID_FETCHED");
        filter.addAction("ezuc.intent.action.event.CUSTOMER_SCHEMA_LIST_UPDATE");
        filter.addAction("ezuc.intent.action.event.SAVE_CUSTOMER_DONE");
        filter.addAction("ezuc.intent.action.event.SAVE_CUSTOMER_FAILED");
        filter.addAction("ezuc.intent.action.event.MODIFY_CUSTOMER_DONE");
        filter.addAction("ezuc.intent.action.event.MODIFY_CUSTOMER_FAILED");
        filter.addAction("ezuc.intent.action.event.SEARCH_CUSTOMER_RESULT");
        filter.addAction("ezuc.intent.action.event.DETERMINE_CUSTOMER");
        filter.addAction("ezuc.intent.action.event.FIND_CUSTOMER_CONTACT_HISTORY_RESULT");
        filter.addAction("ezuc.intent.action.event.CUSTOMER_INFO_CHANGED");
        filter.addAction("ezuc.intent.action.event.CONTACT_RECORD_CHANGED");
        filter.addAction("ezuc.intent.action.event.TARGET_CUSTOMER_DONE");
        // Registered only after initGUI, so no handler can see the child panels or header rows
        // still null.
        UCChatClient.context.registerReceiver(receiver, filter);

        // Only this first call passes true, so the search dialog opens by itself at most once,
        // when the panel is created.
        fetchData(true);
    }

    /**
     * Posts to the Swing event thread, so it can be called from the timer task as well as from
     * mouse listeners.
     */
    private void openCustomerSearchDialog() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                // Any open dialog is disposed so at most one search dialog exists. A new one is
                // built each time with the current call data.
                if (searchCustomerDialog != null && searchCustomerDialog.isVisible()) {
                    searchCustomerDialog.dispose();
                }

                // Built with this panel's uuid, so its search replies come back here as
                // SEARCH_CUSTOMER_RESULT.
                searchCustomerDialog = new SearchCustomerDialog(UCChatClient.getInstance(), mCallDataBean, dialoutUuid);
                searchCustomerDialog.setLocationRelativeTo(PhoneBizPanel.this);
                searchCustomerDialog.showDialog();
            }
        });
    }

    /**
     * With auto codes on, the dialog opens only when CUSTOMER_STR_ID_FETCHED returns the generated
     * id; otherwise it opens at once with a null id.
     */
    private void doNewFormDialog() {

        // A global application setting, so every panel takes the same path.
        if (ApplicationCache.getInstance().codeAutoEnabled) {
            WebAgent.getInstance().fetchNewCustomerStrId(dialoutUuid);
        } else {
            openNewFormDialog(null);
        }
    }

    /**
     * The caller must ensure mCallDataBean is non-null. The prefilled number is the ANI for
     * inbound calls, the DNIS for any other non-blank direction, and null when the direction is
     * blank.
     */
    private void openNewFormDialog(final String strId) {
        String phoneNumber = null;
        String direction = mCallDataBean.getDirection();
        if (StringUtils.isNotBlank(direction)) {
            if ("INBOUND".equals(direction)) {
                phoneNumber = mCallDataBean.getAni();
            } else {
                phoneNumber = mCallDataBean.getDnis();
            }
        }

        // Copied to a final local so that the Runnable can capture it.
        final String customerNumber = phoneNumber;

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                // Built on the event thread. The field is overwritten without disposing any
                // earlier dialog, and the uuid routes the SAVE_CUSTOMER replies back here.
                newCustomerDialog = new NewCustomerDialog(UCChatClient.getInstance(), strId, customerNumber, dialoutUuid, false);
                newCustomerDialog.setLocationRelativeTo(PhoneBizPanel.this);
                newCustomerDialog.showDialog();

            }
        });
    }

    /**
     * Nothing opens until a customer is bound and its detail is loaded.
     */
    private void openModifyFormDialog() {

        if (mCallDataBean == null) {
            return;
        }

        // A bound customer without loaded detail also blocks the dialog. This matches fetchData,
        // which shows the edit action only when detail exists.
        if (mCallDataBean.getCustomerDetail() == null) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The detail is read again inside the Runnable, when the event thread runs it.
                modifyCustomerDialog = new ModifyCustomerDialog(UCChatClient.getInstance(), dialoutUuid, mCallDataBean.getCustomerDetail(), false);
                modifyCustomerDialog.setLocationRelativeTo(PhoneBizPanel.this);
                modifyCustomerDialog.showDialog();
            }
        });
    }

    /**
     * The message dialog is modal, so the tab is removed only after the user dismisses it.
     */
    private void handleSubmitAfterwork() {

        // Shown with this panel as parent and blocking until dismissed; only then do the timer and
        // the tab removal run.
        JOptionPane.showMessageDialog(
                this,
                I18NUtil.getString("save_summary_contact_done"),
                I18NUtil.getString("common_message"),
                JOptionPane.INFORMATION_MESSAGE
        );

        // Only auto-ready option 2 starts the main panel's timer.
        if (PreferencesUtil.getAutoReadyOption() == 2) {
            // The main panel owns this timer; this panel only starts it.
            MainPanel mainPanel = UCChatClient.getInstance().getMainPanel();
            mainPanel.startAutoLoginTimer(1);
        }

        // Removes this panel from the tab container; it does not unregister the receiver.
        mTabPanel.removeComp(this);
    }

    /**
     * Used by every refresh except the constructor's, so these calls never open the search dialog
     * by themselves.
     */
    private void fetchData() {
        fetchData(false);
    }

    /**
     * Rebuilds the header rows and action labels from mCallDataBean. With autoOpenMatched, the
     * search dialog opens after a delay when several customers matched.
     */
    private void fetchData(boolean autoOpenMatched) {

        // The customer and attached-data tabs refresh before the header, so all views read the
        // bean in the same state.
        if (customerPanel != null) {
            customerPanel.refreash();
        }

        if (attPanel != null) {
            attPanel.refresh();
        }

        try {

            // Every text starts empty so that the isNotBlank checks below skip the label for any
            // field that was not found.
            String campaignName = "";
            String customerName = "";
            String customerNo = "";
            String customerAge = "";
            String customerLevel = "";
            JSONObject customerDetail;

            if (mCallDataBean != null) {
                customerDetail = mCallDataBean.getCustomerDetail();
                if (customerDetail != null) {

                    // Each name part stays null when its key is absent, and CustomerNameUtil
                    // combines whichever parts are present.
                    Integer title = null;
                    String lastName = null;
                    String otherName = null;
                    String firstName = null;

                    // A wrong JSON type in these reads throws to the outer catch before the rows
                    // are cleared, so the header keeps its previous content.
                    if (customerDetail.has("title")) {
                        title = customerDetail.getInt("title");
                    }

                    if (customerDetail.has("lastName")) {
                        lastName = customerDetail.getString("lastName");
                    }

                    if (customerDetail.has("otherName")) {
                        otherName = customerDetail.getString("otherName");
                    }

                    if (customerDetail.has("firstName")) {
                        firstName = customerDetail.getString("firstName");
                    }

                    customerName = CustomerNameUtil.getCustomerName(title, lastName, otherName, firstName, true);

                    if (customerDetail.has("birthday")) {
                        try {
                            // The birthday is read as a long; any failure here is printed and only
                            // leaves the age blank.
                            int age = AgeUtil.getAge(customerDetail.getLong("birthday"));
                            // The age is shown only from 65 upwards, and in red; younger customers
                            // leave the field blank.
                            if (age >= 65) {
                                // The age fills a localized format string; for age 70 the result
                                // is that text with 70 inserted.
                                customerAge = String.format(I18NUtil.getString("home_biz_customer_bir"), age);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (customerDetail.has("level")) {
                        try {
                            // The level code is resolved through the schema's enum map. An unknown
                            // code leaves the level blank; a missing field is logged and skipped.
                            CustomerField field = ApplicationCache.getInstance().schameMap.get(ColumnType.CUSTOMER_LEVEL);
                            int level = customerDetail.getInt("level");
                            // The level is looked up as an int key, so a level absent from the
                            // enum map gives null and no label.
                            CustomerFieldItem item = field.getEnumMap().get(level);
                            if (item != null) {
                                customerLevel = item.getName();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (customerDetail.has("strId")) {
                        // The customer number label appears only when strId is present and not
                        // blank.
                        customerNo = customerDetail.getString("strId");
                    }

                }

                if (StringUtils.isNotBlank(mCallDataBean.getCampReqName())) {
                    // Capped at 100 characters, the ellipsis included.
                    campaignName = buildCampaignCustomerName(mCallDataBean, 100);
                }

            }

            // Every row is cleared and hidden first, so repeated calls never stack duplicate
            // labels and stale rows disappear.
            data0Panel.removeAll();
            // Row 0 is always visible after a refresh, even when it holds only the bare customer
            // label.
            data0Panel.setVisible(true);

            data1Panel.removeAll();
            data1Panel.setVisible(false);

            spacePanel.setVisible(false);

            dataPanel.removeAll();
            dataPanel.setVisible(false);

            noteLabel.setVisible(false);

            cleanCustomerAction.setVisible(false);
            editAction.setVisible(false);
            createNewAction.setVisible(false);
            searchAction.setVisible(false);

            // With no call data, only the label without a name is added, and all actions stay
            // hidden from the reset above.
            if (mCallDataBean == null) {

                JLabel clabel = new JLabel();
                clabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                clabel.setText(I18NUtil.getString("home_biz_customer_label"));
                data0Panel.add(clabel);

            } else {

                // Runs on each refresh with call data, so each fetchData sends a history request
                // while a customer id is bound.
                handleCustomerDetail(mCallDataBean.getCustomerId());

                // Edit and clear are offered only while a customer detail is loaded; search and
                // new are always offered while there is call data.
                if (mCallDataBean.getCustomerDetail() != null) {
                    editAction.setVisible(true);
                    cleanCustomerAction.setVisible(true);

                } else {
                    editAction.setVisible(false);
                    cleanCustomerAction.setVisible(false);
                }

                // Search and new are offered even when a customer is already bound.
                searchAction.setVisible(true);
                createNewAction.setVisible(true);

                // Several candidates matched the call, and the match type picks the message. An
                // unknown type keeps the previous text but still shows the label.
                if (mCallDataBean.getCsize() > 1) {

                    if ("ANI".equals(mCallDataBean.getMatchType())) {
                        noteLabel.setText(" [" + String.format(I18NUtil.getString("home_biz_message_match_multple_ani"), mCallDataBean.getCsize()) + "]");
                    } else if ("DNIS".equals(mCallDataBean.getMatchType())) {
                        noteLabel.setText(" [" + String.format(I18NUtil.getString("home_biz_message_match_multple_dnis"), mCallDataBean.getCsize()) + "]");
                    } else if ("IDENTITY".equals(mCallDataBean.getMatchType())) {
                        noteLabel.setText(" [" + String.format(I18NUtil.getString("home_biz_message_match_multple_identity"), mCallDataBean.getCsize()) + "]");
                    } else if ("CNO".equals(mCallDataBean.getMatchType())) {
                        noteLabel.setText(" [" + String.format(I18NUtil.getString("home_biz_message_match_multple_cno"), mCallDataBean.getCsize()) + "]");
                    }

                    noteLabel.setVisible(true);

                    // Only the constructor passes true; the receiver's refreshes call fetchData
                    // with false, so a reply never reopens the dialog.
                    if (autoOpenMatched) {
                        // Fires once after 800 ms on a timer thread, then hands off to the Swing
                        // event thread to build the dialog.
                        autoLoginTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // invokeLater is wrapped again inside openCustomerSearchDialog, so
                                // the dialog is built two event-thread hops after the timer fires.
                                SwingUtilities.invokeLater(() -> openCustomerSearchDialog());
                            }
                        }, 800);
                    }
                }

                // The customer label is added even when the name is empty, so row 0 never ends up
                // empty.
                JLabel clabel = new JLabel();
                clabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                clabel.setText(I18NUtil.getString("home_biz_customer_label") + customerName);
                data0Panel.add(clabel);

                if (StringUtils.isNotBlank(customerNo)) {
                    JLabel c1label = new JLabel();
                    c1label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                    c1label.setText(I18NUtil.getString("home_biz_no_label") + customerNo);
                    data0Panel.add(c1label);
                }

                // customerAge is non-blank only for ages of 65 and up, which is why this label
                // alone is red.
                if (StringUtils.isNotBlank(customerAge)) {
                    JLabel c1label = new JLabel();
                    c1label.setForeground(Color.red);
                    c1label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                    c1label.setText(I18NUtil.getString("home_biz_customer_bir_label") + customerAge);
                    data0Panel.add(c1label);
                }

                if (StringUtils.isNotBlank(customerLevel)) {
                    JLabel c1label = new JLabel();
                    c1label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                    c1label.setText(I18NUtil.getString("home_biz_customer_level_label") + customerLevel);
                    data0Panel.add(c1label);
                }

                // Row 1 appears only when there is a campaign name; it is hidden by the reset
                // above otherwise.
                if (StringUtils.isNotBlank(campaignName)) {
                    JLabel camlabel = new JLabel();
                    camlabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                    camlabel.setText(I18NUtil.getString("home_biz_campaign_label") + campaignName);
                    data1Panel.add(camlabel);
                    data1Panel.setVisible(true);
                }

                // Without attached data, row 2 and the filler stay hidden.
                if (mCallDataBean.isHasAttData()) {

                    spacePanel.setVisible(true);
                    dataPanel.setVisible(true);

                    // Formatted as 24-hour time in the default time zone, for example 14:05:09.
                    Long startTime = mCallDataBean.getStartTime();
                    if (startTime != null) {
                        JLabel label = new JLabel();
                        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                        // startTime is treated as epoch milliseconds through Date.setTime.
                        Date d = new Date();
                        d.setTime(startTime);
                        label.setText(I18NUtil.getString("attachdata.startTime") + this.timeformatter.format(d));
                        dataPanel.add(label);
                    }

                    String direction = mCallDataBean.getDirection();
                    if (StringUtils.isNotBlank(direction)) {
                        JLabel label = new JLabel();
                        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                        // Any non-blank direction other than INBOUND is labelled outbound, the
                        // same split openNewFormDialog uses to pick ANI or DNIS.
                        if ("INBOUND".equals(direction)) {
                            label.setText(I18NUtil.getString("attachdata.direction") + I18NUtil.getString("attachdata.direction.inbound"));
                        } else {
                            label.setText(I18NUtil.getString("attachdata.direction") + I18NUtil.getString("attachdata.direction.outbound"));
                        }
                        dataPanel.add(label);
                    }

                    String ani = mCallDataBean.getAni();
                    if (StringUtils.isNotBlank(ani)) {
                        JLabel label = new JLabel();
                        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                        label.setText(I18NUtil.getString("attachdata.ani") + ani);
                        dataPanel.add(label);
                    }

                    String dnis = mCallDataBean.getDnis();
                    if (StringUtils.isNotBlank(dnis)) {
                        JLabel label = new JLabel();
                        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                        label.setText(I18NUtil.getString("attachdata.dnis") + dnis);
                        dataPanel.add(label);
                    }

                    String inboundRuleInfo = mCallDataBean.getInboundRuleInfo();
                    if (StringUtils.isNotBlank(inboundRuleInfo)) {
                        JLabel label = new JLabel();
                        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                        label.setText(I18NUtil.getString("attachdata.inbound_rule_info") + inboundRuleInfo);
                        dataPanel.add(label);
                    }

                    String menuRuleInfo = mCallDataBean.getMenuRuleInfo();
                    if (StringUtils.isNotBlank(menuRuleInfo)) {
                        JLabel label = new JLabel();
                        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
                        label.setText(I18NUtil.getString("attachdata.menu_rule_info") + menuRuleInfo);
                        dataPanel.add(label);
                    }
                }
            }

        } catch (Throwable t) {
            // A failure part way through leaves some rows cleared and others filled, but the panel
            // stays usable.
            Log.e(PhoneBizPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
        }

    }

    /**
     * Example: name " Spring " with info "[VIP]" gives "Spring  [VIP]". Blank info leaves just the
     * name, and a blank name gives just "[VIP]" with no leading spaces. A maxDisplayLen of 0 or
     * less disables trimming.
     */
    private String buildCampaignCustomerName(AttachDataBean bean, int maxDisplayLen) {
        // A null bean gives an empty string, which fetchData's isNotBlank test treats as no
        // campaign.
        if (bean == null) {
            return "";
        }

        // trimToEmpty never returns null, so base is already empty rather than null for a missing
        // name.
        String base = StringUtils.defaultString(StringUtils.trimToEmpty(bean.getCampReqName()));

        // Brackets inside the value are removed so it ends up in exactly one pair.
        List<String> extras = Stream.of(bean.getCampReqInfo1())
                .filter(StringUtils::isNotBlank)
                .map(StringUtils::trim)
                .map(s -> s.replace("[", "").replace("]", ""))
                .toList();

        // Only campReqInfo1 feeds the stream, so extras holds at most one entry. A null or blank
        // value is filtered out and gives an empty list.
        StringBuilder sb = new StringBuilder();

        // base is already trimmed, so isNotEmpty here behaves like isNotBlank; the two spaces are
        // added only when an extra follows.
        if (StringUtils.isNotEmpty(base)) {
            sb.append(base);
            if (!extras.isEmpty()) {
                sb.append("  "); // 2 spaces
            }
        }

        // Each extra gets its own bracket pair after its inner brackets are removed; "[VIP]"
        // becomes "VIP" and then "[VIP]" again.
        for (String ex : extras) {
            sb.append('[').append(ex).append(']');
        }

        String full = sb.toString();
        // Keeps maxDisplayLen - 1 characters and adds one ellipsis, so the result is exactly
        // maxDisplayLen long: 120 characters with a limit of 100 become 99 plus "…".
        if (maxDisplayLen > 0 && full.length() > maxDisplayLen) {
            // Math.max keeps the end index from going below zero; with maxDisplayLen 1 the result
            // is just the ellipsis.
            return full.substring(0, Math.max(0, maxDisplayLen - 1)) + "…";
        }
        return full;
    }

    /**
     * Null or 0 means no customer. Otherwise the history is requested and arrives as
     * FIND_CUSTOMER_CONTACT_HISTORY_RESULT for this uuid.
     */
    private void handleCustomerDetail(Long customerId) {

        // The null test must come first, because comparing with 0 unboxes the Long.
        if (customerId == null || customerId == 0) {
            return;
        }

        // The reply arrives later as an intent; nothing is shown or returned here.
        WebAgent.getInstance().findCustomerContactHistory(customerId, dialoutUuid);

    }

    /**
     * Walks by code point, so characters stored as surrogate pairs are tested as one. s must be
     * non-null; an empty string gives false.
     */
    public static boolean containsHanScript(String s) {
        // i moves by one or two chars per code point, so a surrogate pair is never split into two
        // halves.
        int i = 0;
        while (i < s.length()) {
            int codepoint = s.codePointAt(i);
            i += Character.charCount(codepoint);
            if (Character.UnicodeScript.of(codepoint) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    private void initGUI() {

        // White background and a 5-pixel empty border around the header and tabs.
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Row counter for the header grid; it ends at 3 after rows 0 to 2 are placed, which sizes
        // actionPanel below.
        int y = 0;

        RoundedCornerPanel upperPanel = new RoundedCornerPanel(6);
        upperPanel.setLayout(new GridBagLayout());
        add(upperPanel, BorderLayout.NORTH);

        data0Panel = new JPanel();
        data0Panel.setVisible(false);
        data0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Row 0: the customer fields on the left, then the multiple-match note.
        upperPanel.add(data0Panel, new GridBagConstraints(0, y, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 2), 0, 0));

        noteLabel = new JLabel();
        noteLabel.setForeground(Color.red);
        noteLabel.setVisible(false);
        // The y++ here moves the counter to row 1 after row 0 gets its second cell.
        upperPanel.add(noteLabel, new GridBagConstraints(1, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 2), 0, 0));

        noteLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Clicking the multiple-match note opens the search dialog unless one is already showing.
        noteLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The listener stays attached, but without call data a click does nothing.
                if (mCallDataBean == null) {
                    return;
                }

                if (searchCustomerDialog != null && searchCustomerDialog.isVisible()) {
                    return;
                }

                openCustomerSearchDialog();
            }
        });

        data1Panel = new JPanel();
        data1Panel.setVisible(false);
        data1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // data1Panel and spacePanel share row 1.
        upperPanel.add(data1Panel, new GridBagConstraints(0, y, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 2), 0, 0));

        spacePanel = new JPanel();
        spacePanel.setVisible(false);
        // weightx 1 with horizontal fill lets the filler take the spare width of row 1.
        upperPanel.add(spacePanel, new GridBagConstraints(0, y++, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

        dataPanel = new JPanel();
        dataPanel.setVisible(false);
        dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Row 2 also spans two columns and fills horizontally, and y moves to 3.
        upperPanel.add(dataPanel, new GridBagConstraints(0, y++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 2), 0, 0));

        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        // The action labels start at column 1 and span all y + 1 rows, aligned right.
        upperPanel.add(actionPanel, new GridBagConstraints(1, 0, 2, y + 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 2, 5, 5), 0, 0));

        // Hidden at first; fetchData shows it only while customer detail is loaded.
        cleanCustomerAction = new JLabel();
        cleanCustomerAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
        cleanCustomerAction.setIcon(UIConstants.USER_CLEAN);
        cleanCustomerAction.setText(I18NUtil.getString("home_btn_customer_clean"));
        cleanCustomerAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cleanCustomerAction.setIconTextGap(1);
        cleanCustomerAction.setVisible(false);
        actionPanel.add(cleanCustomerAction);
        cleanCustomerAction.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                if (mCallDataBean == null) {
                    return;
                }

                // Blocks until the user chooses; anything other than OK leaves the binding
                // untouched.
                int result = JOptionPane.showConfirmDialog(
                        PhoneBizPanel.this,
                        I18NUtil.getString("home_biz_message_clean_assiciation_confirm"),
                        I18NUtil.getString("common_title_warning"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE
                );

                // Cancel and closing the dialog both give a value other than OK_OPTION, so nothing
                // is cleared.
                if (result == JOptionPane.OK_OPTION) {

                    // The server request comes first. The local customer and history are cleared
                    // afterwards even when disassociateCustomer returned early without sending.
                    disassociateCustomer();

                    if (mCallDataBean != null) {
                        mCallDataBean.cleanCustomer();
                    }

                    if (customerHistoryPanel != null) {
                        customerHistoryPanel.updateContactHistoryList(new JSONArray());
                    }

                    // Redraws the header, which now hides the edit and clear actions because the
                    // detail is gone.
                    fetchData();
                }

            }
        });

        searchAction = new JLabel();
        searchAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
        searchAction.setIcon(UIConstants.USER_SEARCH);
        searchAction.setText(I18NUtil.getString("home_btn_customer_search"));
        searchAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        searchAction.setIconTextGap(1);
        searchAction.setVisible(false);
        actionPanel.add(searchAction);
        searchAction.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Same guards as the note label click, so both entry points open at most one
                // search dialog.
                if (mCallDataBean == null) {
                    return;
                }

                if (searchCustomerDialog != null && searchCustomerDialog.isVisible()) {
                    return;
                }

                openCustomerSearchDialog();
            }
        });

        editAction = new JLabel();
        editAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
        editAction.setIcon(UIConstants.USER_EDIT);
        editAction.setText(I18NUtil.getString("home_btn_customer_edit"));
        editAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        editAction.setIconTextGap(1);
        editAction.setVisible(false);
        actionPanel.add(editAction);
        editAction.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (mCallDataBean == null) {
                    return;
                }

                // A visible modify dialog blocks a second one; openModifyFormDialog then checks
                // for loaded detail.
                if (modifyCustomerDialog != null && modifyCustomerDialog.isVisible()) {
                    return;
                }

                openModifyFormDialog();
            }
        });

        createNewAction = new JLabel();
        createNewAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
        createNewAction.setIcon(UIConstants.USER_ADD);
        createNewAction.setText(I18NUtil.getString("home_btn_customer_add"));
        createNewAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        createNewAction.setIconTextGap(1);
        createNewAction.setVisible(false);
        actionPanel.add(createNewAction);
        createNewAction.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (mCallDataBean == null) {
                    return;
                }

                // A visible new-customer dialog blocks another; doNewFormDialog may first wait for
                // a generated number.
                if (newCustomerDialog != null && newCustomerDialog.isVisible()) {
                    return;
                }

                doNewFormDialog();

            }
        });

        // Scroll layout keeps the tabs on one row instead of wrapping them.
        JTabbedPane jTabbedPane = new JTabbedPane();
        jTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        jTabbedPane.setUI(new SpacedTabbedPaneUI());
        jTabbedPane.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
        add(jTabbedPane, BorderLayout.CENTER);

        // The summary tab is given this panel, the application and the call data; it is tab index
        // 0.
        summaryPanel = new PhoneBizSummaryPanel(this, mApp, mCallDataBean);
        jTabbedPane.addTab(I18NUtil.getString("home_biz_phone_tab_summary"), null, summaryPanel, null);

        customerPanel = new PhoneCustomerPanel(mCallDataBean);
        jTabbedPane.addTab(I18NUtil.getString("home_biz_phone_tab_customer_detail"), null, customerPanel, null);

        // Built without call data; its list comes only from history replies.
        customerHistoryPanel = new PhoneCustomerHistoryPanel();
        jTabbedPane.addTab(I18NUtil.getString("home_biz_phone_tab_contact_history"), null, customerHistoryPanel, null);

        attPanel = new PhoneAttPanel(mCallDataBean);
        jTabbedPane.addTab(I18NUtil.getString("home_biz_phone_tab_attachdata"), null, attPanel, null);

        // Shows a hand cursor only while the pointer is over a tab header.
        jTabbedPane.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
                int tabIndex = findTabPaneIndex(e.getPoint(), tabbedPane);
                if (tabIndex > -1) {
                    tabbedPane.setCursor(new Cursor(Cursor.HAND_CURSOR));
                } else {
                    tabbedPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    /**
     * Success arrives as CALL_SUMMARY_UPDATE for the submitted call ids. Category and outcome are
     * required only when their trees are enabled; empty lists join to an empty string.
     */
    protected void btnSaveActionPerformed(ActionEvent evt) {

        if (mCallDataBean == null) {
            return;
        }

        // Only the primary call id is checked, although the whole call id set is sent below.
        String callId = mCallDataBean.getCallId();
        if (StringUtils.isBlank(callId)) {
            JOptionPane.showMessageDialog(
                    this,
                    I18NUtil.getString("home_biz_message_no_call_info_to_save"),
                    I18NUtil.getString("common_title_error"),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        // These stay empty when a tree is disabled, and join to an empty string in the request.
        List<Long> catogeryList = new ArrayList<>();
        List<Long> outcomeList = new ArrayList<>();

        if (summaryPanel.isCategoryTreeEnabled()) {
            catogeryList = summaryPanel.getCategoryIdSelected();
            if (catogeryList.size() == 0) {
                JOptionPane.showMessageDialog(
                        this,
                        I18NUtil.getString("contact_record_dialog_category_missing"),
                        I18NUtil.getString("common_title_error"),
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            }

        }

        if (summaryPanel.isOutcomeTreeEnabled()) {
            outcomeList = summaryPanel.getOutcomeIdSelected();
            if (outcomeList.size() == 0) {
                JOptionPane.showMessageDialog(
                        this,
                        I18NUtil.getString("contact_record_dialog_outcome_missing"),
                        I18NUtil.getString("common_title_error"),
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            }
        }

        // The note is read straight from the summary tab's text area, and an empty note is sent as
        // is.
        String note = summaryPanel.noteArea.getText();

        // The application id is null when no application is set.
        WebAgent.getInstance().saveCallSummary(
                mCallDataBean.getCallIdSet(),
                mCallDataBean.getCustomerId(),
                StringUtils.join(catogeryList, ","),
                StringUtils.join(outcomeList, ","),
                note,
                mApp != null ? Long.valueOf(mApp.getId()) : null
        );

        // Stored locally right after sending, without waiting for the server's answer.
        mCallDataBean.setSummaryCategoryIds(catogeryList);
        // The ids and note are stored in the bean even if the server later rejects the save.
        mCallDataBean.setSummaryOutcomeIds(outcomeList);
        mCallDataBean.setSummaryNote(note);
    }

    /**
     * Shows an error dialog and sends nothing when the call has no id.
     */
    private void determineCustomer() {

        // Called after save, modify and determine replies to push the current binding to the
        // server.
        if (mCallDataBean == null) {
            return;
        }

        String callId = mCallDataBean.getCallId();
        if (StringUtils.isBlank(callId)) {
            JOptionPane.showMessageDialog(
                    this,
                    I18NUtil.getString("home_biz_message_no_call_info_to_save"),
                    I18NUtil.getString("common_title_error"),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        // Binds the current customer id, which may be null, to every call id in the set.
        WebAgent.getInstance().determineCustomer(mCallDataBean.getCallIdSet(), mCallDataBean.getCustomerId());

    }

    /**
     * Same guards as determineCustomer. The clear action's handler still clears local state when
     * this returns early.
     */
    private void disassociateCustomer() {
        if (mCallDataBean == null) {
            return;
        }

        String callId = mCallDataBean.getCallId();
        if (StringUtils.isBlank(callId)) {
            JOptionPane.showMessageDialog(
                    this,
                    I18NUtil.getString("home_biz_message_no_call_info_to_save"),
                    I18NUtil.getString("common_title_error"),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        WebAgent.getInstance().disassociateCustomer(mCallDataBean.getCallIdSet());
    }

    /**
     * Returns the first tab whose header contains p, or -1 when p lies outside all tab headers.
     */
    private static int findTabPaneIndex(Point p, JTabbedPane tabbedPane) {
        // getBoundsAt gives each tab header's rectangle in the tabbed pane's coordinates, the same
        // space as the mouse point.
        int index = -1;
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            if (tabbedPane.getBoundsAt(i).contains(p.x, p.y)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Must run when the tab closes. Otherwise the receiver keeps handling broadcasts for a panel
     * that is no longer shown.
     */
    @Override
    public void onClose() {
        // Unregistering stops the closed panel from handling further events.
        UCChatClient.context.unregisterReceiver(receiver);
        // cancel drops a pending auto-open task and ends the timer's thread.
        if (autoLoginTimer != null) {
            autoLoginTimer.cancel();
        }
    }

    public Application getApp() {
        return mApp;
    }

    /**
     * Affects only later summary saves; the summary tab keeps the application it was built with.
     */
    public void setApp(Application mApp) {
        this.mApp = mApp;
    }

    /**
     * Same removal as after a summary save, without the message or the auto-ready timer.
     */
    public void removeSelf() {

        mTabPanel.removeComp(this);

    }

    /**
     * Returns false when there is no call data.
     */
    public boolean checkSipCallId(String sipCallId) {

        if (mCallDataBean == null) {
            return false;
        }

        // The comparison is exact and case-sensitive, and it is made against the bean's SIP call
        // id.
        return mCallDataBean != null && mCallDataBean.getSipCallId().equals(sipCallId);

    }

}
