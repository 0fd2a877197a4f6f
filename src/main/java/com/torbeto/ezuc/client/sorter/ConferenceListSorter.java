/*
 * Orders conference rooms by a number formed by joining the meet-me prefix, fetched once in the
 * constructor, to each room number and parsing the result as an int.
 */
package com.torbeto.ezuc.client.sorter;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.manager.OutboundPrefixManager;

import java.util.Comparator;

public class ConferenceListSorter implements Comparator<LiteConferenceRoom> {
    /**
     * Set only in the constructor, so a sorter keeps the prefix it was built with for all later
     * comparisons.
     */
    String prefix = null;

    public ConferenceListSorter(Context ctx) {
        prefix = OutboundPrefixManager.getMeetmePrefix(ctx);
    }

    @Override
    public int compare(LiteConferenceRoom conf1, LiteConferenceRoom conf2) {
        // This is string concatenation, not addition: prefix "9" and room "12" give "912".
        String txtTitle1 = conf1.getRoomNo() != null ? prefix + conf1.getRoomNo() : null;
        String txtTitle2 = conf2.getRoomNo() != null ? prefix + conf2.getRoomNo() : null;

        // A room with no number sorts before a numbered room; two rooms without one tie.
        if (txtTitle1 == null)
            return txtTitle2 == null ? 0 : -1;

        if (txtTitle2 == null)
            return 1;

        // If parsing fails, for example on a non-numeric prefix or room number, the value stays
        // MAX_VALUE. That room then sorts after every parsable one, and two unparsable rooms tie.
        int roomNo1 = Integer.MAX_VALUE;

        try {
            roomNo1 = Integer.parseInt(txtTitle1);
        } catch (Exception e) {
        }

        int roomNo2 = Integer.MAX_VALUE;

        try {
            roomNo2 = Integer.parseInt(txtTitle2);
        } catch (Exception e) {
        }

        if (roomNo1 > roomNo2)
            return 1;

        if (roomNo1 < roomNo2)
            return -1;

        return 0;
    }
}
