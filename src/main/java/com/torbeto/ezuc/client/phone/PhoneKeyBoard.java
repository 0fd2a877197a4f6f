/*
 * Shows a 4x3 phone dial pad and turns presses into key events for the listener and into DTMF
 * tones through the PhoneAgent singleton. Mouse input goes through each label's MouseAdapter to
 * onKeyClicked, which notifies the listener and then sends DTMF. Physical keyboard input comes in
 * through onKeyBoardKeyPress and onKeyBoardKeyRelease, which only change icons and send DTMF. The
 * voiceEnabled flag gates nearly everything; it starts false and is switched only by the phone
 * registration callbacks. The 0 and * keys time the press, so a long hold yields "+" or ","
 * instead.
 */
package com.torbeto.ezuc.client.phone;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.component.RoundedCornerPanel;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.agent.PhoneAgent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PhoneKeyBoard extends JPanel {

	private static final long serialVersionUID = -6184621195320528117L;

	/**
	 * Digit, star and pound strings are sent as DTMF by their first char. KEY_COMMA and KEY_PLUS
	 * come only from long presses on * and 0, and onKeyClicked passes them to the listener without
	 * sending a tone.
	 */
	private static final String KEY_1 = "1";
	private static final String KEY_2 = "2";
	private static final String KEY_3 = "3";
	private static final String KEY_4 = "4";
	private static final String KEY_5 = "5";
	private static final String KEY_6 = "6";
	private static final String KEY_7 = "7";
	private static final String KEY_8 = "8";
	private static final String KEY_9 = "9";
	private static final String KEY_0 = "0";
	private static final String KEY_COMMA = ",";
	private static final String KEY_STAR = "*";
	private static final String KEY_POUND = "#";
	private static final String KEY_PLUS = "+";

	/**
	 * Labels are kept as fields because setVoiceEnabled and the two keyboard-mirroring methods
	 * reach them after initGUI. They are null until initGUI has run.
	 */
	private JLabel lblSharp;
	private JLabel lblStar;
	private JLabel lbl0;
	private JLabel lbl9;
	private JLabel lbl8;
	private JLabel lbl7;
	private JLabel lbl6;
	private JLabel lbl5;
	private JLabel lbl4;
	private JLabel lbl3;
	private JLabel lbl2;
	private JLabel lbl1;

	/**
	 * Gate for hover icons, short presses, keyboard mirroring and DTMF. It is false until
	 * onPhoneRegisterSuccess runs.
	 */
	private boolean voiceEnabled;

	/**
	 * Receives every key string produced by a mouse press, including the long-press "," and "+".
	 * Keys that arrive through onKeyBoardKeyRelease never reach it.
	 */
	public interface PhoneKeyBoardListener {
		public void onKeyClicked(String key);
	}

	private PhoneKeyBoardListener listener;

	/**
	 * initGUI must run before setVoiceEnabled, which calls setEnabled on every label field and
	 * would hit null labels otherwise. The pad therefore starts visibly disabled.
	 */
	public PhoneKeyBoard(PhoneKeyBoardListener listener) {
		this.listener = listener;
		initGUI();
		setVoiceEnabled(false);
	}

	private void initGUI() {
		setOpaque(false);
		GridBagLayout thisLayout = new GridBagLayout();
		setLayout(thisLayout);

		// Inner rounded panel holds the 12 keys. It is added with fill NONE and anchor CENTER, so
		// it keeps its preferred size and sits centred in this transparent panel.
		JPanel keyPad = new RoundedCornerPanel(30, 1.0f);
		GridBagLayout keyPadLayout = new GridBagLayout();
		keyPad.setLayout(keyPadLayout);
		keyPad.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(keyPad, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		{
			lbl1 = new JLabel();
			// The left column is anchored EAST, the middle CENTER and the right WEST, so the three
			// key columns pack toward the middle when cells are wider than the icons.
			keyPad.add(lbl1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl1.setIcon(UIConstants.icon_1);
			lbl1.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl1.setIcon(UIConstants.icon_1);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl1.setIcon(UIConstants.icon_1over);
					}
				}

				// Digit keys fire on mousePressed rather than mouseClicked, so a press that drags
				// off the key still counts. When disabled the press is ignored entirely.
				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_1);
					}
				}
			});
		}

		{
			lbl2 = new JLabel();
			keyPad.add(lbl2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl2.setIcon(UIConstants.icon_2);
			lbl2.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl2.setIcon(UIConstants.icon_2);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl2.setIcon(UIConstants.icon_2over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_2);
					}
				}
			});
		}

		{
			lbl3 = new JLabel();
			keyPad.add(lbl3, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl3.setIcon(UIConstants.icon_3);
			lbl3.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl3.setIcon(UIConstants.icon_3);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl3.setIcon(UIConstants.icon_3over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_3);
					}
				}
			});
		}

		{
			lbl4 = new JLabel();
			keyPad.add(lbl4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl4.setIcon(UIConstants.icon_4);
			lbl4.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl4.setIcon(UIConstants.icon_4);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl4.setIcon(UIConstants.icon_4over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_4);
					}
				}
			});
		}

		{
			lbl5 = new JLabel();
			keyPad.add(lbl5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl5.setIcon(UIConstants.icon_5);
			lbl5.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl5.setIcon(UIConstants.icon_5);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl5.setIcon(UIConstants.icon_5over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_5);
					}
				}
			});
		}

		{
			lbl6 = new JLabel();
			keyPad.add(lbl6, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl6.setIcon(UIConstants.icon_6);
			lbl6.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl6.setIcon(UIConstants.icon_6);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl6.setIcon(UIConstants.icon_6over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_6);
					}
				}
			});
		}

		{
			lbl7 = new JLabel();
			keyPad.add(lbl7, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl7.setIcon(UIConstants.icon_7);
			lbl7.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl7.setIcon(UIConstants.icon_7);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl7.setIcon(UIConstants.icon_7over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_7);
					}
				}
			});
		}

		{
			lbl8 = new JLabel();
			keyPad.add(lbl8, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl8.setIcon(UIConstants.icon_8);
			lbl8.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl8.setIcon(UIConstants.icon_8);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl8.setIcon(UIConstants.icon_8over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_8);
					}
				}
			});
		}

		{
			lbl9 = new JLabel();
			keyPad.add(lbl9, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl9.setIcon(UIConstants.icon_9);
			lbl9.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl9.setIcon(UIConstants.icon_9);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl9.setIcon(UIConstants.icon_9over);
					}
				}

				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_9);
					}
				}
			});
		}

		{
			lblStar = new JLabel();
			keyPad.add(lblStar, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lblStar.setIcon(UIConstants.icon_star);
			lblStar.addMouseListener(new MouseAdapter() {
				// Time of the last press in milliseconds, held per adapter so * and 0 time their
				// presses separately.
				long t = 0;

				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lblStar.setIcon(UIConstants.icon_star);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lblStar.setIcon(UIConstants.icon_starover);
					}
				}

				// Unlike the digits, nothing is sent on press. The choice between "*" and ","
				// waits for the release so the hold length can be measured.
				public void mousePressed(MouseEvent evt) {
					t = System.currentTimeMillis();
				}

				public void mouseReleased(MouseEvent e) {
					// Example: a press at t=1000 and a release at 1400 gives 400 > 300, so a long
					// press sends ",". A release at 1300 gives exactly 300, which counts as short
					// and sends "*" only when voiceEnabled. The long-press branch does not check
					// voiceEnabled.
					if (System.currentTimeMillis() - t > 300) {
						// Long press
						onKeyClicked(KEY_COMMA);
					} else {
						// Short press
						if (voiceEnabled) {
							onKeyClicked(KEY_STAR);
						}
					}
					// Clears the stored press time after every release, whichever branch ran.
					t = 0;
				}
			});
		}

		{
			lbl0 = new JLabel();
			keyPad.add(lbl0, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lbl0.setIcon(UIConstants.icon_0);
			lbl0.addMouseListener(new MouseAdapter() {
				long t=0;
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lbl0.setIcon(UIConstants.icon_0);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lbl0.setIcon(UIConstants.icon_0over);
					}
				}
				
				// Same timing scheme as the * key: the press only records the time.
				public void mousePressed(MouseEvent evt) {					
					t = System.currentTimeMillis();
				}
				
				public void mouseReleased(MouseEvent e) {
					// A hold longer than 300 ms sends "+" to the listener with no tone. A shorter
					// one sends "0", and only while voiceEnabled.
					if (System.currentTimeMillis()-t>300) {
						// Long press
						onKeyClicked(KEY_PLUS);
					} else {
						// Short press
						if (voiceEnabled) {
							onKeyClicked(KEY_0);
						}
					}
					t = 0;
				}
				
			});
		}

		{
			lblSharp = new JLabel();
			keyPad.add(lblSharp, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			lblSharp.setIcon(UIConstants.icon_pound);
			lblSharp.addMouseListener(new MouseAdapter() {
				public void mouseExited(MouseEvent evt) {
					if (voiceEnabled) {
						lblSharp.setIcon(UIConstants.icon_pound);
					}
				}

				public void mouseEntered(MouseEvent evt) {
					if (voiceEnabled) {
						lblSharp.setIcon(UIConstants.icon_poundover);
					}
				}

				// Pound has no long-press variant, so like the digits it fires on press.
				public void mousePressed(MouseEvent evt) {
					if (voiceEnabled) {
						onKeyClicked(KEY_POUND);
					}
				}
			});
		}
	}

	/**
	 * Mirrors a physical key going down by showing the hover icon. No event or tone is sent yet.
	 * Characters other than 0-9, * and # are ignored, as is any key while disabled.
	 */
	public void onKeyBoardKeyPress(char c) {
		if (!voiceEnabled) {
			return;
		}

		if (c == '1') {
			lbl1.setIcon(UIConstants.icon_1over);

		} else if (c == '2') {
			lbl2.setIcon(UIConstants.icon_2over);

		} else if (c == '3') {
			lbl3.setIcon(UIConstants.icon_3over);

		} else if (c == '4') {
			lbl4.setIcon(UIConstants.icon_4over);

		} else if (c == '5') {
			lbl5.setIcon(UIConstants.icon_5over);

		} else if (c == '6') {
			lbl6.setIcon(UIConstants.icon_6over);

		} else if (c == '7') {
			lbl7.setIcon(UIConstants.icon_7over);

		} else if (c == '8') {
			lbl8.setIcon(UIConstants.icon_8over);

		} else if (c == '9') {
			lbl9.setIcon(UIConstants.icon_9over);

		} else if (c == '0') {
			lbl0.setIcon(UIConstants.icon_0over);

		} else if (c == '*') {
			lblStar.setIcon(UIConstants.icon_starover);

		} else if (c == '#') {
			lblSharp.setIcon(UIConstants.icon_poundover);
		}
	}

	/**
	 * Restores the normal icon and sends the tone straight to sendDTMF. This bypasses
	 * onKeyClicked, so the listener is not told about typed keys. Typed "+" or "," fall through
	 * with no effect.
	 */
	public void onKeyBoardKeyRelease(char c) {
		if (!voiceEnabled) {
			return;
		}

		if (c == '1') {
			lbl1.setIcon(UIConstants.icon_1);
			sendDTMF('1');

		} else if (c == '2') {
			lbl2.setIcon(UIConstants.icon_2);
			sendDTMF('2');

		} else if (c == '3') {
			lbl3.setIcon(UIConstants.icon_3);
			sendDTMF('3');

		} else if (c == '4') {
			lbl4.setIcon(UIConstants.icon_4);
			sendDTMF('4');

		} else if (c == '5') {
			lbl5.setIcon(UIConstants.icon_5);
			sendDTMF('5');

		} else if (c == '6') {
			lbl6.setIcon(UIConstants.icon_6);
			sendDTMF('6');

		} else if (c == '7') {
			lbl7.setIcon(UIConstants.icon_7);
			sendDTMF('7');

		} else if (c == '8') {
			lbl8.setIcon(UIConstants.icon_8);
			sendDTMF('8');

		} else if (c == '9') {
			lbl9.setIcon(UIConstants.icon_9);
			sendDTMF('9');

		} else if (c == '0') {
			lbl0.setIcon(UIConstants.icon_0);
			sendDTMF('0');

		} else if (c == '*') {
			lblStar.setIcon(UIConstants.icon_star);
			sendDTMF('*');

		} else if (c == '#') {
			lblSharp.setIcon(UIConstants.icon_pound);
			sendDTMF('#');
		}
	}
	
	/**
	 * Notifies the listener first and then, for every key except the two long-press symbols, sends
	 * the first char of the key string as DTMF. Example: "5" sends '5', while "+" only reaches the
	 * listener.
	 */
	private void onKeyClicked(String key) {
		listener.onKeyClicked(key);
		if (key.equalsIgnoreCase(KEY_COMMA) || key.equalsIgnoreCase(KEY_PLUS)) {
			// Ignore if longpress
		} else {
			sendDTMF(key.charAt(0));
		}
	}

	/**
	 * Every tone from this class goes through here with a fixed second argument of 250.
	 */
	private void sendDTMF(char c) {
		PhoneAgent.getInstance().sendDTMF(c, 250);
	}

	/**
	 * Sets the flag and the enabled state of all 12 labels together, so the visuals and the gating
	 * in the listeners stay in step.
	 */
	private void setVoiceEnabled(boolean enabled) {
		this.voiceEnabled = enabled;
		lbl1.setEnabled(enabled);
		lbl2.setEnabled(enabled);
		lbl3.setEnabled(enabled);
		lbl4.setEnabled(enabled);
		lbl5.setEnabled(enabled);
		lbl6.setEnabled(enabled);
		lbl7.setEnabled(enabled);
		lbl8.setEnabled(enabled);
		lbl9.setEnabled(enabled);
		lbl0.setEnabled(enabled);
		lblStar.setEnabled(enabled);
		lblSharp.setEnabled(enabled);
	}

	/**
	 * A successful registration is the only path that turns the pad on. A failed registration or
	 * an unregister turns it back off.
	 */
	public void onPhoneRegisterSuccess() {
		Log.d(PhoneKeyBoard.class.getSimpleName(), "phone_registerSuccess");
		setVoiceEnabled(true);
	}

	public void onPhoneRegisterFail(String result) {
		Log.d(PhoneKeyBoard.class.getSimpleName(), "phone_registerFail result:" + result);
		setVoiceEnabled(false);
	}

	public void onPhoneUnregisterDone(String result) {
		Log.d(PhoneKeyBoard.class.getSimpleName(), "phone_unregisterDone result:" + result);
		setVoiceEnabled(false);
	}
}
