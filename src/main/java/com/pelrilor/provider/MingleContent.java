/*
 * Describes the SQLite schema for two tables, dbPerson and dbPush, and supplies the SQL and
 * binding code to create them, upgrade them and insert rows in bulk. Each nested table class keeps
 * one enum of column names and SQL types. The enum's declaration order is reused everywhere: in
 * the projection array, the CREATE TABLE column list, the INSERT column list and the sequence of
 * bind calls. The statement built by getBulkInsertString has one placeholder per column in that
 * order, so bindValuesInBulkInsert fills positions 1 to n of a statement compiled from it. Adding,
 * removing or reordering a column therefore means editing all of these places in step.
 */
package com.pelrilor.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.pelrilor.provider.util.ColumnMetadata;

/**
 * Acts as a namespace. The base is abstract and its only constructor is private, so only the
 * nested table classes can extend it, because nested classes may call a private constructor of
 * their enclosing class.
 */
public abstract class MingleContent {

	/**
	 * Root URI shared by both tables. Each table's CONTENT_URI is this string followed by a slash
	 * and its table name.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.pelrilor.provider.MingleProvider");

	private MingleContent() {
		// no need to instantiate
	}

	/**
	 * Schema and insert helpers for the dbPerson table. Like its sibling, it has only static
	 * members, and its private constructor prevents instances.
	 */
	public static final class DbPerson extends MingleContent {
		/**
		 * The mime type of a directory of items.
		 */
		public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/mingle-dbperson";

		/**
		 * The mime type of a single item.
		 */
		public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/mingle-dbperson";

		/**
		 * Column list for dbPerson. Declaration order matters because getIndex returns the
		 * ordinal, and PROJECTION, CREATE TABLE, INSERT and the bind sequence all follow this same
		 * order. Inserting a constant in the middle shifts the index of every column after it.
		 */
		public static enum Columns implements ColumnMetadata {
			ABOUT_ME("aboutMe", "text"), ADDRESS_CITY("addressCity", "text"), ADDRESS_COUNTRY("addressCountry",
					"text"), ADDRESS_POSTAL_CODE("addressPostalCode", "text"), ADDRESS_STREET_NUMBER(
					"addressStreetNumber", "text"), DATE_OF_BIRTH("dateOfBirth", "integer"), DISPLAY_NAME(
					"displayName", "text"), EMAIL("email", "text"), GENDER("gender", "integer"), ID("_id", "integer"), MINGLE_ID(
					"mingleId", "text"), IMAGE_REF("imageRef", "text"), IS_ACTIVE("isActive", "integer"), IS_AVAILABLE_FOR_CHAT(
					"isAvailableForChat", "integer"), MOBILE_PHONE("mobilePhone", "text"), PUBLISH_POSTS_TO_FACEBOOK(
					"publishPostsToFacebook", "integer"), ALLOW_PUSH_NOTIFICATIONS("allowPushNotifications", "integer"), REGISTRATION_TIME(
					"registrationTime", "integer"), IS_BLOCKED("isBlocked", "integer");

			/**
			 * Column name as written into SQL and used as the ContentValues key when binding.
			 */
			private final String mName;

			/**
			 * Type written after the name in CREATE TABLE; here either text or integer.
			 */
			private final String mType;

			private Columns(String name, String type) {
				mName = name;
				mType = type;
			}

			/**
			 * Returns the ordinal, which equals the column's position in PROJECTION. For example,
			 * ID is the tenth constant, so getIndex gives 9 and PROJECTION[9] is _id. This lets a
			 * cursor opened with PROJECTION be read by index.
			 */
			@Override
			public int getIndex() {
				return this.ordinal();
			}

			@Override
			public String getName() {
				return mName;
			}

			@Override
			public String getType() {
				return mType;
			}
		}

		/**
		 * Used in the URI path, in every SQL statement and in the drop during upgradeTable.
		 * Renaming it changes both the URI and the table on disk.
		 */
		public static final String TABLE_NAME = "dbPerson";

		/**
		 * Built once at class load by joining the root URI string, a slash and TABLE_NAME, then
		 * parsing the result.
		 */
		public static final Uri CONTENT_URI = Uri.parse(MingleContent.CONTENT_URI + "/" + TABLE_NAME);

		/**
		 * All 19 column names in enum order, so the array position of each name matches its
		 * getIndex.
		 */
		public static final String[] PROJECTION = new String[] { Columns.ABOUT_ME.getName(),
				Columns.ADDRESS_CITY.getName(), Columns.ADDRESS_COUNTRY.getName(),
				Columns.ADDRESS_POSTAL_CODE.getName(), Columns.ADDRESS_STREET_NUMBER.getName(),
				Columns.DATE_OF_BIRTH.getName(), Columns.DISPLAY_NAME.getName(), Columns.EMAIL.getName(),
				Columns.GENDER.getName(), Columns.ID.getName(), Columns.MINGLE_ID.getName(), Columns.IMAGE_REF.getName(),
				Columns.IS_ACTIVE.getName(), Columns.IS_AVAILABLE_FOR_CHAT.getName(), Columns.MOBILE_PHONE.getName(),
				Columns.PUBLISH_POSTS_TO_FACEBOOK.getName(), Columns.ALLOW_PUSH_NOTIFICATIONS.getName(),
				Columns.REGISTRATION_TIME.getName(), Columns.IS_BLOCKED.getName() };

		/**
		 * Resolves to the simple class name, DbPerson, for log output.
		 */
		private static final String LOG_TAG = DbPerson.class.getSimpleName();

		private DbPerson() {
		}

		/**
		 * Emits one CREATE TABLE that lists each column as its name followed by its type,
		 * separated by commas. Two table constraints follow: _id is the primary key and mingleId
		 * must be unique. A plain CREATE TABLE fails if the table already exists, which is why
		 * upgradeTable drops it first.
		 */
		public static void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + Columns.ABOUT_ME.getName() + " "
					+ Columns.ABOUT_ME.getType() + ", " + Columns.ADDRESS_CITY.getName() + " "
					+ Columns.ADDRESS_CITY.getType() + ", " + Columns.ADDRESS_COUNTRY.getName() + " "
					+ Columns.ADDRESS_COUNTRY.getType() + ", " + Columns.ADDRESS_POSTAL_CODE.getName() + " "
					+ Columns.ADDRESS_POSTAL_CODE.getType() + ", " + Columns.ADDRESS_STREET_NUMBER.getName() + " "
					+ Columns.ADDRESS_STREET_NUMBER.getType() + ", " + Columns.DATE_OF_BIRTH.getName() + " "
					+ Columns.DATE_OF_BIRTH.getType() + ", " + Columns.DISPLAY_NAME.getName() + " "
					+ Columns.DISPLAY_NAME.getType() + ", " + Columns.EMAIL.getName() + " " + Columns.EMAIL.getType()
					+ ", " + Columns.GENDER.getName() + " " + Columns.GENDER.getType() + ", " + Columns.ID.getName()
					+ " " + Columns.ID.getType() + ", " + Columns.MINGLE_ID.getName() + " "
					+ Columns.MINGLE_ID.getType() + ", " + Columns.IMAGE_REF.getName() + " "
					+ Columns.IMAGE_REF.getType() + ", " + Columns.IS_ACTIVE.getName() + " "
					+ Columns.IS_ACTIVE.getType() + ", " + Columns.IS_AVAILABLE_FOR_CHAT.getName() + " "
					+ Columns.IS_AVAILABLE_FOR_CHAT.getType() + ", " + Columns.MOBILE_PHONE.getName() + " "
					+ Columns.MOBILE_PHONE.getType() + ", " + Columns.PUBLISH_POSTS_TO_FACEBOOK.getName() + " "
					+ Columns.PUBLISH_POSTS_TO_FACEBOOK.getType() + ", " + Columns.ALLOW_PUSH_NOTIFICATIONS.getName()
					+ " " + Columns.ALLOW_PUSH_NOTIFICATIONS.getType() + ", " + Columns.REGISTRATION_TIME.getName()
					+ " " + Columns.REGISTRATION_TIME.getType() + ", " + Columns.IS_BLOCKED.getName() + " "
					+ Columns.IS_BLOCKED.getType() + ", PRIMARY KEY (" + Columns.ID.getName() + "), UNIQUE ("
					+ Columns.MINGLE_ID.getName() + "));");
		}

		/**
		 * Handles schema version changes for this table. Only an old version below 1 causes any
		 * SQL, and then the table is dropped and rebuilt, losing its rows. Otherwise the method
		 * changes nothing on an upgrade and only rejects a downgrade.
		 */
		public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < 1) {
				Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion
						+ ", data will be lost!");

				// IF EXISTS keeps the drop from failing when the table was never created;
				// createTable then builds the current schema.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
				createTable(db);
			} else {
				// Picks the larger of the two versions. For oldVersion 1 and newVersion 2 this is
				// 2, equal to newVersion, so the method returns. For oldVersion 3 and newVersion 2
				// it is 3, so the check below throws.
				int finalVersion = oldVersion < newVersion ? newVersion : oldVersion;

				// The two values differ only when oldVersion exceeds newVersion. This branch
				// therefore throws exactly on a downgrade, and equal versions pass.
				if (finalVersion != newVersion) {
					throw new IllegalStateException("Error upgrading the database to version " + newVersion);
				}
			}
		}

		/**
		 * Builds a parameterized INSERT naming all 19 columns in enum order, followed by 19
		 * question-mark placeholders. Because the text never contains row data, one compiled
		 * statement can be reused for every row. The placeholder count must equal the column
		 * count, or SQLite rejects the statement when it is prepared.
		 */
		static String getBulkInsertString() {
			StringBuilder bulkInsertStmt = new StringBuilder();

			bulkInsertStmt.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
			bulkInsertStmt.append(Columns.ABOUT_ME.getName()).append(", ");
			bulkInsertStmt.append(Columns.ADDRESS_CITY.getName()).append(", ");
			bulkInsertStmt.append(Columns.ADDRESS_COUNTRY.getName()).append(", ");
			bulkInsertStmt.append(Columns.ADDRESS_POSTAL_CODE.getName()).append(", ");
			bulkInsertStmt.append(Columns.ADDRESS_STREET_NUMBER.getName()).append(", ");
			bulkInsertStmt.append(Columns.DATE_OF_BIRTH.getName()).append(", ");
			bulkInsertStmt.append(Columns.DISPLAY_NAME.getName()).append(", ");
			bulkInsertStmt.append(Columns.EMAIL.getName()).append(", ");
			bulkInsertStmt.append(Columns.GENDER.getName()).append(", ");
			bulkInsertStmt.append(Columns.ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.MINGLE_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.IMAGE_REF.getName()).append(", ");
			bulkInsertStmt.append(Columns.IS_ACTIVE.getName()).append(", ");
			bulkInsertStmt.append(Columns.IS_AVAILABLE_FOR_CHAT.getName()).append(", ");
			bulkInsertStmt.append(Columns.MOBILE_PHONE.getName()).append(", ");
			bulkInsertStmt.append(Columns.PUBLISH_POSTS_TO_FACEBOOK.getName()).append(", ");
			bulkInsertStmt.append(Columns.ALLOW_PUSH_NOTIFICATIONS.getName()).append(", ");
			bulkInsertStmt.append(Columns.REGISTRATION_TIME.getName()).append(", ");
			bulkInsertStmt.append(Columns.IS_BLOCKED.getName());
			// The last column name and the last placeholder carry no trailing comma; keep that
			// when adding columns.
			bulkInsertStmt.append(" ) VALUES (");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?");
			bulkInsertStmt.append(")");

			return bulkInsertStmt.toString();
		}

		/**
		 * Fills the 19 placeholders of a statement compiled from getBulkInsertString with one row
		 * taken from values, in enum order. The ten text columns are bound as empty strings, not
		 * SQL NULL, when absent or null. The nine integer columns are read with getAsLong and
		 * unboxed. A missing or unconvertible value there yields null, and the unboxing throws
		 * NullPointerException, so every integer key must be present.
		 */
		static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
			// SQLite bind positions start at 1, not 0. The post-increment on each call keeps
			// position and column in step.
			int bindId = 1;
			String aboutMe = values.getAsString(Columns.ABOUT_ME.getName());
			// Replacing null with an empty string stores '' in the column, so later queries cannot
			// use IS NULL to tell a missing value from an empty one.
			stmt.bindString(bindId++, aboutMe != null ? aboutMe : "");
			String addressCity = values.getAsString(Columns.ADDRESS_CITY.getName());
			stmt.bindString(bindId++, addressCity != null ? addressCity : "");
			String addressCountry = values.getAsString(Columns.ADDRESS_COUNTRY.getName());
			stmt.bindString(bindId++, addressCountry != null ? addressCountry : "");
			String addressPostalCode = values.getAsString(Columns.ADDRESS_POSTAL_CODE.getName());
			stmt.bindString(bindId++, addressPostalCode != null ? addressPostalCode : "");
			String addressStreetNumber = values.getAsString(Columns.ADDRESS_STREET_NUMBER.getName());
			stmt.bindString(bindId++, addressStreetNumber != null ? addressStreetNumber : "");
			// First integer column, at position 6. Unboxing getAsLong here throws if dateOfBirth
			// is absent from values.
			stmt.bindLong(bindId++, values.getAsLong(Columns.DATE_OF_BIRTH.getName()));
			String displayName = values.getAsString(Columns.DISPLAY_NAME.getName());
			stmt.bindString(bindId++, displayName != null ? displayName : "");
			String email = values.getAsString(Columns.EMAIL.getName());
			stmt.bindString(bindId++, email != null ? email : "");
			stmt.bindLong(bindId++, values.getAsLong(Columns.GENDER.getName()));
			// The row's _id is taken from the caller and bound explicitly. A value already in the
			// table violates the primary key, and this plain INSERT then fails.
			stmt.bindLong(bindId++, values.getAsLong(Columns.ID.getName()));
			// A null mingleId is stored as an empty string, and mingleId is UNIQUE. A second row
			// lacking it therefore conflicts with the first.
			String mingleId = values.getAsString(Columns.MINGLE_ID.getName());
			stmt.bindString(bindId++, mingleId != null ? mingleId : "");
			String imageRef = values.getAsString(Columns.IMAGE_REF.getName());
			stmt.bindString(bindId++, imageRef != null ? imageRef : "");
			stmt.bindLong(bindId++, values.getAsLong(Columns.IS_ACTIVE.getName()));
			stmt.bindLong(bindId++, values.getAsLong(Columns.IS_AVAILABLE_FOR_CHAT.getName()));
			String mobilePhone = values.getAsString(Columns.MOBILE_PHONE.getName());
			stmt.bindString(bindId++, mobilePhone != null ? mobilePhone : "");
			stmt.bindLong(bindId++, values.getAsLong(Columns.PUBLISH_POSTS_TO_FACEBOOK.getName()));
			stmt.bindLong(bindId++, values.getAsLong(Columns.ALLOW_PUSH_NOTIFICATIONS.getName()));
			stmt.bindLong(bindId++, values.getAsLong(Columns.REGISTRATION_TIME.getName()));
			// Position 19, the last placeholder. A new column needs its bind added here in the
			// same place it takes in the enum.
			stmt.bindLong(bindId++, values.getAsLong(Columns.IS_BLOCKED.getName()));
		}

	}

	/**
	 * Schema and insert helpers for the dbPush table. It has the same structure as DbPerson but 22
	 * columns, with _id first and no unique constraint besides the primary key.
	 */
	public static final class DbPush extends MingleContent {
		/**
		 * The mime type of a directory of items.
		 */
		public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/mingle-dbpush";

		/**
		 * The mime type of a single item.
		 */
		public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/mingle-dbpush";

		/**
		 * Column list for dbPush. As with DbPerson, the ordinal is both the index into PROJECTION
		 * and the position in the INSERT and bind order; IS_SEEN is last, with ordinal 21.
		 */
		public static enum Columns implements ColumnMetadata {
			ID("_id", "integer"), MESSAGE_TIMESTAMP("messageTimestamp", "integer"), EVENT_ID("eventId", "text"), NOTIFICATION_TYPE(
					"notificationType", "integer"), EVENT_LOCATION_ID("eventLocationId", "text"), EVENT_LOCATION_NAME(
					"eventLocationName", "text"), EVENT_NAME("eventName", "text"), LIKED_BY_PERSON_DISPLAY_NAME(
					"likedByPersonDisplayName", "text"), LIKED_BY_PERSON_EMAIL("likedByPersonEmail", "text"), LIKED_BY_PERSON_ID(
					"likedByPersonId", "text"), POST_COMMENT_CONTENT("postCommentContent", "text"), POST_COMMENT_ID(
					"postCommentId", "text"), POST_ID("postId", "text"), POST_CONTENT("postContent", "text"), COMMENTED_BY_PERSON_DISPLAY_NAME(
					"commentedByPersonDisplayName", "text"), COMMENTED_BY_IMAGE_REF("commentedByImageRef", "text"), LIKED_BY_IMAGE_REF(
					"likedByImageRef", "text"), COMMENTED_BY_PERSON_EMAIL("commentedByPersonEmail", "text"), COMMENTED_BY_PERSON_ID(
					"commentedByPersonId", "text"), NOTIFICATION_ID("notificationId", "text"), NOTIFICATION_MESSAGE(
					"notificationMessage", "text"), IS_SEEN("isSeen", "integer");

			private final String mName;

			private final String mType;

			private Columns(String name, String type) {
				mName = name;
				mType = type;
			}

			@Override
			public int getIndex() {
				return this.ordinal();
			}

			@Override
			public String getName() {
				return mName;
			}

			@Override
			public String getType() {
				return mType;
			}
		}

		/**
		 * Appears in the URI path and in every statement below, so renaming it also renames the
		 * table on disk.
		 */
		public static final String TABLE_NAME = "dbPush";

		public static final Uri CONTENT_URI = Uri.parse(MingleContent.CONTENT_URI + "/" + TABLE_NAME);

		/**
		 * All 22 names in enum order. PROJECTION[0] is _id, and PROJECTION at any column's
		 * getIndex names that column.
		 */
		public static final String[] PROJECTION = new String[] { Columns.ID.getName(),
				Columns.MESSAGE_TIMESTAMP.getName(), Columns.EVENT_ID.getName(), Columns.NOTIFICATION_TYPE.getName(),
				Columns.EVENT_LOCATION_ID.getName(), Columns.EVENT_LOCATION_NAME.getName(),
				Columns.EVENT_NAME.getName(), Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName(),
				Columns.LIKED_BY_PERSON_EMAIL.getName(), Columns.LIKED_BY_PERSON_ID.getName(),
				Columns.POST_COMMENT_CONTENT.getName(), Columns.POST_COMMENT_ID.getName(), Columns.POST_ID.getName(),
				Columns.POST_CONTENT.getName(), Columns.COMMENTED_BY_PERSON_DISPLAY_NAME.getName(),
				Columns.COMMENTED_BY_IMAGE_REF.getName(), Columns.LIKED_BY_IMAGE_REF.getName(),
				Columns.COMMENTED_BY_PERSON_EMAIL.getName(), Columns.COMMENTED_BY_PERSON_ID.getName(),
				Columns.NOTIFICATION_ID.getName(), Columns.NOTIFICATION_MESSAGE.getName(), Columns.IS_SEEN.getName() };

		private static final String LOG_TAG = DbPush.class.getSimpleName();

		private DbPush() {
		}

		/**
		 * Follows the same pattern as DbPerson.createTable: name-type pairs in enum order, with
		 * _id as the primary key. No other constraint is declared, so duplicate notificationId or
		 * eventId values are accepted.
		 */
		public static void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + Columns.ID.getName() + " " + Columns.ID.getType() + ", "
					+ Columns.MESSAGE_TIMESTAMP.getName() + " " + Columns.MESSAGE_TIMESTAMP.getType() + ", "
					+ Columns.EVENT_ID.getName() + " " + Columns.EVENT_ID.getType() + ", "
					+ Columns.NOTIFICATION_TYPE.getName() + " " + Columns.NOTIFICATION_TYPE.getType() + ", "
					+ Columns.EVENT_LOCATION_ID.getName() + " " + Columns.EVENT_LOCATION_ID.getType() + ", "
					+ Columns.EVENT_LOCATION_NAME.getName() + " " + Columns.EVENT_LOCATION_NAME.getType() + ", "
					+ Columns.EVENT_NAME.getName() + " " + Columns.EVENT_NAME.getType() + ", "
					+ Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName() + " "
					+ Columns.LIKED_BY_PERSON_DISPLAY_NAME.getType() + ", " + Columns.LIKED_BY_PERSON_EMAIL.getName()
					+ " " + Columns.LIKED_BY_PERSON_EMAIL.getType() + ", " + Columns.LIKED_BY_PERSON_ID.getName() + " "
					+ Columns.LIKED_BY_PERSON_ID.getType() + ", " + Columns.POST_COMMENT_CONTENT.getName() + " "
					+ Columns.POST_COMMENT_CONTENT.getType() + ", " + Columns.POST_COMMENT_ID.getName() + " "
					+ Columns.POST_COMMENT_ID.getType() + ", " + Columns.POST_ID.getName() + " "
					+ Columns.POST_ID.getType() + ", " + Columns.POST_CONTENT.getName() + " "
					+ Columns.POST_CONTENT.getType() + ", " + Columns.COMMENTED_BY_PERSON_DISPLAY_NAME.getName() + " "
					+ Columns.COMMENTED_BY_PERSON_DISPLAY_NAME.getType() + ", " + Columns.COMMENTED_BY_IMAGE_REF.getName() + " "
					+ Columns.COMMENTED_BY_IMAGE_REF.getType() + ", " + Columns.LIKED_BY_IMAGE_REF.getName() + " "
					+ Columns.LIKED_BY_IMAGE_REF.getType() + ", " + Columns.COMMENTED_BY_PERSON_EMAIL.getName() + " "
					+ Columns.COMMENTED_BY_PERSON_EMAIL.getType() + ", " + Columns.COMMENTED_BY_PERSON_ID.getName() + " "
					+ Columns.COMMENTED_BY_PERSON_ID.getType() + ", " + Columns.NOTIFICATION_ID.getName() + " "
					+ Columns.NOTIFICATION_ID.getType() + ", " + Columns.NOTIFICATION_MESSAGE.getName() + " "
					+ Columns.NOTIFICATION_MESSAGE.getType() + ", " + Columns.IS_SEEN.getName() + " "
					+ Columns.IS_SEEN.getType() + ", PRIMARY KEY (" + Columns.ID.getName() + "));");
		}

		/**
		 * Applies the same rule as DbPerson.upgradeTable, acting only on dbPush. Versions below 1
		 * drop and rebuild this table, a downgrade throws IllegalStateException, and any other
		 * change leaves the table untouched.
		 */
		public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < 1) {
				Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion
						+ ", data will be lost!");

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
				createTable(db);
			} else {
				// Equals newVersion unless oldVersion is larger. For example, oldVersion 4 with
				// newVersion 2 gives 4, and the check below throws.
				int finalVersion = oldVersion < newVersion ? newVersion : oldVersion;

				if (finalVersion != newVersion) {
					throw new IllegalStateException("Error upgrading the database to version " + newVersion);
				}
			}
		}

		/**
		 * Lists 22 column names, then 22 placeholders, matching the bind order in
		 * bindValuesInBulkInsert below.
		 */
		static String getBulkInsertString() {
			StringBuilder bulkInsertStmt = new StringBuilder();

			bulkInsertStmt.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");
			bulkInsertStmt.append(Columns.ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.MESSAGE_TIMESTAMP.getName()).append(", ");
			bulkInsertStmt.append(Columns.EVENT_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.NOTIFICATION_TYPE.getName()).append(", ");
			bulkInsertStmt.append(Columns.EVENT_LOCATION_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.EVENT_LOCATION_NAME.getName()).append(", ");
			bulkInsertStmt.append(Columns.EVENT_NAME.getName()).append(", ");
			bulkInsertStmt.append(Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName()).append(", ");
			bulkInsertStmt.append(Columns.LIKED_BY_PERSON_EMAIL.getName()).append(", ");
			bulkInsertStmt.append(Columns.LIKED_BY_PERSON_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.POST_COMMENT_CONTENT.getName()).append(", ");
			bulkInsertStmt.append(Columns.POST_COMMENT_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.POST_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.POST_CONTENT.getName()).append(", ");
			bulkInsertStmt.append(Columns.COMMENTED_BY_PERSON_DISPLAY_NAME.getName()).append(", ");
			bulkInsertStmt.append(Columns.COMMENTED_BY_IMAGE_REF.getName()).append(", ");
			bulkInsertStmt.append(Columns.LIKED_BY_IMAGE_REF.getName()).append(", ");
			bulkInsertStmt.append(Columns.COMMENTED_BY_PERSON_EMAIL.getName()).append(", ");
			bulkInsertStmt.append(Columns.COMMENTED_BY_PERSON_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.NOTIFICATION_ID.getName()).append(", ");
			bulkInsertStmt.append(Columns.NOTIFICATION_MESSAGE.getName()).append(", ");
			bulkInsertStmt.append(Columns.IS_SEEN.getName());
			// The last name before this line and the last placeholder before the closing
			// parenthesis have no trailing comma.
			bulkInsertStmt.append(" ) VALUES (");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?, ");
			bulkInsertStmt.append("?");
			bulkInsertStmt.append(")");

			return bulkInsertStmt.toString();
		}

		/**
		 * Binds one row into positions 1 to 22. The four integer columns (_id, messageTimestamp,
		 * notificationType and isSeen) are unboxed from getAsLong and throw NullPointerException
		 * when absent. The 18 text columns fall back to empty strings.
		 */
		static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
			int bindId = 1;
			// _id is supplied by the caller and, as the primary key, must not already exist in
			// dbPush, or the insert fails.
			stmt.bindLong(bindId++, values.getAsLong(Columns.ID.getName()));
			stmt.bindLong(bindId++, values.getAsLong(Columns.MESSAGE_TIMESTAMP.getName()));
			String eventId = values.getAsString(Columns.EVENT_ID.getName());
			stmt.bindString(bindId++, eventId != null ? eventId : "");
			// notificationType sits between two text columns; reordering binds without reordering
			// the enum would put a number into the wrong placeholder.
			stmt.bindLong(bindId++, values.getAsLong(Columns.NOTIFICATION_TYPE.getName()));
			String eventLocationId = values.getAsString(Columns.EVENT_LOCATION_ID.getName());
			stmt.bindString(bindId++, eventLocationId != null ? eventLocationId : "");
			String eventLocationName = values.getAsString(Columns.EVENT_LOCATION_NAME.getName());
			stmt.bindString(bindId++, eventLocationName != null ? eventLocationName : "");
			String eventName = values.getAsString(Columns.EVENT_NAME.getName());
			stmt.bindString(bindId++, eventName != null ? eventName : "");
			String likedByPersonDisplayName = values.getAsString(Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName());
			stmt.bindString(bindId++, likedByPersonDisplayName != null ? likedByPersonDisplayName : "");
			String likedByPersonEmail = values.getAsString(Columns.LIKED_BY_PERSON_EMAIL.getName());
			stmt.bindString(bindId++, likedByPersonEmail != null ? likedByPersonEmail : "");
			String likedByPersonId = values.getAsString(Columns.LIKED_BY_PERSON_ID.getName());
			stmt.bindString(bindId++, likedByPersonId != null ? likedByPersonId : "");
			String postCommentContent = values.getAsString(Columns.POST_COMMENT_CONTENT.getName());
			stmt.bindString(bindId++, postCommentContent != null ? postCommentContent : "");
			String postCommentId = values.getAsString(Columns.POST_COMMENT_ID.getName());
			stmt.bindString(bindId++, postCommentId != null ? postCommentId : "");
			String postId = values.getAsString(Columns.POST_ID.getName());
			stmt.bindString(bindId++, postId != null ? postId : "");
			String postContent = values.getAsString(Columns.POST_CONTENT.getName());
			stmt.bindString(bindId++, postContent != null ? postContent : "");
			String commentedByPersonDisplayName = values.getAsString(Columns.COMMENTED_BY_PERSON_DISPLAY_NAME
					.getName());
			stmt.bindString(bindId++, commentedByPersonDisplayName != null ? commentedByPersonDisplayName : "");
			String commentedByImageRef = values.getAsString(Columns.COMMENTED_BY_IMAGE_REF.getName());
			stmt.bindString(bindId++, commentedByImageRef != null ? commentedByImageRef : "");
			String likedByImageRef = values.getAsString(Columns.LIKED_BY_IMAGE_REF.getName());
			stmt.bindString(bindId++, likedByImageRef != null ? likedByImageRef : "");
			String commentedByPersonEmail = values.getAsString(Columns.COMMENTED_BY_PERSON_EMAIL.getName());
			stmt.bindString(bindId++, commentedByPersonEmail != null ? commentedByPersonEmail : "");
			String commentedByPersonId = values.getAsString(Columns.COMMENTED_BY_PERSON_ID.getName());
			stmt.bindString(bindId++, commentedByPersonId != null ? commentedByPersonId : "");
			String notificationId = values.getAsString(Columns.NOTIFICATION_ID.getName());
			stmt.bindString(bindId++, notificationId != null ? notificationId : "");
			String notificationMessage = values.getAsString(Columns.NOTIFICATION_MESSAGE.getName());
			stmt.bindString(bindId++, notificationMessage != null ? notificationMessage : "");
			// Position 22, the last placeholder. A new column needs its bind added here in the
			// same place it takes in the enum.
			stmt.bindLong(bindId++, values.getAsLong(Columns.IS_SEEN.getName()));
		}

	}

}
