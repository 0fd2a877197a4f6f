/*
 * Orders address book groups by how close their id path is to the current user's department path.
 * The constructor loads the user's own contact and derives two shorter paths from its department
 * path. compare ranks the exact department first, then groups under that path, then under the
 * upper level, then under the top level. Any "location" group goes after all others, and remaining
 * ties fall to the collated, upper-cased ids.
 */
package com.torbeto.ezuc.client.sorter;

import com.torbeto.ezuc.bean.LiteContact;
import com.torbeto.ezuc.client.addressbook.AddressBookGroup;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.manager.ContactManager;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.Comparator;

public class DepartmentContactListSorter extends SorterBase implements Comparator<AddressBookGroup<LiteContact>> {
    private String departmentPath = null;
    private String upperLevel = null;
    private String topLevel = null;

    public DepartmentContactListSorter(Context ctx) {
        LiteContact mySelf = ContactManager.getContact(ctx, PreferencesUtil.getUserJid(ctx));
        departmentPath = mySelf.getDepartmentNamePath();

        // For example, path "A/B/C" gives upperLevel "A/B" and topLevel "A"; a path with no slash
        // sets both to the whole path.
        int lastIndex = departmentPath.lastIndexOf("/");

        if (lastIndex != -1)
            upperLevel = departmentPath.substring(0, lastIndex);
        else
            upperLevel = departmentPath;

        int firstIndex = departmentPath.indexOf("/");

        if (firstIndex != -1)
            topLevel = departmentPath.substring(0, firstIndex);
        else
            topLevel = departmentPath;
    }

    @Override
    public int compare(AddressBookGroup<LiteContact> group1, AddressBookGroup<LiteContact> group2) {
        String g1 = group1.getId();
        String g2 = group2.getId();

        // Checked before the department rules, so a "location" group sorts after every other
        // group, even one matching the user's own department.
        if (g1.equalsIgnoreCase("location") && !g2.equalsIgnoreCase("location"))
            return 1;

        if (!g1.equalsIgnoreCase("location") && g2.equalsIgnoreCase("location"))
            return -1;

        if (g1.equals(departmentPath) && !g2.equals(departmentPath))
            return -1;

        if (!g1.equals(departmentPath) && g2.equals(departmentPath))
            return 1;

        // These are plain string-prefix tests, so with path "A/B" a group "A/BX" counts as under
        // the department too.
        if (g1.startsWith(departmentPath) && !g2.startsWith(departmentPath))
            return -1;

        if (!g1.startsWith(departmentPath) && g2.startsWith(departmentPath))
            return 1;

        if (upperLevel != null) {
            if (g1.startsWith(upperLevel) && !g2.startsWith(upperLevel))
                return -1;

            if (!g1.startsWith(upperLevel) && g2.startsWith(upperLevel))
                return 1;
        }

        // The top-level test catches groups that share only the first path segment with the user,
        // ranking them ahead of unrelated groups.
        if (topLevel != null) {
            if (g1.startsWith(topLevel) && !g2.startsWith(topLevel))
                return -1;

            if (!g1.startsWith(topLevel) && g2.startsWith(topLevel))
                return 1;
        }

        return collator.compare(g1.toUpperCase(), g2.toUpperCase());
    }
}
