package com.torbeto.sip;

import com.torbeto.ezuc.client.util.simulate.Bundle;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.IBinder;
import com.torbeto.ezuc.client.util.simulate.Intent;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.ezuc.client.util.simulate.Message;
import com.torbeto.ezuc.client.util.simulate.Service;
import com.torbeto.mobile.ezuc.bean.PhoneLineInfo;
import com.torbeto.mobile.ezuc.util.BroadcastUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * STAND-IN for the in-process SIP softphone engine that PhoneAgent binds through
 * Context.bindService. It holds no SIP stack and plays or captures no audio. It takes the
 * Message.what codes PhoneAgent sends through Messenger and answers through the
 * BroadcastUtil.sendSip* events, as the engine would:
 * 1 register (a complete account is registered with status 200), 2 / 3 stop, 30 re-register,
 * 10 dial (an outgoing call the far end answers after ANSWER_DELAY_MS), 11 answer, 12 hang up,
 * 18 reject, 13 / 14 hold / unhold, 15 / 16 mute on / off, 17 blind transfer,
 * 28 / 29 record start / stop (a silent WAV of the recorded length is handed over as the
 * recording), 7 ring, 9 DTMF, 20 gain, 21 bridged and 50 incoming-call notice (logged only).
 * Every command runs in order on one engine thread; events are broadcast from there.
 */
public class SipPhoneService extends Service {
	/**
	 * How long the far end of an outgoing call rings before it answers.
	 */
	private static final long ANSWER_DELAY_MS = 1000L;
	private static final int LINE_COUNT = 3;

	private static final int IDLE = 0;
	private static final int INCOMING = 1;
	private static final int OUTGOING = 2;
	private static final int INCALL = 3;
	private static final int HOLD = 4;

	private static volatile SipPhoneService running;

	private Context context;
	private final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "SipPhoneEngine");
		t.setDaemon(true);
		return t;
	});
	private final IBinder binder = new EngineBinder();

	private String account = null;
	private boolean registered = false;
	private final int[] state = new int[LINE_COUNT];
	private final String[] remote = new String[LINE_COUNT];
	private final String[] callId = new String[LINE_COUNT];
	private final long[] recStart = new long[LINE_COUNT];
	private final PhoneLineInfo[] recLineInfo = new PhoneLineInfo[LINE_COUNT];

	/**
	 * The binder PhoneAgent gets in onServiceConnected; Messenger hands it the commands.
	 */
	class EngineBinder implements IBinder {
		void post(Message msg) {
			// what and data are read now: the sender may reuse the Message.
			final int what = msg.what;
			final Bundle data = msg.getData();
			final int line = data.getInt(SipConstants.KEY_SIP_LINE, 0);
			engine.execute(() -> handleCommand(what, line, data));
		}
	}

	/**
	 * The engine while it runs (between onCreate and onDestroy), for playing the far end:
	 * receiveCall. Null when none runs.
	 */
	public static SipPhoneService getRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		running = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(SipPhoneService.class.getSimpleName(), "onBind");
		return binder;
	}

	@Override
	public void onDestroy() {
		Log.i(SipPhoneService.class.getSimpleName(), "onDestroy");
		if (running == this) {
			running = null;
		}
		engine.shutdownNow();
	}

	/**
	 * A call comes in from the far end: the first idle line rings and SIP_EVENT_INCOMING_CALL
	 * carries the caller, the BL info ("key=value&key=value") and the call id. Returns the line,
	 * or -1 when unregistered or no line is free (the caller then gets busy).
	 */
	public int receiveCall(String caller, String blInfo, String ruleInfo, String rulePattern) {
		try {
			return engine.submit(() -> {
				if (!registered) {
					return -1;
				}
				for (int line = 0; line < LINE_COUNT; line++) {
					if (state[line] == IDLE) {
						state[line] = INCOMING;
						remote[line] = caller;
						callId[line] = newCallId();
						BroadcastUtil.sendSipIncomingEvent(context, caller, line, blInfo, ruleInfo, rulePattern, callId[line]);
						return line;
					}
				}
				return -1;
			}).get();
		} catch (Exception e) {
			Log.e(SipPhoneService.class.getSimpleName(), "receiveCall", e);
			return -1;
		}
	}

	private void handleCommand(int what, int line, Bundle data) {
		Log.d(SipPhoneService.class.getSimpleName(), "command " + what + " line " + line);
		switch (what) {
		case 1:
			register(data);
			break;
		case 2:
		case 3:
			stopEngine(what == 2 ? "stop" : "force stop");
			break;
		case 30:
			if (account != null) {
				registered = true;
				BroadcastUtil.sendSipRegStateEvent(context, "OK", 200);
			}
			break;
		case 10:
			dial(line, data.getString(SipConstants.SIP_PHONE_NUMBER));
			break;
		case 11:
			if (state[line] == INCOMING) {
				state[line] = INCALL;
				BroadcastUtil.sendSipIncallEvent(context, remote[line], line);
			}
			break;
		case 12:
			toIdle(line, "hangup");
			break;
		case 18:
			if (state[line] == INCOMING) {
				toIdle(line, "reject");
			}
			break;
		case 13:
			if (state[line] == INCALL) {
				state[line] = HOLD;
				BroadcastUtil.sendSipOnHoldEvent(context, remote[line], line);
			}
			break;
		case 14:
			if (state[line] == HOLD) {
				state[line] = INCALL;
				BroadcastUtil.sendSipIncallEvent(context, remote[line], line);
			}
			break;
		case 15:
		case 16:
			if (state[line] != IDLE) {
				BroadcastUtil.sendSipMuteEvent(context, line, what == 15);
			}
			break;
		case 17:
			if (state[line] == INCALL || state[line] == HOLD) {
				toIdle(line, "transferred to " + data.getString(SipConstants.SIP_PHONE_NUMBER));
			}
			break;
		case 28:
			if ((state[line] == INCALL || state[line] == HOLD) && recStart[line] == 0) {
				recStart[line] = System.currentTimeMillis();
				recLineInfo[line] = (PhoneLineInfo) data.getSerializable(SipConstants.KEY_SIP_LINE_INFO);
				BroadcastUtil.sendSipRecordingEvent(context, line, true);
			}
			break;
		case 29:
			stopRecording(line);
			break;
		default:
			// 7 ring, 9 DTMF, 20 gain, 21 bridged, 50 incoming notice: sound only, none here.
			Log.d(SipPhoneService.class.getSimpleName(), "no audio for command " + what);
		}
	}

	private void register(Bundle data) {
		String username = data.getString("username");
		String passwd = data.getString("passwd");
		String realm = data.getString("realm");
		if (isBlank(username) || isBlank(passwd) || isBlank(realm)) {
			account = null;
			registered = false;
			BroadcastUtil.sendSipRegStateEvent(context, "Forbidden", 403);
			return;
		}
		account = username + "@" + realm + ":" + data.getInt("port", 0);
		registered = true;
		Log.i(SipPhoneService.class.getSimpleName(), "registered " + account);
		BroadcastUtil.sendSipRegStateEvent(context, "OK", 200);
	}

	private void stopEngine(String reason) {
		for (int line = 0; line < LINE_COUNT; line++) {
			toIdle(line, reason);
		}
		if (registered) {
			registered = false;
			BroadcastUtil.sendSipUnregStateEvent(context, reason);
		}
	}

	private void dial(int line, String number) {
		if (!registered || state[line] != IDLE || isBlank(number)) {
			BroadcastUtil.sendSipIdleEvent(context, number, registered ? "busy here" : "not registered", line);
			return;
		}
		state[line] = OUTGOING;
		remote[line] = number;
		final String id = newCallId();
		callId[line] = id;
		BroadcastUtil.sendSipOutgoingEvent(context, number, line, id);
		engine.schedule(() -> {
			// The far end answers, unless this call has ended meanwhile.
			if (state[line] == OUTGOING && id.equals(callId[line])) {
				state[line] = INCALL;
				BroadcastUtil.sendSipIncallEvent(context, number, line);
			}
		}, ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	private void toIdle(int line, String reason) {
		if (state[line] == IDLE) {
			return;
		}
		stopRecording(line);
		String caller = remote[line];
		state[line] = IDLE;
		remote[line] = null;
		callId[line] = null;
		BroadcastUtil.sendSipIdleEvent(context, caller, reason, line);
	}

	/**
	 * The recording handed over is silence (8 kHz, 16 bit, mono) as long as the recording ran.
	 */
	private void stopRecording(int line) {
		if (recStart[line] == 0) {
			return;
		}
		long start = recStart[line];
		long stop = System.currentTimeMillis();
		recStart[line] = 0;
		BroadcastUtil.sendSipRecordingEvent(context, line, false);
		try {
			File dir = new File(System.getProperty("java.io.tmpdir"), "sip-recordings");
			dir.mkdirs();
			File wav = new File(dir, "line" + line + "_" + start + ".wav");
			AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
			int frames = (int) ((stop - start) * 8);
			byte[] silence = new byte[frames * 2];
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, frames),
					AudioFileFormat.Type.WAVE, wav);
			BroadcastUtil.sendSipRecordingReadyEvent(context, remote[line], line, "recording stopped", start, stop, wav,
					recLineInfo[line]);
		} catch (IOException e) {
			Log.e(SipPhoneService.class.getSimpleName(), "recording", e);
		}
		recLineInfo[line] = null;
	}

	private static String newCallId() {
		return UUID.randomUUID().toString() + "@127.0.0.1";
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
