/*
 * Orders plain name strings case-insensitively by upper-casing both and comparing them with the
 * inherited locale collator.
 */
package com.torbeto.ezuc.client.sorter;

import java.util.Comparator;

public class NameListGenericSorter extends SorterBase implements Comparator<String> {

    @Override
    public int compare(String name1, String name2) {
        return collator.compare(name1.toUpperCase(), name2.toUpperCase());
    }

}
