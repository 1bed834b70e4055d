/*
 * Fetches one push message of a given NotificationType, stores it in the local push table and
 * returns it in a Bundle. Each call first deletes stored push rows older than 30 days through the
 * app's ContentResolver. It then picks a service path by type, GETs the message by id, and parses
 * it with NoctFactory. It inserts the content values built by MingleContentFactory into
 * MingleContent.DbPush. For like and comment messages that carry a sender image reference, it also
 * fetches that image synchronously through GetImageWorker, using the container SAS held by the
 * MemoryProvider singleton, and adds it to the same Bundle.
 */
package com.pelrilor.workers;

import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.MingleApp;
import com.pelrilor.data.base.NotificationType;
import com.pelrilor.data.user.responses.GetNewNotificationPushMessageResponse;
import com.pelrilor.data.user.responses.GetNewPostCommentPushMessageResponse;
import com.pelrilor.data.user.responses.GetPostCommentLikePushMessageResponse;
import com.pelrilor.data.user.responses.GetPostLikePushMessageResponse;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.factory.NoctFactory;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.provider.MingleContent;
import com.pelrilor.provider.MingleContentFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Gets push notifications from API by given NotificationType, saves them
 * to the local database and bundles them. Locally stored notifications older
 * than 30 days are deleted first.
 */
public class GetPushNotificationWorker {

	/**
	 * Used only as the log tag for the cleanup count.
	 */
	private static String TAG = GetPushNotificationWorker.class
			.getSimpleName();

	/**
	 * The same id parameter and headers are reused for every type. A null notificationType makes
	 * the switch below throw NullPointerException, and only after the cleanup delete has already
	 * run.
	 */
	public static Bundle start(String accessToken,
			NotificationType notificationType, String id)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, JSONException {

		final int method = 0; // GET
		String contentType = "application/xml; charset=UTF-8";

		ArrayList<Header> headers;
		HashMap<String, String> internalParameters = new HashMap<String, String>();
		internalParameters.put("id", id);

		// Set headers
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", contentType));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		NetworkConnection.NetworkConnectionResult wsResult;
		Bundle resultData = new Bundle();
		Parcelable previewsData = null;
		// Uses the application context, so the resolver does not depend on any caller's Activity.
		ContentResolver cr = MingleApp.getAppContext().getContentResolver();
		// The singleton is read only for the PersonImages container SAS, which GetImageWorker
		// needs to fetch a sender image.
		MemoryProvider memoryProvider = MemoryProvider.getInstance();
		Bundle getBlobBundle;

		String selection;
		String[] selectionArgs;
		long currentDate = new Date().getTime();
		// Delete locally stored notifications older than 30 days
		long month = 1000L * 60 * 60 * 24 * 30;
		// 1000 × 60 × 60 × 24 × 30 = 2,592,000,000 ms. That exceeds int's maximum of
		// 2,147,483,647, so the leading 1000L keeps the product in long. The cutoff is 30 × 24
		// hours before now, not a calendar month.
		long dateMonthAgo = currentDate - month;

		// The comparison is only meaningful if MESSAGE_TIMESTAMP holds epoch milliseconds, like
		// currentDate. A bound ? argument is used rather than string concatenation.
		selection = MingleContent.DbPush.Columns.MESSAGE_TIMESTAMP.getName() + " < ?";
		selectionArgs = new String[] { String.valueOf(dateMonthAgo) };

		// Cleanup runs on every call and before the request, so it happens even if the fetch below
		// fails or returns nothing.
		int deletedExpiredNotifications = cr.delete(MingleContent.DbPush.CONTENT_URI,
				selection, selectionArgs);

		Log.d(TAG, "Deleted " + deletedExpiredNotifications
				+ " push notifications older then 30 days.");

		// Each case returns on its own. A type with no case falls through to the final return with
		// an empty Bundle, and only the cleanup done.
		switch (notificationType) {
		case NewNotification:
			// New notifications carry no sender image, so this branch only parses, bundles and
			// stores the message.
			wsResult = NetworkConnection.retrieveResponseFromService(
					"http://events-api.example:8080/PushService.svc/pushmessages/newnotification", method,
					internalParameters, headers);

			// When no result comes back, nothing is parsed or inserted and the empty Bundle is
			// returned.
			if (wsResult != null) {
				GetNewNotificationPushMessageResponse getNewNotificationPush = NoctFactory
						.instance().parseGetNewNotificationPushMessageResponse(
								wsResult.wsResponse);
				resultData.putParcelable("com.pelrilor.push.newNotification", getNewNotificationPush);

				// Insert to the database
				cr.insert(
						MingleContent.DbPush.CONTENT_URI,
						MingleContentFactory
								.getNewNotificationContentValues(getNewNotificationPush.NewNotificationPushMessage));
			}
			return resultData;
		// Same shape as the next two cases: parse, bundle, insert, then optionally fetch the
		// liker's image.
		case PostCommentLike:
			wsResult = NetworkConnection.retrieveResponseFromService(
					"http://events-api.example:8080/PushService.svc/pushmessages/postcommentlike", method,
					internalParameters, headers);

			if (wsResult != null) {
				GetPostCommentLikePushMessageResponse getPostCommentLikeResponse = NoctFactory
						.instance()
						.parseGetPostCommentLikePushMessageResponse(
								wsResult.wsResponse);
				// Putting response object into the bundle
				resultData
						.putParcelable(
								"com.pelrilor.push.postCommentLike",
								getPostCommentLikeResponse);

				// The row is inserted before the image fetch, so an image failure still leaves the
				// message stored locally.
				cr.insert(
						MingleContent.DbPush.CONTENT_URI,
						MingleContentFactory
								.getPostCommentLikeContentValues(getPostCommentLikeResponse.PostCommentLikePushMessage));

				// With a null LikedByImageRef, the Bundle holds only the parsed message and no
				// image entry.
				if (getPostCommentLikeResponse.PostCommentLikePushMessage.LikedByImageRef != null) {
				// Runs a second synchronous request inside this call. Its exceptions propagate out
				// of start even though the message has already been stored.
				getBlobBundle = GetImageWorker.start(
						ImageContainer.PersonImages,
						memoryProvider
								.getContainerSas(ImageContainer.PersonImages),
						getPostCommentLikeResponse.PostCommentLikePushMessage.LikedByImageRef);
				// The image is copied from GetImageWorker's Bundle into this one under the same
				// key, so consumers read it the same way.
				previewsData = getBlobBundle
						.getParcelable("com.pelrilor.getBlob");
				resultData.putParcelable("com.pelrilor.getBlob", previewsData);
				}

			}
			return resultData;
		// Mirrors the comment-like case, but parses a post-like message and reads its
		// LikedByImageRef.
		case PostLike:
			wsResult = NetworkConnection.retrieveResponseFromService(
					"http://events-api.example:8080/PushService.svc/pushmessages/postlike", method, internalParameters,
					headers);

			if (wsResult != null) {
				GetPostLikePushMessageResponse getPostLikeReponse = NoctFactory
						.instance().parseGetPostLikePushMessageResponse(
								wsResult.wsResponse);
				resultData.putParcelable(
						"com.pelrilor.push.postLike",
						getPostLikeReponse);

				// Inserting into local database
				cr.insert(
						MingleContent.DbPush.CONTENT_URI,
						MingleContentFactory
								.getPostLikeContentValues(getPostLikeReponse.PostLikePushMessage));

				if (getPostLikeReponse.PostLikePushMessage.LikedByImageRef != null) {
				getBlobBundle = GetImageWorker.start(
						ImageContainer.PersonImages,
						memoryProvider
								.getContainerSas(ImageContainer.PersonImages),
						getPostLikeReponse.PostLikePushMessage.LikedByImageRef);
				previewsData = getBlobBundle
						.getParcelable("com.pelrilor.getBlob");
				resultData.putParcelable("com.pelrilor.getBlob", previewsData);
				}
			}
			return resultData;
		// For new comments the sender image is found through CommentedByImageRef instead of
		// LikedByImageRef.
		case NewPostComment:

			wsResult = NetworkConnection.retrieveResponseFromService(
					"http://events-api.example:8080/PushService.svc/pushmessages/newpostcomment", method,
					internalParameters, headers);

			if (wsResult != null) {

				GetNewPostCommentPushMessageResponse newPostCommentResponse = NoctFactory
						.instance()
						.parseGetNewPostCommentPushMessageResponse(
								wsResult.wsResponse);
				resultData
						.putParcelable(
								"com.pelrilor.push.newPostComment",
								newPostCommentResponse);

				// Inserting to local database
				cr.insert(
						MingleContent.DbPush.CONTENT_URI,
						MingleContentFactory
								.getNewPostCommentContentValues(newPostCommentResponse.NewPostCommentPushMessage));

				if (newPostCommentResponse.NewPostCommentPushMessage.CommentedByImageRef != null) {
				getBlobBundle = GetImageWorker
						.start(ImageContainer.PersonImages,
								memoryProvider
										.getContainerSas(ImageContainer.PersonImages),
								newPostCommentResponse.NewPostCommentPushMessage.CommentedByImageRef);
				previewsData = getBlobBundle
						.getParcelable("com.pelrilor.getBlob");
				resultData.putParcelable("com.pelrilor.getBlob", previewsData);
				}
			}
			return resultData;
		}

		// Reached only by enum values with no matching case.
		return resultData;
	}
}
