/*
 * Orders chat room members for display: admins come first, then members whose JID is not a
 * phone-number JID, and ties are broken by comparing upper-cased titles with the locale collator
 * from SorterBase.
 */
package com.torbeto.ezuc.client.sorter;

import com.torbeto.ezuc.client.annotation.MigratedFromMobileApp;
import com.torbeto.ezuc.client.chat.ChatRoomMember;
import com.torbeto.mobile.ezuc.util.JidUtil;

import java.util.Comparator;

@MigratedFromMobileApp
public class ChatRoomMemberListSorter extends SorterBase implements Comparator<ChatRoomMember> {

    @Override
    public int compare(ChatRoomMember lhs, ChatRoomMember rhs) {
        boolean isAdmin1 = lhs.isAdmin();

        boolean isAdmin2 = rhs.isAdmin();

        // A negative result puts lhs first, so an admin lhs against a non-admin rhs returns -1 and
        // sorts ahead.
        if (!isAdmin1 && isAdmin2) return 1;
        if (isAdmin1 && !isAdmin2) return -1;

        String title1 = lhs.getTitle();
        String title2 = rhs.getTitle();

        boolean notPhone1 = !JidUtil.isPhoneNumberJid(lhs.getJid());
        boolean notPhone2 = !JidUtil.isPhoneNumberJid(rhs.getJid());

        // Among members with the same admin flag, a phone-number JID sorts after one that is not;
        // for example, phone lhs against non-phone rhs returns 1.
        if (!notPhone1 && notPhone2) return 1;
        if (notPhone1 && !notPhone2) return -1;

        if (!notPhone1 && !notPhone2)
            return collator.compare(title1.toUpperCase(), title2.toUpperCase());

        return collator.compare(title1.toUpperCase(), title2.toUpperCase());
    }
}
