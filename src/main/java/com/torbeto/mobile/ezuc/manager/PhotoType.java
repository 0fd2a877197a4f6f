package com.torbeto.mobile.ezuc.manager;

/**
 * Size of a contact photo: SMALL is the list and chat head icon (the "_s" file, UC_PHOTO), BIG the
 * profile picture (the "_b" file, UC_BIGPHOTO).
 */
public enum PhotoType {
	SMALL, BIG
}
