/*
 * Lays out the bulletin tab as a split pane, with the bulletin list on the left and a detail area
 * on the right. The detail area shows either a background placeholder or one BulletinDetailPanel
 * that is reused for every bulletin. The divider location and size are read from preferences at
 * startup and written back whenever either property changes. showBulletin and closeBulletin swap
 * what fills the detail area, and the tab callbacks and refreshData pass on to the list panel.
 */
package com.torbeto.ezuc.client.bulletin;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.component.ChatBackgroundPanel;
import com.torbeto.ezuc.client.component.CustomLineBorder;
import com.torbeto.ezuc.client.component.GroupPanel;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class BulletinFramePanel extends JPanel {
	private static final long serialVersionUID = 2614845742448103793L;

	private JSplitPane jSplitPane1;
	private BulletinPanel bulletinPanel;
	/**
	 * Created on the first showBulletin and reused after that through loadBulletin, so at most one
	 * detail panel exists per frame.
	 */
	private BulletinDetailPanel bulletinView = null;
	private ChatBackgroundPanel backgroundPanel;
	private JPanel detialPanel;
	
	public BulletinFramePanel() {
		super();
		this.setLayout(new BorderLayout());
		initView();
	}
	private void initView() {
		jSplitPane1 = new JSplitPane();
		this.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.setBorder(BorderFactory.createEmptyBorder());
		
		backgroundPanel = new ChatBackgroundPanel();
		
		bulletinPanel = new BulletinPanel();
		bulletinPanel.setBorder(new CustomLineBorder(GroupPanel.TITLE_BORDER_COLOR,0,0,0,1));
		jSplitPane1.add(bulletinPanel, JSplitPane.LEFT);
		
		detialPanel = new JPanel();
		detialPanel.setLayout(new BorderLayout());
		
		detialPanel.add(backgroundPanel, BorderLayout.CENTER);
		jSplitPane1.add(detialPanel, JSplitPane.RIGHT);
		
		// The location defaults to 400. The size default of -1 fails the check below, so the split
		// pane keeps its own divider size until a positive size has been saved.
		final int location = PreferencesUtil.getInt(UCChatClient.context, "DIVIDER_LOCATION_BULLETIN", 400);
		final int size = PreferencesUtil.getInt(UCChatClient.context, "DIVIDER_SIZE_BULLETIN", -1);
		if(location>0)
			jSplitPane1.setDividerLocation(location);
		if(size>0)
			jSplitPane1.setDividerSize(size);
		
		jSplitPane1.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent changeEvent) {
				JSplitPane sourceSplitPane = (JSplitPane) changeEvent.getSource();
				String propertyName = changeEvent.getPropertyName();
				if (propertyName.equals("dividerLocation")) {
                    int xdividerLocation = sourceSplitPane.getDividerLocation();
                    // A location of 0 is not saved, so a later start never restores a divider
                    // pushed fully left.
                    if (xdividerLocation != 0) {
                            PreferencesUtil.putInt(UCChatClient.context, "DIVIDER_LOCATION_BULLETIN", xdividerLocation);
                    }
                } else if (propertyName.equals("dividerSize")) {
                    int xdividerSize = jSplitPane1.getDividerSize();
                    if (xdividerSize != 0) {
                            PreferencesUtil.putInt(UCChatClient.context, "DIVIDER_SIZE_BULLETIN", xdividerSize);
                    }
                }
            }
        });
	}
	/**
	 * Synchronized on this panel, so show and close calls from different threads run one after the
	 * other.
	 */
	public synchronized void showBulletin(Long bulletinId) {
		if(bulletinView==null){
			bulletinView = new BulletinDetailPanel(bulletinId);
		}else {
			bulletinView.loadBulletin(bulletinId);
		}
		// Removing the placeholder first leaves the detail panel as the only component in the
		// centre. Removing a component that is already gone does nothing, so repeated shows are
		// fine.
		detialPanel.remove(backgroundPanel);
		detialPanel.add(bulletinView, BorderLayout.CENTER);
		detialPanel.revalidate();
		detialPanel.repaint();
	}
	
	public synchronized void closeBulletin() {
		// Before any bulletin has been shown there is no detail panel to remove, and the
		// placeholder is simply added again.
		if(bulletinView!=null) {
			detialPanel.remove(bulletinView);
		}
		detialPanel.add(backgroundPanel, BorderLayout.CENTER);
		detialPanel.revalidate();
		detialPanel.repaint();
	}
	private boolean tabSelected = false;
	public void onTabSelected(boolean twice) {
		// Only a repeated selection of the tab scrolls the list back to the top.
		if(twice) {
			bulletinPanel.scrollTop();
		}
	}
	
	public void onTabUnselected(){
		tabSelected = false;
	}
	public void refreshData() {
		bulletinPanel.prepare();
	}
}
