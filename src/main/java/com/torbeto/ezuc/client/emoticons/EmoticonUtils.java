package com.torbeto.ezuc.client.emoticons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticon and sticker markup in chat text. A sticker message is one token
 * "[sticker:pack/id]" and nothing else; an emoticon is an inline token "[em:name]".
 */
public class EmoticonUtils {
	private static final Pattern STICKER = Pattern.compile("^\\[sticker:[\\w-]+/[\\w-]+\\]$");
	private static final Pattern EMOTICON = Pattern.compile("\\[em:(\\w+)\\]");

	private EmoticonUtils() {
	}

	/** Whether the message text is a sticker. */
	public static boolean isStickerContent(String content) {
		return content != null && STICKER.matcher(content.trim()).matches();
	}

	/**
	 * The text with every emoticon token written as "(name)", for places that show plain text
	 * (notifications); null for null.
	 */
	public static String getEmotionsTextOnly(String content) {
		if (content == null) {
			return null;
		}
		Matcher m = EMOTICON.matcher(content);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement("(" + m.group(1) + ")"));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
