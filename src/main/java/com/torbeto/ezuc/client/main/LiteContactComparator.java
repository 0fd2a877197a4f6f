package com.torbeto.ezuc.client.main;

import com.torbeto.ezuc.client.sorter.LiteContactListGenericSorter;

/**
 * Orders the contacts offered in the selection dialogs by display name, as the address book does.
 */
public class LiteContactComparator extends LiteContactListGenericSorter {
}
