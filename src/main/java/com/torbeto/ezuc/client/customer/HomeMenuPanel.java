/*
 * Shows a scrollable home menu with one collapsible work-area group of application entries, and
 * launches those applications on a click or automatically when call attributes arrive.
 * refreshApplicationList reads the cached applications on a background thread. Then, on the Swing
 * event thread, it diffs them against the shown entries, moving and updating existing panels
 * instead of rebuilding them. Both launch paths dispatch on the app JSON's appType: a summary tab,
 * a URL in the browser or a workspace tab, a local command, or a UDP text to a local port.
 * Automatic launches must first pass checkAutoOpen's direction and attribute conditions.
 */
package com.torbeto.ezuc.client.customer;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.cc.Application;
import com.torbeto.ezuc.client.cc.ApplicationCache;
import com.torbeto.ezuc.client.component.EntryPanel;
import com.torbeto.ezuc.client.component.ExpandListener;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.ezuc.client.component.GroupPanelType;
import com.torbeto.ezuc.client.component.UCScrollPane;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.AttachDataBean;
import com.torbeto.mobile.ezuc.agent.WebAgent;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ExpandListener handed to its own group panels. The inner menuPanel, shown inside the
 * scroll pane, stacks the group panels vertically.
 */
public class HomeMenuPanel 
extends JPanel
implements ExpandListener	
{
    
    /**
     * Key of the single default group in homeGroupMap. It is also that group's id, which is the
     * key for the collapsed flag saved in preferences.
     */
    private final static String HOME_FUN_GROUP_WORKAREA = "HOME_FUN_GROUP_WORKAREA";
    private HomeFramePanel framePanel;
    private JScrollPane scrollPane;
    private JPanel menuPanel;
    /**
     * Group id to group panel. It is cleared and refilled by initDefaultGroups, so after release()
     * it points at a new work-area panel.
     */
    private Map<String, GroupPanel> homeGroupMap = new Hashtable<>();
    /**
     * Maps each app entry panel to the group it was added to. Only removeEntryPanel takes entries
     * out, so panels of a group replaced by release() stay as keys; lookups compare the group by
     * identity, which skips them.
     */
    private Map<EntryPanel, GroupPanel> entryPanelMap = new HashMap<>();
    /**
     * One listener shared by every app entry. It casts the event source to AppEntryPanel, so it
     * must only be attached to those panels.
     */
    private final EntryPanelMouseListener enteryMouseListener = new EntryPanelMouseListener();
    
    /**
     * initView must run first, because initDefaultGroups adds to the menuPanel that initView
     * creates.
     */
    public HomeMenuPanel(HomeFramePanel framePanel) {
        this.framePanel = framePanel;
        // 初始化面板
        initView();
        // 初始化預設群組
        initDefaultGroups();
               
    }
    
    /**
     * Empties the menu and rebuilds the default group, which leaves the work area with no entries
     * until the next refreshApplicationList. entryPanelMap is not cleared here.
     */
    public void release(){
    	menuPanel.removeAll();
        menuPanel.revalidate();
        menuPanel.repaint();
    	initDefaultGroups();
    }
    
    private void initView() {
        // 初始化元件
        BorderLayout tabpanelMyAddressBookLayout = new BorderLayout();
        setLayout(tabpanelMyAddressBookLayout);
        this.setBackground(Color.WHITE);

        // Horizontal scrolling is turned off because the content width is pinned to the visible
        // width by the menu panel below.
        scrollPane = new UCScrollPane(60);
        add(scrollPane, BorderLayout.CENTER);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        menuPanel = new JPanel() {
        	@Override
            public Dimension getPreferredSize() {
                // Width tracks the outer panel minus the vertical scrollbar, so entries fit the
                // visible area, while height stays what the vertical BoxLayout asks for and only
                // vertical scrolling is needed. Example: outer width 300 with a 15-pixel scrollbar
                // gives 285.
                int prefWidth = HomeMenuPanel.this.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
                int prefHeight = super.getPreferredSize().height;
                return new Dimension(prefWidth, prefHeight);
            }
        };
        scrollPane.setViewportView(menuPanel);
        
        BoxLayout contentMyAddressBookLayout = new BoxLayout(menuPanel, BoxLayout.Y_AXIS);
        menuPanel.setLayout(contentMyAddressBookLayout);
        menuPanel.setBackground(Color.WHITE);
    }
    
    /**
     * Clears both the map and the menu before adding, so calling it again never leaves two
     * work-area groups.
     */
    private void initDefaultGroups() {
        // 初始化預設的群組
        homeGroupMap.clear();
        menuPanel.removeAll();
        
        // 群組-工作區
        GroupPanel groupPanel = new GroupPanel(HOME_FUN_GROUP_WORKAREA, I18NUtil.getString("home_func_group_bizarea"), null, GroupPanelType.general, this);
        groupPanel.setEntryHeight(40);
        groupPanel.setShowCompCount(false);
        // The saved collapsed flag is inverted into the expanded state, so a group the user
        // collapsed stays collapsed across rebuilds.
        boolean collapse = PreferencesUtil.isGeneralBookGroupCollapsed(UCChatClient.context, groupPanel.getGroupId());
        groupPanel.setExpanded(!collapse);
        groupPanel.setBackground(Color.YELLOW);
        groupPanel.setVisible(true);
        groupPanel.setMode(true);
        homeGroupMap.put(HOME_FUN_GROUP_WORKAREA, groupPanel);  //工作區
        menuPanel.add(groupPanel);
        
        menuPanel.revalidate();
        menuPanel.repaint();
    }

    @Override
    public void onChanged() {
    }
    
    /**
     * Each call starts a separate thread; the lock inside run keeps their cache reads from
     * overlapping.
     */
    public void refreshApplicationList() {
        RefreshApplicationListTask refreshTask = new RefreshApplicationListTask();
        refreshTask.start();
    }
    
    class RefreshApplicationListTask 
    extends Thread  {
        
        /**
         * Holds a string literal, which Java interns, so every task instance locks the same object
         * and runs of run() serialize across all instances, not only within one.
         */
        private String refreshApplicationListTask = "refreshApplicationListTask";
        
        public RefreshApplicationListTask() {
            setName("UC-RefreshApplicationListTasz");
        }
        
        @Override
        public void run() {
            // The lock covers only reading the cache and posting the Swing job; the UI update
            // itself runs later on the event thread, outside the lock.
            synchronized (refreshApplicationListTask) {
                Log.i(HomeMenuPanel.class.getSimpleName(), "run RefreshApplicationListTask");
                List<Application> myApplicationList = ApplicationCache.getInstance().getApplicationList();
                // Group and entry panels are Swing components, so the whole diff and rebuild is
                // done on the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						GroupPanel homeFuncGroupPane = homeGroupMap.get(HOME_FUN_GROUP_WORKAREA);
						List<String> oldHomeFuncEntryIdList = getEntryPanelIds(homeFuncGroupPane);
						// Diff example: shown ids [A, B, C] and new ids [B, D, A] give unchanged
						// [A, B] after retainAll, added [D] and removed [C]. Unchanged keeps the
						// old order, but the final order comes from the loop below.
						List<String> unchangedHomeFuncIdList = new ArrayList<>(oldHomeFuncEntryIdList);
						
						// getAllHomeFuncInfoIds
						List<String> newHomeFuncIdList = getHomeFuncEntryIdList(myApplicationList);
						unchangedHomeFuncIdList.retainAll(newHomeFuncIdList);
						// added
						newHomeFuncIdList.removeAll(unchangedHomeFuncIdList);
						// removed
						oldHomeFuncEntryIdList.removeAll(unchangedHomeFuncIdList);
						// A null cache empties the group. An empty but non-null list reaches the
						// else branch, where every old entry is in the removed list and the loop
						// adds nothing.
						if(myApplicationList == null)
						{
							homeFuncGroupPane.clearContentComponent();
							
						}
						else
						{
							// Removals go first so the indexes used for moves and inserts below
							// count only panels that stay.
							for(String oldHomeFuncEntryId : oldHomeFuncEntryIdList)
                    		{
                    			removeEntryPanel(oldHomeFuncEntryId, homeFuncGroupPane);
                    		}
							
							int appCount = myApplicationList.size();
							// appIndex is the target slot in the group and advances only for
							// Application items, so skipped items leave no gaps. Continuing the
							// example, B is moved to 0, D is inserted at 1 and A is moved to 2.
							int appIndex = 0;
	                        for (int i = 0; i < appCount; i++)
	                        {
	                        	Object app = myApplicationList.get(i);
	                        	if(app instanceof Application)
	                        	{
	                        		Application application = (Application)app;
	    							String entryKey = application.getEntryKey();
	                    			// Unchanged keys came from panels already in this group, so
	                    			// moveEntryPanel is expected to find one; the panel is reused
	                    			// and setApplication refreshes its data.
	                    			if(unchangedHomeFuncIdList.contains(entryKey))
	                    			{
	                    				AppEntryPanel appPanel = (AppEntryPanel)moveEntryPanel(entryKey, appIndex, homeFuncGroupPane);
	                    				appPanel.setApplication(application);
	                    			}
	                    			else if(newHomeFuncIdList.contains(entryKey))
	                    			{
	                    				addAppEntryPanel(application, appIndex, homeFuncGroupPane);
	                    			}
	                    			appIndex++;
	                        		
	                        	}
	                        	else
	                        	{
	                        		Log.w(HomeMenuPanel.class.getSimpleName(), "unexpected object type " + app.getClass().getName());
	                        	}
	                        }
	                        
						}

						homeFuncGroupPane.revalidate();
	                    homeFuncGroupPane.repaint();
					}
                	
                 });
            }
        }

        /**
         * Collects entry keys in list order. Null or empty input yields an empty mutable list,
         * which the caller then changes with removeAll.
         */
        private List<String> getHomeFuncEntryIdList(List<Application> myApplicationList)
        {
        	List<String> ret = new ArrayList<>();
        	if(myApplicationList != null && myApplicationList.size() != 0)
        	{
        		for(Application app : myApplicationList)
        		{
        			String entryKey = app.getEntryKey();
        			ret.add(entryKey);
	        		
        		}
        	}

			return ret;
        	
        }
        
        /**
         * Reads ids only from EntryPanel children, in display order; other content components are
         * ignored.
         */
        private List<String> getEntryPanelIds(GroupPanel groupPanel)
        {
        	List<String> ret = new ArrayList<>();
        	Component[] comps = groupPanel.getContentComponents();
        	for(Component comp : comps)
        	{
        		if(comp instanceof EntryPanel)
        		{
        			EntryPanel ep = (EntryPanel)comp;
        			ret.add(ep.getEntryId());
        		}
        	}
			return ret;
        }
        
        /**
         * Inserts at index rather than appending, so the panel lands in the slot the refresh loop
         * is building. The map entry is what later lets moveEntryPanel and removeEntryPanel find
         * it.
         */
        private void addAppEntryPanel(Application application, int index, GroupPanel groupPanel) {
            AppEntryPanel applicationBiz = new AppEntryPanel(application);
            applicationBiz.addMouseListener(enteryMouseListener);
            applicationBiz.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            groupPanel.addContentComponent(applicationBiz, index);
            groupPanel.revalidate();
            groupPanel.repaint();
            
            entryPanelMap.put(applicationBiz, groupPanel);
        }
        
        /**
         * Returns the moved panel, or null when no panel with this id is registered to
         * fromGroupPane. The selection flag is written back after the move so a highlighted entry
         * stays highlighted.
         */
        private EntryPanel moveEntryPanel(String entryId, int index, GroupPanel fromGroupPane) {
            Log.d(HomeMenuPanel.class.getSimpleName(), "moveEntryPanel:" + entryId + " index:" + index + " fromGroupPane:" + fromGroupPane);
            
            // 根據entryId和groupPanel，在entryPanelMap中找出符合的EntryPanel
            Collection<EntryPanel> eps = findEntryPanel(entryId);
            for(EntryPanel ep : eps) {
                GroupPanel groupPanel = entryPanelMap.get(ep);
                // Identity check, so a panel with the same id that is registered to another or an
                // older group panel is left alone.
                if(groupPanel == fromGroupPane) {
                    // 記錄選取狀態
                    boolean selected = ep.isSelected();
                    groupPanel.moveContentComponent(ep, index);
                    ep.setSelected(selected);
                    return ep;
                }
            }
            return null;
        }
        
        /**
         * Removes only the first panel matching both id and group, and drops it from
         * entryPanelMap; an id with no match does nothing.
         */
        private void removeEntryPanel(String entryId, GroupPanel fromGroupPane) {
            Log.d(HomeMenuPanel.class.getSimpleName(), "remove entryId:" + entryId + " fromGroupPane:" + fromGroupPane);
            
            // 根據entryId和groupPanel，在entryPanelMap中找出符合的EntryPanel
            Collection<EntryPanel> eps = findEntryPanel(entryId);
            for(EntryPanel ep : eps) {
                GroupPanel groupPanel = entryPanelMap.get(ep);
                if(groupPanel == fromGroupPane) {
                    groupPanel.removeContentComponent(ep);
                    groupPanel.revalidate();
                    groupPanel.repaint();
                    entryPanelMap.remove(ep);
                    return;
                }
            }
        }
        
        /**
         * Linear scan over all registered panels comparing ids with equals. A null entryId matches
         * nothing, because panels with a null id are skipped and equals(null) is false.
         */
        private Collection<EntryPanel> findEntryPanel(String entryId) {
            Collection<EntryPanel> ret = new ArrayList<>();
            
            // copy一份entryPanelMap的key，準備做搜尋
            Set<EntryPanel> eps = new HashSet<>(entryPanelMap.keySet());
            for(EntryPanel ep : eps) {
                String _entryId = ep.getEntryId();
                if(_entryId != null && _entryId.equals(entryId)) {
                    ret.add(ep);
                }
            }
            
            return ret;
        }        
    }
    
    /**
     * Fetches attach data for the call ids and, when some is returned, runs every cached
     * application through handleApp. handleApp catches its own errors, so one failing app does not
     * stop the rest; the outer catch covers the fetch and the loop. Returns false on every path.
     */
    public boolean onAgentAttributeReceived(String matchSipCallId, String eventSipCallId) {
        try {
            AttachDataBean callDataMap = WebAgent.forceCallAttrbute(matchSipCallId, eventSipCallId);
            if(callDataMap != null) {
                // Application List
                List<Application> myApplicationList = ApplicationCache.getInstance().getApplicationList();
                for (Application app : myApplicationList) {
                    handleApp(app, callDataMap);
                }
            }
        } catch (Throwable t) {
            Log.e(HomeMenuPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
        }
        return false;
    }
   
    
    /**
     * Auto-launch path for one app. A null attBean becomes an empty attribute map, so any
     * direction-specific rule rejects the app and placeholders stay as written. Any failure,
     * including a missing JSON key read with getInt or getString, is logged and swallowed.
     */
    private void handleApp(Application app, AttachDataBean attBean) {
        try {
            Map<String, String> attributes = (attBean != null) ? attBean.getAttachData() : new HashMap<>();
            
            JSONObject obj = app.getObj();
            
            boolean isAutoOpen = checkAutoOpen(obj, attributes);
            if(!isAutoOpen) {
                // 不自動打開,返回
                return;
            }
            
            // appType 0 opens a summary tab, 1 a URL, 2 a local command and 3 a UDP text; any
            // other value does nothing.
            int appType = obj.getInt("appType");
            if(appType == 0) {
                // 開啟KM
                framePanel.openSummaryTab(app, attBean);
            } else if(appType == 1) {
                // openStyle 0 means the desktop browser; every other value opens a workspace tab.
                int openStyle = obj.getInt("openStyle");
                
                // 取得網址
                String url = getAppUrl(obj, attributes);
                
                if(openStyle == 0) {
                    // 外部瀏覽器開啟
                    Desktop.getDesktop().browse(new URL(url).toURI());
                } else {
                    // 工作區開啟
                    framePanel.openUrlTab(app, url);
                }
            } else if(appType == 2) {
                // filePath becomes an array of program and arguments with {ANI} and {DNIS}
                // replaced, so no shell parses it. The Process is only logged, never waited on.
                String filePath = obj.getString("filePath");
                if(StringUtils.isNotBlank(filePath)) {
                    // 變數取代: FilePath
                    String[] command = buildCommand(filePath, attributes);
                    
                    Process p = Runtime.getRuntime().exec(command);
                    Log.i(HomeMenuPanel.class.getSimpleName(),p.toString());
                }
            } else if(appType == 3) {
            	// Defaults are port 2223 and a text made only of the {CAMP_TARGET_INFO}
            	// placeholder. A placeholder whose value is blank or absent stays in the text
            	// literally. Example: "{ANI},{DNIS}" with ANI 123 and no DNIS sends "123,{DNIS}".
            	int syncPort = obj.optInt("syncPort", 2223);
            	
            	
            	String contentSync = obj.optString("syncContent", "{CAMP_TARGET_INFO}");
            	
            	if(StringUtils.isNotBlank(contentSync)) {
            		if(contentSync.contains("{CAMP_TARGET_INFO}") && attBean != null && StringUtils.isNotBlank(attBean.getCampReqInfo1())){
						contentSync = contentSync.replace("{CAMP_TARGET_INFO}", attBean.getCampReqInfo1());
            		}
            		if(contentSync.contains("{ANI}") && StringUtils.isNotBlank(attributes.get("ANI"))) {
            			contentSync = contentSync.replace("{ANI}", attributes.get("ANI"));
					}
            		if(contentSync.contains("{DNIS}") && StringUtils.isNotBlank(attributes.get("DNIS"))) {
            			contentSync = contentSync.replace("{DNIS}", attributes.get("DNIS"));
					}
            	}
            	
            	// Sent from a fresh Timer 100 ms later, off the calling thread. The task cancels
            	// its own Timer first, so the timer thread ends after this single run.
            	final String syncData = contentSync;
            	Timer timer = new Timer();
            	timer.schedule(new TimerTask()
        		{
	        		@Override        
	        		public void run()    
					{
	        			try
	        			{
	        				timer.cancel();
	        				// The text is encoded as Big5 and sent as one datagram to syncPort on
	        				// the loopback address. Nothing is read back, and a send failure is
	        				// only logged.
	        				byte data[] = syncData.getBytes(Charset.forName("Big5"));
	        				InetAddress addr = InetAddress.getByName("127.0.0.1");
	        				// Will reserve an ANY local port
	        				try (DatagramSocket socket = new DatagramSocket()) {

	        					DatagramPacket packet = new DatagramPacket(data, data.length, addr, syncPort);

	        					socket.send(packet);
	        					Log.i(HomeMenuPanel.class.getSimpleName(),"Sent " + data.length + " bytes to " + "127.0.0.1" + ":" + syncPort + " -> " + syncData);
	        				}
	        			}
	        			catch (Exception ex)
	        			{
	        				Log.e(HomeMenuPanel.class.getSimpleName(), "Sent data failed:" + ex.getMessage(), ex);
	        			}
					}

        		},100);
            }
            
            
        } catch (Throwable t) {
            Log.e(HomeMenuPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
        }
    }
    
    /**
     * Splits on spaces, tabs and newlines, per StringTokenizer defaults, so quotes do not group
     * words. Example: "tool.exe /a={ANI} /d={DNIS}" with ANI 123 and blank DNIS gives [tool.exe,
     * /a=123, /d={DNIS}]. Callers check isNotBlank first, since blank input would give an empty
     * array.
     */
    private static String[] buildCommand(String filePath, Map<String, String> attributes) {
        StringTokenizer st = new StringTokenizer(filePath);
        String[] command = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            String token = st.nextToken();
            if(token.contains("{ANI}") && StringUtils.isNotBlank(attributes.get("ANI"))) {
                token = token.replace("{ANI}", attributes.get("ANI"));
            }
            if(token.contains("{DNIS}") && StringUtils.isNotBlank(attributes.get("DNIS"))) {
                token = token.replace("{DNIS}", attributes.get("DNIS"));
            }
            command[i] = token;
        }
        return command;
    }
    
    /**
     * conditionType 0 never opens, 1 checks only direction, and 2 checks direction and then
     * attribute conditions; other values return false. directionType 0 ignores direction, 1 wants
     * INBOUND and 2 wants OUTBOUND, matched case-sensitively. Both keys are read up front, so a
     * missing one throws even for conditionType 0.
     */
    private boolean checkAutoOpen(JSONObject appObj, Map<String, String> attributes) 
    throws JSONException {
        
        int conditionType = appObj.getInt("conditionType");
        int directionType = appObj.getInt("directionType");
        
        if(conditionType == 0) {
            // 不開啟
            return false;
        } else if(conditionType == 1) {
            // 適用方向,檢查attributes .
            // inbound / outbound
            if(directionType == 0) {
                // 不區分方向
                return true;
            } else {
                // For conditionType 1, a direction other than exactly INBOUND or OUTBOUND, or a
                // directionType above 2, falls through to false.
                String direction = null;
                if(attributes != null && attributes.containsKey("DIRECTION")) {
                    direction = attributes.get("DIRECTION");
                }
                
                if(direction == null) {
                    return false;
                }
                
                if("INBOUND".equals(direction) && directionType == 1) {
                    // INBOUND -> 來電觸發開啟
                    return true;
                }
                
                if("OUTBOUND".equals(direction) && directionType == 2) {
                    // OUTBOUND ->去電觸發開啟
                    return true;
                }
            }
            
            return false;
        } else if(conditionType == 2) {
            // 進階條件,檢查attributes .
            String direction = null;
            if(attributes != null && attributes.containsKey("DIRECTION")) {
                direction = attributes.get("DIRECTION");
            }
            
            
            // Unlike type 1, type 2 rejects only a known mismatch, so a direction that is neither
            // INBOUND nor OUTBOUND passes this filter and goes on to the conditions.
            if(direction == null && directionType != 0) {
                // direction為空, 且設定不是"不區分方向"
                // 直接返回
                return false;
            }
            
            if("INBOUND".equals(direction) && directionType == 2) {
                // INBOUND , 卻設定為OUTBOUND
                return false;
            }
            
            if("OUTBOUND".equals(direction) && directionType == 1) {
                // OUTBOUND , 卻設定為INBOUND
                return false;
            }
            
            // conditionOper picks AND or OR for combining the list; an empty list returns false
            // before any comparison.
            int conditionOper = appObj.getInt("conditionOper");
            AppConditonOper condOper = AppConditonOper.getValue(conditionOper);
            
            JSONArray conditions = appObj.getJSONArray("conditions");
            
            if(conditions == null || conditions.length() == 0) {
                return false;
            }
            
            return verifyAttribute(condOper, attributes, conditions);
        }
        
        
        return false;
    }
    
    /**
     * Appends each configured parameter as key=value, starting with ? or & depending on whether
     * the URL already has a query. Example: url "/kb?x=1" with parameters id (EMP_ID) and ani (ANI
     * absent) yields "/kb?x=1&id=<encoded id>&ani=". Keys go in as written; an unknown type leaves
     * the value empty.
     */
    private String getAppUrl(JSONObject appObj, Map<String, String> attributes) 
    throws JSONException {
        // The logged-in user's contact supplies the EMP_* values and is looked up on every call.
        LiteContact mySelf = ContactManager.getContact(UCChatClient.context, PreferencesUtil.getUserJid(UCChatClient.context));
        
        String url = appObj.getString("url");
        
        JSONArray parameters = appObj.getJSONArray("parameters");
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(url);
        if(parameters == null || parameters.length() == 0) {
            
        } else {
            if(url.contains("?") == false) {
                urlBuffer.append("?");
            } else {
                urlBuffer.append("&");
            }
            
            // index always equals i; it only decides whether a separator goes before each pair.
            int index = 0;
            for(int i = 0 ; i < parameters.length() ; i++) {
                JSONObject param = parameters.getJSONObject(i);
                String paramKey = param.getString("key");
                int paramTypeId = param.getInt("type");
                AppParamType paramType = AppParamType.getValue(paramTypeId);
                
                if(index != 0) {
                    urlBuffer.append("&");
                }
                
                urlBuffer.append(paramKey);
                urlBuffer.append("=");
                if(paramType == AppParamType.EMP_ID) {
                    if(mySelf.getId() != null) {
                        urlBuffer.append(encodeParam(mySelf.getId()));
                    }
                } else if(paramType == AppParamType.EMP_STAFF_ID) {
                    String staffId = PreferencesUtil.getUserStaffId(UCChatClient.context);
                    if(StringUtils.isNotBlank(staffId)) {
                        urlBuffer.append(encodeParam(staffId));
                    }
                } else if(paramType == AppParamType.EMP_LOGIN_ACCOUNT) {
                    if(StringUtils.isNotBlank(mySelf.getAccount())) {
                        urlBuffer.append(encodeParam(mySelf.getAccount()));
                    }
                } else if(paramType == AppParamType.EMP_EMAIL) {
                    if(StringUtils.isNotBlank(mySelf.getEmail())) {
                        urlBuffer.append(encodeParam(mySelf.getEmail()));
                    }
                } else if(paramType == AppParamType.EMP_CNAME) {
                    if(StringUtils.isNotBlank(mySelf.getOtherName())) {
                        urlBuffer.append(encodeParam(mySelf.getOtherName()));
                    }
                } else if(paramType == AppParamType.EMP_GIVEN_NAME) {
                    if(StringUtils.isNotBlank(mySelf.getGivenName())) {
                        urlBuffer.append(encodeParam(mySelf.getGivenName()));
                    }
                } else if(paramType == AppParamType.EMP_SUR_NAME) {
                    if(StringUtils.isNotBlank(mySelf.getSurName())) {
                        urlBuffer.append(encodeParam(mySelf.getSurName()));
                    }
                } else if(paramType == AppParamType.ANI) {
                    // Call attributes are tested with containsKey, so a key present with an empty
                    // value still yields key= with nothing after it.
                    if(attributes.containsKey("ANI")) {
                        urlBuffer.append(encodeParam(attributes.get("ANI")));
                    }
                } else if(paramType == AppParamType.DNIS) {
                    if(attributes.containsKey("DNIS")) {
                        urlBuffer.append(encodeParam(attributes.get("DNIS")));
                    }
                } else if(paramType == AppParamType.CALL_ID) {
                    if(attributes.containsKey("CALL_ID")) {
                        urlBuffer.append(encodeParam(attributes.get("CALL_ID")));
                    }
                } else if(paramType == AppParamType.LINK_ID) {
                    if(attributes.containsKey("LINK_ID")) {
                        urlBuffer.append(encodeParam(attributes.get("LINK_ID")));
                    }
                } else if(paramType == AppParamType.INBOUND_RULE_INFO) {
                    if(attributes.containsKey("INBOUND_RULE_INFO")) {
                        urlBuffer.append(encodeParam(attributes.get("INBOUND_RULE_INFO")));
                    }
                }
                
                index++;
            }
        }
        
        return urlBuffer.toString();
    }
    
    /**
     * Form encoding in UTF-8, so a space becomes + and non-ASCII text becomes percent-escaped
     * bytes. Non-string values go through String.valueOf first.
     */
    private static String encodeParam(Object value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
    
    /**
     * AND stops at the first false and OR at the first true. If the loop finishes, AND returns
     * true, while OR and any other operator return false. Example with OR over [ANI = 1, DNIS = 2]
     * and DNIS 2: the first fails, the second passes, so the result is true.
     */
    private boolean verifyAttribute(AppConditonOper condOper,
            Map<String, String> attributes, JSONArray conditions) 
    throws JSONException {
        
        for(int i = 0 ; conditions != null && i < conditions.length() ; i++) {
            JSONObject cond = conditions.getJSONObject(i);
            String attName = cond.getString("name");
            
            String compareValue1 = attributes.get(attName);
            String compareValue2 = cond.getString("value");
            
            // Each comparison is logged before the short-circuit, so the log lists every condition
            // that was evaluated.
            AppCondOper operType = AppCondOper.getValue(cond.getInt("oper"));
            boolean result = checkTwoValue(compareValue1, compareValue2, operType);
            
            Log.i(HomeMenuPanel.class.getSimpleName(), "(" + i + ") " + attName + " " + compareValue1 + " " + operType.toString() + " " + compareValue2);
            if(result == true) {
                if(condOper == AppConditonOper.OR) {
                    Log.i(HomeMenuPanel.class.getSimpleName(), "result:true");
                    return true;
                }
            } else {
                if(condOper == AppConditonOper.AND) {
                    Log.i(HomeMenuPanel.class.getSimpleName(), "result:false");
                    return false;
                }
            }
        }
        
        if(condOper == AppConditonOper.OR) {
            Log.i(HomeMenuPanel.class.getSimpleName(), "result:false");
            return false;
        } else if(condOper == AppConditonOper.AND) {
            Log.i(HomeMenuPanel.class.getSimpleName(), "result:true");
            return true;
        } else {
            Log.i(HomeMenuPanel.class.getSimpleName(), "result:false");
            return false;
        }
    }
    
    /**
     * A null on either side is false for every operator, NOT_EQUALS included. Two numeric strings
     * compare as doubles, otherwise String.compareTo is used: "10" vs "9" is 10 > 9, but "10" vs
     * "9a" is lexicographic, where "1" sorts before "9", so LESS_THAN holds.
     */
    private boolean checkTwoValue(String value1, String value2, AppCondOper condOper) {
        if(value1 == null || value2 == null) {
            return false;
        }
        
        if(NumberUtils.isNumber(value1) && NumberUtils.isNumber(value2)) {
            try {
                double d1 = Double.parseDouble(value1);
                double d2 = Double.parseDouble(value2);
                
                if(condOper == AppCondOper.LESS_THAN) {
                    return (d1 < d2);
                } else if(condOper == AppCondOper.LESS_EQUALS) {
                    return (d1 <= d2);
                } else if(condOper == AppCondOper.EQUALS) {
                    return (d1 == d2);
                } else if(condOper == AppCondOper.GREATER_EQUALS) {
                    return (d1 >= d2);
                } else if(condOper == AppCondOper.GREATER_THAN) {
                    return (d1 > d2);
                } else if(condOper == AppCondOper.NOT_EQUALS) {
                    return (d1 != d2);
                } else {
                    return false;
                }
            } catch(NumberFormatException nfe) {
                return false;
            }
        } else {
            int compareResult = value1.compareTo(value2);
            
            if(condOper == AppCondOper.LESS_THAN) {
                return (compareResult < 0);
            } else if(condOper == AppCondOper.LESS_EQUALS) {
                return (compareResult <= 0);
            } else if(condOper == AppCondOper.EQUALS) {
                return (compareResult == 0);
            } else if(condOper == AppCondOper.GREATER_EQUALS) {
                return (compareResult >= 0);
            } else if(condOper == AppCondOper.GREATER_THAN) {
                return (compareResult > 0);
            } else if(condOper == AppCondOper.NOT_EQUALS) {
                return (compareResult != 0);
            } else {
                return false;
            }
        }
    }
    
    
    /**
     * Click launch path: the same dispatch as handleApp but without checkAutoOpen, using the
     * current call's attach data. With no call, an empty map is used, so call parameters in URLs
     * come out empty and placeholders remain as written.
     */
    private void handleAppClicked(Application app) {
        try {
            AttachDataBean attBean = WebAgent.getCurrentCallAttrbuteForClicked();
            Map<String, String> attributes = (attBean != null) ? attBean.getAttachData() : new HashMap<>();
            
            JSONObject obj = app.getObj();
            int appType = obj.getInt("appType");
            if(appType == 0) {
                // 知識庫, AppType:0
                framePanel.openSummaryTab(app, attBean);
            } else if(appType == 1) {
                
                int openStyle = obj.getInt("openStyle");
                
                String url = getAppUrl(obj, attributes);
                
                if(openStyle == 0) {
                    // 網頁, OpenStyle: 0 外部瀏覽器開啟
                    Desktop.getDesktop().browse(new URL(url).toURI());
                } else {
                    // 網頁, OpenStyle: 1 工作區開啟
                    framePanel.openUrlTab(app, url);
                }
            } else if(appType == 2) {
                // Same whitespace-split command as the automatic path; the returned Process is not
                // waited on.
                String filePath = obj.getString("filePath");
                if(StringUtils.isNotBlank(filePath)) {
                    
                    // 變數取代
                    String[] command = buildCommand(filePath, attributes);
                    
                    Process p = Runtime.getRuntime().exec(command);
                    Log.i(HomeMenuPanel.class.getSimpleName(),p.toString());
                }
            } else if(appType == 3) {
            	// Same UDP path as in handleApp; CAMP_TARGET_INFO is replaced only when the
            	// current call's bean exists and carries a value.
            	int syncPort = obj.optInt("syncPort", 2223);
            	
            	
            	String contentSync = obj.optString("syncContent", "{CAMP_TARGET_INFO}");
            	
            	if(StringUtils.isNotBlank(contentSync)) {
            		if(contentSync.contains("{CAMP_TARGET_INFO}") && attBean != null && StringUtils.isNotBlank(attBean.getCampReqInfo1())){
						contentSync = contentSync.replace("{CAMP_TARGET_INFO}", attBean.getCampReqInfo1());
            		}
            		if(contentSync.contains("{ANI}") && StringUtils.isNotBlank(attributes.get("ANI"))) {
            			contentSync = contentSync.replace("{ANI}", attributes.get("ANI"));
					}
            		if(contentSync.contains("{DNIS}") && StringUtils.isNotBlank(attributes.get("DNIS"))) {
            			contentSync = contentSync.replace("{DNIS}", attributes.get("DNIS"));
					}
            	}
            	
            	final String syncData = contentSync;
            	Timer timer = new Timer();
            	timer.schedule(new TimerTask()
        		{
	        		@Override        
	        		public void run()    
					{
	        			try
	        			{
	        				timer.cancel();
	        				byte data[] = syncData.getBytes(Charset.forName("Big5"));
	        				InetAddress addr = InetAddress.getByName("127.0.0.1");
	        				// Will reserve an ANY local port
	        				try (DatagramSocket socket = new DatagramSocket()) {

	        					DatagramPacket packet = new DatagramPacket(data, data.length, addr, syncPort);

	        					socket.send(packet);
	        					Log.i(HomeMenuPanel.class.getSimpleName(),"Sent " + data.length + " bytes to " + "127.0.0.1" + ":" + syncPort + " -> " + syncData);
	        				}
	        			}
	        			catch (Exception ex)
	        			{
	        				Log.e(HomeMenuPanel.class.getSimpleName(), "Sent data failed:" + ex.getMessage(), ex);
	        			}
					}

        		},100);
            }
        } catch (Throwable t) {
            Log.e(HomeMenuPanel.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
        }
    }
    
    /**
     * A left press highlights the entry and a left release clears it. Only a release with click
     * count 1 launches, so the second click of a double click does not launch again.
     */
    class EntryPanelMouseListener
    extends MouseAdapter {
        
        @Override
        public void mousePressed(MouseEvent evt) {
            if(evt.getButton()==MouseEvent.BUTTON1) {
                AppEntryPanel entry = (AppEntryPanel)evt.getComponent();
                entry.setSelected(true);
            }
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            if(evt.getButton()==MouseEvent.BUTTON1) {
                AppEntryPanel entry = (AppEntryPanel)evt.getComponent();
                entry.setSelected(false);
                if(evt.getClickCount()==1) {
                    handleAppClicked(entry.getApp());
                }
            }
        }
    }
    
}
