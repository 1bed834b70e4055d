/*
 * Converts between app data objects and the ContentValues and Cursor rows of the local store.
 * getPersonContentValues flattens a Person into DbPerson columns, and getPerson rebuilds a Person
 * from the next cursor row. The two must agree on column names and encodings: enums as ordinals,
 * dates as epoch milliseconds and booleans as 1 or 0. Four more methods flatten push-message types
 * into the shared DbPush columns, each tagging its row with a PushMessageType ordinal.
 */
package com.pelrilor.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrilor.data.base.Gender;
import com.pelrilor.data.base.NewNotificationPushMessage;
import com.pelrilor.data.base.NewPostCommentPushMessage;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.base.PostCommentLikePushMessage;
import com.pelrilor.data.base.PostLikePushMessage;
import com.pelrilor.data.base.PushMessageType;

import java.util.Date;

/**
 * Holds only static methods and no fields, so calls need no setup and can run in any order.
 */
public class MingleContentFactory {
	/**
	 * Builds the values for a person row. A null person yields an empty ContentValues rather than
	 * an exception, and nullable object fields are skipped instead of being written as null.
	 */
	public static ContentValues getPersonContentValues(Person person) {

		ContentValues contentValues;
		if (person == null) {
			contentValues = new ContentValues();
		}
		else {
			contentValues = new ContentValues();
			contentValues.put(MingleContent.DbPerson.Columns.ABOUT_ME.getName(), person.AboutMe);
			// The four address columns are written together and only when an address exists. When
			// it is absent none of these keys is present, so an update with these values leaves
			// the stored address columns as they were.
			if (person.Address != null) {
				contentValues.put(MingleContent.DbPerson.Columns.ADDRESS_CITY.getName(), person.Address.City);
				contentValues.put(MingleContent.DbPerson.Columns.ADDRESS_COUNTRY.getName(), person.Address.Country);
				contentValues.put(MingleContent.DbPerson.Columns.ADDRESS_POSTAL_CODE.getName(), person.Address.PostalCode);
				contentValues.put(MingleContent.DbPerson.Columns.ADDRESS_STREET_NUMBER.getName(), person.Address.StreetAndNumber);
			}
			if (person.DateOfBirth != null) {
				// Dates are stored as epoch milliseconds from getTime, the same form that
				// getPerson turns back into a Date with new Date(long).
				contentValues.put(MingleContent.DbPerson.Columns.DATE_OF_BIRTH.getName(), person.DateOfBirth.getTime());
			}
			contentValues.put(MingleContent.DbPerson.Columns.DISPLAY_NAME.getName(), person.DisplayName);
			contentValues.put(MingleContent.DbPerson.Columns.EMAIL.getName(), person.Email);
			if (person.Gender != null) {
				// Gender is stored by ordinal, so the stored number depends on the declaration
				// order of Gender. getPerson reads it back through Gender.values(), so reordering
				// the enum would remap existing rows.
				contentValues.put(MingleContent.DbPerson.Columns.GENDER.getName(), person.Gender.ordinal());
			}
			contentValues.put(MingleContent.DbPerson.Columns.MINGLE_ID.getName(), person.Id);
			contentValues.put(MingleContent.DbPerson.Columns.IMAGE_REF.getName(), person.ImageRef);
			// Boolean.TRUE.equals makes a null IsActive count as false: null and false both store
			// 0, and getPerson later reads that 0 back as false, not null.
			contentValues.put(MingleContent.DbPerson.Columns.IS_ACTIVE.getName(), Boolean.TRUE.equals(person.IsActive) ? 1 : 0);
			contentValues.put(MingleContent.DbPerson.Columns.IS_AVAILABLE_FOR_CHAT.getName(), person.IsAvailableForChat ? 1 : 0);
			contentValues.put(MingleContent.DbPerson.Columns.IS_BLOCKED.getName(), person.IsBlocked ? 1 : 0);
			contentValues.put(MingleContent.DbPerson.Columns.MOBILE_PHONE.getName(), person.MobilePhone);
			contentValues.put(MingleContent.DbPerson.Columns.PUBLISH_POSTS_TO_FACEBOOK.getName(), person.PublishPostsToFacebook ? 1 : 0);
			contentValues.put(MingleContent.DbPerson.Columns.ALLOW_PUSH_NOTIFICATIONS.getName(), person.AllowPushNotifications ? 1 : 0);
			if (person.RegistrationTime != null) {
				contentValues.put(MingleContent.DbPerson.Columns.REGISTRATION_TIME.getName(), person.RegistrationTime.getTime());
			}
		}
		return contentValues;
	}
	
	/**
	 * Flattens a post-like push into a DbPush row tagged with the PostLike ordinal, filling the
	 * LIKED_BY columns and the post fields. The message and its MessageTimestamp must be non-null,
	 * since both are dereferenced.
	 */
	public static ContentValues getPostLikeContentValues (PostLikePushMessage postLikePushMessage) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(MingleContent.DbPush.Columns.EVENT_ID.getName(), postLikePushMessage.EventId);
		// The type ordinal is what separates this row from the other push kinds sharing the DbPush
		// columns. Like Gender, it shifts if PushMessageType is reordered.
		contentValues.put(MingleContent.DbPush.Columns.NOTIFICATION_TYPE.getName(), PushMessageType.PostLike.ordinal());
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_ID.getName(), postLikePushMessage.EventLocationId);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_NAME.getName(), postLikePushMessage.EventLocationName);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_NAME.getName(), postLikePushMessage.EventName);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_IMAGE_REF.getName(), postLikePushMessage.LikedByImageRef);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName(), postLikePushMessage.LikedByPersonDisplayName);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_PERSON_EMAIL.getName(), postLikePushMessage.LikedByPersonEmail);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_PERSON_ID.getName(), postLikePushMessage.LikedByPersonId);
		contentValues.put(MingleContent.DbPush.Columns.POST_CONTENT.getName(), postLikePushMessage.PostContent);
		contentValues.put(MingleContent.DbPush.Columns.POST_ID.getName(), postLikePushMessage.PostId);
		contentValues.put(MingleContent.DbPush.Columns.MESSAGE_TIMESTAMP.getName(), postLikePushMessage.MessageTimestamp.getTime());
		return contentValues;
	}
	
	/**
	 * Same shape as the post-like row, but tagged PostCommentLike and also carrying the comment id
	 * and text, so a reader can tell which comment of the post was liked.
	 */
	public static ContentValues getPostCommentLikeContentValues (PostCommentLikePushMessage postCommentLikePushMessage) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(MingleContent.DbPush.Columns.EVENT_ID.getName(), postCommentLikePushMessage.EventId);
		contentValues.put(MingleContent.DbPush.Columns.NOTIFICATION_TYPE.getName(), PushMessageType.PostCommentLike.ordinal());
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_ID.getName(), postCommentLikePushMessage.EventLocationId);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_NAME.getName(), postCommentLikePushMessage.EventLocationName);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_NAME.getName(), postCommentLikePushMessage.EventName);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_IMAGE_REF.getName(), postCommentLikePushMessage.LikedByImageRef);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName(), postCommentLikePushMessage.LikedByPersonDisplayName);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_PERSON_EMAIL.getName(), postCommentLikePushMessage.LikedByPersonEmail);
		contentValues.put(MingleContent.DbPush.Columns.LIKED_BY_PERSON_ID.getName(), postCommentLikePushMessage.LikedByPersonId);
		contentValues.put(MingleContent.DbPush.Columns.POST_COMMENT_CONTENT.getName(), postCommentLikePushMessage.PostCommentContent);
		contentValues.put(MingleContent.DbPush.Columns.POST_COMMENT_ID.getName(), postCommentLikePushMessage.PostCommentId);
		contentValues.put(MingleContent.DbPush.Columns.POST_ID.getName(), postCommentLikePushMessage.PostId);
		contentValues.put(MingleContent.DbPush.Columns.MESSAGE_TIMESTAMP.getName(), postCommentLikePushMessage.MessageTimestamp.getTime());
		return contentValues;
	}
	
	/**
	 * Tagged NewPostComment. The actor is written to the COMMENTED_BY columns instead of LIKED_BY,
	 * and the row stores the post's id and content, not the comment's.
	 */
	public static ContentValues getNewPostCommentContentValues (NewPostCommentPushMessage newPostCommentPushMessage) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(MingleContent.DbPush.Columns.EVENT_ID.getName(), newPostCommentPushMessage.EventId);
		contentValues.put(MingleContent.DbPush.Columns.NOTIFICATION_TYPE.getName(), PushMessageType.NewPostComment.ordinal());
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_ID.getName(), newPostCommentPushMessage.EventLocationId);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_NAME.getName(), newPostCommentPushMessage.EventLocationName);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_NAME.getName(), newPostCommentPushMessage.EventName);
		contentValues.put(MingleContent.DbPush.Columns.COMMENTED_BY_IMAGE_REF.getName(), newPostCommentPushMessage.CommentedByImageRef);
		contentValues.put(MingleContent.DbPush.Columns.COMMENTED_BY_PERSON_DISPLAY_NAME.getName(), newPostCommentPushMessage.CommentedByPersonDisplayName);
		contentValues.put(MingleContent.DbPush.Columns.COMMENTED_BY_PERSON_EMAIL.getName(), newPostCommentPushMessage.CommentedByPersonEmail);
		contentValues.put(MingleContent.DbPush.Columns.COMMENTED_BY_PERSON_ID.getName(), newPostCommentPushMessage.CommentedByPersonId);
		contentValues.put(MingleContent.DbPush.Columns.POST_CONTENT.getName(), newPostCommentPushMessage.PostContent);
		contentValues.put(MingleContent.DbPush.Columns.POST_ID.getName(), newPostCommentPushMessage.PostId);
		contentValues.put(MingleContent.DbPush.Columns.MESSAGE_TIMESTAMP.getName(), newPostCommentPushMessage.MessageTimestamp.getTime());
		return contentValues;
	}
	
	/**
	 * Tagged NewNotification. It carries only the event, location, notification id and message,
	 * leaving every person and post column out of the row.
	 */
	public static ContentValues getNewNotificationContentValues (NewNotificationPushMessage newNotificationPushMessage) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(MingleContent.DbPush.Columns.EVENT_ID.getName(), newNotificationPushMessage.EventId);
		contentValues.put(MingleContent.DbPush.Columns.NOTIFICATION_TYPE.getName(), PushMessageType.NewNotification.ordinal());
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_ID.getName(), newNotificationPushMessage.EventLocationId);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_LOCATION_NAME.getName(), newNotificationPushMessage.EventLocationName);
		contentValues.put(MingleContent.DbPush.Columns.EVENT_NAME.getName(), newNotificationPushMessage.EventName);
		contentValues.put(MingleContent.DbPush.Columns.NOTIFICATION_ID.getName(), newNotificationPushMessage.NotificationId);
		contentValues.put(MingleContent.DbPush.Columns.NOTIFICATION_MESSAGE.getName(), newNotificationPushMessage.NotificationMessage);
		contentValues.put(MingleContent.DbPush.Columns.MESSAGE_TIMESTAMP.getName(), newNotificationPushMessage.MessageTimestamp.getTime());
		return contentValues;
	}

	/**
	 * Advances the cursor by one row and maps that row to a Person, or returns null when no row
	 * follows. It reads whatever row comes after the current position, so calling it again walks
	 * to the next row. The cursor is left open for the caller.
	 */
	public static Person getPerson(Cursor cursor) {
		Person person = null;
		if (cursor.moveToNext()) {
			person = new Person();
			person.AboutMe = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.ABOUT_ME.getName()));
			// Fields are assigned into person.Address without creating it, so this relies on a new
			// Person already holding a non-null Address. Unlike the writer, this side reads every
			// column without checking for NULL.
			person.Address.City = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.ADDRESS_CITY.getName()));
			person.Address.Country = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.ADDRESS_COUNTRY.getName()));
			person.Address.PostalCode = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.ADDRESS_POSTAL_CODE.getName()));
			person.Address.StreetAndNumber = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.ADDRESS_STREET_NUMBER.getName()));
			// A row stored without a date of birth still gets a Date here, built from whatever
			// getLong returns for the missing value.
			person.DateOfBirth = new Date(cursor.getLong(cursor.getColumnIndex(MingleContent.DbPerson.Columns.DATE_OF_BIRTH.getName())));
			person.DisplayName = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.DISPLAY_NAME.getName()));
			person.Email = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.EMAIL.getName()));
			// Worked example: a Gender written with ordinal 1 comes back as Gender.values()[1]. A
			// stored number outside the enum's range throws ArrayIndexOutOfBoundsException.
			person.Gender = Gender.values()[cursor.getInt(cursor.getColumnIndex(MingleContent.DbPerson.Columns.GENDER.getName()))];
			person.Id = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.MINGLE_ID.getName()));
			person.ImageRef = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.IMAGE_REF.getName()));
			// Flags are decoded by comparing with 1, so only a stored 1 gives true; 0 or any other
			// number gives false.
			person.IsActive = cursor.getInt(cursor.getColumnIndex(MingleContent.DbPerson.Columns.IS_ACTIVE.getName())) == 1;
			person.IsAvailableForChat = cursor.getInt(cursor.getColumnIndex(MingleContent.DbPerson.Columns.IS_AVAILABLE_FOR_CHAT.getName())) == 1;
			person.IsBlocked = cursor.getInt(cursor.getColumnIndex(MingleContent.DbPerson.Columns.IS_BLOCKED.getName())) == 1;
			person.MobilePhone = cursor.getString(cursor.getColumnIndex(MingleContent.DbPerson.Columns.MOBILE_PHONE.getName()));
			person.PublishPostsToFacebook = cursor.getInt(cursor.getColumnIndex(MingleContent.DbPerson.Columns.PUBLISH_POSTS_TO_FACEBOOK.getName())) == 1;
			person.AllowPushNotifications = cursor.getInt(cursor.getColumnIndex(MingleContent.DbPerson.Columns.ALLOW_PUSH_NOTIFICATIONS.getName())) == 1;
			// Same NULL caveat as DateOfBirth: registration time is always turned into a Date,
			// even for rows written without one.
			person.RegistrationTime = new Date(cursor.getLong(cursor.getColumnIndex(MingleContent.DbPerson.Columns.REGISTRATION_TIME.getName())));
		}
		return person;
	}
}
