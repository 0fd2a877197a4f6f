package com.torbeto.ezuc.client.component;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * File chooser for uploads. FAX_TYPES holds the file extensions (lower case, without the dot)
 * the server accepts for a fax; the login reply fills it from the network thread.
 */
public class UCUploadFileChooser extends JFileChooser {
	public static final List<String> FAX_TYPES = new CopyOnWriteArrayList<>();
}
