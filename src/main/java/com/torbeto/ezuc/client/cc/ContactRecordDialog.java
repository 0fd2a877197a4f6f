/*
 * Shows one call's details (number, status, time span, duration, customer, optional campaign),
 * lets the user pick an application, tick entries in a category tree and an outcome tree and type
 * a note, then sends them through WebAgent.saveContactSummary. The constructor runs initGUI,
 * initData and initReceiver in that order: initData writes into components that initGUI creates,
 * and its last step, buildTree, needs both trees to exist. The customer links start WebAgent
 * requests whose replies come back as broadcast intents to the receiver built in initReceiver.
 * That receiver ignores any reply whose "uuid" extra differs from this dialog's dialoutUuid.
 * customerId is shared between the labels, the customer links, the receiver and the save step, and
 * the receiver is unregistered only in dispose.
 */
package com.torbeto.ezuc.client.cc;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.component.HintTextField;
import com.torbeto.ezuc.client.customer.ChangeCustomerDialog;
import com.torbeto.ezuc.client.customer.CustomerItem;
import com.torbeto.ezuc.client.customer.ModifyCustomerDialog;
import com.torbeto.ezuc.client.customer.NewCustomerDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.summary.CheckBoxNodeEditor;
import com.torbeto.ezuc.client.summary.CheckBoxNodeRenderer;
import com.torbeto.ezuc.client.summary.RadioBtnNodeEditor;
import com.torbeto.ezuc.client.summary.RadioBtnNodeRenderer;
import com.torbeto.ezuc.client.summary.SummaryTreeModel;
import com.torbeto.ezuc.client.summary.SummaryTreeModelListener;
import com.torbeto.ezuc.client.util.DateTimeUtil;
import com.torbeto.ezuc.client.util.GraphicUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.ExternalCallMessage;
import com.torbeto.mobile.ezuc.manager.ChatRoomManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRecordDialog extends GenericDialog {

	private static final long serialVersionUID = 7381374601038768206L;

	/**
	 * A fresh random id per dialog instance. It is handed to every customer dialog and WebAgent
	 * request started here, and the receiver compares it with each reply's "uuid" extra, so
	 * replies meant for other open dialogs are dropped.
	 */
	private String dialoutUuid = UUID.randomUUID().toString();

	// broadcast & receiver
	private BroadcastReceiver receiver = null;
	/**
	 * Set once in initReceiver together with receiver; the pair stays registered with the shared
	 * client context until dispose runs.
	 */
	private IntentFilter filter = null;

	// data
	private ExternalCallMessage msg = null;
	private JPanel mainPanel = null;
	private JPanel buttonPanel = null;
	private JButton btnSave = null;
	private JButton btnCancel = null;

	// content
	private JLabel contactReportValueLabel = null;
	private JPanel centerPanel = null;
	private JLabel phoenNumberValueLabel = null;
	private JLabel lblStatus = null;
	private JLabel lblTime = null;

	private JLabel durationTitle = null;
	/**
	 * Stays hidden, along with durationTitle, whenever the message carries a blank duration.
	 */
	private JLabel lblDuration = null;
	private JLabel customerTitle = null;
	/**
	 * Keeps whatever name was last shown; it is overwritten only when a customer id that is
	 * neither null nor 0 arrives.
	 */
	private JLabel lblCustomer = null;
	private JPanel customerPanel = null;

	/**
	 * The campaign row is created only when the message has a non-blank campaign name at build
	 * time, so these three fields stay null otherwise; initData repeats the same check before
	 * touching lblCampaign.
	 */
	private JLabel campaignTitle = null;
	private JLabel lblCampaign = null;
	private JPanel campaignPanel = null;

	/**
	 * Each tree gets a fresh SummaryTreeModel from buildTree and is shown only when a root id was
	 * resolved for it; btnSaveActionPerformed relies on that visibility to decide whether a pick
	 * is required.
	 */
	private JTree categoryTree;
	private JTree outcomeTree;
	private JPanel treePanel;
	private JTextArea noteArea;
	/**
	 * The customer the summary is saved against. It starts from the message, and the search link,
	 * a finished save or a finished modify can overwrite it. A null or 0 value counts as no
	 * customer and keeps the edit link hidden.
	 */
	private Long customerId;

	/**
	 * These dialogs are kept in fields so the receiver can later feed them results, report
	 * failures to them or dispose them.
	 */
	private ModifyCustomerDialog modifyCustomerDialog;
	private ChangeCustomerDialog changeCustomerDialog;
	private NewCustomerDialog newCustomerDialog;
	private JLabel searchAction;
	/**
	 * Hidden until a customer id is known, because its click sends customerId to WebAgent.
	 */
	private JLabel editAction;
	private JLabel createNewAction;

	boolean categoryTreeEnabled = false;
	boolean outcomeTreeEnabled = false;

	/**
	 * Only applications whose JSON has appType 0 are listed; changing the selection rebuilds both
	 * trees.
	 */
	private JComboBox<Application> applicationBox;
	private DefaultComboBoxModel<Application> applicationBoxModel = new DefaultComboBoxModel<Application>();
	/**
	 * Kept so initData can detach it before it empties and refills the model. Otherwise each
	 * refill would fire buildTree for every model change, and every reload would leave one more
	 * listener attached.
	 */
	private ActionListener applicationBoxListener = null;

	/**
	 * Stand-alone demo: fills a sample message and a literal summary tree, then shows the dialog
	 * on the event thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();

				ExternalCallMessage msg = new ExternalCallMessage();
				msg.setTargetPhoneNumber("0900000000");

				String phoneIconPath = ChatRoomManager.getPhoneIconPath("[PHONE_TALKING]");
				ImageIcon targetImageIcon = GraphicUtil.getScaledIcon(phoneIconPath, 20, 20);
				msg.checkInit();
				msg.setTargetImageIcon(targetImageIcon);
				msg.setTargetSuffix(I18NUtil.getString("call_status_dialin"));
				// The call starts five days before now and ends ten minutes later, which matches
				// the "10:00" duration text set below.
				msg.setTargetStartTime(System.currentTimeMillis() - DateUtils.MILLIS_PER_DAY * 5);
				msg.setTargetEndTime((System.currentTimeMillis() - DateUtils.MILLIS_PER_DAY * 5) + DateUtils.MILLIS_PER_MINUTE * 10);
				msg.setTargetDuration("10:00");

				msg.setMsgType(221);
				msg.setSummaryNote("相信群聯未來價值、也信任潘CEO的，就不應該亂賣，抱緊處理，跟著好公司一起成長，享受獲利 " + "相信群聯未來價值、也信任潘CEO的，就不應該亂賣，抱緊處理，跟著好公司一起成長，享受獲利 "
						+ "相信群聯未來價值、也信任潘CEO的，就不應該亂賣，抱緊處理，跟著好公司一起成長，享受獲利");
				// Ids are stored comma-wrapped; buildTree splits ",499," into "", "499" and skips
				// the blank piece, so category 499 starts ticked.
				msg.setSummaryCategoryIds(",499,");
				msg.setSummaryOutcomeIds(",520,");

				try {
					// The cache is filled before the dialog is created, because the constructor
					// already builds the trees.
					SummaryTreeCache.setSummaryTree(new JSONObject(
							"{\"outboundCategoryId\":303,\"types\":[{\"name\":\"售後服務\",\"id\":302,\"parentId\":298},{\"name\":\"售後服務回撥\",\"id\":307,\"parentId\":303},{\"name\":\"投訴回撥\",\"id\":306,\"parentId\":303},{\"name\":\"訂單回撥\",\"id\":305,\"parentId\":303},{\"name\":\"諮詢回撥\",\"id\":304,\"parentId\":303},{\"name\":\"已結案\",\"id\":309,\"parentId\":308},{\"name\":\"有效聯絡\",\"id\":314,\"parentId\":312},{\"name\":\"無效聯絡\",\"id\":313,\"parentId\":312},{\"name\":\"預設的撥入聯絡事項\",\"id\":298},{\"name\":\"預設的撥入聯絡結果\",\"id\":308},{\"name\":\"預設的撥出聯絡事項\",\"id\":303},{\"name\":\"預設的撥出聯絡結果\",\"id\":312}],\"outcomeSearch\":\"298,308,303,312\",\"inboundOutcomeId\":308,\"categorySearch\":\"298,308,303,312\",\"outboundOutcomeId\":312,\"inboundCategoryId\":298,\"items\":[{\"name\":\"商品報修\",\"id\":487,\"parentId\":302},{\"name\":\"解答問題\",\"id\":492,\"parentId\":304},{\"name\":\"確認問題\",\"id\":493,\"parentId\":304},{\"name\":\"確認資料\\/補資料\",\"id\":494,\"parentId\":305},{\"name\":\"通知處理結果\",\"id\":495,\"parentId\":305},{\"name\":\"安撫\",\"id\":496,\"parentId\":306},{\"name\":\"要求補資料\",\"id\":497,\"parentId\":306},{\"name\":\"通知處理結果\",\"id\":498,\"parentId\":306},{\"name\":\"要求補資料\",\"id\":499,\"parentId\":307},{\"name\":\"通知處理結果\",\"id\":500,\"parentId\":307},{\"name\":\"立即回覆\",\"id\":501,\"parentId\":309},{\"name\":\"忙線中\",\"id\":510,\"parentId\":313},{\"name\":\"無人接聽\",\"id\":511,\"parentId\":313},{\"name\":\"非本人接聽\",\"id\":512,\"parentId\":313},{\"name\":\"語音\\/答錄\\/Fax\",\"id\":513,\"parentId\":313},{\"name\":\"暫停使用\",\"id\":514,\"parentId\":313},{\"name\":\"空號\",\"id\":515,\"parentId\":313},{\"name\":\"拒絕訪問\",\"id\":516,\"parentId\":313},{\"name\":\"要求禁撥\",\"id\":517,\"parentId\":313},{\"name\":\"待回撥\",\"id\":518,\"parentId\":314},{\"name\":\"任務完成\",\"id\":519,\"parentId\":314},{\"name\":\"任務失敗\",\"id\":520,\"parentId\":314}]}"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ContactRecordDialog inst = new ContactRecordDialog(frame, msg);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * The three init steps must keep this order: data needs the components, and the receiver can
	 * call initData again, so it is registered only after the first fill.
	 */
	public ContactRecordDialog(JFrame frame, ExternalCallMessage msg) {
		super(frame);
		this.msg = msg;
		initGUI();
		initData();
		initReceiver();
	}

	/**
	 * The dialog is made modal in initGUI, so this call blocks the caller until the dialog is
	 * hidden by save or cancel.
	 */
	public void display() {
		setVisible(true);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregistering errors are swallowed so that dispose itself never throws. Save and cancel
		// only hide the dialog, so the receiver keeps running until this method is called.
		try {
			if (receiver != null) {
				UCChatClient.context.unregisterReceiver(receiver);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Expanding a row inserts its children as new rows, so the row count grows while the loop
	 * runs. The method then calls itself on the rows past the old count until a pass adds none.
	 * Example: only the root is shown (1 row); expanding it gives 3 rows, so rows 1..2 are
	 * expanded next; if that makes 7 rows, rows 3..6 follow, and the recursion stops once the
	 * count no longer changes. rowCount must be the tree's count at the time of the call.
	 */
	private void expandAllNodes(JTree tree, int startingIndex, int rowCount) {
		for (int i = startingIndex; i < rowCount; ++i) {
			tree.expandRow(i);
		}

		if (tree.getRowCount() != rowCount) {
			expandAllNodes(tree, rowCount, tree.getRowCount());
		}
	}

	private void initData() {
		// The record-key label exists only when the matching preference was on during initGUI,
		// hence the null check.
		if (contactReportValueLabel != null && msg.getContactRecordId() != null) {
			contactReportValueLabel.setText(msg.getContactRecordId().toString());
		}
		phoenNumberValueLabel.setText(msg.getTargetPhoneNumber());
		lblStatus.setIcon(msg.getTargetImageIcon());
		lblStatus.setText(msg.getTargetSuffix());

		String starttime = DateTimeUtil.getTimeStr(msg.getTargetStartTime(), true);
		// With no end time only the start is shown; otherwise the label reads "start ~ end".
		String endTime = msg.getTargetEndTime() != null ? DateTimeUtil.getTimeStr(msg.getTargetEndTime(), true) : null;
		lblTime.setText(starttime + (endTime != null ? (" ~ " + endTime) : ""));

		String duration = msg.getTargetDuration();
		// A blank duration hides the whole row instead of leaving an empty title.
		if (StringUtils.isNotBlank(duration)) {
			durationTitle.setVisible(true);
			lblDuration.setVisible(true);
			lblDuration.setText(duration);
		} else {
			durationTitle.setVisible(false);
			lblDuration.setVisible(false);
			lblDuration.setText("");
		}

		customerId = msg.getCustomerId();
		// A null or 0 id leaves the customer label and edit link as they were; customerId itself
		// is still set to the message's value.
		if (customerId != null && customerId != 0) {
			lblCustomer.setText(msg.getCustomerName());
			editAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
			editAction.setVisible(true);
		}

		// lblCampaign exists exactly when this same check passed in initGUI, so it is never null
		// here.
		if (StringUtils.isNotBlank(msg.getCampaignTargetName())) {
			lblCampaign.setText(msg.getCampaignTargetName());
		}
		// A blank note clears the area. When the receiver calls initData again, any unsaved typing
		// is replaced by the message's note.
		if (StringUtils.isNotBlank(msg.getSummaryNote())) {
			noteArea.setText(msg.getSummaryNote());
		} else {
			noteArea.setText("");
		}

		// The old listener is detached first, so the clearing and refilling below do not call
		// buildTree on half-filled data.
		if (applicationBoxListener != null) {
			applicationBox.removeActionListener(applicationBoxListener);
		}
		applicationBoxModel.removeAllElements();
		List<Application> myApplicationList = ApplicationCache.getInstance().getApplicationList();
		// Sorts the list returned by the cache by ascending id, which is the order shown in the
		// combo box.
		Collections.sort(myApplicationList, new Comparator<Application>() {

			@Override
			public int compare(Application o1, Application o2) {
				return Long.compare(o1.getId(), o2.getId());
			}
		});

		Application selectedItem = null;
		for (Application app : myApplicationList) {
			try {
				// A missing or non-numeric appType throws here; the application is then logged and
				// skipped, both for the list and for matching the preselection.
				int appType = app.getObj().getInt("appType");
				if (appType == 0) {
					applicationBoxModel.addElement(app);
				}
				// The message's stored app id picks the initial entry; with no match, the first
				// listed application is selected, or nothing if the list is empty.
				if (msg.getAppId() != null && msg.getAppId() == app.getId()) {
					selectedItem = app;
				}
			} catch (Throwable t) {
				Log.e(ContactRecordDialog.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
			}
		}
		if (selectedItem != null) {
			applicationBox.setSelectedItem(selectedItem);
		} else if (applicationBoxModel.getSize() > 0) {
			applicationBox.setSelectedIndex(0);
		}

		// Attached only after the selection is settled, so the refill above never triggers it.
		applicationBoxListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buildTree((Application) applicationBox.getSelectedItem());
			}
		};
		applicationBox.addActionListener(applicationBoxListener);
		// Called directly because the listener missed the selection made above, and the trees must
		// match the initial application.
		buildTree((Application) applicationBox.getSelectedItem());
	}

	/**
	 * Works out the root id and single/multi mode for each tree, parses the message's stored
	 * picks, then installs a fresh model, editor and renderer per tree. A tree with no root id is
	 * hidden, and the whole tree panel is hidden when both are.
	 */
	private void buildTree(Application targetApp) {
		Long summaryCategoryId = null;
		Long summaryOutcomeId = null;

		boolean categoryMultiEnabled = false;
		boolean outcomeMultiEnabled = false;

		// With no application selected, the same global per-direction settings as summaryType 0
		// are used.
		if (targetApp != null) {
			try {
				JSONObject attObj = targetApp.getObj();
				int summaryType = 0;
				// A missing summaryType counts as 0. Any value other than 0 or 1 leaves both root
				// ids null, so both trees end up hidden.
				if (attObj.has("summaryType")) {
					summaryType = attObj.getInt("summaryType");
				}

				// Type 0 takes the global ids and multi-choice flags from SummaryTreeCache, chosen
				// by whether the call is outbound or inbound.
				if (summaryType == 0) {
					if (msg.isOutbound()) {
						if (SummaryTreeCache.outboundCategoryMultiChooseEnabed) {
							categoryMultiEnabled = true;
						}
						summaryCategoryId = SummaryTreeCache.iOutboundCategoryId;
						if (SummaryTreeCache.outboundOutcomeMultiChooseEnabed) {
							outcomeMultiEnabled = true;
						}
						summaryOutcomeId = SummaryTreeCache.iOutboundOutcomeId;
					} else {
						if (SummaryTreeCache.inboundCategoryMultiChooseEnabed) {
							categoryMultiEnabled = true;
						}
						summaryCategoryId = SummaryTreeCache.iInboundCategoryId;
						if (SummaryTreeCache.inboundOutcomeMultiChooseEnabed) {
							outcomeMultiEnabled = true;
						}
						summaryOutcomeId = SummaryTreeCache.iInboundOutcomeId;
					}
				} else if (summaryType == 1) {
					if (attObj.has("summaryCategoryId")) {
						summaryCategoryId = attObj.getLong("summaryCategoryId");
					}
					if (attObj.has("categoryMultiChooseEnabed") && attObj.getBoolean("categoryMultiChooseEnabed")) {
						categoryMultiEnabled = true;
					}
					if (attObj.has("summaryOutcomeId")) {
						summaryOutcomeId = attObj.getLong("summaryOutcomeId");
					}
					if (attObj.has("outcomeMultiChooseEnabed") && attObj.getBoolean("outcomeMultiChooseEnabed")) {
						outcomeMultiEnabled = true;
					}
				}
			} catch (Throwable t) {
				Log.e(ContactRecordDialog.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
			}
		} else {
			// Same direction-based choice as summaryType 0, used here when no application is
			// selected.
			if (msg.isOutbound()) {
				if (SummaryTreeCache.outboundCategoryMultiChooseEnabed) {
					categoryMultiEnabled = true;
				}
				summaryCategoryId = SummaryTreeCache.iOutboundCategoryId;
				if (SummaryTreeCache.outboundOutcomeMultiChooseEnabed) {
					outcomeMultiEnabled = true;
				}
				summaryOutcomeId = SummaryTreeCache.iOutboundOutcomeId;
			} else {
				if (SummaryTreeCache.inboundCategoryMultiChooseEnabed) {
					categoryMultiEnabled = true;
				}
				summaryCategoryId = SummaryTreeCache.iInboundCategoryId;
				if (SummaryTreeCache.inboundOutcomeMultiChooseEnabed) {
					outcomeMultiEnabled = true;
				}
				summaryOutcomeId = SummaryTreeCache.iInboundOutcomeId;
			}
		}

		// These lists hold the ids that start ticked. A piece that is not numeric throws
		// NumberFormatException out of buildTree, since this parsing is outside any try block.
		ArrayList<Long> categorySelectList = new ArrayList<Long>();
		ArrayList<Long> outcomeSelectList = new ArrayList<Long>();

		if (StringUtils.isNotBlank(msg.getSummaryCategoryIds())) {
			for (String id : msg.getSummaryCategoryIds().split(",")) {
				if (StringUtils.isNotBlank(id))
					categorySelectList.add(Long.parseLong(id));
			}
		}

		if (StringUtils.isNotBlank(msg.getSummaryOutcomeIds())) {
			for (String id : msg.getSummaryOutcomeIds().split(",")) {
				if (StringUtils.isNotBlank(id))
					outcomeSelectList.add(Long.parseLong(id));
			}
		}

		// Multi-choice trees get check-box cells; single-choice trees get radio-button cells.
		if (summaryCategoryId != null) {
			if (categoryMultiEnabled) {
				categoryTree.setCellEditor(new CheckBoxNodeEditor());
				categoryTree.setCellRenderer(new CheckBoxNodeRenderer());
			} else {
				categoryTree.setCellEditor(new RadioBtnNodeEditor());
				categoryTree.setCellRenderer(new RadioBtnNodeRenderer());
			}
			// The tree must be editable, or clicks never reach the editor that toggles a node.
			categoryTree.setEditable(true);

			// A new model is built on every call, so ticks made under the previous application are
			// dropped and the message's stored picks apply again.
			SummaryTreeModel model = new SummaryTreeModel(summaryCategoryId, categorySelectList, categoryMultiEnabled);
			model.addTreeModelListener(new SummaryTreeModelListener(categoryTree));
			categoryTree.setModel(model);

			// Expansion runs after setModel so that the row count belongs to the new model.
			expandAllNodes(categoryTree, 0, categoryTree.getRowCount());
			categoryTree.setVisible(true);
			categoryTreeEnabled = true;
		} else {
			categoryTree.setVisible(false);
		}

		if (summaryOutcomeId != null) {
			if (outcomeMultiEnabled) {
				outcomeTree.setCellEditor(new CheckBoxNodeEditor());
				outcomeTree.setCellRenderer(new CheckBoxNodeRenderer());
			} else {
				outcomeTree.setCellEditor(new RadioBtnNodeEditor());
				outcomeTree.setCellRenderer(new RadioBtnNodeRenderer());
			}
			outcomeTree.setEditable(true);

			SummaryTreeModel model = new SummaryTreeModel(summaryOutcomeId, outcomeSelectList, outcomeMultiEnabled);
			model.addTreeModelListener(new SummaryTreeModelListener(outcomeTree));
			outcomeTree.setModel(model);

			expandAllNodes(outcomeTree, 0, outcomeTree.getRowCount());
			outcomeTree.setVisible(true);
			outcomeTreeEnabled = true;
		} else {
			outcomeTree.setVisible(false);
		}

		// The panel is hidden only when both trees are hidden; with one tree hidden, its column
		// and search field remain.
		if (!outcomeTree.isVisible() && !categoryTree.isVisible()) {
			treePanel.setVisible(false);
		} else {
			treePanel.setVisible(true);
		}
	}

	private void initGUI() {
		try {
			setTitle(I18NUtil.getString("contact_record_edit"));
			// Modal, so display() blocks until save or cancel hides the dialog.
			setModal(true);

			setLocationRelativeTo(null);

			mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			centerPanel = new JPanel();
			{
				GridBagLayout panelContentLayout = new GridBagLayout();
				centerPanel.setLayout(panelContentLayout);
				mainPanel.add(centerPanel, BorderLayout.CENTER);

				// Next free grid row. Each value cell is placed with y++, so the next title/value
				// pair moves down one row, and optional rows such as the record key and campaign
				// take up a row only when they are shown.
				int y = 0;

				// When this preference is off, contactReportValueLabel stays null for the life of
				// the dialog.
				if (PreferencesUtil.isContactReportKeyDisp(UCChatClient.context)) {
					JLabel contactReportKeyDispTitle = new JLabel();
					centerPanel.add(contactReportKeyDispTitle,
							new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
									new Insets(6, 8, 6, 8), 0, 0));
					contactReportKeyDispTitle.setText(I18NUtil.getString("contact_record_dialog_key"));
					contactReportKeyDispTitle.setFont(UIConstants.FONT_13_BOLD);
					{
						contactReportValueLabel = new JLabel();
						centerPanel.add(contactReportValueLabel, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
						contactReportValueLabel.setFont(UIConstants.FONT_13_PLAIN);
						contactReportValueLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						contactReportValueLabel.addMouseListener(new MouseAdapter() {

							// A click copies the shown record key to the system clipboard.
							public void mouseClicked(MouseEvent e) {
								String textToCopy = contactReportValueLabel.getText();
								Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(textToCopy), null);
							}
						});
					}
				}

				JLabel phoenNumberTitle = new JLabel();
				centerPanel.add(phoenNumberTitle, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
				phoenNumberTitle.setText(I18NUtil.getString("contact_record_dialog_phone"));
				phoenNumberTitle.setFont(UIConstants.FONT_13_BOLD);
				{
					phoenNumberValueLabel = new JLabel();
					centerPanel.add(phoenNumberValueLabel, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
					phoenNumberValueLabel.setFont(UIConstants.FONT_13_PLAIN);
				}

				JLabel statusTitle = new JLabel();
				centerPanel.add(statusTitle, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
				statusTitle.setText(I18NUtil.getString("contact_record_dialog_status"));
				statusTitle.setFont(UIConstants.FONT_13_BOLD);
				{
					lblStatus = new JLabel();
					centerPanel.add(lblStatus, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
					lblStatus.setFont(UIConstants.FONT_13_PLAIN);
				}

				JLabel timeTitle = new JLabel();
				centerPanel.add(timeTitle, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
				timeTitle.setText(I18NUtil.getString("contact_record_dialog_time"));
				timeTitle.setFont(UIConstants.FONT_13_BOLD);
				{
					lblTime = new JLabel();
					centerPanel.add(lblTime, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
					lblTime.setFont(UIConstants.FONT_13_PLAIN);
				}

				durationTitle = new JLabel();
				centerPanel.add(durationTitle, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
				durationTitle.setText(I18NUtil.getString("contact_record_dialog_duration"));
				durationTitle.setFont(UIConstants.FONT_13_BOLD);
				{
					lblDuration = new JLabel();
					centerPanel.add(lblDuration, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
					lblDuration.setFont(UIConstants.FONT_13_PLAIN);
				}

				customerTitle = new JLabel();
				centerPanel.add(customerTitle, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
				customerTitle.setText(I18NUtil.getString("contact_record_dialog_customer"));
				customerTitle.setFont(UIConstants.FONT_13_BOLD);
				{
					customerPanel = new JPanel();
					// Name, then search, edit and add links, all left-aligned in one row with no
					// gaps; the links' borders supply the spacing.
					customerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

					lblCustomer = new JLabel();

					lblCustomer.setFont(UIConstants.FONT_13_PLAIN);
					customerPanel.add(lblCustomer);

					searchAction = new JLabel();
					searchAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
					searchAction.setIcon(UIConstants.USER_SEARCH);
					searchAction.setText(I18NUtil.getString("home_btn_customer_search"));
					searchAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					searchAction.setIconTextGap(1);
					searchAction.addMouseListener(new MouseAdapter() {

						public void mouseClicked(MouseEvent e) {
							String phoneNum = msg.getTargetPhoneNumber();
							changeCustomerDialog = new ChangeCustomerDialog(UCChatClient.getInstance(), phoneNum, dialoutUuid);
							changeCustomerDialog.setLocationRelativeTo(ContactRecordDialog.this);
							// showDialog hands back the chosen customer, or null when nothing was
							// chosen. The search results themselves arrive later through the
							// receiver's SEARCH_CUSTOMER_RESULT branch.
							CustomerItem item = changeCustomerDialog.showDialog();
							if (item != null) {
								// customerId is replaced even when the new id is null or 0; in
								// that case the label and edit link keep their previous state.
								customerId = item.getId();
								if (customerId != null && customerId != 0) {
									lblCustomer.setText(item.getNameNoTitle());
									editAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
									editAction.setVisible(true);
								}
							}
						}
					});
					customerPanel.add(searchAction);

					editAction = new JLabel();
					editAction.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 2));
					editAction.setIcon(UIConstants.USER_EDIT);
					editAction.setText(I18NUtil.getString("home_btn_customer_edit"));
					editAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					editAction.setIconTextGap(1);
					// Starts with a zero left border; initData and the customer updates widen it
					// to 10 when they show the link, so it spaces like the other links.
					editAction.setVisible(false);
					editAction.addMouseListener(new MouseAdapter() {

						public void mouseClicked(MouseEvent e) {
							// Only sends the request; the TARGET_CUSTOMER_DONE reply carrying this
							// uuid opens the modify dialog.
							WebAgent.getInstance().targetPersonalCustomer(customerId, dialoutUuid);
						}
					});
					customerPanel.add(editAction);

					createNewAction = new JLabel();
					createNewAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
					createNewAction.setIcon(UIConstants.USER_ADD);
					createNewAction.setText(I18NUtil.getString("home_btn_customer_add"));
					createNewAction.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					createNewAction.setIconTextGap(1);
					customerPanel.add(createNewAction);
					createNewAction.addMouseListener(new MouseAdapter() {

						public void mouseClicked(MouseEvent e) {
							// With automatic codes on, a new customer id string is fetched first
							// and the form opens from the CUSTOMER_STR_ID_FETCHED reply; otherwise
							// the form opens at once with no id.
							if (ApplicationCache.getInstance().codeAutoEnabled) {
								WebAgent.getInstance().fetchNewCustomerStrId(dialoutUuid);
							} else {
								openNewFormDialog(null);
							}
						}
					});

					centerPanel.add(customerPanel, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
				}

				if (StringUtils.isNotBlank(msg.getCampaignTargetName())) {
					campaignTitle = new JLabel();
					centerPanel.add(campaignTitle, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
					campaignTitle.setText(I18NUtil.getString("contact_record_dialog_campaign"));
					campaignTitle.setFont(UIConstants.FONT_13_BOLD);
					{
						campaignPanel = new JPanel();
						campaignPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

						lblCampaign = new JLabel();

						lblCampaign.setFont(UIConstants.FONT_13_PLAIN);
						campaignPanel.add(lblCampaign);

						centerPanel.add(campaignPanel, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
					}
				}

				JLabel applicationTitle = new JLabel();
				centerPanel.add(applicationTitle, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 8, 6, 8), 0, 0));
				applicationTitle.setText(I18NUtil.getString("contact_record_dialog_app"));
				applicationTitle.setFont(UIConstants.FONT_13_BOLD);
				{
					// The model is filled later by initData, and the renderer controls how each
					// Application is shown.
					applicationBox = new JComboBox<Application>();
					applicationBox.setFont(UIConstants.FONT_13_PLAIN);
					applicationBox.setModel(applicationBoxModel);
					applicationBox.setRenderer(new ApplicationSelectionRenderer());

					centerPanel.add(applicationBox, new GridBagConstraints(1, y++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(6, 8, 0, 8), 0, 0));
				}

				JLabel summaryTitle = new JLabel();
				// The summary title takes a row of its own, so the tree panel below can span both
				// columns.
				centerPanel.add(summaryTitle, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(6, 8, 2, 8), 0, 0));
				summaryTitle.setText(I18NUtil.getString("contact_record_dialog_summary"));
				summaryTitle.setFont(UIConstants.FONT_13_BOLD);

				{
					// Zero rows and two columns: the category tree sits on the left and the
					// outcome tree on the right, at equal widths.
					GridLayout layout = new GridLayout(0, 2);
					layout.setHgap(10);
					treePanel = new JPanel(layout);
					treePanel.setBorder(BorderFactory.createEmptyBorder());

					{
						// A weighty of 2.0 against the note's 1.0 gives the trees two thirds of
						// any extra height.
						centerPanel.add(treePanel, new GridBagConstraints(0, y++, 2, 1, 1.0, 2.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(3, 8, 0, 8), 0, 0));
					}
					{
						JPanel leftPanel = new JPanel();
						leftPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
						BorderLayout leftBorderLayout = new BorderLayout();
						leftBorderLayout.setHgap(2);
						leftBorderLayout.setVgap(2);
						leftPanel.setLayout(leftBorderLayout);
						leftPanel.setBackground(Color.WHITE);
						{
							JTextField txtSearch = new HintTextField(I18NUtil.getString("common_placeholder_search"),
									UIConstants.FONT_12_PLAIN);
							leftPanel.add(txtSearch, BorderLayout.NORTH);
							txtSearch.setFont(UIConstants.FONT_12_PLAIN);
							txtSearch.setForeground(Color.DARK_GRAY);
							txtSearch.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
									BorderFactory.createEmptyBorder(5, 5, 5, 5)));
							txtSearch.setOpaque(false);
							// Every edit reruns the filter with the field's full current text, so
							// deleting characters widens the match again.
							txtSearch.getDocument().addDocumentListener(new DocumentListener() {

								@Override
								public void insertUpdate(DocumentEvent e) {
									filterTree(categoryTree, txtSearch.getText());
								}

								@Override
								public void removeUpdate(DocumentEvent e) {
									filterTree(categoryTree, txtSearch.getText());
								}

								@Override
								public void changedUpdate(DocumentEvent e) {
									filterTree(categoryTree, txtSearch.getText());
								}
							});
						}
						{
							categoryTree = new JTree();
							categoryTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							// Only the highlight is limited to one row; ticked ids are tracked by
							// the model through the editor, not by this selection.
							categoryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
							final JScrollPane categoryScroll = new JScrollPane(categoryTree);
							categoryScroll.setBackground(Color.WHITE);
							categoryScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
									BorderFactory.createEmptyBorder(1, 1, 1, 1)));
							leftPanel.add(categoryScroll, BorderLayout.CENTER);
						}
						treePanel.add(leftPanel);
					}
					{
						JPanel rightPanel = new JPanel();
						rightPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
						BorderLayout rightBorderLayout = new BorderLayout();
						rightBorderLayout.setHgap(2);
						rightBorderLayout.setVgap(2);
						rightPanel.setLayout(rightBorderLayout);
						rightPanel.setBackground(Color.WHITE);
						{
							final JTextField txtOutcomeSearch = new HintTextField(I18NUtil.getString("common_placeholder_search"),
									UIConstants.FONT_12_PLAIN);
							rightPanel.add(txtOutcomeSearch, BorderLayout.NORTH);
							txtOutcomeSearch.setFont(UIConstants.FONT_12_PLAIN);
							txtOutcomeSearch.setForeground(Color.DARK_GRAY);
							txtOutcomeSearch.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
									BorderFactory.createEmptyBorder(5, 5, 5, 5)));
							txtOutcomeSearch.setOpaque(false);
							txtOutcomeSearch.getDocument().addDocumentListener(new DocumentListener() {

								@Override
								public void insertUpdate(DocumentEvent e) {
									filterTree(outcomeTree, txtOutcomeSearch.getText());
								}

								@Override
								public void removeUpdate(DocumentEvent e) {
									filterTree(outcomeTree, txtOutcomeSearch.getText());
								}

								@Override
								public void changedUpdate(DocumentEvent e) {
									filterTree(outcomeTree, txtOutcomeSearch.getText());
								}
							});
						}
						{
							outcomeTree = new JTree();
							outcomeTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							outcomeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
							final JScrollPane outcomeScroll = new JScrollPane(outcomeTree);
							outcomeScroll.setBackground(Color.WHITE);
							outcomeScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
									BorderFactory.createEmptyBorder(1, 1, 1, 1)));
							rightPanel.add(outcomeScroll, BorderLayout.CENTER);
						}
						treePanel.add(rightPanel);
					}
				}

				JLabel noteTitle = new JLabel();
				centerPanel.add(noteTitle, new GridBagConstraints(0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(10, 8, 2, 8), 0, 0));
				noteTitle.setText(I18NUtil.getString("contact_record_dialog_note"));
				noteTitle.setFont(UIConstants.FONT_13_BOLD);

				// Five rows and 20 columns set the preferred size; wrapping at word boundaries,
				// with the horizontal bar disabled below, keeps long notes inside the width.
				noteArea = new JTextArea(5, 20);
				noteArea.setLineWrap(true);
				noteArea.setWrapStyleWord(true);
				JScrollPane scroll = new JScrollPane(noteArea);
				scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				centerPanel.add(scroll, new GridBagConstraints(0, y++, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(6, 8, 6, 8), 0, 0));
				noteArea.setFont(UIConstants.FONT_13_BOLD);

				// Shift+Enter is bound to a named action that inserts a line break at the caret.
				noteArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK),
						"Shift+Enter");
				noteArea.getActionMap().put("Shift+Enter", new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Inserts into the document at the caret; a stale caret position only
							// prints the BadLocationException.
							noteArea.getDocument().insertString(noteArea.getCaretPosition(), "\n", null);
						} catch (BadLocationException e1) {
							e1.printStackTrace();
						}
					}
				});
			}

			{
				buttonPanel = new JPanel();
				mainPanel.add(buttonPanel, BorderLayout.SOUTH);
				FlowLayout buttonPanelLayout = new FlowLayout();
				buttonPanelLayout.setAlignment(FlowLayout.CENTER);
				buttonPanel.setLayout(buttonPanelLayout);
				buttonPanel.setOpaque(false);
				{
					btnSave = new JButton();
					buttonPanel.add(btnSave);
					btnSave.setText(I18NUtil.getString("common_btn_apply"));
					// The boolean passed to each handler is not read by either handler.
					btnSave.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnSaveActionPerformed(evt, false);
						}
					});
				}
				{
					btnCancel = new JButton();
					buttonPanel.add(btnCancel);
					btnCancel.setText(I18NUtil.getString("common_btn_cancel"));
					btnCancel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							btnCancelActionPerformed(evt, true);
						}
					});
				}
			}
			// Opens at 660x760 and can be shrunk to 300 high, but not made narrower than 660.
			setSize(660, 760);
			setMinimumSize(new Dimension(660, 300));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless the tree holds a SummaryTreeModel, which only buildTree installs. The refresh
	 * runs after the current document event finishes.
	 */
	private void filterTree(final JTree tree, String filterKey) {
		if (!(tree.getModel() instanceof SummaryTreeModel)) {
			return;
		}
		((SummaryTreeModel) tree.getModel()).filterKey(filterKey);
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// updateUI resets the tree's look-and-feel delegate, which makes the tree lay out
				// its rows again from the filtered model.
				tree.updateUI();
			}
		});
	}

	/**
	 * Posted to the event thread, since it is also called from the broadcast receiver. strId is
	 * null when the form opens without a fetched id.
	 */
	private void openNewFormDialog(final String strId) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Stored in a field so that the SAVE_CUSTOMER_DONE and SAVE_CUSTOMER_FAILED
				// replies can close it or report to it.
				newCustomerDialog = new NewCustomerDialog(UCChatClient.getInstance(), strId, msg.getTargetPhoneNumber(), dialoutUuid, true);
				newCustomerDialog.setLocationRelativeTo(ContactRecordDialog.this);
				newCustomerDialog.showDialog();
			}
		});
	}

	/**
	 * Only hides the dialog: nothing is sent, and the receiver stays registered until dispose.
	 */
	protected void btnCancelActionPerformed(ActionEvent evt, boolean cancel) {
		setVisible(false);
	}

	/**
	 * Each visible tree must have at least one ticked id. If one has none, an error is shown and
	 * the dialog stays open. The request is then sent and the dialog hidden without waiting for a
	 * reply.
	 */
	protected void btnSaveActionPerformed(ActionEvent evt, boolean cancel) {
		List<Long> catogeryList = new ArrayList<Long>();
		List<Long> outcomeList = new ArrayList<Long>();
		// A visible tree always holds a SummaryTreeModel, because buildTree either installs one or
		// hides the tree, so this cast holds. A hidden tree contributes an empty list.
		if (categoryTree.isVisible()) {
			catogeryList = ((SummaryTreeModel) categoryTree.getModel()).getSelectedIdList();
			if (catogeryList.size() == 0) {
				JOptionPane.showMessageDialog(this, I18NUtil.getString("contact_record_dialog_category_missing"),
						I18NUtil.getString("common_title_error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		if (outcomeTree.isVisible()) {
			outcomeList = ((SummaryTreeModel) outcomeTree.getModel()).getSelectedIdList();
			if (outcomeList.size() == 0) {
				JOptionPane.showMessageDialog(this, I18NUtil.getString("contact_record_dialog_outcome_missing"),
						I18NUtil.getString("common_title_error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// The contact record id is preferred; when it is null, the call's backup id is used
		// instead.
		Long logId = msg.getContactRecordId();
		if (logId == null) {
			logId = msg.getTargetCallBackupId();
		}
		Application app = (Application) applicationBox.getSelectedItem();
		// Ids are joined without outer commas, e.g. [499, 500] becomes "499,500", and an empty
		// list becomes "". The application id is null when the combo box has no selection.
		WebAgent.getInstance().saveContactSummary(logId, customerId, StringUtils.join(catogeryList, ","),
				StringUtils.join(outcomeList, ","), noteArea.getText(), app != null ? app.getId() : null);
		setVisible(false);
	}

	/**
	 * Handles replies to requests this dialog started, plus tree reloads. Every branch except the
	 * reload first checks the "uuid" extra against dialoutUuid.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();

					// A null action throws here and is only logged by the catch at the end.
					if (action.equals("ezuc.intent.action.event.CONTACT_SUMMARY_TREE_UPDATE")) {
						// No uuid check for this branch: any reload refills the whole dialog,
						// which resets customerId, the note and all tree ticks to the message's
						// stored values.
						initData();
					} else if (action.equals("ezuc.intent.action.event.SEARCH_CUSTOMER_RESULT")) {
						final String uuidIdTemp = intent.getStringExtra("uuid");
						if (!dialoutUuid.equals(uuidIdTemp)) {
							return;
						}
						// Results are passed on only while the search dialog is open; results that
						// arrive after it closes are dropped.
						if (changeCustomerDialog != null && changeCustomerDialog.isVisible()) {
							JSONObject resultObj = intent.getJSONObjectExtra("result");
							if (resultObj != null) {
								JSONArray customerAry = resultObj.getJSONArray("customerList");
								changeCustomerDialog.updateCustomerList(customerAry);
							}
						}
					} else if ("ezuc.intent.action.event.CUSTOMER_STR_ID_FETCHED".equals(action)) {
						final String uuidIdTemp = intent.getStringExtra("uuid");
						if (!dialoutUuid.equals(uuidIdTemp)) {
							return;
						}
						// The fetched id seeds the new-customer form, which openNewFormDialog
						// opens on the event thread.
						final String strId = intent.getStringExtra("strId");
						openNewFormDialog(strId);
					} else if ("ezuc.intent.action.event.SAVE_CUSTOMER_DONE".equals(action)) {
						final String uuidIdTemp = intent.getStringExtra("uuid");
						if (!dialoutUuid.equals(uuidIdTemp)) {
							return;
						}
						// The form is closed first; the customer row is updated only when "fill"
						// is absent or true and the reply carries a "customer" object with
						// "CDETAIL".
						if (newCustomerDialog != null) {
							newCustomerDialog.dispose();
						}
						boolean fill = intent.getBooleanExtra("fill", true);
						if (!fill) {
							return;
						}
						JSONObject customerObj = intent.getJSONObjectExtra("customer");
						if (customerObj == null) {
							return;
						}
						if (!customerObj.has("CDETAIL")) {
							return;
						}
						JSONObject customerDetailObj = customerObj.getJSONObject("CDETAIL");
						CustomerItem item = new CustomerItem();
						item.setDetail(customerDetailObj);
						// The same update rule as the search link: customerId is always taken from
						// the reply, but the label and edit link change only for an id that is
						// neither null nor 0.
						customerId = item.getId();
						if (customerId != null && customerId != 0) {
							lblCustomer.setText(item.getNameNoTitle());
							editAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
							editAction.setVisible(true);
						}
					} else if ("ezuc.intent.action.event.SAVE_CUSTOMER_FAILED".equals(action)) {
						final String uuidIdTemp = intent.getStringExtra("uuid");
						if (!dialoutUuid.equals(uuidIdTemp)) {
							return;
						}
						if (newCustomerDialog != null) {
							// The form stays open and handles the failure reply itself.
							newCustomerDialog.onSaveFailed(intent);
						}
					} else if ("ezuc.intent.action.event.TARGET_CUSTOMER_DONE".equals(action)) {
						final String uuidIdTemp = intent.getStringExtra("uuid");
						if (!dialoutUuid.equals(uuidIdTemp)) {
							return;
						}
						JSONObject customerObj = intent.getJSONObjectExtra("customer");
						if (customerObj == null) {
							return;
						}
						if (!customerObj.has("CDETAIL")) {
							return;
						}
						JSONObject customerDetail = customerObj.getJSONObject("CDETAIL");
						// The modify dialog opens on the customer detail from the reply and shares
						// this dialog's uuid, so its MODIFY replies pass the check below.
						modifyCustomerDialog = new ModifyCustomerDialog(UCChatClient.getInstance(), dialoutUuid, customerDetail, true);
						modifyCustomerDialog.setLocationRelativeTo(ContactRecordDialog.this);
						modifyCustomerDialog.showDialog();
					} else if ("ezuc.intent.action.event.MODIFY_CUSTOMER_DONE".equals(action)) {
						final String uuidIdTemp = intent.getStringExtra("uuid");
						if (!dialoutUuid.equals(uuidIdTemp)) {
							return;
						}
						// Same flow as a finished save, except there is no "fill" flag: the modify
						// dialog is closed, then the customer row is updated from "CDETAIL".
						if (modifyCustomerDialog != null) {
							modifyCustomerDialog.dispose();
						}
						JSONObject customerObj = intent.getJSONObjectExtra("customer");
						if (customerObj == null) {
							return;
						}
						if (!customerObj.has("CDETAIL")) {
							return;
						}
						JSONObject customerDetailObj = customerObj.getJSONObject("CDETAIL");
						CustomerItem item = new CustomerItem();
						item.setDetail(customerDetailObj);
						customerId = item.getId();
						if (customerId != null && customerId != 0) {
							lblCustomer.setText(item.getNameNoTitle());
							editAction.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
							editAction.setVisible(true);
						}
					} else if ("ezuc.intent.action.event.MODIFY_CUSTOMER_FAILED".equals(action)) {
						final String uuidIdTemp = intent.getStringExtra("uuid");
						if (!dialoutUuid.equals(uuidIdTemp)) {
							return;
						}
						// As with a failed save, the open modify dialog handles the failure reply
						// itself.
						if (modifyCustomerDialog != null) {
							modifyCustomerDialog.onModifyFailed(intent);
						}
					}
				} catch (Throwable t) {
					// Any failure inside a branch, including JSON errors, is only logged, and the
					// receiver keeps listening.
					Log.e(ContactRecordDialog.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
				}
			}
		};

		// Lists the same eight actions the receiver handles above; an action missing from this
		// filter never reaches onReceive.
		filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.CONTACT_SUMMARY_TREE_UPDATE");
		filter.addAction("ezuc.intent.action.event.SEARCH_CUSTOMER_RESULT");
		filter.addAction("ezuc.intent.action.event.TARGET_CUSTOMER_DONE");
		filter.addAction("ezuc.intent.action.event.CUSTOMER_STR_ID_FETCHED");
		filter.addAction("ezuc.intent.action.event.SAVE_CUSTOMER_DONE");
		filter.addAction("ezuc.intent.action.event.SAVE_CUSTOMER_FAILED");
		filter.addAction("ezuc.intent.action.event.MODIFY_CUSTOMER_DONE");
		filter.addAction("ezuc.intent.action.event.MODIFY_CUSTOMER_FAILED");
		// Registered with the shared client context and removed only in dispose.
		UCChatClient.context.registerReceiver(receiver, filter);
	}
}
