package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.manager.ContactManager;

/**
 * How the selection dialogs name a colleague: full name (or jid) and extension.
 */
final class ContactDisplay {
    private ContactDisplay() {
    }

    static String text(LiteContact contact) {
        if (contact == null) return "";
        String name = ContactManager.getContactFullName(contact);
        if (TextUtils.isEmpty(name)) name = contact.getJid();
        return TextUtils.isEmpty(contact.getExt()) ? name : name + " (" + contact.getExt() + ")";
    }
}
