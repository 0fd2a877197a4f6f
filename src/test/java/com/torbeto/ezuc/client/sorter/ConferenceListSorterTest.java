/*
 * Checks that ConferenceListSorter ties rooms with no number and puts them before numbered rooms,
 * which a sort over a mixed list relies on.
 */
package com.torbeto.ezuc.client.sorter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torbeto.ezuc.bean.web.LiteConferenceRoom;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.mobile.ezuc.agent.StandInFixture;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConferenceListSorterTest {

	static LiteConferenceRoom room(long id, String roomNo) {
		LiteConferenceRoom r = new LiteConferenceRoom();
		r.setId(id);
		r.setRoomNo(roomNo);
		return r;
	}

	@Test
	void roomsWithoutNumberTieAndComeFirstSoASortKeepsTheContract(@TempDir Path home) {
		// The sorter is built with user.home on the temp dir and a stored meetme prefix; user.home
		// is put back right after, so later writes do not go into the temp dir being deleted.
		String oldHome = System.getProperty("user.home");
		StandInFixture.home(home);
		Context ctx = new Context();
		PreferencesUtil.setMeetmePrefixOld(ctx, "[{\"siteId\":\"1\",\"meetmePrefix\":\"8\"}]");
		ConferenceListSorter sorter = new ConferenceListSorter(ctx);
		System.setProperty("user.home", oldHome);
		assertEquals(0, sorter.compare(room(1, null), room(2, null)));

		List<LiteConferenceRoom> rooms = new ArrayList<LiteConferenceRoom>();
		// Example: 40 rooms, 20 with even ids and no number, and 20 with odd ids numbered 100 - i,
		// which gives 99 down to 61. After sorting, the 20 unnumbered rooms fill indexes 0 to 19,
		// and 61 and 63 follow at 20 and 21. So subList(19, 22) must read null, 61, 63.
		for (int i = 0; i < 40; i++) {
			rooms.add(room(i, i % 2 == 0 ? null : String.valueOf(100 - i)));
		}
		Collections.sort(rooms, sorter);
		List<String> numbers = new ArrayList<String>();
		for (LiteConferenceRoom r : rooms.subList(19, 22)) {
			numbers.add(r.getRoomNo());
		}
		assertEquals(java.util.Arrays.asList(null, "61", "63"), numbers);
	}
}
