/*
 * Undecorated, always-on-top frame that lists up to three active call lines. When AI assistance is
 * enabled in preferences, an AI chat panel appears below them. A broadcast receiver registered
 * during construction drives the updates: call-related actions run agentStateChanged, AI actions
 * go to the chat panel, and info actions also recheck whether the chat panel should be shown.
 * agentStateChanged shows or hides each line panel and its separator, sets the window height from
 * the number of non-idle lines, and shifts the window vertically. It also starts a 500 ms handler
 * loop that refreshes call timers until the agent goes idle. While the window is visible, a Swing
 * timer pulses the alpha of the background gradient; dragging the background moves the window and
 * saves its position.
 */
package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.component.ToastPanel;
import com.torbeto.ezuc.client.customer.AIChatPanel;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.BroadcastReceiver;
import com.torbeto.ezuc.client.util.simulate.Bundle;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Handler;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.IntentFilter;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.CallLine;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.phone.CallState;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

public class UnfocusPopupWindow extends JFrame implements ToastInterface 
{
	/**
	 * Fixed width; only the height varies, with the count of non-idle lines plus 500 when AI
	 * assistance is enabled.
	 */
	private static final int WIN_WIDTH = 425;

	private static final long serialVersionUID = -8560238854557377286L;
	
	/**
	 * Pulse bounds: alpha moves by 4 every 80 ms between 180 and 255, so one sweep from 180 to the
	 * clamp at 255 takes 19 ticks, about 1.5 s.
	 */
	private static final int ALPHA_MAX = 255;
	private static final int ALPHA_MIN = 180;
	private static final int ALPHA_DIFF = 4;
	private static final int ALPHA_DURATION = 80;
	
	private RoundedCornerPanel contentPane;
	
	private JLabel lblLogo;
	private JSeparator jSeparator1;
	private JLabel lblClose;
	
	/**
	 * Anchors captured on mouse press and read by every following drag event, so a drag is
	 * measured from where the press happened.
	 */
	private Point pressedPoint;
	private Point pressedLocation;
	
	
	/**
	 * Line panels for line ids 0, 1 and 2; they start hidden and are shown by agentStateChanged
	 * when their line is not idle.
	 */
	private ActivePhoneWithControlPanel phoneLine0Panel;
	private JSeparator phoneLine1Separator;
	private ActivePhoneWithControlPanel phoneLine1Panel;
	private JSeparator phoneLine2Separator;
	private ActivePhoneWithControlPanel phoneLine2Panel;
	private JSeparator phoneLine3Separator;
	private AIChatPanel chatPanel;

	private BroadcastReceiver receiver = null;
	private IntentFilter filter = null;
	
	/**
	 * Current alpha and its signed step; the step's sign flips at either bound.
	 */
	private int alpha = ALPHA_MIN;
	private int	  increment = ALPHA_DIFF;
	private Timer timer1;
	
	/**
	 * Guards against posting callTimeTimer a second time while its loop is already running;
	 * without it, each state event during a call would start another loop that reposts itself, and
	 * timers would be updated several times per interval.
	 */
	private boolean timerOn;
	
	private Handler callTimeHandler = new Handler("CallTimeHandler2");
	/**
	 * Reposts itself every 500 ms while any call is active, updating the timer of each line that
	 * has info; once the agent is idle it cancels all three panel timers and stops reposting.
	 */
	private Runnable callTimeTimer = new Runnable() 
	{
		@Override
        public void run() 
		{

			if (!PhoneAgent.getInstance().isCallIdle()) 
			{
				for (CallLine line : PhoneAgent.getInstance().getCallLineAry()) 
				{
					// Lines without info have no call to time, so they are skipped.
					if (line.getLineInfo() == null) 
					{
						continue;
					}

					// Only ids 0 to 2 map to a panel; other ids get no timer update.
					if (line.getLineId() == 0) 
					{
						phoneLine0Panel.updateTimer();
					}
					else if (line.getLineId() == 1) 
					{
						phoneLine1Panel.updateTimer();
					}
					else if (line.getLineId() == 2)
					{
						phoneLine2Panel.updateTimer();
					}
				}
				
				callTimeHandler.postDelayed(this, 500L);
			} 
			else 
			{
				phoneLine0Panel.cancelTimer();
				phoneLine1Panel.cancelTimer();
				phoneLine2Panel.cancelTimer();
			}
		}
	};
	
	private ToastPanel toastPanel;
	
	/**
	 * Height starts at 0, or 500 with AI assistance enabled; agentStateChanged recomputes it
	 * later. initGUI must run before initReceiver and checkChatPanel because both use the panels
	 * it creates. The pulse timer is only created here; setVisible starts it.
	 */
	public UnfocusPopupWindow()
	{
		setTitle(I18NUtil.getAppName());
		setIconImages(UIConstants.APP_ICONS);
		setFocusableWindowState(true);
		
		int sizeForAi=0;
		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context))
		{
			sizeForAi=500;
		}
				
		setSize(WIN_WIDTH,sizeForAi);
		
		initGUI();
		initReceiver();
		
		timer1 = new Timer(ALPHA_DURATION, new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // Each tick adds the step and clamps at a bound while reversing direction; for
                // example, 252 + 4 = 256 exceeds 255, so alpha becomes 255 and the step becomes
                // -4.
                alpha += increment;
                
                if (alpha > ALPHA_MAX) 
                {
                    alpha = ALPHA_MAX;
                    increment = -ALPHA_DIFF;
                } 
                else if (alpha < ALPHA_MIN) 
                {
                    alpha = ALPHA_MIN;
                    increment = ALPHA_DIFF;
                }

                // Same grey levels as the initial gradient built in initGUI; only the alpha
                // changes.
                contentPane.setFromColor(new Color(128, 128, 128, alpha));
                contentPane.setToColor(new Color(32, 32, 32, alpha));
                contentPane.repaint();
            }
        });
		
		checkChatPanel();
	}
	
	/**
	 * Reads the preference on each call, so info-change events can show or hide the chat panel at
	 * runtime; the window height is adjusted by agentStateChanged, not here.
	 */
	private void checkChatPanel()
	{
		if(PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context))
		{ 
			showChatPanel();
		}
		else
		{
			hideChatPanel();
		}
	}

	/**
	 * The chat panel and the separator above it are always toggled together.
	 */
	private void showChatPanel() 
	{
		chatPanel.setVisible(true);
		phoneLine3Separator.setVisible(true);

	}
	private void hideChatPanel()
	{
		chatPanel.setVisible(false);
		phoneLine3Separator.setVisible(false);
	}
	
	/**
	 * Builds the frame's layout: a title row with logo and close icon, a separator, then a group
	 * panel that stacks the line panels and the chat panel. Exceptions are printed rather than
	 * propagated, so the constructor still finishes.
	 */
	private void initGUI() 
	{
		try 
		{
			toastPanel = new ToastPanel();
			toastPanel.setVisible(false);
			// The toast lives on the popup layer so it draws above the content pane.
			getLayeredPane().add(toastPanel, JLayeredPane.POPUP_LAYER);
            
	        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	        // setUndecorated is only allowed while the frame is not displayable, which holds
	        // because this runs from the constructor.
	        setUndecorated(true);
			
			// The gradient colors start at alpha 180, equal to ALPHA_MIN, so the first pulse tick
			// continues smoothly from the initial look.
			contentPane = new RoundedCornerPanel(8, 1.0f, new Color(0x606060),1, new Color(128, 128, 128, 180), new Color(32, 32, 32, 180));
			GridBagLayout contentPaneLayout = new GridBagLayout();
			getContentPane().add(contentPane, BorderLayout.CENTER);
			contentPane.setLayout(contentPaneLayout);
			contentPane.setPreferredSize(new java.awt.Dimension(473, 143));
			
			contentPane.addMouseMotionListener(new MouseMotionAdapter()
			{
				@Override
				public void mouseDragged(MouseEvent evt)
				{
					lblLogoMouseDragged(evt);
				}
			});
			
			// Press records the drag anchors; a double-click anywhere on the background closes the
			// popup and asks the client to bring its main window to the front.
			contentPane.addMouseListener(new MouseAdapter()
			{

				@Override
				public void mousePressed(MouseEvent evt)
				{
					lblLogoMousePressed(evt);
				}
				
				@Override
				public void mouseClicked(MouseEvent evt)
				{
					if (evt.getClickCount() > 1)
					{
						dispose();
						UCChatClient.getInstance().handleMoveToFront();
					}
				}
			});
			

			
			lblLogo = new JLabel();
			// The title row uses four columns: the logo spans columns 0–2 and takes the extra
			// width, and the close icon sits in column 3; the separator and group panel span all
			// four.
			contentPane.add(lblLogo, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 8, 4, 0), 0, 0));
			lblLogo.setIcon(UIConstants.ICON_LOGO20);
			lblLogo.setText(I18NUtil.getAppName());
			lblLogo.setFont(UIConstants.FONT_12_PLAIN);
			lblLogo.setForeground(Color.LIGHT_GRAY);
			lblLogo.setPreferredSize(new Dimension(20, 20));

						
			lblClose = new JLabel();
			contentPane.add(lblClose, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 8), 0, 0));
			lblClose.setIcon(UIConstants.ICON_CLOSE);
			// Single click closes; enter and exit swap between the normal icon and the hover icon.
			lblClose.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent evt) 
				{
					dispose();
				}
				
				@Override
				public void mouseEntered(MouseEvent e) 
				{
					lblClose.setIcon(UIConstants.ICON_CLOSE_OVER);
				}
				
				@Override
				public void mouseExited(MouseEvent e) 
				{
					lblClose.setIcon(UIConstants.ICON_CLOSE);
				}
			});
			
			jSeparator1 = new JSeparator();
			contentPane.add(jSeparator1, new GridBagConstraints(0, 1, 4, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jSeparator1.setForeground(new Color(0x808080));
			jSeparator1.setBackground(new java.awt.Color(0x707070));


			JPanel phoneGroupPanel = new JPanel();
			GridBagLayout panelGroupLayoutMgr = new GridBagLayout();
			phoneGroupPanel.setLayout(panelGroupLayoutMgr);
			phoneGroupPanel.setOpaque(false);
			contentPane.add(phoneGroupPanel, new GridBagConstraints(0, 2, 4, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
			phoneLine0Panel = new ActivePhoneWithControlPanel(0, this);
			phoneLine0Panel.setVisible(false);
			phoneLine1Panel = new ActivePhoneWithControlPanel(1, this);
			phoneLine1Panel.setVisible(false);
			phoneLine2Panel = new ActivePhoneWithControlPanel(2, this);
			phoneLine2Panel.setVisible(false);
			
			chatPanel=new AIChatPanel();
			chatPanel.setVisible(false);
			
			phoneLine1Separator = new JSeparator(JSeparator.HORIZONTAL);
			phoneLine1Separator.setVisible(false);
			phoneLine1Separator.setBackground(new java.awt.Color(0xf5f5f5));
			phoneLine2Separator = new JSeparator(JSeparator.HORIZONTAL);
			phoneLine2Separator.setVisible(false);
			phoneLine2Separator.setBackground(new java.awt.Color(0xf5f5f5));
			
			phoneLine3Separator= new JSeparator(JSeparator.HORIZONTAL);
			phoneLine3Separator.setVisible(false);
			phoneLine3Separator.setBackground(new java.awt.Color(0xf5f5f5));
			
			phoneGroupPanel.add(phoneLine0Panel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
					0, 0, 0, 0), 0, 0));
			phoneGroupPanel.add(phoneLine1Separator, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH,new Insets(
					0, 0, 0, 0), 0, 0));
			phoneGroupPanel.add(phoneLine1Panel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
					0, 0, 0, 0), 0, 0));
			phoneGroupPanel.add(phoneLine2Separator, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
					0, 0, 0, 0), 0, 0));
			phoneGroupPanel.add(phoneLine2Panel, new GridBagConstraints(0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
					0, 0, 0, 0), 0, 0));
			
			phoneGroupPanel.add(phoneLine3Separator, new GridBagConstraints(0, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
					0, 0, 0, 0), 0, 0));
			phoneGroupPanel.add(chatPanel, new GridBagConstraints(0, 6, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
					0, 0, 0, 0), 0, 0));

			// A fully transparent frame background lets the rounded corners of the content pane
			// show through; Swing only permits this on an undecorated frame.
			setBackground(new Color(0, 0, 0, 0));			
			setAlwaysOnTop(true);
			
			setResizable(true);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void lblLogoMousePressed(MouseEvent evt) 
	{
		pressedPoint = evt.getLocationOnScreen();
		pressedLocation = getLocation();
	}
	
	/**
	 * New location = location at press + mouse displacement in screen coordinates. For example,
	 * pressed at (500,300) with the window at (400,200), then dragged to (520,290): the
	 * displacement is (20,-10), so the window moves to (420,190). Screen coordinates keep the
	 * delta correct even though the window moves under the mouse.
	 */
	private void lblLogoMouseDragged(MouseEvent evt) 
	{
		Point currentPoint = evt.getLocationOnScreen();
		int diffX = currentPoint.x - pressedPoint.x;
		int diffY = currentPoint.y - pressedPoint.y;
		
		int x = pressedLocation.x + diffX;
		int y = pressedLocation.y + diffY;

		setLocation(x, y);
		
		// Saved as "x,y" on every drag event, so the last position survives even without a release
		// handler.
		PreferencesUtil.setPopupUnfocus(UCChatClient.context, x + "," + y);
	}

	
	private void initReceiver() 
	{
		// Any Throwable in a handler is logged and swallowed, so one bad event cannot break
		// delivery of later ones.
		receiver = new BroadcastReceiver() 
		{
			public void onReceive(Context context, Intent intent) 
			{
				try 
				{
					String action = intent.getAction();
					Bundle bundle = intent.getExtras();
					if ("ezuc.intent.action.event.PHONE_STATE_CHANGED".equals(action)
						|| "ezuc.intent.action.event.PHONE_CALL_BRIDGED".equals(action)
						|| "ezuc.intent.action.event.PHONE_TWO_STEP_TRANSFER".equals(action)
						|| "ezuc.intent.action.event.PHONE_INVITE_JOIN_MEETME".equals(action)
						|| "ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED".equals(action))
					{
						agentStateChanged();
					}
					else if ("ezuc.intent.action.event.PHONE_INFO_CHANGED".equals(action)
							|| "ezuc.intent.action.event.PERSONAL_INFO_CHANGED".equals(action))
					{
						agentStateChanged();
						checkChatPanel();
					}
					else if ("ezuc.intent.action.event.AI_SUBTITLE_CHANGED".equals(action))
					{
						// Subtitle and summary events only carry an id in the extras; the chat
						// panel resolves the content itself.
						String msgId = bundle.getString("msgId");
						chatPanel.onAiSubtitleReceived(msgId);
					}
					else if ("ezuc.intent.action.event.AI_SUMMARY_CHANGED".equals(action))
					{
						String dataId = bundle.getString("dataId");
						chatPanel.onAiSummaryReceived(dataId);
					}
					else if ("ezuc.intent.action.event.AI_REDRAW".equals(action) )
					{
						chatPanel.onAiRedraw();
					}
				}
				catch (Throwable t) 
				{
					Log.e(UnfocusPopupWindow.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
				}
			}
		};
		
		// The filter must list every action handled in onReceive, or the receiver never sees that
		// action.
		filter = new IntentFilter();
		filter.addAction("ezuc.intent.action.event.PHONE_STATE_CHANGED");
		filter.addAction("ezuc.intent.action.event.PHONE_INFO_CHANGED");
		filter.addAction("ezuc.intent.action.event.PHONE_CALL_BRIDGED");
		filter.addAction("ezuc.intent.action.event.PHONE_TWO_STEP_TRANSFER");
        filter.addAction("ezuc.intent.action.event.PHONE_INVITE_JOIN_MEETME");
        filter.addAction("ezuc.intent.action.event.CHAT_PARTICIPANT_CHANGED");
        filter.addAction("ezuc.intent.action.event.AI_SUBTITLE_CHANGED");
		filter.addAction("ezuc.intent.action.event.AI_SUMMARY_CHANGED");
		filter.addAction("ezuc.intent.action.event.AI_REDRAW");
		filter.addAction("ezuc.intent.action.event.PERSONAL_INFO_CHANGED");
        UCChatClient.context.registerReceiver(receiver, filter);
	}

	/**
	 * Syncs the popup with the phone agent: it starts or stops the call-timer loop, refreshes each
	 * line panel, shows non-idle lines, resizes the window and shifts it.
	 */
	protected void agentStateChanged() 
	{
		if (PhoneAgent.getInstance().isCallIdle()) 
		{
			callTimeHandler.removeCallbacks(callTimeTimer);
			timerOn = false;
		} 
		else 
		{
			if (!timerOn) 
			{
				timerOn = true;
				callTimeHandler.postDelayed(callTimeTimer, 0L);
			}
		}
		
		phoneLine0Panel.updateCurrentPhoneInfo();
		phoneLine1Panel.updateCurrentPhoneInfo();
		phoneLine2Panel.updateCurrentPhoneInfo();
		
		CallLine callLine0 = phoneLine0Panel.getCallLine();
		CallLine callLine1 = phoneLine1Panel.getCallLine();
		CallLine callLine2 = phoneLine2Panel.getCallLine();

		int callCount=0;

		phoneLine1Separator.setVisible(false);
		phoneLine2Separator.setVisible(false);
		
		if(callLine0.getState()==CallState.IDLE)
		{
			phoneLine0Panel.setVisible(false);
		}
		else
		{
			phoneLine0Panel.setVisible(true);
			callCount++;
		}
		
		if(callLine1.getState()==CallState.IDLE)
		{
			phoneLine1Panel.setVisible(false);
		}
		else
		{
			if(callCount!=0)
			{
				phoneLine1Separator.setVisible(true);
			}
			phoneLine1Panel.setVisible(true);
			callCount++;
		}
		
		if(callLine2.getState()==CallState.IDLE)
		{
			phoneLine2Panel.setVisible(false);
		}
		else
		{
			if(callCount!=0)
			{
				phoneLine2Separator.setVisible(true);
			}
			phoneLine2Panel.setVisible(true);
			callCount++;
		}
		
		
		int sizeForAi=0;
		if (PreferencesUtil.isAiAssistanceEnabled(UCChatClient.context))
		{
			sizeForAi=500;
		}

		// The first line adds 95 px and each further line adds 65 px: 0 → 0, 1 → 95, 2 → 160, 3 →
		// 225, each plus the AI height.
		if(callCount==0)
		{
			setSize(WIN_WIDTH,sizeForAi);
		}
		else if(callCount==1)
		{
			setSize(WIN_WIDTH, 95+sizeForAi);
		}
		else if(callCount==2)
		{
			setSize(WIN_WIDTH,160+sizeForAi);
		}
		else if(callCount==3)
		{
			setSize(WIN_WIDTH,225+sizeForAi);
		}
		
		
		Point loc = getLocation();
		int x = loc.x;
		int y = loc.y;


		// shift the window vertically so its bottom edge stays in place when the height changes
		if(prevCallSize!=0 || callCount!=0)
		{

			// Each shift equals the old line height minus the new one. For example, going from 1
			// to 3 lines gives 95 − 225 = −130, so y − 130. Equal counts leave y unchanged.
			if(prevCallSize==0 && callCount==1)
			{
				setLocation(x, y-95);
			}
			else if(prevCallSize==0 && callCount==2)
			{
				setLocation(x, y-160);
			}
			else if(prevCallSize==0 && callCount==3)
			{
				setLocation(x, y-225);
			}
			else if(prevCallSize==1 && callCount==0)
			{
				setLocation(x, y+95);
			}
			else if(prevCallSize==1 && callCount==1)
			{

			}
			else if(prevCallSize==1 && callCount==2)
			{
				setLocation(x, y-65);
			}
			else if(prevCallSize==1 && callCount==3)
			{
				setLocation(x, y-130);
			}
			else if(prevCallSize==2 && callCount==0)
			{	
				setLocation(x, y+160);
			}
			else if(prevCallSize==2 && callCount==1)
			{	
				setLocation(x, y+65);
			}
			else if(prevCallSize==2 && callCount==2)
			{

			}
			else if(prevCallSize==2 && callCount==3)
			{
				setLocation(x, y-65);
			}
			else if(prevCallSize==3 && callCount==0)
			{	
				setLocation(x, y+225);
			}
			else if(prevCallSize==3 && callCount==1)
			{	
				setLocation(x, y+130);
			}
			else if(prevCallSize==3 && callCount==2)
			{
				setLocation(x, y+65);
			}
			else if(prevCallSize==3 && callCount==3)
			{

			}
		}

		// Remembered for the next call; the field starts at 0 to match the all-hidden initial
		// state.
		prevCallSize=callCount;	

	}

	private int prevCallSize=0;
	

	/**
	 * The layered pane is invalidated and repainted so the toast on the popup layer is laid out
	 * and drawn immediately.
	 */
	@Override
	public void showToastPanel(String message, int duration)
	{
		toastPanel.showMessage(message,duration);

		JLayeredPane p=getLayeredPane();
		p.invalidate();
		p.repaint();
	}

	/**
	 * The alpha pulse runs only while the window is shown.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		
		if(visible) {
	        timer1.start();
		}
		else {
			timer1.stop();
		}
	}
	
	/**
	 * Also disposes the three line panels and stops the pulse timer, so it no longer repaints the
	 * content pane.
	 */
	@Override
	public void dispose() 
	{
		super.dispose();
		
		phoneLine0Panel.dispose();
		phoneLine1Panel.dispose();
		phoneLine2Panel.dispose();
		
		timer1.stop();
	}
	
}
