package com.torbeto.ezuc.client.util;

import com.torbeto.ezuc.client.util.simulate.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Audio file helpers of the phone: call recordings arrive as WAV and are kept as MP3.
 */
public class PlayAudioUtils {

	/**
	 * Encodes the PCM WAV file wav into the MP3 file mp3 (mono, 32 kbit/s, enough for speech),
	 * replacing what mp3 held.
	 */
	public static void waveToMp3(File wav, File mp3) throws IOException {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(new FileInputStream(wav)));
				OutputStream out = new FileOutputStream(mp3)) {
			AudioFormat source = in.getFormat();
			if (source.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || source.getSampleSizeInBits() != 16) {
				// The encoder takes 16-bit signed PCM only.
				AudioFormat pcm16 = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true, false);
				encode(AudioSystem.getAudioInputStream(pcm16, in), out);
			} else {
				encode(in, out);
			}
		} catch (UnsupportedAudioFileException e) {
			Log.e(PlayAudioUtils.class.getSimpleName(), "not a WAV file: " + wav, e);
			throw new IOException(e);
		}
	}

	private static void encode(AudioInputStream in, OutputStream out) throws IOException {
		LameEncoder encoder = new LameEncoder(in.getFormat(), 32, LameEncoder.CHANNEL_MODE_MONO,
				LameEncoder.QUALITY_MIDDLE, false);
		try {
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] buffer = new byte[encoder.getMP3BufferSize()];
			int read;
			while ((read = in.readNBytes(pcm, 0, pcm.length)) > 0) {
				int written = encoder.encodeBuffer(pcm, 0, read, buffer);
				out.write(buffer, 0, written);
			}
			int written = encoder.encodeFinish(buffer);
			out.write(buffer, 0, written);
		} finally {
			encoder.close();
		}
	}
}
