package com.torbeto.ezuc.client.util;

import com.torbeto.ezuc.client.util.simulate.Log;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Key tones of the phone keypad: the DTMF pair of frequencies for a key, played for a short
 * moment on the default sound output. Without a sound output the tone is skipped.
 */
public class ToneUtil {
	private static final float SAMPLE_RATE = 8000f;
	private static final int TONE_MILLIS = 120;

	/** Row frequencies of 1 2 3 A / 4 5 6 B / 7 8 9 C / * 0 # D. */
	private static final int[] ROW_HZ = { 697, 770, 852, 941 };
	/** Column frequencies. */
	private static final int[] COL_HZ = { 1209, 1336, 1477, 1633 };
	private static final String KEYS = "123A456B789C*0#D";

	/**
	 * Plays the key's tone and returns when it has been played. A character that is not a keypad
	 * key plays nothing.
	 */
	public static void generateTone(char c) {
		byte[] samples = toneSamples(c);
		if (samples == null) {
			return;
		}
		play(samples, "key tone " + c);
	}

	/**
	 * The busy tone after a call ends: 480 + 620 Hz, three times 250 ms on and 250 ms off.
	 */
	public static void generateBusyTone() {
		int half = (int) (SAMPLE_RATE / 4);
		byte[] samples = new byte[half * 6];
		for (int beep = 0; beep < 3; beep++) {
			for (int i = 0; i < half; i++) {
				double t = i / SAMPLE_RATE;
				samples[beep * 2 * half + i] = (byte) ((Math.sin(2 * Math.PI * 480 * t) + Math.sin(2 * Math.PI * 620 * t)) * 50);
			}
		}
		play(samples, "busy tone");
	}

	/**
	 * Played as 16-bit little-endian PCM, which every sound output takes.
	 */
	private static void play(byte[] samples, String what) {
		byte[] pcm = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			pcm[2 * i + 1] = samples[i];
		}
		AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
		try (SourceDataLine line = AudioSystem.getSourceDataLine(format)) {
			line.open(format);
			line.start();
			line.write(pcm, 0, pcm.length);
			line.drain();
		} catch (Exception e) {
			Log.w(ToneUtil.class.getSimpleName(), "no sound output for " + what + ": " + e.getMessage());
		}
	}

	/**
	 * 8 kHz signed 8-bit samples of the two sine waves of the key, or null for a non-key.
	 */
	static byte[] toneSamples(char c) {
		int index = KEYS.indexOf(Character.toUpperCase(c));
		if (index < 0) {
			return null;
		}
		double low = ROW_HZ[index / 4];
		double high = COL_HZ[index % 4];
		int count = (int) (SAMPLE_RATE * TONE_MILLIS / 1000);
		byte[] samples = new byte[count];
		for (int i = 0; i < count; i++) {
			double t = i / SAMPLE_RATE;
			double v = Math.sin(2 * Math.PI * low * t) + Math.sin(2 * Math.PI * high * t);
			samples[i] = (byte) (v * 50);
		}
		return samples;
	}
}
