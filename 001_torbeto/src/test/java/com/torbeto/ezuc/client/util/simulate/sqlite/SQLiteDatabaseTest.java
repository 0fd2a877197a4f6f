package com.torbeto.ezuc.client.util.simulate.sqlite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torbeto.ezuc.client.bean.SysSummaryItem;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.mobile.ezuc.db.UCDBSummary;

class SQLiteDatabaseTest {

	private static SysSummaryItem read(SQLiteDatabase db, long id) {
		Cursor c = db.query(UCDBSummary.TABLE_CONTACT_SUMMARY_DOC, UCDBSummary.selectColumns,
				UCDBSummary.KEY_CONTACT_LOG_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		if (!c.moveToFirst())
			return null;
		SysSummaryItem item = new SysSummaryItem();
		UCDBSummary.setSummaryValue(c, item);
		return item;
	}

	@Test
	void summaryRowRoundTripWithNulls(@TempDir Path dir) throws Exception {
		File file = dir.resolve("db").resolve("test").toFile();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file);
		UCDBSummary.createSummaryTable(db);
		JSONObject summary = new JSONObject("{\"id\":41,\"uniqueId\":\"u-1\",\"summaryNote\":\"first\","
				+ "\"summaryLastUpdateTime\":1000,\"customerId\":0,\"summaryCategoryIds\":\"3,17\"}");
		assertTrue(db.insert(UCDBSummary.TABLE_CONTACT_SUMMARY_DOC, null, UCDBSummary.createContentValues(summary)) >= 0);
		db.close();

		db = SQLiteDatabase.openOrCreateDatabase(file); // closing a handle keeps the data
		SysSummaryItem item = read(db, 41);
		assertEquals(",3,17,", item.getSummaryCategoryIds());
		assertNull(item.getCustomerName());
		assertEquals(0L, item.getCustomerId());
		assertEquals(0L, item.getAppId());
		assertNull(item.getSummaryOutcomeIds());

		summary.put("summaryNote", "second").put("customerId", 9).put("customerNo", "C9").put("appId", 5);
		summary.remove("summaryCategoryIds");
		assertEquals(1, db.update(UCDBSummary.TABLE_CONTACT_SUMMARY_DOC, UCDBSummary.createContentValues(summary),
				UCDBSummary.KEY_CONTACT_LOG_ID + " = ?", new String[] { "41" }));
		item = read(db, 41);
		assertEquals("second", item.getSummaryNote());
		assertEquals(",3,17,", item.getSummaryCategoryIds()); // absent key leaves the column
		assertEquals(9L, item.getCustomerId());
		assertEquals("C9", item.getCustomerNo());
		assertEquals(5L, item.getAppId());

		assertEquals(1, db.delete(UCDBSummary.TABLE_CONTACT_SUMMARY_DOC, null, null));
		assertNull(read(db, 41));
		db.close();
		assertFalse(db.isOpen());
	}
}
