package com.torbeto.ezuc.client.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Sound files shipped with the program (inside the jar or on the class path).
 */
public class Archive {

	private Archive() {
	}

	/**
	 * The sound at url, read into memory first (a stream from a jar cannot be rewound).
	 *
	 * @throws UnsupportedAudioFileException when the data is no audio format Java Sound reads
	 * @throws UncheckedIOException when the file cannot be read (or url is null)
	 */
	public static AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException {
		if (url == null) {
			throw new UncheckedIOException(new IOException("no sound file"));
		}
		try (InputStream in = url.openStream()) {
			byte[] data = in.readAllBytes();
			return AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + url, e);
		}
	}
}
