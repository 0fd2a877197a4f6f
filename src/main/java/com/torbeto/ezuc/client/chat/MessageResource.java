package com.torbeto.ezuc.client.chat;

import java.net.URL;

/**
 * URIs of the images the message page (WebView) shows: the frames of the playing-audio
 * animation of a received voice message (audio1..3), of one the user sent (audioSelf1..3) and of
 * a voicemail (voiceMail1..5), the resting voicemail icon, and the file icon.
 */
public class MessageResource {
	public static final String audio1IconURI = uri("images/message/audio_1.png");
	public static final String audio2IconURI = uri("images/message/audio_2.png");
	public static final String audio3IconURI = uri("images/message/audio_3.png");
	public static final String audioSelf1IconURI = uri("images/message/audio_self_1.png");
	public static final String audioSelf2IconURI = uri("images/message/audio_self_2.png");
	public static final String audioSelf3IconURI = uri("images/message/audio_self_3.png");
	public static final String voiceMail1IconURI = uri("images/message/voicemail_1.png");
	public static final String voiceMail2IconURI = uri("images/message/voicemail_2.png");
	public static final String voiceMail3IconURI = uri("images/message/voicemail_3.png");
	public static final String voiceMail4IconURI = uri("images/message/voicemail_4.png");
	public static final String voiceMail5IconURI = uri("images/message/voicemail_5.png");
	public static final String voiceMailIconURI = uri("images/message/voicemail.png");
	public static final String fileIconURI = uri("images/file.png");

	/**
	 * The class-path resource as a URI the WebView can load; "" when it is missing.
	 */
	static String uri(String path) {
		URL url = MessageResource.class.getClassLoader().getResource(path);
		return url == null ? "" : url.toExternalForm();
	}
}
