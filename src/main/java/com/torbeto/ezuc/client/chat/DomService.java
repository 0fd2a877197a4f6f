package com.torbeto.ezuc.client.chat;

import org.w3c.dom.Document;

/**
 * Access to the DOM of a chat view's page (the WebView document). Changes to it must be made on
 * the JavaFX application thread.
 */
public interface DomService {
	Document getDocument();
}
