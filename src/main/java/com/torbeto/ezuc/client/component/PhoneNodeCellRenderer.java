/*
 * Renders list entries as HTML built from a Node's name, number and optional site, after the
 * default renderer has set the colours for selection and focus. Values that are not a Node keep
 * the default renderer's text.
 */
package com.torbeto.ezuc.client.component;

import com.torbeto.ezuc.client.UIConstants;
import com.torbeto.ezuc.client.bean.Node;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * One row of the phone picker: the number in bold after whose number it is, and, when the picker
 * shows sites, the site in brackets, e.g. "Mary Chen  2203  (Taipei)".
 */
public class PhoneNodeCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 2315963095373521974L;

	private final boolean mShowSite;

	public PhoneNodeCellRenderer(boolean showSite) {
		mShowSite = showSite;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Runs first so the selection colours and the default label state are in place; only the
		// text is replaced afterwards.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof Node node) {
			StringBuilder text = new StringBuilder("<html>");
			if (node.getName() != null) {
				text.append(escape(node.getName())).append("&nbsp;&nbsp;");
			}
			text.append("<b>").append(escape(node.getNumber())).append("</b>");
			if (mShowSite && node.getSiteName() != null) {
				text.append("&nbsp;&nbsp;(").append(escape(node.getSiteName())).append(")");
			}
			setText(text.append("</html>").toString());
		}
		setFont(UIConstants.FONT_14_PLAIN);
		setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		return this;
	}

	private static String escape(String s) {
		if (s == null) {
			return "";
		}
		// Escaping keeps a name containing & or < from being read as HTML markup; "&" is replaced
		// first so that the entities added after it are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
