/*
 * Shows stored push notifications, newest first, reading them from a content provider through a
 * loader into a cursor-backed list. Each row shows a title built from the event name and location,
 * a relative time, and text and icons chosen by the notification type. Rows not yet seen get a
 * highlight colour. For post-related types, the row also starts an asynchronous avatar load.
 * Tapping a row writes the seen flag back to the provider, then opens either the event screen or
 * the post's comments.
 */
package com.pelrilor.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.MingleApp;
import com.pelrilor.R;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.base.PushMessageType;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.provider.MingleContent.DbPush;
import com.pelrilor.viewholder.PushNotificationViewHolder;

import java.util.Date;

public class NotificationsActivity extends MingleBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private ListView pushNotificationsListView;
	private PushNotificationsCursorAdapter mAdapter;
	/**
	 * Resolver taken from the application context; markCurrentItemAsSeen writes through it.
	 */
	private ContentResolver contentResolver = MingleApp.getAppContext().getContentResolver();

	@Override
	protected void onResume() {
		super.onResume();
		// initLoader reuses loader 0 if it already exists, so repeated resumes do not start new
		// queries.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_notifications);
		getSupportActionBar().setTitle(getString(R.string.notifications));
	}

	@Override
	protected void bindViews() {
		pushNotificationsListView = (ListView) findViewById(R.id.pushNotificationsListView);
		pushNotificationsListView.setEmptyView(findViewById(android.R.id.empty));
		pushNotificationsListView.setOnItemClickListener(this);
		// The adapter starts without a cursor; the list shows the empty view until onLoadFinished
		// supplies data.
		mAdapter = new PushNotificationsCursorAdapter(this, null);
		pushNotificationsListView.setAdapter(mAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes this screen and returns to whatever is below it, instead of using the
			// parent navigation of the base class.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;

		switch (id) {
		case 0:
			// A null projection loads every column; rows are sorted by message timestamp, newest
			// first. Any loader id other than 0 returns null.
			cursorLoader = new CursorLoader(this, DbPush.CONTENT_URI, null, null, null, DbPush.Columns.MESSAGE_TIMESTAMP.getName() + " DESC");
			break;
		default:
			break;
		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// changeCursor closes the previous cursor, so the adapter always owns exactly the latest
		// loader result.
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.changeCursor(null);
	}

	/**
	 * The three-argument CursorAdapter constructor with auto-requery set to true is deprecated,
	 * hence the suppressed warning.
	 */
	@SuppressWarnings("deprecation")
	public class PushNotificationsCursorAdapter extends CursorAdapter {

		public PushNotificationsCursorAdapter(Context context, Cursor c) {
			super(context, c, true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.template_push_notification, null, true);
			// The holder is stored in the view's tag so that bindView on a recycled row reuses its
			// looked-up child views.
			PushNotificationViewHolder viewHolder = new PushNotificationViewHolder(view);
			view.setTag(viewHolder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			PushNotificationViewHolder viewHolder = (PushNotificationViewHolder) view.getTag();
			// The seen flag is stored as an integer; only 1 counts as seen.
			boolean isSeen = cursor.getInt(cursor.getColumnIndex(DbPush.Columns.IS_SEEN.getName())) == 1 ? true : false;

			// Both branches set the background because rows are recycled and would otherwise keep
			// the previous row's colour.
			if (!isSeen) {
				viewHolder.pushNotificatinRoot.setBackgroundResource(R.color.UnseenNotificatinBrush);
			} else {
				viewHolder.pushNotificatinRoot.setBackgroundResource(android.R.color.transparent);
			}

			// Title
			String pushHeader = StringHelper.getNotificationTitle(cursor.getString(cursor.getColumnIndex(DbPush.Columns.EVENT_NAME.getName())), cursor.getString(cursor.getColumnIndex(DbPush.Columns.EVENT_LOCATION_NAME.getName())));

			viewHolder.txtPushHeader.setText(pushHeader);

			// Time
			Date messageTime = new Date(cursor.getLong(cursor.getColumnIndex(DbPush.Columns.MESSAGE_TIMESTAMP.getName())));
			viewHolder.txtNotificationTime.setText(StringHelper.getShortFriendlyTime(NotificationsActivity.this, messageTime, new Date()));

			// Content
			String pushContent = null;
			// The type column stores an enum ordinal. For example, a stored 0 maps to the first
			// PushMessageType constant, and a value outside the enum's range throws.
			PushMessageType messageType = PushMessageType.values()[cursor.getInt(cursor.getColumnIndex(DbPush.Columns.NOTIFICATION_TYPE.getName()))];
			switch (messageType) {
			case NewNotification:
				// Text is a prefix string, the stored message, then a closing quote string; this
				// type always shows the app logo as its avatar.
				pushContent = context.getString(R.string.notification_NN) + cursor.getString(cursor.getColumnIndex(DbPush.Columns.NOTIFICATION_MESSAGE.getName())) + context.getString(R.string.notification_quoute);
				viewHolder.imgNotificationAvatar.setImageResource(R.drawable.logo_notification);
				viewHolder.imgNotificationIcon.setImageResource(R.drawable.notification_alert);
				break;
			case PostLike:
				String likedByPersonName = cursor.getString(cursor.getColumnIndex(DbPush.Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName()));
				String postContent = cursor.getString(cursor.getColumnIndex(DbPush.Columns.POST_CONTENT.getName()));
				// A like on a post with text quotes that text; without text, the image variant of
				// the message is used.
				if (!StringHelper.isNullOrEmpty(postContent)) {
					pushContent = likedByPersonName + context.getString(R.string.notification_PL_likes) + postContent + context.getString(R.string.notification_quoute);
				} else {
					pushContent = likedByPersonName + context.getString(R.string.notification_PL_likes_img);
				}

				String imageRef = cursor.getString(cursor.getColumnIndex(DbPush.Columns.LIKED_BY_IMAGE_REF.getName()));

				// The avatar is only requested when a person image reference exists; the fetcher
				// loads it into the view asynchronously. Otherwise the placeholder is set, or a
				// recycled row would keep the previous row's avatar.
				if (!StringHelper.isNullOrEmpty(imageRef)) {

					ImageKey imageKey = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), imageRef);
					GetImageRequest getImageRequest = new GetImageRequest(imageKey, 50);
					mImageFetcher.loadImage(getImageRequest, viewHolder.imgNotificationAvatar);
				} else {
					viewHolder.imgNotificationAvatar.setImageResource(R.drawable.no_image);
				}
				viewHolder.imgNotificationIcon.setImageResource(R.drawable.notification_like);
				break;
			case PostCommentLike:
				String commentLikedByPersonName = cursor.getString(cursor.getColumnIndex(DbPush.Columns.LIKED_BY_PERSON_DISPLAY_NAME.getName()));
				String postCommentContent = cursor.getString(cursor.getColumnIndex(DbPush.Columns.POST_COMMENT_CONTENT.getName()));
				// Unlike the post cases, the comment content is used without an empty check, so a
				// null becomes the text "null" in the concatenation.
				pushContent = commentLikedByPersonName + context.getString(R.string.notification_PCL_likes) + postCommentContent + context.getString(R.string.notification_quoute);
				String commentLikedByImageRef = cursor.getString(cursor.getColumnIndex(DbPush.Columns.LIKED_BY_IMAGE_REF.getName()));

				if (!StringHelper.isNullOrEmpty(commentLikedByImageRef)) {

					ImageKey imageKey = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), commentLikedByImageRef);
					GetImageRequest getImageRequest = new GetImageRequest(imageKey, 50);
					mImageFetcher.loadImage(getImageRequest, viewHolder.imgNotificationAvatar);
				} else {
					viewHolder.imgNotificationAvatar.setImageResource(R.drawable.no_image);
				}

				viewHolder.imgNotificationIcon.setImageResource(R.drawable.notification_like);
				break;
			case NewPostComment:
				// Starts with the commenter's name, then appends the quoted post text, or the
				// image variant when the post has no text.
				pushContent = cursor.getString(cursor.getColumnIndex(DbPush.Columns.COMMENTED_BY_PERSON_DISPLAY_NAME.getName()));

				String commentedPostContent = cursor.getString(cursor.getColumnIndex(DbPush.Columns.POST_CONTENT.getName()));
				if (!StringHelper.isNullOrEmpty(commentedPostContent)) {
					pushContent = pushContent + context.getString(R.string.notification_NPC) + commentedPostContent + context.getString(R.string.notification_quoute);
				} else {
					pushContent = pushContent + context.getString(R.string.notification_NPC_img);
				}
				String commentedByImageRef = cursor.getString(cursor.getColumnIndex(DbPush.Columns.COMMENTED_BY_IMAGE_REF.getName()));

				if (!StringHelper.isNullOrEmpty(commentedByImageRef)) {

					ImageKey imageKey = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), commentedByImageRef);
					GetImageRequest getImageRequest = new GetImageRequest(imageKey, 50);
					mImageFetcher.loadImage(getImageRequest, viewHolder.imgNotificationAvatar);
				} else {
					viewHolder.imgNotificationAvatar.setImageResource(R.drawable.no_image);
				}
				viewHolder.imgNotificationIcon.setImageResource(R.drawable.notification_comment);
				break;
			// Other types leave the text null and set no images, so the text view is cleared
			// below.
			default:
				break;
			}
			// Set once after the switch, so every branch only has to build pushContent.
			viewHolder.txtPushContent.setText(pushContent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the adapter's cursor already moved to the tapped position, so the reads
		// below take that row's columns.
		Cursor cursor = (Cursor) mAdapter.getItem(position);
		// Marked seen before navigating, so the flag is stored even though a new screen is started
		// right after.
		markCurrentItemAsSeen(cursor);
		String eventId = cursor.getString(cursor.getColumnIndex(DbPush.Columns.EVENT_ID.getName()));
		String postId = cursor.getString(cursor.getColumnIndex(DbPush.Columns.POST_ID.getName()));
		PushMessageType messageType = PushMessageType.values()[cursor.getInt(cursor.getColumnIndex(DbPush.Columns.NOTIFICATION_TYPE.getName()))];
		Intent intent;
		switch (messageType) {
		case NewNotification:
			intent = new Intent(this, EventDetailsActivity.class);
			intent.putExtra("com.pelrilor.extras.eventId", eventId);
			intent.putExtra("com.pelrilor.extras.eventPagerIndex", 3);
			startActivity(intent);
			break;
		// All three post-related types open the comments screen for the row's post id; the event
		// id is read but not used here.
		case PostLike:
		case PostCommentLike:
		case NewPostComment:
			intent = new Intent(this, PostCommentsActivity.class);
			intent.putExtra("com.pelrilor.extras.postId", postId);
			startActivity(intent);
			break;
		default:
			break;
		}

		// Rebinds the visible rows so they are redrawn with whatever the current cursor holds.
		mAdapter.notifyDataSetChanged();
	}

	private void markCurrentItemAsSeen(Cursor cursor) {
		// The id is passed as a selection argument bound to the placeholder, not joined into the
		// SQL text.
		String selection = DbPush.Columns.ID.getName() + " = ?";
		int pushNotificationId = cursor.getInt(cursor.getColumnIndex(DbPush.Columns.ID.getName()));
		String[] selectionArgs = { String.valueOf(pushNotificationId) };

		ContentValues values = new ContentValues();
		// Writes 1, the only value bindView treats as seen.
		values.put(DbPush.Columns.IS_SEEN.getName(), 1);
		contentResolver.update(DbPush.CONTENT_URI, values, selection, selectionArgs);
	}
}
