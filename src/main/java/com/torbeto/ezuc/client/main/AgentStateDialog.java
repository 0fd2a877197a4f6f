/*
 * Shows a modal dialog where an agent picks skill queues, logs phone and chat media in or out,
 * sets auto-login and auto-logout, chooses the after-call auto-ready mode and delay, and, when AI
 * assistance is on, picks an AI agent and its auto-start flag. The constructor builds the widgets
 * with loadMain, fills them from PreferencesUtil and WebAgent.agentLoginMediaTypes with
 * loadAgentState, fills the AI list, and registers a broadcast receiver that refreshes or rebuilds
 * the panel when agent data changes. loadMain must run before the filling methods, because they
 * dereference the fields it creates. The OK button picks a save path by ApiVersion.isApi27Later():
 * the newer one also stores the skill selection and passes it to agentLogin, while the older one
 * logs in by media type only. Both paths write the remaining settings to PreferencesUtil and hide
 * the dialog.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.bulletin.BulletinPanel;
import com.torbeto.ezuc.client.component.GenericDialog;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.bean.AgentStatusType;
import com.torbeto.mobile.ezuc.bean.MediaType;
import com.torbeto.mobile.ezuc.util.ApiVersion;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentStateDialog extends GenericDialog {

	private static final long serialVersionUID = 2005755156175398787L;
	/**
	 * The phone and chat radio buttons are created only when PreferencesUtil reports the matching
	 * agent role, so they stay null otherwise; every reader checks the same role first.
	 */
	private JRadioButton phoneLoginRadioBtn;
	private JRadioButton phoneLogoutRadioBtn;
	private JRadioButton chatLoginRadioBtn;
	private JRadioButton chatLogoutRadioBtn;
	private JCheckBox autoLoginCheckBtn;
	private JCheckBox autoLogoutCheckBtn;

	/**
	 * Empty labels that occupy grid rows only to add spacing between sections.
	 */
	private JLabel lblPadding0, lblPadding1, lblPadding2, lblPadding3;
	private JButton btnConfirm;
	private JScrollPane jScrollPane;
	private JPanel mainPanel;

	/**
	 * These groups are created once per dialog, and each rebuild in loadMain adds its new buttons
	 * to the same group objects, which keeps login and logout mutually exclusive per medium.
	 */
	ButtonGroup phoneLoginButtonGroup = new ButtonGroup();
	ButtonGroup chatLoginButtonGroup = new ButtonGroup();

	/**
	 * Makes the three auto-ready choices exclusive; loadAgentState and the confirm handlers map
	 * them to stored options 0, 1 and 2 in order.
	 */
	ButtonGroup autoReadyButtonGroup = new ButtonGroup();

	/**
	 * Box 1 stands for option 0, box 2 for option 1 (ready after the delay chosen in autoPeriod),
	 * and box 3 for option 2 or any other stored value.
	 */
	private JRadioButton autoReadyRadioBox1;
	private JRadioButton autoReadyRadioBox2;
	private JRadioButton autoReadyRadioBox3;

	private JPanel autoReadyNotePanel;
	private JLabel autoNoteLabel;
	/**
	 * Lists the delays from periodAry; the chosen item's index is turned back into seconds through
	 * the same array when saving.
	 */
	private JComboBox<Integer> autoPeriod;
	private JLabel autoNoteUilt;

	/**
	 * Index 10 holds 30, the default used both when the combo box is built and when the stored
	 * seconds match no entry.
	 */
	private Integer[] periodAry = new Integer[] { 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30, 40, 50, 60, 90, 120, 150, 180 };

	/**
	 * Holds one checkbox per skill on the newer API path, each named with its skill id; loadMain
	 * clears it on every rebuild and the confirm handler reads it.
	 */
	private ArrayList<JCheckBox> queueCheckBoxList = new ArrayList<>();

	/**
	 * Its model starts with a null entry for "no AI agent" when any agents exist, followed by the
	 * agent JSON objects in list order.
	 */
	private JComboBox<JSONObject> aiAgentComboBox;

	private DefaultComboBoxModel<JSONObject> aiAgentComboBoxModel;
	
	/**
	 * Holds the same agent objects without the leading null, so list index i matches combo index i
	 * + 1.
	 */
	private ArrayList<JSONObject> aiAgentList = new ArrayList<>();

	/**
	 * Stays null unless AI assistance was enabled when loadMain built the panel, hence the null
	 * checks before use.
	 */
	private JCheckBox aiAutoStartCheckBox;

	/**
	 * The receiver and filter are kept as fields so they stay reachable after registration with
	 * the shared context.
	 */
	private BroadcastReceiver receiver = null;
	private IntentFilter filter = null;

	/**
	 * Order matters: initGUI creates the widgets, and only then can loadAgentState, reloadAiList
	 * and the receiver's callbacks touch them.
	 */
	public AgentStateDialog(JFrame frame) {
		super(frame);
		initGUI();
		loadAgentState();
		reloadAiList();
		initReceiver();
	}

	/**
	 * Builds a receiver for four actions: an AI list update refreshes only the combo box, while
	 * role, state or personal-info changes rebuild the whole center panel.
	 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String action = intent.getAction();
					Log.d(BulletinPanel.class.getSimpleName(), " 收到廣播:" + action);
					if ("ezuc.intent.action.event.AI_AGENT_LIST_UPDATE".equals(action)) {
						reloadAiList();
					} else if ("ezuc.intent.action.event.AGENT_ROLE_CHANGED".equals(action) ||
							   "ezuc.intent.action.event.AGENT_STATE_CHANGED".equals(action)) {
						reloadGUI();
					} else if ("ezuc.intent.action.event.PERSONAL_INFO_CHANGED".equals(action)) {
						reloadGUI();
					}
				} catch (Throwable t) {
					// Any Throwable from a refresh is logged here instead of escaping to the code
					// that delivered the broadcast.
					Log.e(BulletinPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
				}
			}
		};

		filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.AI_AGENT_LIST_UPDATE");
		filter.addAction("ezuc.intent.action.event.AGENT_ROLE_CHANGED");
		filter.addAction("ezuc.intent.action.event.AGENT_STATE_CHANGED");
		filter.addAction("ezuc.intent.action.event.PERSONAL_INFO_CHANGED");

		// Registers on the application-wide UCChatClient.context, so the callbacks can arrive
		// while the dialog is hidden.
		UCChatClient.context.registerReceiver(receiver, filter);
	}

	private void initGUI() {
		try {
			this.setTitle(I18NUtil.getString("agent_state_dialog_label"));
			// Modal, so showing the dialog blocks its caller until the OK handler calls
			// setVisible(false).
			this.setModal(true);
			this.setLocationRelativeTo(null);

			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);

			// loadMain puts the scrollable form in CENTER; the OK button panel goes in SOUTH and
			// is never rebuilt.
			loadMain();

			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);
			this.add(buttonPanel, BorderLayout.SOUTH);
			btnConfirm = new JButton();
			buttonPanel.add(btnConfirm, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
			btnConfirm.setText(I18NUtil.getString("common_btn_ok"));
			btnConfirm.setMinimumSize(new java.awt.Dimension(75, 30));
			// The API version is checked on each click, so the save path follows the version
			// reported at that moment.
			btnConfirm.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					if (ApiVersion.isApi27Later()) {
						btnConfirmActionPerformed(evt);
					} else {
						btnConfirmActionPerformedOld(evt);
					}
				}
			});

			// Sizing depends on agent roles and AI assistance, which is why reloadGUI calls it
			// again after a rebuild.
			configDialogSize();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts at 650 pixels, drops to 600 when the agent has both phone and chat roles, and adds 50
	 * with AI assistance; for example, both roles plus AI gives 600 + 50 = 650, and one role plus
	 * AI gives 700.
	 */
	private void configDialogSize() {
		int height = 650;
		if (PreferencesUtil.isPhoneAgent() && PreferencesUtil.isChatAgent()) {
			height = 600;
		}

		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
			height = height + 50;
		}

		setSize(620, height);
		setMinimumSize(new java.awt.Dimension(520, 350));
	}

	/**
	 * Rebuilds the center form from current preferences, refills it, and re-lays out the dialog;
	 * exceptions are printed and the rebuild stops at the failing step.
	 */
	private void reloadGUI() {
		try {
			// The old scroll pane is removed first because loadMain adds a fresh one to
			// BorderLayout.CENTER.
			this.remove(jScrollPane);
			loadMain();
			loadAgentState();
			reloadAiList();
			configDialogSize();
			revalidate();
			repaint();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Touches the AI combo box only when AI assistance is enabled, since loadMain creates that box
	 * only in that case.
	 */
	private void reloadAiList() {
		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
			loadAiAgentOptions();
			setupAiAgentComboBoxRenderer();
		}
	}

	/**
	 * Lays out a three-column GridBag form: full-width rows span all three columns, while each
	 * medium row puts its label, login and logout buttons in columns 0, 1 and 2. The counter y is
	 * the next free row.
	 */
	private void loadMain() throws Exception {
		jScrollPane = new JScrollPane();
		jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(jScrollPane, BorderLayout.CENTER);
		jScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jScrollPane.getVerticalScrollBar().setUnitIncrement(20);
		mainPanel = new JPanel();
		jScrollPane.setViewportView(mainPanel);
		GridBagLayout mainLayout = new GridBagLayout();
		mainPanel.setLayout(mainLayout);
		mainPanel.setBackground(UIConstants.COLOR_DIALOG_BACKGROUND);

		// Each y++ moves to a new row; medium rows use plain y for the first two cells and advance
		// only with the logout button, so all three share one row.
		int y = 0;

		// 連接技能資訊
		JLabel queueInfoLabel = new JLabel();
		mainPanel.add(queueInfoLabel,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(20, 40, 0, 40), 0, 0));
		queueInfoLabel.setText(I18NUtil.getString("agent_state_dialog_queue_info"));
		queueInfoLabel.setFont(UIConstants.FONT_16_BOLD);

		// The newer API shows a selectable checkbox per skill; the older one shows all skills as
		// read-only text in one label.
		if (ApiVersion.isApi27Later()) {

			// 重新建立畫面時捨棄舊的勾選框
			queueCheckBoxList.clear();
			// Stays false when the stored queue info is blank or an empty array, in which case the
			// "no skills" label is shown instead.
			boolean queueInfoSet = false;
			// Skills whose ids are in the stored selected set start checked.
			Set<Long> selectedSet = PreferencesUtil.getAgentQueueSelectedSet();
			String queueInfoStr = PreferencesUtil.getAgentQueueInfo();
			if (StringUtils.isNotBlank(queueInfoStr)) {
				JSONArray ary = new JSONArray(queueInfoStr);
				for (int k = 0; k < ary.length(); k++) {
					JSONObject obj = ary.getJSONObject(k);

					// getLong, getString and getInt throw JSONException on a missing key, which
					// aborts loadMain; initGUI or reloadGUI then print the exception.
					long skillId = obj.getLong("skillId");
					String skillName = obj.getString("skillName");
					int level = obj.getInt("level");
					String levelInfo = "";
					// Maps levels -1, 0, 1 and 2 to low, medium, high and top text; any other
					// value is shown as unknown.
					if (level == -1) {
						levelInfo = I18NUtil.getString("agent_skill_level_low");
					} else if (level == 0) {
						levelInfo = I18NUtil.getString("agent_skill_level_medium");
					} else if (level == 1) {
						levelInfo = I18NUtil.getString("agent_skill_level_high");
					} else if (level == 2) {
						levelInfo = I18NUtil.getString("agent_skill_level_top");
					} else {
						levelInfo = I18NUtil.getString("agent_skill_level_unknown");
					}

					JCheckBox queueEnabledBtn = new JCheckBox();
					// The skill id is stored as the component name, e.g. 17 becomes "17", and the
					// confirm handler reads it back through getName().
					queueEnabledBtn.setName(skillId + "");
					mainPanel.add(queueEnabledBtn,
							new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
									GridBagConstraints.NONE, new Insets(10, 55, 0, 20), 0, 0));
					queueEnabledBtn.setText(skillName + " (" + levelInfo + ")");
					queueEnabledBtn.setOpaque(false);
					queueEnabledBtn.setFont(UIConstants.FONT_12_PLAIN);
					queueEnabledBtn.setSelected(selectedSet.contains(skillId));
					queueCheckBoxList.add(queueEnabledBtn);
					queueInfoSet = true;
				}
			}

			// Fallback label when no skill checkbox was added.
			if (!queueInfoSet) {
				JLabel queueInfo = new JLabel();
				mainPanel.add(queueInfo,
						new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(10, 55, 0, 20), 0, 0));
				queueInfo.setText(I18NUtil.getString("agent_state_dialog_skill_zero"));
				queueInfo.setFont(UIConstants.FONT_12_PLAIN);

			}
		} else {
			// Older-API path: a single label lists every skill with its level and allows no
			// selection.
			JLabel queueInfo = new JLabel();
			mainPanel.add(queueInfo, new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 55, 0, 20), 0, 0));

			String queueInfoStr = PreferencesUtil.getAgentQueueInfo();
			// Gathers "name (level)" entries separated by the localized comma, for example "Sales
			// (high)" then the comma, then "Support (low)".
			StringBuffer buffer = new StringBuffer();
			if (StringUtils.isNotBlank(queueInfoStr)) {

				JSONArray ary = new JSONArray(queueInfoStr);
				for (int k = 0; k < ary.length(); k++) {
					// A separator is added before every entry except the first.
					if (k != 0) {
						buffer.append(I18NUtil.getString("comma"));
					}
					JSONObject obj = ary.getJSONObject(k);
					String skillName = obj.getString("skillName");
					int level = obj.getInt("level");
					String levelInfo = "";
					if (level == -1) {
						levelInfo = I18NUtil.getString("agent_skill_level_low");
					} else if (level == 0) {
						levelInfo = I18NUtil.getString("agent_skill_level_medium");
					} else if (level == 1) {
						levelInfo = I18NUtil.getString("agent_skill_level_high");
					} else if (level == 2) {
						levelInfo = I18NUtil.getString("agent_skill_level_top");
					} else {
						levelInfo = I18NUtil.getString("agent_skill_level_unknown");
					}

					buffer.append(skillName);
					buffer.append(" (");
					buffer.append(levelInfo);
					buffer.append(")");
				}
			}

			// An empty buffer means no skills were listed, so the "no skills" text is shown
			// instead.
			if (buffer.length() != 0) {
				// Wrapping the text in HTML with a 280px body width lets a long skill list break
				// across lines instead of widening the dialog.
				queueInfo.setText("<html><body style='width: 280px;'>" + buffer.toString() + "</body></html>");
			} else {
				queueInfo.setText(I18NUtil.getString("agent_state_dialog_skill_zero"));
			}

			queueInfo.setFont(UIConstants.FONT_12_PLAIN);
		}

		// 登入的媒體類型
		JLabel mediaTypesLabel = new JLabel();
		mainPanel.add(mediaTypesLabel,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(20, 40, 0, 40), 0, 0));
		mediaTypesLabel.setText(I18NUtil.getString("agent_state_dialog_mediatypes_label"));
		mediaTypesLabel.setFont(UIConstants.FONT_16_BOLD);

		// Empty spacer row under the media heading.
		JLabel lblPadding10 = new JLabel();
		mainPanel.add(lblPadding10, new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

		// Phone row: label, then the login and logout buttons, all on row y.
		if (PreferencesUtil.isPhoneAgent()) {
			JLabel phoneMediaLabel = new JLabel();
			// Column 0 with a one-cell span, unlike the full-width section rows.
			mainPanel.add(phoneMediaLabel, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 55, 0, 20), 0, 0));
			phoneMediaLabel.setText(I18NUtil.getString("agent_media_phone"));
			phoneMediaLabel.setFont(UIConstants.FONT_12_PLAIN);

			phoneLoginRadioBtn = new JRadioButton();
			mainPanel.add(phoneLoginRadioBtn,
					new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(10, 10, 0, 10), 0, 0));
			phoneLoginRadioBtn.setText(I18NUtil.getString("agent_state_dialog_option_login"));
			phoneLoginRadioBtn.setSelected(false);
			phoneLoginRadioBtn.setOpaque(false);
			phoneLoginRadioBtn.setFont(UIConstants.FONT_12_PLAIN);
			phoneLoginButtonGroup.add(phoneLoginRadioBtn);

			phoneLogoutRadioBtn = new JRadioButton();
			mainPanel.add(phoneLogoutRadioBtn,
					new GridBagConstraints(2, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(10, 10, 0, 10), 0, 0));
			phoneLogoutRadioBtn.setText(I18NUtil.getString("agent_state_dialog_option_logout"));
			phoneLogoutRadioBtn.setSelected(false);
			phoneLogoutRadioBtn.setOpaque(false);
			phoneLogoutRadioBtn.setFont(UIConstants.FONT_12_PLAIN);
			phoneLoginButtonGroup.add(phoneLogoutRadioBtn);
		}

		if (PreferencesUtil.isChatAgent()) {
			JLabel phoneMediaLabel = new JLabel();
			mainPanel.add(phoneMediaLabel, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 55, 0, 20), 0, 0));
			phoneMediaLabel.setText(I18NUtil.getString("agent_media_chat"));
			phoneMediaLabel.setFont(UIConstants.FONT_12_PLAIN);

			chatLoginRadioBtn = new JRadioButton();
			mainPanel.add(chatLoginRadioBtn,
					new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(10, 10, 0, 10), 0, 0));
			chatLoginRadioBtn.setText(I18NUtil.getString("agent_state_dialog_option_login"));
			chatLoginRadioBtn.setSelected(false);
			chatLoginRadioBtn.setOpaque(false);
			chatLoginRadioBtn.setFont(UIConstants.FONT_12_PLAIN);
			chatLoginButtonGroup.add(chatLoginRadioBtn);

			chatLogoutRadioBtn = new JRadioButton();
			mainPanel.add(chatLogoutRadioBtn,
					new GridBagConstraints(2, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(10, 10, 0, 10), 0, 0));
			chatLogoutRadioBtn.setText(I18NUtil.getString("agent_state_dialog_option_logout"));
			chatLogoutRadioBtn.setSelected(false);
			chatLogoutRadioBtn.setOpaque(false);
			chatLogoutRadioBtn.setFont(UIConstants.FONT_12_PLAIN);
			chatLoginButtonGroup.add(chatLogoutRadioBtn);
		}

		// Spacer row between the media rows and the auto-login options.
		lblPadding0 = new JLabel();
		mainPanel.add(lblPadding0, new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

		// 自動登入
		autoLoginCheckBtn = new JCheckBox();
		mainPanel.add(autoLoginCheckBtn,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(10, 55, 0, 20), 0, 0));
		autoLoginCheckBtn.setText(I18NUtil.getString("agent_state_dialog_option_auto_login"));
		autoLoginCheckBtn.setSelected(false);
		autoLoginCheckBtn.setOpaque(false);
		autoLoginCheckBtn.setFont(UIConstants.FONT_12_PLAIN);

		// 自動登出
		autoLogoutCheckBtn = new JCheckBox();
		mainPanel.add(autoLogoutCheckBtn,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 55, 0, 20), 0, 0));
		autoLogoutCheckBtn.setText(I18NUtil.getString("agent_state_dialog_option_auto_logout"));
		autoLogoutCheckBtn.setSelected(false);
		autoLogoutCheckBtn.setOpaque(false);
		autoLogoutCheckBtn.setFont(UIConstants.FONT_12_PLAIN);

		lblPadding1 = new JLabel();
		mainPanel.add(lblPadding1, new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));

		JLabel agentStatusLabel = new JLabel();
		mainPanel.add(agentStatusLabel,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(20, 40, 0, 20), 0, 0));
		agentStatusLabel.setText(I18NUtil.getString("agent_state_dialog_state_label"));
		agentStatusLabel.setFont(UIConstants.FONT_16_BOLD);

		// 座席結束通話自動就緒
		autoReadyRadioBox1 = new JRadioButton();
		mainPanel.add(autoReadyRadioBox1,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 55, 0, 20), 0, 0));
		autoReadyRadioBox1.setText(I18NUtil.getString("agent_state_dialog_auto_ready_not_enabled"));
		autoReadyRadioBox1.setSelected(false);
		autoReadyRadioBox1.setOpaque(false);
		autoReadyRadioBox1.setFont(UIConstants.FONT_12_PLAIN);
		autoReadyButtonGroup.add(autoReadyRadioBox1);

		autoReadyRadioBox2 = new JRadioButton();
		mainPanel.add(autoReadyRadioBox2,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 55, 0, 20), 0, 0));
		autoReadyRadioBox2.setText(I18NUtil.getString("agent_state_dialog_auto_ready_enabled"));
		autoReadyRadioBox2.setSelected(false);
		autoReadyRadioBox2.setOpaque(false);
		autoReadyRadioBox2.setFont(UIConstants.FONT_12_PLAIN);
		autoReadyButtonGroup.add(autoReadyRadioBox2);

		autoReadyNotePanel = new JPanel();
		autoReadyNotePanel.setLayout(new FlowLayout());
		autoReadyNotePanel.setOpaque(false);
		mainPanel.add(autoReadyNotePanel,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(10, 70, 0, 20), 0, 0));

		autoNoteLabel = new JLabel();
		autoReadyNotePanel.add(autoNoteLabel);
		autoNoteLabel.setText(I18NUtil.getString("agent_state_dialog_auto_ready_note"));

		// The combo box lists periodAry values directly, so an item's index is its position in
		// that array.
		autoPeriod = new JComboBox<Integer>(periodAry);
		autoReadyNotePanel.add(autoPeriod);
		// Index 10 (30 seconds) is the initial pick, which loadAgentState then replaces with the
		// stored value.
		autoPeriod.setSelectedIndex(10);

		autoNoteUilt = new JLabel();
		autoReadyNotePanel.add(autoNoteUilt);
		autoNoteUilt.setText(I18NUtil.getString("agent_state_dialog_auto_ready_unit"));

		autoReadyRadioBox3 = new JRadioButton();
		mainPanel.add(autoReadyRadioBox3,
				new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 55, 0, 20), 0, 0));
		autoReadyRadioBox3.setText(I18NUtil.getString("agent_state_dialog_auto_ready_enabled_summarydone"));
		autoReadyRadioBox3.setSelected(false);
		autoReadyRadioBox3.setOpaque(false);
		autoReadyRadioBox3.setFont(UIConstants.FONT_12_PLAIN);
		autoReadyButtonGroup.add(autoReadyRadioBox3);

		lblPadding2 = new JLabel();
		// Its horizontal weight of 1.0 gives this full-width row the extra width when the dialog
		// is wider than the form needs.
		mainPanel.add(lblPadding2, new GridBagConstraints(0, y++, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 20), 0, 0));

		// The AI section and its fields are created only when AI assistance is enabled; otherwise
		// aiAutoStartCheckBox and the combo fields are left untouched.
		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
			JLabel agentStatusLabel1 = new JLabel();
			mainPanel.add(agentStatusLabel1,
					new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(20, 40, 0, 20), 0, 0));
			agentStatusLabel1.setText(I18NUtil.getString("agent_state_dialog_ai_assistance"));
			agentStatusLabel1.setFont(UIConstants.FONT_16_BOLD);

			JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panel.setOpaque(false);

			JLabel aiAgentLabel = new JLabel(I18NUtil.getString("agent_state_dialog_ai_agent_select"));
			// A new model and combo box are made on each rebuild, and loadAiAgentOptions fills
			// them afterwards.
			aiAgentComboBoxModel = new DefaultComboBoxModel<>();
			aiAgentComboBox = new JComboBox<>(aiAgentComboBoxModel);
			aiAgentComboBox.setPreferredSize(new Dimension(200, 25));
			panel.add(aiAgentLabel);
			panel.add(aiAgentComboBox);

			mainPanel.add(panel, new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(5, 55, 0, 20), 0, 0));

			aiAutoStartCheckBox = new JCheckBox();
			aiAutoStartCheckBox.setOpaque(false);
			aiAutoStartCheckBox.setFont(UIConstants.FONT_12_PLAIN);
			aiAutoStartCheckBox.setText(I18NUtil.getString("agent_state_dialog_ai_auto_start"));
			mainPanel.add(aiAutoStartCheckBox,
					new GridBagConstraints(0, y++, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(5, 55, 0, 20), 0, 0));
		}

		lblPadding3 = new JLabel();
		// The last row takes all vertical weight, so spare height collects below the form and the
		// content stays at the top.
		mainPanel.add(lblPadding3, new GridBagConstraints(0, y++, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 20), 0, 0));
	}

	/**
	 * Refills the AI combo box from the stored agent list and reselects the saved agent by id;
	 * JSON errors are printed, leaving whatever was already added.
	 */
	private void loadAiAgentOptions() {
		try {
			aiAgentComboBoxModel.removeAllElements();
			aiAgentList.clear();
			String data = PreferencesUtil.getAiAgentList(UCChatClient.context);
			// A blank stored list leaves the combo box completely empty, without even the leading
			// null entry.
			if (StringUtils.isBlank(data)) {
				return;
			}

			// The null first entry lets the user choose no AI agent, and it shifts every agent one
			// index down in the combo box.
			aiAgentComboBoxModel.addElement(null);
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject agent = jsonArray.getJSONObject(i);
				aiAgentList.add(agent);
				aiAgentComboBoxModel.addElement(agent);
			}

			// The saved agent is stored as the JSON text of the object that was selected when last
			// confirmed.
			String savedAgent = PreferencesUtil.getAiAgentSelected(UCChatClient.context);
			if (StringUtils.isNotBlank(savedAgent)) {
				JSONObject savedAgentJson = new JSONObject(savedAgent);
				long savedId = savedAgentJson.getLong("id");
				for (int i = 0; i < aiAgentList.size(); i++) {
					if (aiAgentList.get(i).getLong("id") == savedId) {
						// Adds one for the leading null: a saved id found at aiAgentList index 2
						// selects combo index 3.
						aiAgentComboBox.setSelectedIndex(i + 1);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows each agent by its "name" field, or "Unknown" when that field is absent; the null entry
	 * falls through to the default rendering.
	 */
	private void setupAiAgentComboBoxRenderer() {
		aiAgentComboBox.setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Only agent objects get custom text; other values keep the text the superclass
				// set.
				if (value instanceof JSONObject) {
					JSONObject agent = (JSONObject) value;
					String name = agent.optString("name", "Unknown");
					setText(name);
				}
				return this;
			}
		});
	}

	/**
	 * Copies stored preferences and the current WebAgent login media into the widgets; it needs
	 * the widgets loadMain made for the same roles.
	 */
	private void loadAgentState() {
		if (PreferencesUtil.isPhoneAgent()) {
			// Phone login can't be changed when the agent has no queue configured, so both phone
			// buttons are disabled.
			if (PreferencesUtil.isAgentQueueEmpty()) {
				phoneLoginRadioBtn.setEnabled(false);
				phoneLogoutRadioBtn.setEnabled(false);
			} else {
				phoneLoginRadioBtn.setEnabled(true);
				phoneLogoutRadioBtn.setEnabled(true);
			}
		}

		// Login state comes from WebAgent.agentLoginMediaTypes, not from preferences, so the
		// dialog reflects the live session.
		if (PreferencesUtil.isPhoneAgent()) {
			if (WebAgent.agentLoginMediaTypes.contains(MediaType.PHONE)) {
				phoneLoginRadioBtn.setSelected(true);
				phoneLogoutRadioBtn.setSelected(false);
			} else {
				phoneLoginRadioBtn.setSelected(false);
				phoneLogoutRadioBtn.setSelected(true);
			}
		}

		if (PreferencesUtil.isChatAgent()) {
			if (WebAgent.agentLoginMediaTypes.contains(MediaType.CHAT)) {
				chatLoginRadioBtn.setSelected(true);
				chatLogoutRadioBtn.setSelected(false);
			} else {
				chatLoginRadioBtn.setSelected(false);
				chatLogoutRadioBtn.setSelected(true);
			}
		}

		autoLoginCheckBtn.setSelected(PreferencesUtil.isAutoLogin());
		autoLogoutCheckBtn.setSelected(PreferencesUtil.isAutoLogout());

		// 座席結束通話自動就緒設定回填
		int autoLoginOption = PreferencesUtil.getAutoReadyOption();
		// 0 selects box 1 and 1 selects box 2; any other stored value, including 2, selects box 3.
		if (autoLoginOption == 0) {
			autoReadyRadioBox1.setSelected(true);
		} else if (autoLoginOption == 1) {
			autoReadyRadioBox2.setSelected(true);
		} else {
			autoReadyRadioBox3.setSelected(true);
		}

		// Looks up the stored seconds in periodAry; the values are distinct, so at most one index
		// matches, and an unlisted value such as 45 keeps the default index 10, or 30 seconds.
		int selectedIndex = 10;
		for (int i = 0; i < periodAry.length; i++) {
			if (periodAry[i].intValue() == PreferencesUtil.getAutoReadySeconds()) {
				selectedIndex = i;
			}
		}
		autoPeriod.setSelectedIndex(selectedIndex);

		// The checkbox may be null if AI assistance was switched on after the panel was last
		// built.
		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context) && aiAutoStartCheckBox != null) {
			boolean autoStart = PreferencesUtil.isAiAssistAutoStart(UCChatClient.context);
			aiAutoStartCheckBox.setSelected(autoStart);
		}

	}

	/**
	 * Newer-API save: checks and stores the skill selection, logs in, out or again as needed, then
	 * saves the other settings and hides the dialog. Non-agents just close the dialog.
	 */
	private void btnConfirmActionPerformed(ActionEvent evt) {
		if (!PreferencesUtil.isAgent()) {
			setVisible(false);
			return;
		}

		// 是否重新選取的技能
		Set<Long> oldQueueSelectedSet = new HashSet<Long>(PreferencesUtil.getAgentQueueSelectedSet());
		// A copy of the old selection is taken before saving so it can be compared with the new
		// one; the text gets each checked box's name, with a comma added before each later box
		// once the text is non-empty.
		StringBuffer b = new StringBuffer();
		for (JCheckBox box : queueCheckBoxList) {
			if (b.length() > 0) {
				b.append(",");
			}

			if (box.isSelected()) {
				b.append(box.getName());
			}
		}

		// When skills exist but none is checked, focus goes to the first box and an error is
		// shown; nothing is saved and the dialog stays open.
		if (queueCheckBoxList.size() > 0 && b.length() == 0) {
			JCheckBox box = queueCheckBoxList.get(0);
			box.requestFocus();
			JOptionPane.showMessageDialog(this, I18NUtil.getString("agent_state_dialog_validation_skill_not_selected"),
					I18NUtil.getString("common_title_error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// 將選取的技能儲存起來
		PreferencesUtil.setAgentQueueSelectedInfo(b.toString());
		// The set is read back after saving so both sides of the comparison come from
		// PreferencesUtil's parsing.
		Set<Long> newQueueSelectedSet = PreferencesUtil.getAgentQueueSelectedSet();
		// A changed skill selection forces a new login even when the chosen media are unchanged.
		boolean diffQueueSet = !oldQueueSelectedSet.equals(newQueueSelectedSet);

		// 座席登入狀態設定
		HashSet<MediaType> newLoginTypes = new HashSet<MediaType>();
		if (PreferencesUtil.isPhoneAgent() && phoneLoginRadioBtn.isSelected()) {
			newLoginTypes.add(MediaType.PHONE);
		}

		if (PreferencesUtil.isChatAgent() && chatLoginRadioBtn.isSelected()) {
			newLoginTypes.add(MediaType.CHAT);
		}

		// Logs out when no medium is chosen, unless the agent is already in LOGOUT state.
		// Otherwise it logs in again only when the media or the skills changed, and with no queue
		// configured it only logs the error.
		AgentStatusType origState = WebAgent.getAgentState();
		if (newLoginTypes.size() == 0) {
			if (origState != AgentStatusType.LOGOUT) {
				WebAgent.getInstance().agentLogout();
			}
		} else {
			// Compares the live media set with the chosen one; for example, {PHONE} against
			// {PHONE, CHAT} differs in size and so counts as changed.
			boolean same = checkSetEquals(WebAgent.agentLoginMediaTypes, newLoginTypes);
			if (!same || diffQueueSet) {
				// 沒有任何一個佇列時，無法登入
				if (PreferencesUtil.isAgentQueueEmpty()) {
					Log.e(AgentStateDialog.class.getSimpleName(), "No queue configured, cannot login ...");
				} else {
					// Passes the skill set just saved, so the login uses the user's new selection.
					Set<Long> selectedSkillSize = PreferencesUtil.getAgentQueueSelectedSet();
					WebAgent.getInstance().agentLogin(newLoginTypes, selectedSkillSize);
				}
			}
		}

		// 自動登入、自動登出
		PreferencesUtil.setAutoLogin(autoLoginCheckBtn.isSelected());
		// These settings are stored whatever the login result was.
		PreferencesUtil.setAutoLogout(autoLogoutCheckBtn.isSelected());

		// 座席結束通話自動就緒設定
		if (autoReadyRadioBox1.isSelected()) {
			// Stores the position of the selected auto-ready box as option 0, 1 or 2, the same
			// mapping loadAgentState reads back.
			PreferencesUtil.setAutoReadyOption(0);
		} else if (autoReadyRadioBox2.isSelected()) {
			PreferencesUtil.setAutoReadyOption(1);
		} else if (autoReadyRadioBox3.isSelected()) {
			PreferencesUtil.setAutoReadyOption(2);
		}

		// Turns the combo index back into seconds, e.g. index 10 gives 30.
		int selectedIndex = autoPeriod.getSelectedIndex();
		int selectedSeconds = periodAry[selectedIndex];
		PreferencesUtil.setAutoReadySeconds(selectedSeconds);

		// Saves the chosen agent as its JSON text, or null when the blank entry is selected, which
		// loadAiAgentOptions treats as no saved agent.
		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
			JSONObject selected = (JSONObject) aiAgentComboBox.getSelectedItem();
			if (selected != null) {
				PreferencesUtil.setAiAgentSelected(UCChatClient.context, selected.toString());
			} else {
				PreferencesUtil.setAiAgentSelected(UCChatClient.context, null);
			}

			if (aiAutoStartCheckBox != null) {
				PreferencesUtil.setAiAssistAutoStart(UCChatClient.context, aiAutoStartCheckBox.isSelected());
			}
		}

		setVisible(false);
	}

	/**
	 * Older-API save: there is no skill selection, so it logs in again only when the chosen media
	 * set differs from the live one, and calls agentLogin with media types alone.
	 */
	private void btnConfirmActionPerformedOld(ActionEvent evt) {
		if (!PreferencesUtil.isAgent()) {
			setVisible(false);
			return;
		}

		// 座席登入狀態設定
		HashSet<MediaType> newLoginTypes = new HashSet<MediaType>();
		// Same media collection as the newer path: a medium counts only if the agent has that role
		// and its login button is selected.
		if (PreferencesUtil.isPhoneAgent() && phoneLoginRadioBtn.isSelected()) {
			newLoginTypes.add(MediaType.PHONE);
		}

		if (PreferencesUtil.isChatAgent() && chatLoginRadioBtn.isSelected()) {
			newLoginTypes.add(MediaType.CHAT);
		}

		AgentStatusType origState = WebAgent.getAgentState();
		if (newLoginTypes.size() == 0) {
			if (origState != AgentStatusType.LOGOUT) {
				WebAgent.getInstance().agentLogout();
			}
		} else {
			// Without skill comparison, a confirm with unchanged media leaves the session as it
			// is.
			boolean same = checkSetEquals(WebAgent.agentLoginMediaTypes, newLoginTypes);
			if (!same) {
				// 沒有任何一個佇列時，無法登入
				if (PreferencesUtil.isAgentQueueEmpty()) {
					Log.e(AgentStateDialog.class.getSimpleName(), "No queue configured, cannot login ...");
				} else {
					WebAgent.getInstance().agentLogin(newLoginTypes);
				}
			}
		}

		// 自動登入、自動登出
		PreferencesUtil.setAutoLogin(autoLoginCheckBtn.isSelected());
		PreferencesUtil.setAutoLogout(autoLogoutCheckBtn.isSelected());

		// 座席結束通話自動就緒設定
		if (autoReadyRadioBox1.isSelected()) {
			PreferencesUtil.setAutoReadyOption(0);
		} else if (autoReadyRadioBox2.isSelected()) {
			PreferencesUtil.setAutoReadyOption(1);
		} else if (autoReadyRadioBox3.isSelected()) {
			PreferencesUtil.setAutoReadyOption(2);
		}

		int selectedIndex = autoPeriod.getSelectedIndex();
		int selectedSeconds = periodAry[selectedIndex];
		PreferencesUtil.setAutoReadySeconds(selectedSeconds);

		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context)) {
			JSONObject selected = (JSONObject) aiAgentComboBox.getSelectedItem();
			if (selected != null) {
				PreferencesUtil.setAiAgentSelected(UCChatClient.context, selected.toString());
			} else {
				PreferencesUtil.setAiAgentSelected(UCChatClient.context, null);
			}

			if (aiAutoStartCheckBox != null) {
				PreferencesUtil.setAiAssistAutoStart(UCChatClient.context, aiAutoStartCheckBox.isSelected());
			}
		}

		setVisible(false);
	}

	/**
	 * Treats the sets as equal when both are non-null, the sizes match and set1 contains every
	 * element of set2; if either set is null, including both, it returns false.
	 */
	public static boolean checkSetEquals(Set<?> set1, Set<?> set2) {
		// Equal sizes plus containment in one direction is enough for sets, since they hold no
		// duplicates.
		if (set1 != null && set2 != null) {
			if (set1.size() != set2.size()) {
				return false;
			}
			return set1.containsAll(set2);
		}
		return false;

	}
}
