package com.torbeto.ezuc.client.chat;

import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The attributes of one DOM element of a message (packetId, audioInfoIconId, audioInfoDurationId
 * ...), copied so they can be read off the JavaFX thread. An HTML DOM gives attribute names in
 * lower case, so names are kept and looked up in lower case: get("packetId") finds packetid.
 */
public class ElementAttrMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public ElementAttrMap() {
	}

	public ElementAttrMap(Element element) {
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			Node n = attrs.item(i);
			put(n.getNodeName(), n.getNodeValue());
		}
	}

	@Override
	public String put(String key, String value) {
		return super.put(key.toLowerCase(Locale.ROOT), value);
	}

	public String get(String key) {
		return super.get(key.toLowerCase(Locale.ROOT));
	}
}
