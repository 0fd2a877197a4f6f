/*
 * Keeps bulletins in two tables: one Bulletin row per id with the header columns, the content, the
 * subject photo and a detailSaved flag, and BulletinAttachment rows keyed by bulletin id and file
 * index. A header is inserted with detailSaved 0, and getNoDetailBulletinIds lists the ids still
 * waiting for their detail. saveBulletinDetails then fills the detail columns, sets the flag to 1
 * and rewrites the file rows. Each call goes through the UCDBBase helpers, so each one opens and
 * closes the database on its own.
 */
package com.torbeto.mobile.ezuc.db;

import com.torbeto.ezuc.bean.web.LiteBulletinAttachment;
import com.torbeto.ezuc.bean.web.LiteBulletinDetail;
import com.torbeto.ezuc.bean.web.LiteBulletinHeader;
import com.torbeto.ezuc.client.util.simulate.ContentValues;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Cursor;
import com.torbeto.ezuc.client.util.simulate.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Bulletins (table Bulletin: the header, and the detail once saved) and their files (table
 * BulletinAttachment, one row per bulletin and file index).
 */
public class UCDBBulletin extends UCDBBase {
	public static final String TABLE_BULLETIN = "Bulletin";
	public static final String TABLE_BULLETIN_ATTACHMENT = "BulletinAttachment";
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE_NAME = "typeName";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_START = "startTime";
	public static final String KEY_END = "endTime";
	public static final String KEY_READ = "readFlag";
	public static final String KEY_MARK = "markFlag";
	public static final String KEY_READ_COUNT = "readCount";
	public static final String KEY_PUBLISHER_NAME = "publisherName";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_SUBJECT_PHOTO = "subjectPhoto";
	public static final String KEY_DETAIL_SAVED = "detailSaved";
	public static final String KEY_BULLETIN_ID = "bulletinId";
	public static final String KEY_INDEX = "attIndex";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_FILE_SIZE = "fileSize";
	public static final String KEY_URL = "url";

	/**
	 * Order must match the index reads in readHeader.
	 */
	public static final String[] headerColumns = { KEY_ID, KEY_TYPE_NAME, KEY_SUBJECT, KEY_START, KEY_END, KEY_READ,
			KEY_MARK, KEY_READ_COUNT, KEY_PUBLISHER_NAME };

	/**
	 * dropFirst applies to both tables, so a rebuild empties headers and files together. The
	 * attachment key (bulletinId, attIndex) allows one row per index; a repeated pair fails, and
	 * insert logs it and returns -1.
	 */
	public static void createTable(SQLiteDatabase db, boolean dropFirst) {
		createTable(db, TABLE_BULLETIN,
				KEY_ID + " BIGINT PRIMARY KEY, " +
				KEY_TYPE_NAME + " LONGVARCHAR, " +
				KEY_SUBJECT + " LONGVARCHAR, " +
				KEY_START + " BIGINT, " +
				KEY_END + " BIGINT, " +
				KEY_READ + " INTEGER, " +
				KEY_MARK + " INTEGER, " +
				KEY_READ_COUNT + " INTEGER, " +
				KEY_PUBLISHER_NAME + " LONGVARCHAR, " +
				KEY_CONTENT + " LONGVARCHAR, " +
				KEY_SUBJECT_PHOTO + " LONGVARCHAR, " +
				KEY_DETAIL_SAVED + " INTEGER", dropFirst);
		createTable(db, TABLE_BULLETIN_ATTACHMENT,
				KEY_BULLETIN_ID + " BIGINT, " +
				KEY_INDEX + " INTEGER, " +
				KEY_FILE_NAME + " LONGVARCHAR, " +
				KEY_FILE_SIZE + " BIGINT, " +
				KEY_URL + " LONGVARCHAR, " +
				"PRIMARY KEY (" + KEY_BULLETIN_ID + ", " + KEY_INDEX + ")", dropFirst);
	}

	/**
	 * The id and the detail columns are left out, so an update with these values touches only the
	 * header, and addBulletinHeader adds the id itself.
	 */
	private static ContentValues createHeaderValues(LiteBulletinHeader header) {
		ContentValues values = new ContentValues();
		values.put(KEY_TYPE_NAME, header.getTypeName());
		values.put(KEY_SUBJECT, header.getSubject());
		values.put(KEY_START, header.getStart());
		values.put(KEY_END, header.getEnd());
		values.put(KEY_READ, flag(header.isRead()));
		values.put(KEY_MARK, flag(header.isMark()));
		values.put(KEY_READ_COUNT, header.getReadCount());
		values.put(KEY_PUBLISHER_NAME, header.getPublisherName());
		return values;
	}

	private static LiteBulletinHeader readHeader(Cursor c) {
		LiteBulletinHeader header = new LiteBulletinHeader();
		header.setId(c.getLong(0));
		header.setTypeName(c.getString(1));
		header.setSubject(c.getString(2));
		header.setStart(c.getLong(3));
		header.setEnd(c.getLong(4));
		// Only the stored 1, which flag writes for true, reads back as true; any other value reads
		// as false.
		header.setRead(c.getInt(5) == 1);
		header.setMark(c.getInt(6) == 1);
		header.setReadCount(c.getInt(7));
		header.setPublisherName(c.getString(8));
		return header;
	}

	public static boolean existBulletinById(Context ctx, long bulletinId) {
		return exists(ctx, TABLE_BULLETIN, KEY_ID, KEY_ID + " = ?", args(bulletinId));
	}

	/**
	 * New rows start with detailSaved 0 so that getNoDetailBulletinIds picks them up. An id that
	 * is already stored breaks the primary key; insert logs the error and the stored row stays as
	 * it was.
	 */
	public static void addBulletinHeader(Context ctx, LiteBulletinHeader header) {
		ContentValues values = createHeaderValues(header);
		values.put(KEY_ID, header.getId());
		values.put(KEY_DETAIL_SAVED, flag(false));
		insert(ctx, TABLE_BULLETIN, values);
	}

	/**
	 * Rewrites the header columns; the saved detail stays.
	 */
	public static void updateBulletinHeader(Context ctx, LiteBulletinHeader header) {
		update(ctx, TABLE_BULLETIN, createHeaderValues(header), KEY_ID + " = ?", args(header.getId()));
	}

	/**
	 * Null when the bulletin is not stored.
	 */
	public static LiteBulletinHeader getBulletinHeader(Context ctx, long bulletinId) {
		return queryFirst(ctx, TABLE_BULLETIN, headerColumns, KEY_ID + " = ?", args(bulletinId), null,
				UCDBBulletin::readHeader);
	}

	/**
	 * Every bulletin, the latest start first.
	 */
	public static List<LiteBulletinHeader> getBulletinHeaderList(Context ctx) {
		// id DESC breaks ties among equal start times, so two bulletins both starting at 1000 come
		// out as id 8 before id 5 on every call.
		return queryList(ctx, TABLE_BULLETIN, headerColumns, null, null, KEY_START + " DESC, " + KEY_ID + " DESC",
				UCDBBulletin::readHeader);
	}

	/**
	 * Null when the bulletin is not stored. Before its detail is saved the content and subject
	 * photo are null and the file list is empty.
	 */
	public static LiteBulletinDetail getBulletinDetail(Context ctx, Long bulletinId) {
		LiteBulletinDetail detail = queryFirst(ctx, TABLE_BULLETIN, new String[] { KEY_ID, KEY_CONTENT,
				KEY_SUBJECT_PHOTO }, KEY_ID + " = ?", args(bulletinId), null, c -> {
					LiteBulletinDetail d = new LiteBulletinDetail();
					d.setId(c.getLong(0));
					d.setContent(c.getString(1));
					d.setSubjectPhoto(c.getString(2));
					return d;
				});
		if (detail != null) {
			// Files come back sorted by attIndex, not in insertion order. A bulletin with no file
			// rows gets an empty list, because queryList builds a list even when nothing matches.
			detail.setFiles(queryList(ctx, TABLE_BULLETIN_ATTACHMENT, new String[] { KEY_INDEX, KEY_FILE_NAME,
					KEY_FILE_SIZE, KEY_URL }, KEY_BULLETIN_ID + " = ?", args(bulletinId), KEY_INDEX, c -> {
						LiteBulletinAttachment att = new LiteBulletinAttachment();
						att.setIndex(c.getInt(0));
						att.setFileName(c.getString(1));
						att.setFileSize(c.getLong(2));
						att.setUrl(c.getString(3));
						return att;
					}));
		}
		return detail;
	}

	/**
	 * Ids of the stored bulletins whose detail has not been saved yet.
	 */
	public static List<Long> getNoDetailBulletinIds(Context ctx) {
		return queryList(ctx, TABLE_BULLETIN, new String[] { KEY_ID }, KEY_DETAIL_SAVED + " = ?", args(0), KEY_ID,
				c -> c.getLong(0));
	}

	/**
	 * Stores the content, the subject photo and the file list of a stored bulletin.
	 */
	public static void saveBulletinDetails(Context ctx, LiteBulletinDetail detail) {
		// Holding the helper lock for the whole save keeps other threads that lock the helper from
		// seeing the flag set before the files are rewritten. The base calls lock the same monitor
		// again, which a Java thread may do on a lock it already holds. The steps are still
		// separate writes, each with its own open and close, and each failure is only logged.
		UCDBHelper helper = UCDBHelper.getDB(ctx);
		synchronized (helper) {
			ContentValues values = new ContentValues();
			values.put(KEY_CONTENT, detail.getContent());
			values.put(KEY_SUBJECT_PHOTO, detail.getSubjectPhoto());
			values.put(KEY_DETAIL_SAVED, flag(true));
			// Expects the bulletin row to exist already: update changes no row when it is missing,
			// while the attachment rows below are still written.
			update(ctx, TABLE_BULLETIN, values, KEY_ID + " = ?", args(detail.getId()));
			// Old file rows go first so that a shorter new list leaves no stale indexes; a null
			// file list therefore leaves the bulletin with no files.
			delete(ctx, TABLE_BULLETIN_ATTACHMENT, KEY_BULLETIN_ID + " = ?", args(detail.getId()));
			for (int i = 0; detail.getFiles() != null && i < detail.getFiles().size(); i++) {
				LiteBulletinAttachment att = detail.getFiles().get(i);
				ContentValues attValues = new ContentValues();
				attValues.put(KEY_BULLETIN_ID, detail.getId());
				// The stored index is the attachment's own index, not the loop position, so two
				// files carrying the same index clash on the primary key and only the first is
				// kept.
				attValues.put(KEY_INDEX, att.getIndex());
				attValues.put(KEY_FILE_NAME, att.getFileName());
				attValues.put(KEY_FILE_SIZE, att.getFileSize());
				attValues.put(KEY_URL, att.getUrl());
				insert(ctx, TABLE_BULLETIN_ATTACHMENT, attValues);
			}
		}
	}

	public static void saveBulletinReadcount(Context ctx, long bulletinId, int readCount) {
		ContentValues values = new ContentValues();
		values.put(KEY_READ_COUNT, readCount);
		update(ctx, TABLE_BULLETIN, values, KEY_ID + " = ?", args(bulletinId));
	}

	public static void markBulletinAsMarked(Context ctx, long bulletinId, boolean marked) {
		ContentValues values = new ContentValues();
		values.put(KEY_MARK, flag(marked));
		update(ctx, TABLE_BULLETIN, values, KEY_ID + " = ?", args(bulletinId));
	}

	public static void markBulletinAsReaded(Context ctx, long bulletinId) {
		ContentValues values = new ContentValues();
		values.put(KEY_READ, flag(true));
		update(ctx, TABLE_BULLETIN, values, KEY_ID + " = ?", args(bulletinId));
	}

	public static int countBulletinUnread(Context ctx) {
		// Counts the rows whose readFlag is 0; markBulletinAsReaded sets the flag to 1, which
		// takes that bulletin out of the count. The long from queryLong is narrowed to int.
		return (int) queryLong(ctx, TABLE_BULLETIN, "COUNT(*)", KEY_READ + " = ?", args(0));
	}

	public static void deleteBulletin(Context ctx, Long bulletinId) {
		// Files are deleted before the bulletin row. The two deletes take the lock separately, so
		// a reader can run between them.
		delete(ctx, TABLE_BULLETIN_ATTACHMENT, KEY_BULLETIN_ID + " = ?", args(bulletinId));
		delete(ctx, TABLE_BULLETIN, KEY_ID + " = ?", args(bulletinId));
	}

	public static void deleteAllBulletin(Context ctx) {
		delete(ctx, TABLE_BULLETIN_ATTACHMENT, null, null);
		delete(ctx, TABLE_BULLETIN, null, null);
	}
}
