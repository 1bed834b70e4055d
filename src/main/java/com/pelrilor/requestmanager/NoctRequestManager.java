/*
 * Routes the app's requests to NoctService and applies the results to the shared MemoryProvider
 * cache. Each public request method first scans the pending-request table for an in-flight request
 * of the same worker type, and returns that request's id when its check matches. Otherwise it
 * draws a random id and packs an Intent with the worker type, the shared EvalReceiver, the id, the
 * call's parameters and usually the access token. It then starts the service and files the Intent
 * under the id. The service replies through EvalReceiver, which hands the code and Bundle to
 * handleResult on mHandler's thread; on result code 0 that method reads the worker type back from
 * the filed Intent and updates the cache or posts a system notification. It then drops the id and
 * calls the weakly held listeners, and it skips both steps only when a success arrives for an id
 * it never filed.
 */
package com.pelrilor.requestmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.util.SparseArray;

import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.pelrilor.R;
import com.pelrilor.activities.EventDetailsActivity;
import com.pelrilor.activities.PostCommentsActivity;
import com.pelrilor.data.base.GetImageResponse;
import com.pelrilor.data.base.NewNotificationPushMessage;
import com.pelrilor.data.base.NewPostCommentPushMessage;
import com.pelrilor.data.base.NotificationType;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.base.PostCommentLikePushMessage;
import com.pelrilor.data.base.PostLikePushMessage;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.base.ResponseStatus;
import com.pelrilor.data.event.Notification;
import com.pelrilor.data.event.Post;
import com.pelrilor.data.event.PostLike;
import com.pelrilor.data.event.responses.CheckInResponse;
import com.pelrilor.data.event.responses.GetEventGuestsExtendedResponse;
import com.pelrilor.data.event.responses.GetEventNotificationsResponse;
import com.pelrilor.data.event.responses.GetEventPostCommentsResponse;
import com.pelrilor.data.event.responses.GetEventPostLikesResponse;
import com.pelrilor.data.event.responses.GetEventPostsResponse;
import com.pelrilor.data.event.responses.GetEventResponse;
import com.pelrilor.data.event.responses.GetEventsResponse;
import com.pelrilor.data.event.responses.LikePostCommentResponse;
import com.pelrilor.data.event.responses.LikePostResponse;
import com.pelrilor.data.event.responses.UnlikePostCommentResponse;
import com.pelrilor.data.event.responses.UnlikePostResponse;
import com.pelrilor.data.location.responses.GetLocationsWithUpcomingEventsResponse;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.data.user.responses.GetNewNotificationPushMessageResponse;
import com.pelrilor.data.user.responses.GetNewPostCommentPushMessageResponse;
import com.pelrilor.data.user.responses.GetPersonResponse;
import com.pelrilor.data.user.responses.GetPostCommentLikePushMessageResponse;
import com.pelrilor.data.user.responses.GetPostLikePushMessageResponse;
import com.pelrilor.data.util.ImageHelper;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.enumeration.PostSortBy;
import com.pelrilor.enumeration.SortDirection;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.service.NoctService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.Random;

/**
 * The constructor is private, so only from(Context) creates instances. Every caller therefore
 * shares one pending-request table, one listener list and one receiver.
 */
public class NoctRequestManager extends RequestManager {

  /**
   * Holds the single manager once from(Context) has run. No code in this class resets it, so the
   * first instance stays for the life of the process.
   */
  private static NoctRequestManager sInstance;

  /**
   * Draws the request ids. It is static, so every request method shares the same generator.
   */
  private static Random sRandom = new Random();
  /**
   * This is the bound passed to nextInt, so ids run from 0 to 999999 inclusive. The id is the key
   * under which a request's Intent is filed and later looked up.
   */
  private static final int MAX_RANDOM_REQUEST_ID = 1000000;

  /**
   * Only the application context is kept, so the singleton never holds on to an Activity. It is
   * used to start the service, read resources and strings, and reach the notification system.
   */
  private final Context mContext;
  /**
   * Built by a field initializer, so it binds to the Looper of the thread that first calls
   * from(Context), and EvalReceiver posts every result to that thread. The no-argument Handler
   * constructor throws on a thread without a Looper, so that first call has to come from a Looper
   * thread such as the main one.
   */
  private final Handler mHandler = new Handler();
  /**
   * handleResult writes into this cache, and the request methods read the access token and
   * container SAS values from it. It is fetched once, when the manager is built.
   */
  private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();
  /**
   * Maps a request id to the Intent that was sent for it. An entry is added after each service
   * start and removed by handleResult or cancelAll. The duplicate checks scan its values, and
   * handleResult takes the worker type from the stored Intent rather than from the reply.
   */
  private final SparseArray<Intent> mRequestSparseArray;
  /**
   * Listeners are held through weak references, so registering one does not keep its Activity
   * alive. Entries whose referent was collected stay until handleResult prunes them. The list
   * object itself is the lock for add, remove and dispatch.
   */
  private final ArrayList<WeakReference<OnRequestFinishedListener>> mListenerList;
  /**
   * This relies on mHandler being set first, which holds because field initializers run in textual
   * order. One receiver is shared by every request, so replies are told apart only by the request
   * id inside their Bundle.
   */
  private final EvalReceiver mEvalReceiver = new EvalReceiver(mHandler);

  /**
   * Bundle keys under which the service places its results. handleResult reads several of them,
   * and listeners get the same Bundle to read the rest. Id keys such as the post, comment, guest
   * and notification ones carry the target id back, so the cache can be updated without the
   * original request's parameters.
   */
  public static final String RECIEVER_EXTRA_ACC_INFO = "com.pelrilor.accountInfo";
  public static final String RECIEVER_EXTRA_PERSON_INFO = "com.pelrilor.accountPerson";
  public static final String RECIEVER_EXTRA_PUT_IMAGE = "com.pelrilor.putBlob";
  public static final String RECIEVER_EXTRA_GET_IMAGE_RESPONSE = "com.pelrilor.getBlob";
  public static final String RECIEVER_EXTRA_PARAM_IMAGE_ID = "com.pelrilor.imageId";
  public static final String RECIEVER_EXTRA_EVENTS_INFO = "com.pelrilor.eventsResponse";
  public static final String RECIEVER_EXTRA_EVENT = "com.pelrilor.eventResponse";
  public static final String RECIEVER_EXTRA_EVENT_GUESTS = "com.pelrilor.event.guestsResponse";
  public static final String RECIEVER_EXTRA_EVENT_CHECK_IN = "com.pelrilor.event.checkInResponse";
  public static final String RECIEVER_EXTRA_EVENT_GUEST_ID = "com.pelrilor.event.eventGuestId";
  public static final String RECIEVER_EXTRA_EVENTS_LOCATION = "com.pelrilor.events.locationEventsResponse";
  public static final String RECIEVER_EXTRA_CREATE_POST = "com.pelrilor.event.createPostResponse";
  public static final String RECIEVER_EXTRA_POSTS_RESPONSE = "com.pelrilor.event.postsResponse";
  public static final String RECIEVER_EXTRA_POST_RESPONSE = "com.pelrilor.event.postResponse";
  public static final String RECIEVER_EXTRA_POST_LIKES_RESPONSE = "com.pelrilor.event.postLikesResponse";
  public static final String RECIEVER_EXTRA_EVENT_LIKE = "com.pelrilor.event.postLikeResponse";
  public static final String RECIEVER_EXTRA_EVENT_UNLIKE = "com.pelrilor.event.postUnlikeResponse";
  public static final String RECIEVER_EXTRA_POST_DELETE_RESPONSE = "com.pelrilor.event.postDeleteResponse";
  public static final String RECIEVER_EXTRA_POST_ID = "com.pelrilor.event.postId";
  public static final String RECIEVER_EXTRA_CREATE_NOTIFICATION_RESPONSE = "com.pelrilor.event.createNotificationResponse";
  public static final String RECIEVER_EXTRA_POST_COMMENTS_RESPONSE = "com.pelrilor.event.postCommentsResponse";
  public static final String RECIEVER_EXTRA_POST_LIKE_COMMENT_RESPONSE = "com.pelrilor.event.postLikeCommentResponse";
  public static final String RECIEVER_EXTRA_POST_UNLIKE_COMMENT_RESPONSE = "com.pelrilor.event.postUnlikeCommentResponse";
  public static final String RECIEVER_EXTRA_CREATE_POST_COMMENT_RESPONSE = "com.pelrilor.event.postCreateCommentResponse";
  public static final String RECIEVER_EXTRA_LOCATIONS_INFO = "com.pelrilor.locations";
  public static final String RECIEVER_EXTRA_POST_COMMENT_LIKES_RESPONSE = "com.pelrilor.event.postCommentLikesResponse";
  public static final String RECIEVER_EXTRA_POST_DELETE_COMMENT_RESPONSE = "com.pelrilor.event.postDeleteCommentResponse";
  public static final String RECIEVER_EXTRA_POSTCOMMENT_ID = "com.pelrilor.event.postCommentId";
  public static final String RECIEVER_EXTRA_NOTIFICATION_RESPONSE = "com.pelrilor.event.notificationResponse";
  public static final String RECIEVER_EXTRA_NOTIFICATION_DELETE_RESPONSE = "com.pelrilor.event.notificationDeleteResponse";
  public static final String RECIEVER_EXTRA_NOTIFICATION_ID = "com.pelrilor.event.notificationId";
  public static final String RECIEVER_EXTRA_UPDATE_NOTIFICATION_RESPONSE = "com.pelrilor.event.updateNotificationResponse";
  public static final String RECIEVER_EXTRA_NOTIFICATION_MESSAGE = "com.pelrilor.event.notificationMessage";
  public static final String RECIEVER_EXTRA_EVENT_GUEST_BLOCKED = "com.pelrilor.event.eventGuestBlocked";
  public static final String RECIEVER_EXTRA_EVENT_GUEST_UNBLOCKED = "com.pelrilor.event.eventGuestUnblocked";
  public static final String RECEIVER_EXTRA_LOCATION = "com.pelrilor.location";
  public static final String RECIEVER_EXTRA_LOCATION_CREATE_FAVORITE = "com.pelrilor.locations.createFavoriteResponse";
  public static final String RECIEVER_EXTRA_LOCATION_DELETE_FAVORITE = "com.pelrilor.locations.deleteFavoriteResponse";
  public static final String RECIEVER_EXTRA_FAVORITE_EVENTS_INFO = "com.pelrilor.eventsFavoritesResponse";
  public static final String RECIEVER_EXTRA_VISITED_EVENTS_INFO = "com.pelrilor.visitedEventsResponse";

  /**
   * Keys for push payloads. The push case of handleResult checks each key on its own, so one reply
   * can post more than one system notification.
   */
  public static final String RECIEVER_EXTRA_PUSH_NN = "com.pelrilor.push.newNotification";
  public static final String RECIEVER_EXTRA_PUSH_NPC = "com.pelrilor.push.newPostComment";
  public static final String RECIEVER_EXTRA_PUSH_PCL = "com.pelrilor.push.postCommentLike";
  public static final String RECIEVER_EXTRA_PUSH_PL = "com.pelrilor.push.postLike";
  public static final String RECIEVER_EXTRA_PUSH_UPDATE_NOTIFICATION_RESPONSE = "com.pelrilor.push.notificationsResponse";

  /**
   * handleResult calls this after it has updated the cache, for failures as well as successes, and
   * passes the Bundle exactly as the service returned it. A resultCode of 0 means success. Callers
   * compare requestId with the id they got back from the request method they called.
   */
  public interface OnRequestFinishedListener extends EventListener {
    public void onRequestFinished(int requestId, int resultCode, Bundle resultData);
  }

  /**
   * Creates the single instance lazily. Only the first call's context is used, reduced to its
   * application context; contexts passed later are ignored. The Handler is created during this
   * first construction, so the thread that makes the first call decides where all results are
   * delivered.
   */
  public static NoctRequestManager from(Context context) {
    if (sInstance == null) {
      sInstance = new NoctRequestManager(context);
    }
    return sInstance;
  }

  /**
   * super() runs the DataDroid base constructor. By the time this body runs, the field
   * initializers have already set the Handler, cache and receiver; the table and listener list
   * then start empty here.
   */
  private NoctRequestManager(Context context) {
    super();
    mContext = context.getApplicationContext();
    mRequestSparseArray = new SparseArray<Intent>();
    mListenerList = new ArrayList<WeakReference<OnRequestFinishedListener>>();
  }

  /**
   * Adding is idempotent: a listener already present is not added twice, compared with equals
   * against live referents only, and cleared references are skipped during the scan. Callers must
   * keep their own strong reference, or the listener may be collected and silently stop receiving
   * results.
   */
  public void addOnRequestFinishedListener(OnRequestFinishedListener listener) {
    synchronized (mListenerList) {
      if (!mListenerList.isEmpty()) {
        for (WeakReference<OnRequestFinishedListener> s : mListenerList) {
          if (s.get() != null && s.get().equals(listener)) {
            return;
          }
        }
      }
      mListenerList.add(new WeakReference<OnRequestFinishedListener>(listener));
    }
  }

  /**
   * Removes only the first live entry equal to the listener and returns at once, which is why a
   * size captured before the loop stays valid. Collected entries are left for handleResult to
   * prune. The monitor is re-entrant, so a listener can call this from inside onRequestFinished on
   * the same thread without blocking, and the dispatch loop accounts for the shift this causes.
   */
  public void removeOnRequestFinishedListener(OnRequestFinishedListener listener) {
    synchronized (mListenerList) {
      final int listenerListSize = mListenerList.size();
      int i = 0;
      while (i < listenerListSize) {
        if (mListenerList.get(i) != null && mListenerList.get(i).get() != null) {
          if (mListenerList.get(i).get().equals(listener)) {
            mListenerList.remove(i);
            return;
          }
        }
        i++;
      }
    }
  }

  /**
   * True from the moment a request method files its Intent until handleResult or cancelAll drops
   * it. A repeated call that got back an existing id refers to the same entry, so both callers see
   * the same state.
   */
  public boolean isRequestInProgress(int requestId) {
    return mRequestSparseArray.indexOfKey(requestId) >= 0;
  }

  /**
   * Runs on mHandler's thread for each reply delivered through EvalReceiver. The Bundle must carry
   * the request id under the same key the request methods put into their Intents; Bundle.getInt
   * returns 0 if that key is missing. A failed reply skips every cache update below but still
   * drops its id and reaches the listeners.
   */
  protected void handleResult(int resultCode, Bundle resultData) {
    final int requestId = resultData.getInt("com.foxykeep.datadroid.extras.requestId");

    // 0 marks a successful request
    if (resultCode == 0) {

      // The worker type comes from the Intent filed for this id, not from the reply. The reply
      // therefore only has to carry the id for the result to be routed correctly.
      Intent savedIntent = mRequestSparseArray.get(requestId);
      // Reached when the id was never filed here or has already been dropped, for example after
      // cancelAll emptied the table. The reply is logged and discarded; the cache is not touched
      // and no listener is called.
      if (savedIntent == null) {
        Log.e("NoctRequestManager", "Got response from unknown caller!");
        return;
      }

      // A missing worker type reads as -1, which matches no case and falls to default, where
      // nothing is cached.
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);

      switch (workerType) {

        // The three login cases each read an AccountInfoResponse under the account key and store
        // the same four values; only the worker type differs. None of them checks the response for
        // null, so a successful login reply has to include it.
        case NoctService.WORKER_TYPE_LOGIN: // loginWithMingle
          final AccountInfoResponse mnglLogin = resultData.getParcelable(RECIEVER_EXTRA_ACC_INFO);
          mMemoryProvider.storePerson(mnglLogin.Person, mnglLogin.NoctAccessToken,
              mnglLogin.ImageBlobToken, mnglLogin.PersonImageBlobToken);
          break;

        case NoctService.WORKER_TYPE_LOGIN_FACEBOOK: // loginWithFacebook
          final AccountInfoResponse fbLogin = resultData.getParcelable(RECIEVER_EXTRA_ACC_INFO);
          mMemoryProvider.storePerson(fbLogin.Person, fbLogin.NoctAccessToken,
              fbLogin.ImageBlobToken, fbLogin.PersonImageBlobToken);
          break;
        case NoctService.WORKER_TYPE_LOGIN_TWITTER: // loginWithTwitter
          final AccountInfoResponse twLogin = resultData.getParcelable(RECIEVER_EXTRA_ACC_INFO);
          mMemoryProvider.storePerson(twLogin.Person, twLogin.NoctAccessToken,
              twLogin.ImageBlobToken, twLogin.PersonImageBlobToken);
          break;

        // Search hits go to their own store through addEventSearchResults. A missing response
        // leaves that store as it was.
        case NoctService.WORKER_TYPE_SEARCH_EVENTS: // searchEvents
          final GetEventsResponse getSearchEventRespones = resultData.getParcelable(RECIEVER_EXTRA_EVENTS_INFO);
          if (getSearchEventRespones != null) {
            mMemoryProvider.addEventSearchResults(getSearchEventRespones.EventInfos);
          }
          break;

        // The favourite flags are set on whatever event and event info are selected when the reply
        // arrives. The location id sent with the request is not read back; updateFavoriteLocations
        // gets the currently selected location id instead. With no event selected, nothing
        // changes.
        case NoctService.WORKER_TYPE_CREATE_FAVORITE_LOCATION: // createLocationFavorite
          if (mMemoryProvider.getSelectedEvent() != null) {
            mMemoryProvider.getSelectedEvent().IsFavorite = true;
            // An event opened from search or a push is in neither list, so it has no info.
            if (mMemoryProvider.getSelectedEventInfo() != null)
              mMemoryProvider.getSelectedEventInfo().IsFavorite = true;
            mMemoryProvider.updateFavoriteLocations(mMemoryProvider.getSelectedLocationId());
          }
          break;

        // Mirrors the create case: it clears the favourite flag on the selected event and on its
        // info if present, and takes the selected location out of the favourites.
        case NoctService.WORKER_TYPE_DELETE_FAVORITE_LOCATION: // deleteLocationFavorite
          if (mMemoryProvider.getSelectedEvent() != null) {
            mMemoryProvider.getSelectedEvent().IsFavorite = false;
            if (mMemoryProvider.getSelectedEventInfo() != null)
              mMemoryProvider.getSelectedEventInfo().IsFavorite = false;
            mMemoryProvider.removeFavoriteLocation(mMemoryProvider.getSelectedLocationId());
          }
          mMemoryProvider.removeFavoriteLocation(mMemoryProvider.getSelectedLocationId());
        break;

        // Turns a fetched push payload into system notifications. The optional avatar is decoded
        // once here and shared by the post-like, comment-like and new-comment builders; the
        // new-notification builder does not get it.
        case NoctService.WORKER_TYPE_PUSH_GET_NOTIFICATION: // getPushNotification
          final GetImageResponse imageResponse = resultData.getParcelable(RECIEVER_EXTRA_GET_IMAGE_RESPONSE);

          Bitmap personAvatar = null;
          if (imageResponse != null && imageResponse.Image != null) {

            final Resources res = mContext.getResources();
            // getDimension returns pixels as a float, and the cast drops the fraction, so 127.5
            // would become 127. The avatar is then scaled to the platform's large-icon width and
            // height.
            int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

            // The whole image array is decoded from offset 0, and ImageHelper then scales the
            // resulting bitmap to the large-icon size.
            personAvatar = BitmapFactory.decodeByteArray(imageResponse.Image, 0, imageResponse.Image.length);
            personAvatar = ImageHelper.getResizedBitmap(personAvatar, width, height);
          }

          // Each payload key is checked on its own. Every builder posts under notification id 1,
          // so when several payloads arrive, the last one posted replaces the earlier ones on
          // screen.
          GetNewNotificationPushMessageResponse responseNN = resultData.getParcelable(RECIEVER_EXTRA_PUSH_NN);
          if (responseNN != null) {
            generateNewNotificationNotification(mContext, responseNN.NewNotificationPushMessage);
          }
          GetNewPostCommentPushMessageResponse responseNPC = resultData.getParcelable(RECIEVER_EXTRA_PUSH_NPC);
          if (responseNPC != null) {
            generateNewPostCommentNotification(mContext, responseNPC.NewPostCommentPushMessage,
                personAvatar);
          }
          GetPostCommentLikePushMessageResponse responsePCL = resultData.getParcelable(RECIEVER_EXTRA_PUSH_PCL);
          if (responsePCL != null) {
            generatePostCommentLikeNotification(mContext, responsePCL.PostCommentLikePushMessage,
                personAvatar);
          }
          GetPostLikePushMessageResponse responsePL = resultData.getParcelable(RECIEVER_EXTRA_PUSH_PL);
          if (responsePL != null) {
            generatePostLikeNotification(mContext, responsePL.PostLikePushMessage, personAvatar);
          }
          break;

        // The cache marks the event as checked in only when the status is Ok. The event id is
        // taken from the response, not from the request.
        case NoctService.WORKER_TYPE_CHECK_IN: // checkIn
          final CheckInResponse response = resultData.getParcelable(RECIEVER_EXTRA_EVENT_CHECK_IN);
          if (response != null) {
            if (response.ResponseStatus == ResponseStatus.Ok) {
              mMemoryProvider.setCheckedIn(response.EventId);
            }
          }
          break;

        // The update reply is read from the same key the login cases use, but here as a
        // GetPersonResponse. The cached current person is replaced only when the status is Ok.
        case NoctService.WORKER_TYPE_UPDATE: // updatePerson
          final GetPersonResponse updatePersonResponse = resultData.getParcelable(RECIEVER_EXTRA_ACC_INFO);
          if (updatePersonResponse.ResponseStatus == ResponseStatus.Ok) {
            mMemoryProvider.updateCurrentPerson(updatePersonResponse.Person);
          }
          break;

        // Any person can be fetched, but the cached current person is updated only when the
        // fetched id matches the signed-in user's id, ignoring case. Other persons reach only the
        // listeners.
        case NoctService.WORKER_TYPE_GET_PERSON: // getPersonDetails
          final Person person = resultData.getParcelable(RECIEVER_EXTRA_PERSON_INFO);
          if (mMemoryProvider.getUserId().equalsIgnoreCase(person.Id)) {
            mMemoryProvider.updateCurrentPerson(person);
          }
          break;

        // Replaces the cached likes of the post named by the id carried in the Bundle. Nothing
        // changes when the id or the response is missing, or when the post is not in the cache.
        case NoctService.WORKER_TYPE_GET_EVENT_POST_LIKES: // getPostLikes
          final String postId = resultData.getString(RECIEVER_EXTRA_POST_ID);
          final GetEventPostLikesResponse getEventPostLikesResponse = resultData.getParcelable(RECIEVER_EXTRA_POST_LIKES_RESPONSE);
          if (getEventPostLikesResponse != null && postId != null) {
            final Post postToAddLikes = mMemoryProvider.getPost(postId);
            if (postToAddLikes != null) {
              postToAddLikes.PostLikes.clear();
              for (PostLike postLike : getEventPostLikesResponse.PostLikes) {
                postToAddLikes.PostLikes.add(postLike);
              }
              postToAddLikes.PostLikes = getEventPostLikesResponse.PostLikes;
              // The count is recomputed from the list rather than adjusted, so a reply with three
              // likes sets Likes to 3 whatever the old value was.
              postToAddLikes.Likes = getEventPostLikesResponse.PostLikes.size();
            }
          }
          // falls through to the block-guest handling

        case NoctService.WORKER_TYPE_BLOCK_GUEST: // blockGuest
          // The guest id comes from the Bundle. IsBlocked is set only when the status is Ok, and
          // only on a guest the cache already holds, as looked up by getGuest.
          final String blockedGuestId = resultData.getString(RECIEVER_EXTRA_EVENT_GUEST_ID);
          final Response blockGuestResponse = resultData.getParcelable(RECIEVER_EXTRA_EVENT_GUEST_BLOCKED);
          if (blockGuestResponse != null) {
            if (blockGuestResponse.ResponseStatus == ResponseStatus.Ok) {
              final Person blockedGuest = mMemoryProvider.getGuest(blockedGuestId);
              if (blockedGuest != null) {
                blockedGuest.IsBlocked = true;
              }
            }
          }
          break;

        // Mirror of the block case: it clears IsBlocked on the cached guest when the status is Ok,
        // and an unknown guest id changes nothing.
        case NoctService.WORKER_TYPE_UNBLOCK_GUEST: // unblockGuest
          final String unblockedGuestId = resultData.getString(RECIEVER_EXTRA_EVENT_GUEST_ID);
          final Response unblockGuestResponse = resultData.getParcelable(RECIEVER_EXTRA_EVENT_GUEST_UNBLOCKED);
          if (unblockGuestResponse != null) {
            if (unblockGuestResponse.ResponseStatus == ResponseStatus.Ok) {
              final Person unblockedGuest = mMemoryProvider.getGuest(unblockedGuestId);
              if (unblockedGuest != null) {
                unblockedGuest.IsBlocked = false;
              }
            }
          }
          break;

        // Received comments are passed to the cache as a batch. A null or failed response (the post
        // was deleted) leaves the cache untouched.
        case NoctService.WORKER_TYPE_GET_POST_COMMENTS: // getPostComments
          final GetEventPostCommentsResponse getPostCommentsResponse = resultData.getParcelable(RECIEVER_EXTRA_POST_COMMENTS_RESPONSE);
          if (getPostCommentsResponse != null && getPostCommentsResponse.ResponseStatus == ResponseStatus.Ok) {
            mMemoryProvider.addPostComments(getPostCommentsResponse.PostComments);
          }
          break;

        // The comment id comes back in the Bundle, and the new like count comes from the server
        // response and replaces the cached value. The last argument is true here and false in the
        // unlike case.
        case NoctService.WORKER_TYPE_LIKE_POST_COMMENT: // likePostComment
          final String likePostCommentId = resultData.getString(RECIEVER_EXTRA_POSTCOMMENT_ID);
          final LikePostCommentResponse likePostCommentResponse = resultData.getParcelable(RECIEVER_EXTRA_POST_LIKE_COMMENT_RESPONSE);
          if (likePostCommentResponse != null) {
            if (likePostCommentResponse.ResponseStatus == ResponseStatus.Ok) {
              mMemoryProvider.updatePostCommentLikes(likePostCommentId, likePostCommentResponse.Likes, true);
            }
          }
          break;

        // The constant keeps its spelling WORKER_TPYE; unlikePostComment uses the same constant,
        // so any rename has to change both places together.
        case NoctService.WORKER_TPYE_UNLIKE_POST_COMMENT: // unlikePostComment
          final String unlikePostCommentId = resultData.getString(RECIEVER_EXTRA_POSTCOMMENT_ID);
          final UnlikePostCommentResponse unlikePostCommentResponse = resultData.getParcelable(RECIEVER_EXTRA_POST_UNLIKE_COMMENT_RESPONSE);
          if (unlikePostCommentResponse != null) {
            if (unlikePostCommentResponse.ResponseStatus == ResponseStatus.Ok) {
              mMemoryProvider.updatePostCommentLikes(unlikePostCommentId, unlikePostCommentResponse.Likes,
                  false);
            }
          }
          break;

        // Removal depends only on the comment id carried back in the Bundle. An empty or missing
        // id is ignored, and the response status is not checked.
        case NoctService.WORKER_TYPE_DELETE_POST_COMMENT: // deletePostComment
          final String deletedPostCommentId = resultData.getString(RECIEVER_EXTRA_POSTCOMMENT_ID);
          if (deletedPostCommentId != null && !deletedPostCommentId.equalsIgnoreCase("")) {
            mMemoryProvider.removePostComment(deletedPostCommentId);
          }
          break;

        // The notifications in the reply are merged into the cache through addNotifications. The
        // request's dates, skip and take decide which page this is.
        case NoctService.WORKER_TYPE_GET_NOTIFICATIONS: // getNotifications
          final GetEventNotificationsResponse notificationsResponse = resultData.getParcelable(RECIEVER_EXTRA_NOTIFICATION_RESPONSE);
          if (notificationsResponse != null) {
            mMemoryProvider.addNotifications(notificationsResponse.Notifications);
          }
          break;

        // Any non-null response removes the cached notification with the returned id. Unlike the
        // like and block cases, ResponseStatus is not checked here.
        case NoctService.WORKER_TYPE_DELETE_NOTIFICATION: // deleteNotification
          final Response deleteNotificationResponse = resultData.getParcelable(RECIEVER_EXTRA_NOTIFICATION_DELETE_RESPONSE);
          final String deletedNotificationId = resultData.getString(RECIEVER_EXTRA_NOTIFICATION_ID);
          if (deleteNotificationResponse != null) {
            mMemoryProvider.removeNotification(deletedNotificationId);
          }
          break;

        // The new text is read from the Bundle, not from the original request, and written into
        // the cached notification only if it is still there.
        case NoctService.WORKER_TYPE_UPDATE_NOTIFICATION: // updateNotification
          final Response updateNotificaitonResponse = resultData.getParcelable(RECIEVER_EXTRA_UPDATE_NOTIFICATION_RESPONSE);
          final String updateNotificaitonId = resultData.getString(RECIEVER_EXTRA_NOTIFICATION_ID);
          final String message = resultData.getString(RECIEVER_EXTRA_NOTIFICATION_MESSAGE);
          if (updateNotificaitonResponse != null) {
            final Notification notification = mMemoryProvider.getNotification(updateNotificaitonId);
            if (notification != null) {
              notification.Message = message;
            }
          }
          break;

        // PostId and the new Likes count both come from the response itself, so no id needs to be
        // carried back in the Bundle. updatePost gets true here and false in the unlike case.
        case NoctService.WORKER_TYPE_LIKE_POST: // likePost
          final LikePostResponse likePostResponse = resultData.getParcelable(RECIEVER_EXTRA_EVENT_LIKE);
          if (likePostResponse != null) {
            if (likePostResponse.ResponseStatus == ResponseStatus.Ok) {
              mMemoryProvider.updatePost(likePostResponse.PostId, likePostResponse.Likes, true);
            }
          }
          break;

        case NoctService.WORKER_TYPE_UNLIKE_POST: // unlikePost
          final UnlikePostResponse unlikePostResponse = resultData.getParcelable(RECIEVER_EXTRA_EVENT_UNLIKE);
          if (unlikePostResponse != null) {
            if (unlikePostResponse.ResponseStatus == ResponseStatus.Ok) {
              mMemoryProvider.updatePost(unlikePostResponse.PostId, unlikePostResponse.Likes, false);
            }
          }
          break;

        // The same rule as comment deletion applies: the id carried back in the Bundle alone
        // decides what is removed, and an empty id is skipped.
        case NoctService.WORKER_TYPE_DELETE_POST: // deletePost
          final String deletedPostId = resultData.getString(RECIEVER_EXTRA_POST_ID);
          if (deletedPostId != null && !deletedPostId.equalsIgnoreCase("")) {
            mMemoryProvider.removePost(deletedPostId);
          }
          break;

        // A page of posts is merged through addPosts. Sort order and paging were already fixed by
        // the extras of the request.
        case NoctService.WORKER_TYPE_GET_POSTS: // getPosts
          final GetEventPostsResponse getPostsResponse = resultData.getParcelable(RECIEVER_EXTRA_POSTS_RESPONSE);
          if (getPostsResponse != null) {
            mMemoryProvider.addPosts(getPostsResponse.Posts);
          }
          break;

        // Events found by coordinates go to the main event info list, which is separate from the
        // search hits and the visited events.
        case NoctService.WORKER_TYPE_GET_EVENTS_BY_COORD: // getEvents by coordinates
          final GetEventsResponse getEventsResponse = resultData.getParcelable(RECIEVER_EXTRA_EVENTS_INFO);
          if (getEventsResponse != null) {
            mMemoryProvider.addNoctEventInfos(getEventsResponse.EventInfos);
          }
          break;

        // Visited events have their own list and are stored through addVisitedNoctEventInfos.
        case NoctService.WORKER_TYPE_GET_EVENTS_VISITED: // getVisitedEvents
          final GetEventsResponse getVisitedEventsResponse = resultData.getParcelable(RECIEVER_EXTRA_VISITED_EVENTS_INFO);
          if (getVisitedEventsResponse != null) {
            mMemoryProvider.addVisitedNoctEventInfos(getVisitedEventsResponse.EventInfos);
          }
          break;

        // The locations in the reply that have upcoming events are handed to addLocations. A
        // missing response leaves the cache unchanged.
        case NoctService.WORKER_TYPE_GET_LOCATIONS: // getLocations
          final GetLocationsWithUpcomingEventsResponse getLocationsResponse = resultData.getParcelable(RECIEVER_EXTRA_LOCATIONS_INFO);
          if (getLocationsResponse != null) {
            mMemoryProvider.addLocations(getLocationsResponse.EventLocationsWithUpcomingEvents);
          }
          break;

        // GuestCount arrives beside the event, not inside it, so it is copied onto the event
        // before the event becomes the selected one. Readers of the selected event, including the
        // favourite cases, then see the count.
        case NoctService.WORKER_TYPE_GET_EVENT: // getEvent

          final GetEventResponse getEventResponse = resultData.getParcelable(RECIEVER_EXTRA_EVENT);
          if (getEventResponse != null) {
            getEventResponse.Event.GuestCount = getEventResponse.GuestCount;
            mMemoryProvider.setSelectedEvent(getEventResponse.Event);
          }

          break;

        // The page of guests is handed to addGuests. The block and unblock cases later look guests
        // up with getGuest.
        case NoctService.WORKER_TYPE_GET_EVENT_GUESTS: // getEventGuests

          final GetEventGuestsExtendedResponse getEventGuestsResponse = resultData.getParcelable(RECIEVER_EXTRA_EVENT_GUESTS);
          if (getEventGuestsResponse != null) {
            mMemoryProvider.addGuests(getEventGuestsResponse.EventGuests);
          }
          break;

        // Worker types with no case here leave the cache alone: registration, token refresh, image
        // transfer, post and comment creation, single-post fetches and the manager location lists
        // among them. Their results reach callers only through the listeners.
        default:
          break;

      }
    }
    // the request is finished - remove it from the sparse array
    mRequestSparseArray.remove(requestId);

    // Call the listeners in the list
    synchronized (mListenerList) {
      // An index loop is used instead of an iterator because a listener may remove itself while it
      // is being called, and an iterator would then throw ConcurrentModificationException. size()
      // is re-read on every pass, so a listener added during dispatch is called in the same pass.
      int i = 0;
      while (i < mListenerList.size()) {
        WeakReference<OnRequestFinishedListener> wr = mListenerList.get(i);
        OnRequestFinishedListener listener = wr.get();
        if (listener != null) {
          listener.onRequestFinished(requestId, resultCode, resultData);
          // A listener that removed itself has shifted the next one into this slot.
          if (i < mListenerList.size() && mListenerList.get(i) != wr) {
            // Example: with [A, B, C], A removes itself at i = 0, which leaves [B, C]. Slot 0 now
            // holds B rather than A's reference, so continue keeps i at 0 and B is called next
            // instead of being skipped.
            continue;
          }
        } else {
          // A collected listener is pruned here. The i-- cancels the i++ below, so the element
          // that slid into this slot is examined next.
          mListenerList.remove(i);
          i--;
        }
        i++;
      }
    }

  }

  /**
   * Carries replies from the service back to this manager. It was built with mHandler, so
   * onReceiveResult is posted to that Handler's thread; handleResult, the cache writes and the
   * listener calls all run there, one reply after another.
   */
  private class EvalReceiver extends ResultReceiver {
    EvalReceiver(Handler handler) {
      super(handler);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      // Passes the code and Bundle through unchanged; all routing happens in handleResult.
      handleResult(resultCode, resultData);
    }
  }

  /**
   * Issues login request to the service.
   */
  public int loginWithMingle(String loginEmail, String loginPassword) {

    // Ends up holding either a new random id or, through an early return, the id of a matching
    // pending login.
    int requestId;

    // Check if request with such email and password was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    // A pending plain login with the same email and password, compared exactly, is reused and its
    // id returned, so repeated taps wait on a single request. Both arguments have to be non-null
    // once such a login is pending, because equals is called on them.
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_LOGIN) {
        if (loginEmail.equals(savedIntent.getStringExtra("com.noctoornus.extras.loginEmail"))
            && loginPassword.equals(savedIntent.getStringExtra("com.noctoornus.extras.loginPassword"))) {
          return mRequestSparseArray.keyAt(i);
        }

      }
    }

    // Create the Intent to start the service AKA sending login request
    requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // Login requests carry no access token. The credentials travel in the Intent, and after a
    // successful reply handleResult stores the returned person and tokens.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_LOGIN);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.loginEmail", loginEmail);
    intent.putExtra("com.noctoornus.extras.loginPassword", loginPassword);

    // Start the service and register the request
    mContext.startService(intent);
    // Filing after startService works because the reply is posted through mHandler: when this
    // method runs on that Handler's thread, handleResult cannot run before the Intent is filed.
    // For a key smaller than existing ones, SparseArray.append behaves like put, so random ids
    // still keep the table sorted.
    mRequestSparseArray.append(requestId, intent);

    // Callers compare this value with requestId in onRequestFinished. A duplicate call receives
    // the same value as the first one.
    return requestId;
  }

  /**
   * Issues login with facebook request to the service.
   * 
   * @param fbToken the facebook access token
   */
  public int loginWithFacebook(String fbToken) {
    // Check if request with such fb token was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    // A pending Facebook login whose stored token equals fbToken, ignoring case, is reused.
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_LOGIN_FACEBOOK) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.facebookToken").equalsIgnoreCase(fbToken)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending login request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // Only the Facebook token is sent, with no access token. The LOGIN_FACEBOOK case stores the
    // reply exactly as the other login cases do.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_LOGIN_FACEBOOK);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.facebookToken", fbToken);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Sends a Twitter login with both the token and the secret. The LOGIN_TWITTER case of
   * handleResult stores the returned account like the other logins.
   */
  public int loginWithTwitter(String twitterToken, String twitterSecret) {
    // Check if request with such params was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_LOGIN_TWITTER) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.twitterToken").equalsIgnoreCase(twitterToken)
            || savedIntent.getStringExtra("com.noctoornus.extras.twitterSecret").equalsIgnoreCase(
                twitterSecret)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending login request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // As with the other logins, no access token is added; the token and secret are the only
    // parameters sent.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_LOGIN_TWITTER);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.twitterToken", twitterToken);
    intent.putExtra("com.noctoornus.extras.twitterSecret", twitterSecret);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Issues access token refresh method call
   * 
   * @param currentToken - the current access token
   */
  public int refreshAccessToken(String currentToken) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_REFRESH_TOKEN) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.refreshAccessToken") == currentToken) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending refresh token request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // The current token is sent under its own key. REFRESH_TOKEN has no case in handleResult, so
    // the reply reaches listeners without touching the cache.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_REFRESH_TOKEN);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.refreshAccessToken", currentToken);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Issues registration request to the service.
   */
  public int register(String registerName, String registerEmail, String registerPassword) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_REGISTER) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.registerName") == registerName
            || savedIntent.getStringExtra("com.noctoornus.extras.registerEmail") == registerEmail
            || savedIntent.getStringExtra("com.noctoornus.extras.registerPassword") == registerPassword) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending registration request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // Unlike the login requests, registration sends the access token the cache currently holds,
    // along with the name, email and password. REGISTER has no case in handleResult.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_REGISTER);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.registerName", registerName);
    intent.putExtra("com.noctoornus.extras.registerEmail", registerEmail);
    intent.putExtra("com.noctoornus.extras.registerPassword", registerPassword);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Registers through Twitter, sending the email together with the Twitter token and secret.
   */
  public int registerWithTwitter(String registeredEmail, String twitterToken, String twitterSecret) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_REGISTER_TWITTER) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.registerEmail").equalsIgnoreCase(registeredEmail)
            || savedIntent.getStringExtra("com.noctoornus.extras.twitterToken").equalsIgnoreCase(twitterToken)
            || savedIntent.getStringExtra("com.noctoornus.extras.twitterSecret").equalsIgnoreCase(twitterSecret)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending register with twitter request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // No access token is sent here, unlike plain registration. REGISTER_TWITTER has no case in
    // handleResult, so only the listeners see the outcome.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_REGISTER_TWITTER);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.registerEmail", registeredEmail);
    intent.putExtra("com.noctoornus.extras.twitterToken", twitterToken);
    intent.putExtra("com.noctoornus.extras.twitterSecret", twitterSecret);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Sends profile changes and optional image bytes, along with the PersonImages container SAS read
   * from the cache at send time. The UPDATE case of handleResult replaces the cached current
   * person when the reply's status is Ok.
   */
  public int updatePerson(Person personInfo, byte[] imageBytes) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_UPDATE) {
        if (savedIntent.getParcelableExtra("com.noctoornus.extras.update") == personInfo
            || savedIntent.getByteArrayExtra("com.noctoornus.extras.imageBytes") == imageBytes) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_UPDATE);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.update", personInfo);
    intent.putExtra("com.noctoornus.extras.imageBytes", imageBytes);
    intent.putExtra("com.noctoornus.extras.imageContainerSas", mMemoryProvider.getContainerSas(ImageContainer.PersonImages));

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches one person by id. The GET_PERSON case reads a Person from the reply and updates the
   * cache only when that person is the signed-in user.
   */
  public int getPersonDetails(String personId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_PERSON) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.account.personId") == personId) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending person details request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_PERSON);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.account.personId", personId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  public int updateDeviceRegistration(String pushRegistrationId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      // A pending registration is reused when its stored id is null or equals the new id ignoring
      // case. A request sent without an id therefore absorbs any later call until it completes.
      if (workerType == NoctService.WORKER_TYPE_PUSH_UPDATE_REGISTRATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.pushRegistrationId") == null
            || savedIntent.getStringExtra("com.noctoornus.extras.pushRegistrationId").equalsIgnoreCase(
                pushRegistrationId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending device registration request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // Sends the push registration id together with the access token. This worker type has no case
    // in handleResult.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_PUSH_UPDATE_REGISTRATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.pushRegistrationId", pushRegistrationId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches the payload of a received push. The PUSH_GET_NOTIFICATION case of handleResult turns
   * whatever payload the reply holds into a system notification.
   */
  public int getPushNotification(String pushNotificationId,
      NotificationType pushNotificationName) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_PUSH_GET_NOTIFICATION) {
        // Reuse requires both the id and the type name to match, ignoring case.
        // pushNotificationName must be non-null, because name() is called on it here and below.
        if (savedIntent.getStringExtra("com.noctoornus.extras.pushNotificationId")
            .equalsIgnoreCase(pushNotificationId)
            && savedIntent.getStringExtra("com.noctoornus.extras.pushNotificationName")
                .equalsIgnoreCase(pushNotificationName.name())) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending push notification request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // The type travels as its enum name, which is the string the duplicate check above compares
    // against.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_PUSH_GET_NOTIFICATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.pushNotificationId", pushNotificationId);
    intent.putExtra("com.noctoornus.extras.pushNotificationName", pushNotificationName.name());

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches one image from a container. No access token is sent; instead the container name and
   * the container SAS from the cache travel with the request.
   */
  public int getImage(ImageContainer container, String imageId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_IMAGE) {
        String currentImage = savedIntent.getStringExtra("com.noctoornus.extras.imageRef");
        // The stored container name is turned back into the enum with valueOf. It was written by
        // name() below, so this round trip succeeds for every GET_IMAGE Intent filed here.
        ImageContainer currentContainer = ImageContainer.valueOf(savedIntent
            .getStringExtra("com.noctoornus.extras.imageContainer"));
        if (currentContainer.equals(container) && currentImage.equalsIgnoreCase(imageId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // GET_IMAGE has no case in handleResult, so the fetched image reaches only the listeners, and
    // the cache never stores it.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_IMAGE);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.imageRef", imageId);
    intent.putExtra("com.noctoornus.extras.imageContainer", container.name());
    intent.putExtra("com.noctoornus.extras.imageContainerSas",
        mMemoryProvider.getContainerSas(container));

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Uploads bytes to a container, using that container's SAS from the cache. SET_IMAGE has no case
   * in handleResult.
   */
  public int putImage(ImageContainer container, byte[] bytes) {

    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_SET_IMAGE) {
        if (savedIntent.getByteArrayExtra("com.noctoornus.extras.imageBytes") == bytes
            || savedIntent.getStringExtra("com.noctoornus.extras.imageContainer").equalsIgnoreCase(
                container.name())) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_SET_IMAGE);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.imageBytes", bytes);
    intent.putExtra("com.noctoornus.extras.imageContainer", container.name());
    intent.putExtra("com.noctoornus.extras.imageContainerSas",
        mMemoryProvider.getContainerSas(container));

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Takes the image id first, which is the reverse of getImage's argument order. Pending deletes
   * are matched the same way getImage matches pending fetches.
   */
  public int deleteImage(String imageId, ImageContainer container) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_DELETE_IMAGE) {
        String currentImage = savedIntent.getStringExtra("com.noctoornus.extras.imageRef");
        ImageContainer currentContainer = ImageContainer.valueOf(savedIntent
            .getStringExtra("com.noctoornus.extras.imageContainer"));
        if (currentContainer.equals(container) && currentImage.equalsIgnoreCase(imageId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // Like the other image calls, it sends the container name and SAS without an access token.
    // DELETE_IMAGE has no case in handleResult.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_DELETE_IMAGE);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.imageRef", imageId);
    intent.putExtra("com.noctoornus.extras.imageContainer", container.name());
    intent.putExtra("com.noctoornus.extras.imageContainerSas",
        mMemoryProvider.getContainerSas(container));

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Arguments are latitude first, as in getLocations.
   */
  public int getEvents(double latitude, double longitude, int skip, int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_EVENTS_BY_COORD) {
        // Reuse needs all four values to be equal; missing extras read as -1. Example: the same
        // point with skip 20 after skip 0 is a different page, so it starts a new request.
        if (savedIntent.getDoubleExtra("com.noctoornus.extras.eventLocLatitude", -1) == latitude
            && savedIntent.getDoubleExtra("com.noctoornus.extras.eventLocLongitude", -1) == longitude
            && savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            && savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending events request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // Coordinates and paging travel under the event keys. The GET_EVENTS_BY_COORD case merges the
    // reply into the main event info list.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_EVENTS_BY_COORD);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventLocLatitude", latitude);
    intent.putExtra("com.noctoornus.extras.eventLocLongitude", longitude);
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request

    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Requests a page of favourite events. GET_FAVORITE_EVENTS has no case in handleResult, so the
   * favourites response goes only to listeners.
   */
  public int getFavoriteEvents(int skip, int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_FAVORITE_EVENTS) {
        if (savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending favorite events request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_FAVORITE_EVENTS);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request

    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * An overload keyed by location id instead of coordinates; it shares the skip and take keys. Its
   * worker type has no case in handleResult.
   */
  public int getEvents(String locationId, int skip, int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_EVENTS_BY_LOCATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.locationId") == locationId
            || savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending location events request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_EVENTS_BY_LOCATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.locationId", locationId);
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Requests a page of visited events, which the GET_EVENTS_VISITED case stores in their own list.
   */
  public int getVisitedEvents(int skip, int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_EVENTS_VISITED) {
        if (savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending visited events request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_EVENTS_VISITED);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches one event. The GET_EVENT case copies the guest count onto it and makes it the selected
   * event, which the favourite cases later change.
   */
  public int getEvent(String eventId) {

    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_EVENT) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventId") == eventId) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending event request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_EVENT);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventId", eventId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Requests a page of guests for an event. The GET_EVENT_GUESTS case hands the reply to
   * addGuests.
   */
  public int getEventGuests(String eventId, Date checkedInBefore, int skip, int take) {

    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_EVENT_GUESTS) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventId").equalsIgnoreCase(eventId)
            || savedIntent.getParcelableExtra("com.noctoornus.extras.checkedInBefore") == checkedInBefore
            || savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending event guests request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_EVENT_GUESTS);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventId", eventId);
    // Date implements Serializable, so putExtra stores it through the Serializable overload.
    intent.putExtra("com.noctoornus.extras.checkedInBefore", checkedInBefore);
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Checks a guest in to an event. The CHECK_IN case marks the event in the cache only when the
   * reply's status is Ok.
   */
  public int checkIn(String eventId, String guestId) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_CHECK_IN) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventId") == eventId
            || savedIntent.getStringExtra("com.noctoornus.extras.guestId") == guestId) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending check-in request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // The extras are put in a different order here than in the other methods, which makes no
    // difference to an Intent.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_CHECK_IN);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.guestId", guestId);
    intent.putExtra("com.noctoornus.extras.eventId", eventId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Runs a free-text search with paging. The SEARCH_EVENTS case sends the hits to the search
   * store, not to the main event list.
   */
  public int searchEvents(String expression, int skip, int take) {

    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_SEARCH_EVENTS) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.expression") == expression
            || savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending search request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_SEARCH_EVENTS);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.expression", expression);
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Sends the post content, an optional image id, and the Facebook flag and token.
   */
  public int createPost(String eventId, String guestId, String content, String imageId, boolean publishToFacebook, String facebookToken) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_CREATE_POST) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventId").equalsIgnoreCase(eventId)
            || savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)
            || savedIntent.getStringExtra("com.noctoornus.extras.postContent").equalsIgnoreCase(content)
            || savedIntent.getStringExtra("com.noctoornus.extras.postImageId").equalsIgnoreCase(imageId)
            || savedIntent.getBooleanExtra("com.noctoornus.extras.publishToFacebook", false) == publishToFacebook) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending create post request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // CREATE_POST has no case in handleResult, so the new post is not added to the cache here.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_CREATE_POST);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.guestId", guestId);
    intent.putExtra("com.noctoornus.extras.eventId", eventId);
    intent.putExtra("com.noctoornus.extras.postContent", content);
    intent.putExtra("com.noctoornus.extras.postImageId", imageId);
    intent.putExtra("com.noctoornus.extras.publishToFacebook", publishToFacebook);
    intent.putExtra("com.noctoornus.extras.fbToken", facebookToken);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  public int deletePost(String postId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_DELETE_POST) {
        // A pending delete of the same post id, ignoring case, is reused.
        if (savedIntent.getStringExtra("com.noctoornus.extras.postId").equalsIgnoreCase(postId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending delete post request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // The DELETE_POST case removes the post using the id it reads back under
    // RECIEVER_EXTRA_POST_ID.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_DELETE_POST);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postId", postId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  public int getPosts(String eventId, Date createdBefore, PostSortBy sortBy,
      SortDirection sortDirection, int skip, int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_POSTS) {
        // A pending fetch is reused only when every listed condition holds; the sort choices are
        // compared by enum name, ignoring case.
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventId").equalsIgnoreCase(eventId)
            && savedIntent.getSerializableExtra("com.noctoornus.extras.creteadBefore") == createdBefore
            && savedIntent.getStringExtra("com.noctoornus.extras.sortBy").equalsIgnoreCase(
                sortBy.name())
            && savedIntent.getStringExtra("com.noctoornus.extras.sortDirection").equalsIgnoreCase(
                sortDirection.name())
            && savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            && savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending posts request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_POSTS);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventId", eventId);
    // The key keeps the spelling creteadBefore, shared with getNotifications, and the service has
    // to read the same string.
    intent.putExtra("com.noctoornus.extras.creteadBefore", createdBefore);
    // sortBy and sortDirection must be non-null, because name() is called on both.
    intent.putExtra("com.noctoornus.extras.sortBy", sortBy.name());
    intent.putExtra("com.noctoornus.extras.sortDirection", sortDirection.name());
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches a single post. GET_POST has no case in handleResult, so the result reaches only the
   * listeners.
   */
  public int getPost(String postId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_POST) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postId").equalsIgnoreCase(postId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending post request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_POST);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postId", postId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Sends the guest and post ids. The LIKE_POST case updates the cached count using the reply's
   * own PostId and Likes.
   */
  public int likePost(String guestId, String postId) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_LIKE_POST) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)
            || savedIntent.getStringExtra("com.noctoornus.extras.postId").equalsIgnoreCase(postId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending like request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_LIKE_POST);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.guestId", guestId);
    intent.putExtra("com.noctoornus.extras.postId", postId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Mirror of likePost. The UNLIKE_POST case calls updatePost with the reply's count and false.
   */
  public int unlikePost(String guestId, String postId) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_UNLIKE_POST) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)
            || savedIntent.getStringExtra("com.noctoornus.extras.postId").equalsIgnoreCase(postId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending unlike request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_UNLIKE_POST);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.guestId", guestId);
    intent.putExtra("com.noctoornus.extras.postId", postId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches all likes of a post. The post id sent here comes back in the reply, so the
   * GET_EVENT_POST_LIKES case can find the cached post.
   */
  public int getPostLikes(String postId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_EVENT_POST_LIKES) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postId").equalsIgnoreCase(postId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    // A pending request for the same post id, ignoring case, is reused; that check is the loop
    // above.
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_EVENT_POST_LIKES);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postId", postId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Sends a comment's post id, text and author id. CREATE_POST_COMMENT has no case in
   * handleResult.
   */
  public int createPostComment(String postId, String content, String createdById) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_CREATE_POST_COMMENT) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postId").equalsIgnoreCase(postId)
            || savedIntent.getStringExtra("com.noctoornus.extras.postContent").equalsIgnoreCase(content)
            || savedIntent.getStringExtra("com.noctoornus.extras.createdById").equalsIgnoreCase(
                createdById)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_CREATE_POST_COMMENT);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postId", postId);
    intent.putExtra("com.noctoornus.extras.postContent", content);
    intent.putExtra("com.noctoornus.extras.createdById", createdById);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Reuses a pending delete of the same comment id, ignoring case. The DELETE_POST_COMMENT case
   * then removes the comment by the id carried back in the reply.
   */
  public int deletePostComment(String postCommentId) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_DELETE_POST_COMMENT) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postCommentId").equalsIgnoreCase(
            postCommentId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_DELETE_POST_COMMENT);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postCommentId", postCommentId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches the comments of one post. The GET_POST_COMMENTS case adds them only when the reply's
   * status is Ok.
   */
  public int getPostComments(String postId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_POST_COMMENTS) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postId").equalsIgnoreCase(postId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_POST_COMMENTS);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postId", postId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * The LIKE_POST_COMMENT case takes the comment id from the reply Bundle and the new count from
   * the response.
   */
  public int likePostComment(String postCommentId, String guestId) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_LIKE_POST_COMMENT) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postCommentId")
            .equalsIgnoreCase(postCommentId)
            || savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_LIKE_POST_COMMENT);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postCommentId", postCommentId);
    intent.putExtra("com.noctoornus.extras.guestId", guestId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Mirror of likePostComment, sent under the WORKER_TPYE_UNLIKE_POST_COMMENT constant that
   * handleResult also uses.
   */
  public int unlikePostComment(String postCommentId, String guestId) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TPYE_UNLIKE_POST_COMMENT) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postCommentId")
            .equalsIgnoreCase(postCommentId)
            || savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TPYE_UNLIKE_POST_COMMENT);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postCommentId", postCommentId);
    intent.putExtra("com.noctoornus.extras.guestId", guestId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches the likes of one comment. This worker type has no case in handleResult, so the likes
   * reach only the listeners.
   */
  public int getPostCommentLikes(String postCommentId) {
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_POST_COMMENT_LIKES) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.postCommentId")
            .equalsIgnoreCase(postCommentId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_POST_COMMENT_LIKES);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.postCommentId", postCommentId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Requests a page of an event's notifications between two dates. The GET_NOTIFICATIONS case
   * merges the reply through addNotifications.
   */
  public int getNotifications(String eventId, Date creteadBefore, Date createdAfter, int skip,
      int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_NOTIFICATIONS) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventId") == eventId
            || savedIntent.getSerializableExtra("com.noctoornus.extras.creteadBefore") == creteadBefore
            || savedIntent.getSerializableExtra("com.noctoornus.extras.createdAfter") == createdAfter
            || savedIntent.getIntExtra("com.noctoornus.extras.eventSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.eventTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_NOTIFICATIONS);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventId", eventId);
    // Both dates are stored through the Serializable overload. creteadBefore uses the same key
    // spelling as getPosts.
    intent.putExtra("com.noctoornus.extras.creteadBefore", creteadBefore);
    intent.putExtra("com.noctoornus.extras.createdAfter", createdAfter);
    intent.putExtra("com.noctoornus.extras.eventSkip", skip);
    intent.putExtra("com.noctoornus.extras.eventTake", take);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Posts a message to an event. CREATE_NOTIFICATION has no case in handleResult, so the cache is
   * not updated here.
   */
  public int createNotification(String eventId, String message) {

    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_CREATE_NOTIFICATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventId").equalsIgnoreCase(eventId)
            || savedIntent.getStringExtra("com.noctoornus.extras.message").equalsIgnoreCase(message)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending create notification request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_CREATE_NOTIFICATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventId", eventId);
    intent.putExtra("com.noctoornus.extras.message", message);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Reuses a pending delete of the same notification id, ignoring case. The DELETE_NOTIFICATION
   * case removes the notification whenever any response is present.
   */
  public int deleteNotification(String notificationId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_DELETE_NOTIFICATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.notificationId").equalsIgnoreCase(
            notificationId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending delete notification request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_DELETE_NOTIFICATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.notificationId", notificationId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Sends a new message for a notification. The UPDATE_NOTIFICATION case writes the message it
   * reads back from the reply into the cached notification.
   */
  public int updateNotification(String notificationId, String message) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_UPDATE_NOTIFICATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.notificationId")
            .equalsIgnoreCase(notificationId)
            || savedIntent.getStringExtra("com.noctoornus.extras.message").equalsIgnoreCase(message)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending update notification request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_UPDATE_NOTIFICATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.notificationId", notificationId);
    intent.putExtra("com.noctoornus.extras.message", message);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Blocks a guest at an event. The BLOCK_GUEST case flags the cached guest only when the reply's
   * status is Ok.
   */
  public int blockGuest(String guestId, String eventId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_BLOCK_GUEST) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)
            || savedIntent.getStringExtra("com.noctoornus.extras.eventId").equalsIgnoreCase(eventId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_BLOCK_GUEST);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.guestId", guestId);
    intent.putExtra("com.noctoornus.extras.eventId", eventId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Unblocks a guest at an event. The UNBLOCK_GUEST case clears the cached flag only when the
   * reply's status is Ok.
   */
  public int unblockGuest(String guestId, String eventId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_UNBLOCK_GUEST) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)
            || savedIntent.getStringExtra("com.noctoornus.extras.eventId").equalsIgnoreCase(eventId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_UNBLOCK_GUEST);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.guestId", guestId);
    intent.putExtra("com.noctoornus.extras.eventId", eventId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Fetches one location. GET_LOCATION has no case in handleResult, so the result goes only to
   * listeners.
   */
  public int getLocation(String locationId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_LOCATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.locationIdParam").equalsIgnoreCase(
            locationId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_LOCATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    // This uses the key locationIdParam, not the locationId key used by the event and favourite
    // requests.
    intent.putExtra("com.noctoornus.extras.locationIdParam", locationId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Sends the location and guest ids. The reply handler then works from the event and location
   * currently selected in the cache, not from these arguments.
   */
  public int createLocationFavorite(String locationId, String guestId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_CREATE_FAVORITE_LOCATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.locationId").equalsIgnoreCase(locationId)
            || savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_CREATE_FAVORITE_LOCATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.locationId", locationId);
    intent.putExtra("com.noctoornus.extras.guestId", guestId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Mirror of createLocationFavorite. The DELETE_FAVORITE_LOCATION case clears the flags and
   * removes the selected location from the favourites.
   */
  public int deleteLocationFavorite(String locationId, String guestId) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_DELETE_FAVORITE_LOCATION) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.locationId").equalsIgnoreCase(locationId)
            || savedIntent.getStringExtra("com.noctoornus.extras.guestId").equalsIgnoreCase(guestId)) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_DELETE_FAVORITE_LOCATION);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.locationId", locationId);
    intent.putExtra("com.noctoornus.extras.guestId", guestId);

    // start the service and register the request
    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Arguments are latitude first, as in getEvents. Paging uses the location skip and take keys.
   */
  public int getLocations(double latitude, double longitude, int skip, int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_LOCATIONS) {
        if (savedIntent.getDoubleExtra("com.noctoornus.extras.locationLongitude", -1) == longitude
            || savedIntent.getDoubleExtra("com.noctoornus.extras.locationLatitude", -1) == latitude
            || savedIntent.getIntExtra("com.noctoornus.extras.locationSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.locationTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending locations request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    // Longitude is put before latitude here, which makes no difference to an Intent. The
    // GET_LOCATIONS case hands the reply's locations with upcoming events to addLocations.
    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_LOCATIONS);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.locationLongitude", longitude);
    intent.putExtra("com.noctoornus.extras.locationLatitude", latitude);
    intent.putExtra("com.noctoornus.extras.locationSkip", skip);
    intent.putExtra("com.noctoornus.extras.locationTake", take);

    // start the service and register the request

    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Requests the locations of an event manager, paged with the location keys. This worker type has
   * no case in handleResult.
   */
  public int getLocationsForEventManager(String eventManagerId, int skip, int take) {

    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_LOCATIONS_FOR_EVENT_MNGR) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.eventManagerId") == eventManagerId
            || savedIntent.getIntExtra("com.noctoornus.extras.locationSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.locationTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending event manager locations request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_LOCATIONS_FOR_EVENT_MNGR);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.eventManagerId", eventManagerId);
    intent.putExtra("com.noctoornus.extras.locationSkip", skip);
    intent.putExtra("com.noctoornus.extras.locationTake", take);

    // start the service and register the request

    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;

  }

  /**
   * Requests the locations of a location manager, paged with the location keys. This worker type
   * has no case in handleResult.
   */
  public int getLocationsForLocationManager(String locationManagerId, int skip, int take) {
    // check if such request was made
    final int size = mRequestSparseArray.size();
    Intent savedIntent;
    for (int i = 0; i < size; i++) {
      savedIntent = mRequestSparseArray.valueAt(i);
      final int workerType = savedIntent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);
      if (workerType == NoctService.WORKER_TYPE_GET_LOCATIONS_FOR_LOC_MNGR) {
        if (savedIntent.getStringExtra("com.noctoornus.extras.locationManagerId") == locationManagerId
            || savedIntent.getIntExtra("com.noctoornus.extras.locationSkip", -1) == skip
            || savedIntent.getIntExtra("com.noctoornus.extras.locationTake", -1) == take) {
          return mRequestSparseArray.keyAt(i);
        }
      }
    }

    // Create the Intent to start the service AKA sending location manager locations request
    final int requestId = sRandom.nextInt(MAX_RANDOM_REQUEST_ID);

    Intent intent = new Intent(mContext, NoctService.class);
    intent.putExtra("com.foxykeep.datadroid.extras.workerType", NoctService.WORKER_TYPE_GET_LOCATIONS_FOR_LOC_MNGR);
    intent.putExtra("com.foxykeep.datadroid.extras.receiver", mEvalReceiver);
    intent.putExtra("com.foxykeep.datadroid.extras.requestId", requestId);
    intent.putExtra("com.noctoornus.extras.noctToken", mMemoryProvider.getMingleToken());
    intent.putExtra("com.noctoornus.extras.locationManagerId", locationManagerId);
    intent.putExtra("com.noctoornus.extras.locationSkip", skip);
    intent.putExtra("com.noctoornus.extras.locationTake", take);

    // start the service and register the request

    mContext.startService(intent);
    mRequestSparseArray.append(requestId, intent);

    return requestId;
  }

  /**
   * Forgets every pending request and every listener. Nothing is sent to the service, so replies
   * that arrive later hit the unknown-id branch of handleResult and are only logged. Listeners
   * have to register again afterwards.
   */
  public void cancelAll() {
    mListenerList.clear();
    mRequestSparseArray.clear();

  }

  /**
   * Builds the post-like notification. Tapping it opens PostCommentsActivity for the post, with
   * its declared parent screens placed behind it.
   */
  private void generatePostLikeNotification(Context context,
      PostLikePushMessage postLikePushMessage, Bitmap image) {

    // The text is the liker's name followed by the image wording when the post has no text.
    // Otherwise it is followed by the like wording, the post content and the closing quote string.
    String message = postLikePushMessage.LikedByPersonDisplayName;
    if (StringHelper.isNullOrEmpty(postLikePushMessage.PostContent)) {
      message += mContext.getString(R.string.notification_PL_likes_img);
    } else {
      message += mContext.getString(R.string.notification_PL_likes) + postLikePushMessage.PostContent
          + mContext.getString(R.string.notification_quoute);
    }

    // setNumber shows the unseen count held by the cache, and auto-cancel removes the notification
    // once it is tapped. setWhen needs a non-null MessageTimestamp.
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.drawable.logo_notification)
            .setAutoCancel(true)
            .setContentTitle(StringHelper.getNotificationTitle(postLikePushMessage.EventName,
                postLikePushMessage.EventLocationName))
            .setContentText(message)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setWhen(postLikePushMessage.MessageTimestamp.getTime())
            .setNumber(
                (mMemoryProvider.getUnseenNotificationsCount()));

    // Without an avatar the notification keeps only the small icon.
    if (image != null) {
      mBuilder.setLargeIcon(image);
    }

    Intent postActivityIntent = new Intent(mContext, PostCommentsActivity.class);
    postActivityIntent.putExtra("com.pelrilor.extras.postId", postLikePushMessage.PostId);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
    // addParentStack adds the parent chain declared for PostCommentsActivity in the manifest.
    // editIntentAt(1) then needs at least two entries in that chain, and sets pager index 1 on the
    // second one.
    stackBuilder.addParentStack(PostCommentsActivity.class);
    stackBuilder.editIntentAt(1).putExtra("com.pelrilor.extras.eventPagerIndex", 1);
    stackBuilder.addNextIntent(postActivityIntent);
    // All four builders share request code 0 and FLAG_UPDATE_CURRENT. A new notification therefore
    // rewrites the extras of an existing matching PendingIntent instead of creating a second one.
    PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(resultPendingIntent);

    NotificationManager mNotificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    // Every builder here uses id 1, so each new push notification replaces the one shown before
    // it.
    mNotificationManager.notify(1, mBuilder.build());
  }

  /**
   * Builds the comment-like notification. Its text is always the liker's name, the like wording
   * and the quoted comment content, and tapping it opens the post's comments like the post-like
   * case does.
   */
  private void generatePostCommentLikeNotification(Context context,
      PostCommentLikePushMessage postCommentLikePushMessage, Bitmap image) {
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.drawable.logo_notification)
            .setAutoCancel(true)
            .setContentTitle(StringHelper.getNotificationTitle(postCommentLikePushMessage.EventName,
                postCommentLikePushMessage.EventLocationName))
            .setContentText(postCommentLikePushMessage.LikedByPersonDisplayName +
                mContext.getString(R.string.notification_PCL_likes)
                + postCommentLikePushMessage.PostCommentContent +
                mContext.getString(R.string.notification_quoute))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setWhen(postCommentLikePushMessage.MessageTimestamp.getTime())
            .setNumber(
                (mMemoryProvider.getUnseenNotificationsCount()));

    if (image != null) {
      mBuilder.setLargeIcon(image);
    }

    // The post id is passed, not the comment id, so the screen opens on the whole post.
    Intent postActivityIntent = new Intent(mContext, PostCommentsActivity.class);
    postActivityIntent.putExtra("com.pelrilor.extras.postId", postCommentLikePushMessage.PostId);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
    stackBuilder.addParentStack(PostCommentsActivity.class);
    stackBuilder.editIntentAt(1).putExtra("com.pelrilor.extras.eventPagerIndex", 1);
    stackBuilder.addNextIntent(postActivityIntent);
    PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(resultPendingIntent);

    NotificationManager mNotificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.notify(1, mBuilder.build());

  }

  /**
   * Builds the new-comment notification. The title, sound, time and count are set first; the text
   * is set afterwards, once the wording has been chosen from the post content.
   */
  private void generateNewPostCommentNotification(Context context,
      NewPostCommentPushMessage newPostCommentPushMessage, Bitmap image) {
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.drawable.logo_notification)
            .setAutoCancel(true)
            .setContentTitle(StringHelper.getNotificationTitle(newPostCommentPushMessage.EventName,
                newPostCommentPushMessage.EventLocationName))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setWhen(newPostCommentPushMessage.MessageTimestamp.getTime())
            .setNumber(
                (mMemoryProvider.getUnseenNotificationsCount()));
    if (image != null) {
      mBuilder.setLargeIcon(image);
    }
    // Set the content
    String text = newPostCommentPushMessage.CommentedByPersonDisplayName;
    // Example: a post with empty content gets the image wording, so the text is the commenter's
    // name plus that string, with no quoted content.
    if (StringHelper.isNullOrEmpty(newPostCommentPushMessage.PostContent)) {
      text += mContext.getString(R.string.notification_NPC_img);
    } else {
      text += mContext.getString(R.string.notification_NPC) + newPostCommentPushMessage.PostContent
          + mContext.getString(R.string.notification_quoute);
    }
    mBuilder.setContentText(text);

    Intent postActivityIntent = new Intent(mContext, PostCommentsActivity.class);
    postActivityIntent.putExtra("com.pelrilor.extras.postId", newPostCommentPushMessage.PostId);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
    stackBuilder.addParentStack(PostCommentsActivity.class);
    stackBuilder.editIntentAt(1).putExtra("com.pelrilor.extras.eventPagerIndex", 1);
    stackBuilder.addNextIntent(postActivityIntent);
    PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(resultPendingIntent);

    NotificationManager mNotificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.notify(1, mBuilder.build());
  }

  /**
   * Builds the notification for a message posted to an event. Tapping it opens
   * EventDetailsActivity for that event, and no avatar is shown.
   */
  private void generateNewNotificationNotification(Context context,
      NewNotificationPushMessage newNotificationPushMessage) {
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.drawable.logo_notification)
            .setAutoCancel(true)
            .setContentTitle(
                StringHelper.getNotificationTitle(newNotificationPushMessage.EventName,
                    newNotificationPushMessage.EventLocationName))
            .setContentText(mContext.getString(R.string.notification_NN) +
                newNotificationPushMessage.NotificationMessage
                + mContext.getString(R.string.notification_quoute))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setWhen(newNotificationPushMessage.MessageTimestamp.getTime())
            .setNumber(
                (mMemoryProvider.getUnseenNotificationsCount()));

    Intent eventDetailsIntent = new Intent(mContext, EventDetailsActivity.class);
    eventDetailsIntent.putExtra("com.pelrilor.extras.eventId", newNotificationPushMessage.EventId);
    // The pager index 3 goes on the target intent itself, whereas the post builders set their
    // index on a parent intent.
    eventDetailsIntent.putExtra("com.pelrilor.extras.eventPagerIndex", 3);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
    // No parent entry is edited here, so only the manifest's parent chain of EventDetailsActivity
    // is placed behind the target screen.
    stackBuilder.addParentStack(EventDetailsActivity.class);
    stackBuilder.addNextIntent(eventDetailsIntent);
    PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT);
    mBuilder.setContentIntent(resultPendingIntent);

    NotificationManager mNotificationManager =
        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.notify(1, mBuilder.build());
  }
}
