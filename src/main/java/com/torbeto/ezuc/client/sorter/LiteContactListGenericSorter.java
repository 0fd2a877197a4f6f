/*
 * Orders contacts by the full name from ContactManager, using the JID when that name is empty, and
 * compares the upper-cased keys with the inherited locale collator.
 */
package com.torbeto.ezuc.client.sorter;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.util.TextUtils;
import com.torbeto.mobile.ezuc.manager.ContactManager;

import java.util.Comparator;

public class LiteContactListGenericSorter extends SorterBase implements Comparator<LiteContact> {

    @Override
    public int compare(LiteContact contact1, LiteContact contact2) {
        String dispName1 = ContactManager.getContactFullName(contact1);
        String dispName2 = ContactManager.getContactFullName(contact2);

        // When the full name is empty, the JID stands in, so such contacts still sort by a real,
        // distinct key.
        String name1 = TextUtils.isEmpty(dispName1) ? contact1.getJid() : dispName1;
        String name2 = TextUtils.isEmpty(dispName2) ? contact2.getJid() : dispName2;

        return collator.compare(name1.toUpperCase(), name2.toUpperCase());
    }

}
