package com.torbeto.ezuc.client.component;

/**
 * The kind of list a GroupPanel belongs to; it picks the preference list that remembers
 * which groups are collapsed.
 */
public enum GroupPanelType {
	general
}
