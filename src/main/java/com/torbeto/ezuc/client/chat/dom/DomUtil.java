package com.torbeto.ezuc.client.chat.dom;

import javafx.application.Platform;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for the WebView DOM of the message area; they must run on the JavaFX thread.
 */
public class DomUtil {

	public static void checkThread() throws UCThreadException {
		if (!Platform.isFxApplicationThread()) {
			throw new UCThreadException("DOM accessed from thread " + Thread.currentThread().getName());
		}
	}

	/**
	 * Removes the text children of element (a null element is left alone).
	 */
	public static void cleanTextNodes(Element element) throws UCThreadException {
		checkThread();
		if (element == null) {
			return;
		}
		Node child = element.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE) {
				element.removeChild(child);
			}
			child = next;
		}
	}
}
