/*
 * Plays one audio message with a JavaFX MediaPlayer and animates its icon and elapsed-time DOM
 * elements while it plays. The constructor looks up both elements by the ids in the attribute map,
 * builds the player, wires its callbacks and creates a timer task that is not scheduled here.
 * Callers fetch it through getPlayTimerTask. play() starts playback on a new thread. Error, stop
 * and end of media all lead through onFinishOut to onFinish on the FX thread. That step releases
 * the player, cancels the timer and restores the resting icon and full duration. close() stops the
 * player and cleanup() disposes it.
 */
package com.torbeto.ezuc.client.chat;

import com.torbeto.ezuc.client.chat.dom.DomUtil;
import com.torbeto.ezuc.client.chat.dom.UCThreadException;
import com.torbeto.ezuc.client.util.MsgUtil;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.bean.Message;
import com.torbeto.mobile.ezuc.util.CommonUtil;
import com.torbeto.mobile.ezuc.util.UCTimerTask;

import java.io.File;

import javafx.application.Platform;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AudioPlayerRequest {
	private Message mMessage;
	private int mAudioPlayType;
	private String mPlayPacketId;

	private Element mPlanAudioIconElem;
	/**
	 * Kept because onFinish tells the user's own messages apart by an icon id starting with
	 * "myMess".
	 */
	private String mPlanAudioIconElemId;
	private Element mPlanAudioDurationElem;

	/**
	 * Reset when playback actually begins, so time spent loading the media is not counted as
	 * elapsed.
	 */
	private long mPlayAudioTime = 0;
	/**
	 * Tick counter that picks the animation frame; it grows by one per timer run.
	 */
	private int mAudioImageCount = 0;
	private UCTimerTask mPlayTimerTask;

	private MediaPlayer mMediaPlayer;

	private Document mDocument;

	/**
	 * Any failure here is rethrown as a RuntimeException carrying only the message text.
	 */
	public AudioPlayerRequest(final int audioPlayType, final Message message, final File audioFile, final ElementAttrMap elementAttrMap, final Document doc) {

		try {

			final String packetId = elementAttrMap.get("packetId");
			final String audioInfoIconId = elementAttrMap.get("audioInfoIconId");
			final String audioInfoDurationId = elementAttrMap.get("audioInfoDurationId");

			this.mDocument = doc;
			this.mAudioPlayType = audioPlayType;
			this.mMessage = message;
			this.mPlayPacketId = packetId;
			// Null when the document has no element with that id; onFinish checks for this before
			// touching the icon.
			this.mPlanAudioIconElem = mDocument.getElementById(audioInfoIconId);
			if (this.mPlanAudioIconElem != null) {
				this.mPlanAudioIconElemId = mPlanAudioIconElem.getAttribute("id");
			}
			this.mPlanAudioDurationElem = mDocument.getElementById(audioInfoDurationId);

			this.mPlayAudioTime = System.currentTimeMillis();

			Media hit = new Media(audioFile.toURI().toString());
			this.mMediaPlayer = new MediaPlayer(hit);
			final MediaPlayer player = this.mMediaPlayer;
			this.mMediaPlayer.setOnPlaying(new Runnable() {

				@Override
				public void run() {
					Log.i(AudioPlayerRequest.class.getSimpleName(), mPlayPacketId + " onPlaying");
					mPlayAudioTime = System.currentTimeMillis();
				}

			});

			this.mMediaPlayer.setOnError(new Runnable() {

				@Override
				public void run() {
					Log.i(AudioPlayerRequest.class.getSimpleName(), mPlayPacketId + " onError");
					onFinishOut();
				}

			});

			this.mMediaPlayer.setOnStopped(new Runnable() {

				@Override
				public void run() {
					Log.i(AudioPlayerRequest.class.getSimpleName(), mPlayPacketId + " onStopped");
					// close() nulls mMediaPlayer right after stop(), so this handler disposes
					// through the captured player; the later cleanup() may find the field already
					// empty.
					player.dispose();
					onFinishOut();
				}

			});

			this.mMediaPlayer.setOnEndOfMedia(new Runnable() {

				@Override
				public void run() {
					Log.i(AudioPlayerRequest.class.getSimpleName(), mPlayPacketId + " onEndOfMedia");
					onFinishOut();
				}

			});

			// Each run only posts work to the FX thread, where the DOM edits happen. A run queued
			// after onFinish has nulled mPlayTimerTask returns at once.
			this.mPlayTimerTask = new UCTimerTask() {

				@Override
				public void doRun() {

					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							try {

								if (mPlayTimerTask == null) {
									return;
								}
								mPlanAudioIconElem.setAttribute("src", "");
								// Type 0 cycles three frames: counts 0, 1, 2, 3 show frames 1, 2,
								// 3, 1. Type 1 does the same with the user's own icons, and any
								// other type cycles five voicemail frames.
								if (mAudioPlayType == 0) {
									if (mAudioImageCount % 3 == 0) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.audio1IconURI);
									} else if (mAudioImageCount % 3 == 1) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.audio2IconURI);
									} else {
										mPlanAudioIconElem.setAttribute("src", MessageResource.audio3IconURI);
									}

								} else if (mAudioPlayType == 1) {
									if (mAudioImageCount % 3 == 0) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.audioSelf1IconURI);
									} else if (mAudioImageCount % 3 == 1) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.audioSelf2IconURI);
									} else {
										mPlanAudioIconElem.setAttribute("src", MessageResource.audioSelf3IconURI);
									}
								} else {
									if (mAudioImageCount % 5 == 0) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.voiceMail1IconURI);
									} else if (mAudioImageCount % 5 == 1) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.voiceMail2IconURI);
									} else if (mAudioImageCount % 5 == 2) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.voiceMail3IconURI);
									} else if (mAudioImageCount % 5 == 3) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.voiceMail4IconURI);
									} else if (mAudioImageCount % 5 == 4) {
										mPlanAudioIconElem.setAttribute("src", MessageResource.voiceMail5IconURI);
									}
								}
								DomUtil.cleanTextNodes(mPlanAudioDurationElem);
								// Elapsed time is capped at the message duration: with a duration
								// of 5000 ms and 5300 ms elapsed, 5000 ms is shown.
								mPlanAudioDurationElem.appendChild(mDocument.createTextNode(CommonUtil.getDurationMilliSeconds(Math.min(System.currentTimeMillis() - mPlayAudioTime, mMessage.getDuration()))));

								mAudioImageCount++;

							} catch (UCThreadException e) {
								Log.e(AudioPlayerRequest.class.getSimpleName(), e.getLocalizedMessage(), e);
							}
						}

					});

				}
			};

		} catch (Throwable t) {
			throw new RuntimeException(t.getMessage());
		}

	}

	/**
	 * Hands finishing to the FX thread and logs anything it throws, because the player callbacks
	 * that call this do not catch.
	 */
	private void onFinishOut() {

		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				try {
					onFinish();
				} catch (Throwable e) {
					Log.e(AudioPlayerRequest.class.getSimpleName(), e.getLocalizedMessage(), e);
				}
			}

		});

	}

	/**
	 * Picks the resting look. Message types 1 and 6 become 1 when the icon id starts with "myMess"
	 * and 0 otherwise, types 12 and 1005 become 2, and every other type stays 0. For example, type
	 * 6 with icon id "myMessIcon" gets the last own-audio frame and the full duration. Type 12
	 * gets the voicemail icon and a duration from MsgUtil.getMsgDuration.
	 */
	private void onFinish() throws UCThreadException {
		cleanup();
		if (mPlayTimerTask != null) {
			mPlayTimerTask.cancel();
			mPlayTimerTask = null;
		}

		int type = 0;

		int msgType = mMessage.getMsgType();
		if (msgType == 1 || msgType == 6) {
			if (mPlanAudioIconElemId != null && mPlanAudioIconElemId.startsWith("myMess")) {
				type = 1;
			} else {
				type = 0;
			}
		} else if (msgType == 12 || msgType == 1005) {
			type = 2;
		}

		if (this.mMessage != null && type != -1) {
			if (this.mPlanAudioIconElem != null) {
				if (type == 0) {
					this.mPlanAudioIconElem.setAttribute("src", "");
					this.mPlanAudioIconElem.setAttribute("src", MessageResource.audio3IconURI);
				} else if (type == 1) {
					this.mPlanAudioIconElem.setAttribute("src", "");
					this.mPlanAudioIconElem.setAttribute("src", MessageResource.audioSelf3IconURI);
				} else if (type == 2) {
					this.mPlanAudioIconElem.setAttribute("src", "");
					this.mPlanAudioIconElem.setAttribute("src", MessageResource.voiceMailIconURI);
				}
			}
			if (this.mPlanAudioDurationElem != null) {
				if (type == 0) {
					// 收听语音消息。
					DomUtil.cleanTextNodes(mPlanAudioDurationElem);
					mPlanAudioDurationElem.appendChild(mDocument.createTextNode(CommonUtil.getDurationMilliSeconds(mMessage.getDuration())));
				} else if (type == 1) {
					// 自己发送的语音消息。
					DomUtil.cleanTextNodes(mPlanAudioDurationElem);
					mPlanAudioDurationElem.appendChild(mDocument.createTextNode(CommonUtil.getDurationMilliSeconds(mMessage.getDuration())));
				} else if (type == 2) {
					// 语音邮件。
					DomUtil.cleanTextNodes(mPlanAudioDurationElem);
					mPlanAudioDurationElem.appendChild(mDocument.createTextNode(CommonUtil.getDurationMilliSeconds(MsgUtil.getMsgDuration(mMessage))));
				}
			}
		}

	}

	/**
	 * Stopping fires the onStopped handler, which disposes the player and finishes. With the field
	 * cleared, a later play() does nothing.
	 */
	public synchronized void close() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer = null;
		}

	}

	/**
	 * Called first in onFinish; after it, isCurrentPlaying returns false for every packet id.
	 */
	public synchronized void cleanup() {
		if (mMediaPlayer != null) {
			mMediaPlayer.dispose();
			mMediaPlayer = null;
		}
	}

	/**
	 * True only when the packet id matches ignoring case and the player exists and reports
	 * PLAYING.
	 */
	public synchronized boolean isCurrentPlaying(final String packetId) {
		return this.mPlayPacketId.equalsIgnoreCase(packetId) && mMediaPlayer != null && mMediaPlayer.getStatus() == MediaPlayer.Status.PLAYING;
	}

	public Message getMessage() {
		return mMessage;
	}

	/**
	 * Returns at once; the player starts on a separate named thread, and nothing happens if the
	 * player was already cleared.
	 */
	public void play() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (mMediaPlayer != null) {
						mMediaPlayer.play();
					}
				} catch (Throwable t) {
					Log.e(AudioPlayerRequest.class.getSimpleName(), t.getMessage(), t);
				}
			}

		}, "MessageAreaPlayMedia");
		t.start();
	}

	/**
	 * The task is not scheduled by this class, so the caller must schedule it. The getter returns
	 * null once onFinish has run.
	 */
	public UCTimerTask getPlayTimerTask() {
		return mPlayTimerTask;
	}

}
