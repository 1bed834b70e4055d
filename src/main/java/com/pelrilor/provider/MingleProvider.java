/*
 * Maps each content URI to one of two SQLite tables and runs the query, insert, update or delete
 * there through a lazily opened helper. Every data method goes through getTableName, so an
 * unmatched URI fails with IllegalArgumentException before the database is touched. Every write
 * notifies observers of the same URI it was given, and query registers its cursor on that URI,
 * which is what ties readers to writers.
 */
package com.pelrilor.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the logged person and the received push messages, one table per MingleContent class.
 * SettingsActivity exports the database file by its name, MingleProvider.db.
 */
public class MingleProvider extends ContentProvider {

	public static final String AUTHORITY = "com.pelrilor.provider.MingleProvider";

	private static final String DATABASE_NAME = "MingleProvider.db";

	private static final int DATABASE_VERSION = 1;

	private static final int DB_PERSON = 1;

	private static final int DB_PUSH = 2;

	/**
	 * Only the bare table path is registered, with no id pattern, so a URI with a row id appended,
	 * like the one insert returns, matches nothing here.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, MingleContent.DbPerson.TABLE_NAME, DB_PERSON);
		sUriMatcher.addURI(AUTHORITY, MingleContent.DbPush.TABLE_NAME, DB_PUSH);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs once, when the database file does not exist yet, and creates both tables in the
		 * same call.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			MingleContent.DbPerson.createTable(db);
			MingleContent.DbPush.createTable(db);
		}

		/**
		 * Called only when DATABASE_VERSION is raised above the version stored in the file; each
		 * table class migrates itself from oldVersion to newVersion.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			MingleContent.DbPerson.upgradeTable(db, oldVersion, newVersion);
			MingleContent.DbPush.upgradeTable(db, oldVersion, newVersion);
		}
	}

	private DatabaseHelper mDatabaseHelper;

	/**
	 * Only builds the helper; the database file is opened, or created, on the first
	 * getReadableDatabase or getWritableDatabase call below.
	 */
	@Override
	public boolean onCreate() {
		mDatabaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	private String getTableName(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case DB_PERSON:
			return MingleContent.DbPerson.TABLE_NAME;
		case DB_PUSH:
			return MingleContent.DbPush.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case DB_PERSON:
			return MingleContent.DbPerson.TYPE_DIR_TYPE;
		case DB_PUSH:
			return MingleContent.DbPush.TYPE_DIR_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mDatabaseHelper.getReadableDatabase().query(getTableName(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
		// Lets a CursorLoader on this URI reload when a write below notifies it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted; that value is still
		// appended to the returned URI, and observers are still notified.
		long id = mDatabaseHelper.getWritableDatabase().insert(getTableName(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDatabaseHelper.getWritableDatabase().update(getTableName(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row of the table.
		int count = mDatabaseHelper.getWritableDatabase().delete(getTableName(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
