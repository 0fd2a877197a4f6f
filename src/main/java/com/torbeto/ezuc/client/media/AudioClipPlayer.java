package com.torbeto.ezuc.client.media;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

import com.torbeto.ezuc.client.util.simulate.Log;

/**
 * Plays one sound clip through Java Sound. The listener (may be null) is told each time the
 * clip stops, at its end or by stop(). Where the machine has no sound output the player stays
 * silent and every call does nothing.
 */
public class AudioClipPlayer {
	private final AudioClipPlayerListener listener;
	private Clip clip;

	public AudioClipPlayer(AudioInputStream stream, AudioClipPlayerListener listener) {
		this.listener = listener;
		try {
			Clip c = AudioSystem.getClip();
			c.open(stream);
			c.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP && this.listener != null) {
					this.listener.onAudioClipStop(this);
				}
			});
			clip = c;
		} catch (LineUnavailableException | IOException | IllegalArgumentException | SecurityException e) {
			Log.w(AudioClipPlayer.class.getSimpleName(), "no sound output: " + e.getMessage());
			clip = null;
		}
	}

	/** Plays from the current position. */
	public void play() {
		if (clip != null) {
			clip.start();
		}
	}

	public void stop() {
		if (clip != null) {
			clip.stop();
		}
	}

	/** Moves to the given time in milliseconds from the start. */
	public void goTo(int millis) {
		if (clip != null) {
			clip.setMicrosecondPosition(millis * 1000L);
		}
	}

	/** Sets the loudness from 0 (silent) to 1 (full). */
	public void adjustVolume(float volume) {
		if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
			return;
		}
		FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
		float v = Math.max(0f, Math.min(1f, volume));
		float dB = v == 0f ? gain.getMinimum() : (float) (20.0 * Math.log10(v));
		gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), dB)));
	}
}
