package com.torbeto.ezuc.client.chat;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The attributes of one DOM element of a message (packetId, audioInfoIconId, audioInfoDurationId
 * ...), copied so they can be read off the JavaFX thread.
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

	public String get(String key) {
		return super.get(key);
	}
}
