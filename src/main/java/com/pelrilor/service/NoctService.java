/*
 * Runs as a background service that turns each incoming Intent into one call to a worker class and
 * reports that worker's Bundle back through DataDroid's success or failure helpers. The caller
 * picks the operation with an integer worker type stored under DataDroid's worker-type extra, and
 * passes arguments as extras under the string keys declared here. The auth token travels
 * separately under INTENT_EXTRA_NOCT_TOKEN and is forwarded only to the workers that take it.
 * onHandleIntent reads the extras for the chosen case, calls the matching static start method and
 * sends its result back. Any exception thrown while reading extras or running the worker becomes a
 * connection, data or generic failure, chosen by the exception's type.
 */
package com.pelrilor.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.service.WorkerService;
import com.pelrilor.data.base.NotificationType;
import com.pelrilor.data.base.Person;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.workers.BlockGuestWorker;
import com.pelrilor.workers.CheckInWorker;
import com.pelrilor.workers.CreateLocationFavoriteWorker;
import com.pelrilor.workers.CreateNotificationWorker;
import com.pelrilor.workers.CreatePostCommentWorker;
import com.pelrilor.workers.CreatePostWorker;
import com.pelrilor.workers.DeleteImageWorker;
import com.pelrilor.workers.DeleteLocationFavoriteWorker;
import com.pelrilor.workers.DeleteNotificationWorker;
import com.pelrilor.workers.DeletePostCommentWorker;
import com.pelrilor.workers.DeletePostWorker;
import com.pelrilor.workers.GetEventFavoritesWorker;
import com.pelrilor.workers.GetEventGuestsWorker;
import com.pelrilor.workers.GetEventPostCommentLikesWorker;
import com.pelrilor.workers.GetEventPostLikesWorker;
import com.pelrilor.workers.GetEventWorker;
import com.pelrilor.workers.GetEventsByCoordinatesWorker;
import com.pelrilor.workers.GetEventsByLocationWorker;
import com.pelrilor.workers.GetImageWorker;
import com.pelrilor.workers.GetLocationWorker;
import com.pelrilor.workers.GetLocationsByCooridnates;
import com.pelrilor.workers.GetLocationsForEventManagerWorker;
import com.pelrilor.workers.GetLocationsForLocationManagerWorker;
import com.pelrilor.workers.GetNotificationsWorker;
import com.pelrilor.workers.GetPersonWorker;
import com.pelrilor.workers.GetPostCommentsWorker;
import com.pelrilor.workers.GetPostWorker;
import com.pelrilor.workers.GetPostsWorker;
import com.pelrilor.workers.GetPushNotificationWorker;
import com.pelrilor.workers.GetVisitedEventsWorker;
import com.pelrilor.workers.LikePostCommentWorker;
import com.pelrilor.workers.LikePostWorker;
import com.pelrilor.workers.LogInFacebookWorker;
import com.pelrilor.workers.LogInTwitterWorker;
import com.pelrilor.workers.LogInWorker;
import com.pelrilor.workers.PutImageWorker;
import com.pelrilor.workers.RefreshAccessTokenWorker;
import com.pelrilor.workers.RegisterByTwitterWorker;
import com.pelrilor.workers.RegisterPersonWorker;
import com.pelrilor.workers.SearchEventsWorker;
import com.pelrilor.workers.UnblockGuestWorker;
import com.pelrilor.workers.UnlikePostCommentWorker;
import com.pelrilor.workers.UnlikePostWorker;
import com.pelrilor.workers.UpdateNotificationWorker;
import com.pelrilor.workers.UpdatePersonWorker;
import com.pelrilor.workers.UpdatePushNotificationWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;

import org.json.JSONException;

/**
 * Extends DataDroid's WorkerService, which supplies the sendSuccess, sendFailure,
 * sendConnexionFailure and sendDataFailure helpers used below; the class keeps no instance fields,
 * so each request depends only on its own Intent.
 */
public class NoctService extends WorkerService {

    /**
     * Tag for every Log.e call here; getSimpleName yields "NoctService", so log filters can match
     * on the class name.
     */
    private static final String LOG_TAG = NoctService.class.getSimpleName();

    /**
     * Passed to the WorkerService constructor in NoctService() as its thread limit.
     */
    private final static int MAX_THREADS = 3;

    /**
     * Worker-type codes: a caller puts one of these under the DataDroid worker-type extra and
     * onHandleIntent switches on it. The 46 values run from 0 to 45 with no gaps or repeats, and
     * each has its own case. A new code needs a fresh value (46 is next) and a new case, because a
     * repeated value would make the switch fail to compile.
     */
    public final static int WORKER_TPYE_UNLIKE_POST_COMMENT = 27;

    public final static int WORKER_TYPE_CHECK_IN = 7;
    public final static int WORKER_TYPE_CREATE_FAVORITE_LOCATION = 28;
    public final static int WORKER_TYPE_CREATE_NOTIFICATION = 8;
    public final static int WORKER_TYPE_CREATE_POST = 9;
    public final static int WORKER_TYPE_CREATE_POST_COMMENT = 22;
    public final static int WORKER_TYPE_DELETE_FAVORITE_LOCATION = 29;
    public final static int WORKER_TYPE_DELETE_NOTIFICATION = 33;
    public final static int WORKER_TYPE_DELETE_POST = 21;
    public final static int WORKER_TYPE_DELETE_POST_COMMENT = 23;
    public final static int WORKER_TYPE_GET_EVENT = 10;
    public final static int WORKER_TYPE_GET_EVENT_GUESTS = 11;
    public final static int WORKER_TYPE_GET_EVENTS_BY_COORD = 12;
    public final static int WORKER_TYPE_GET_EVENTS_BY_LOCATION = 13;
    public final static int WORKER_TYPE_GET_EVENT_POST_LIKES = 24;
    public final static int WORKER_TYPE_GET_FAVORITE_EVENTS = 30;
    public final static int WORKER_TYPE_GET_IMAGE = 5;
    public final static int WORKER_TYPE_LIKE_POST = 19;
    public final static int WORKER_TYPE_GET_LOCATION = 31;
    public final static int WORKER_TYPE_GET_LOCATIONS = 14;
    public final static int WORKER_TYPE_GET_LOCATIONS_FOR_EVENT_MNGR = 15;
    public final static int WORKER_TYPE_GET_LOCATIONS_FOR_LOC_MNGR = 16;
    public final static int WORKER_TYPE_GET_NOTIFICATIONS = 17;
    public final static int WORKER_TYPE_GET_PERSON = 32;
    public final static int WORKER_TYPE_GET_POST = 43;
    public final static int WORKER_TYPE_GET_POST_COMMENTS = 25;
    public final static int WORKER_TYPE_GET_POSTS = 18;
    public final static int WORKER_TYPE_UNLIKE_POST = 20;
    public final static int WORKER_TYPE_LIKE_POST_COMMENT = 26;
    /**
     * Of the account codes, only the update case (4) gives its worker the auth token; the login,
     * Facebook and Twitter login, token refresh and both register cases do not pass it.
     */
    public final static int WORKER_TYPE_LOGIN = 0;
    public final static int WORKER_TYPE_LOGIN_FACEBOOK = 1;
    public final static int WORKER_TYPE_REFRESH_TOKEN = 2;
    public final static int WORKER_TYPE_REGISTER = 3;
    public final static int WORKER_TYPE_REGISTER_TWITTER = 42;
    public final static int WORKER_TYPE_UPDATE = 4;
    /**
     * The get, set and delete image codes address storage by container name and access reference,
     * and their workers are never given the auth token.
     */
    public final static int WORKER_TYPE_SET_IMAGE = 6;
    public static final int WORKER_TYPE_UPDATE_NOTIFICATION = 34;
    public static final int WORKER_TYPE_GET_POST_COMMENT_LIKES = 35;
    public static final int WORKER_TYPE_DELETE_IMAGE = 36;
    public static final int WORKER_TYPE_SEARCH_EVENTS = 37;
    public static final int WORKER_TYPE_BLOCK_GUEST = 38;
    public static final int WORKER_TYPE_UNBLOCK_GUEST = 39;
    public static final int WORKER_TYPE_GET_EVENTS_VISITED = 40;
    public static final int WORKER_TYPE_LOGIN_TWITTER = 41;
    /**
     * Both push codes carry an identifier, and fetching a notification also needs a
     * NotificationType name; their keys are at the end of the key list.
     */
    public static final int WORKER_TYPE_PUSH_GET_NOTIFICATION = 44;
    public static final int WORKER_TYPE_PUSH_UPDATE_REGISTRATION = 45;

    // Params for refresh Auth Token (WORKER_TYPE_REFRESH_TOKEN)
    public static final String INTENT_EXTRA_REFRESH_PARAM_TOKEN = "com.noctoornus.extras.refreshAccessToken";

    // Params for LogIn (WORKER_TYPE_LOGIN)
    public static final String INTENT_EXTRA_LOGIN_PARAM_EMAIL = "com.noctoornus.extras.loginEmail";
    /**
     * Read together with the email key only in the plain login case; getStringExtra returns null
     * for an absent key, and that null is passed to LogInWorker unchanged.
     */
    public static final String INTENT_EXTRA_LOGIN_PARAM_PASSWORD = "com.noctoornus.extras.loginPassword";
    /**
     * Facebook access token, read only by the Facebook login case.
     */
    public static final String INTENT_EXTRA_LOGIN_PARAM_FACEBOOK = "com.noctoornus.extras.facebookToken";
    /**
     * The Twitter token and secret keys are shared: both the Twitter login case and the Twitter
     * register case read them.
     */
    public static final String INTENT_EXTRA_LOGIN_PARAM_TWITTER_TOKEN = "com.noctoornus.extras.twitterToken";
    public static final String INTENT_EXTRA_LOGIN_PARAM_TWITTER_SECRET = "com.noctoornus.extras.twitterSecret";

    // Params for Create User (WORKER_TYPE_REGISTER)
    public static final String INTENT_EXTRA_REGISTER_PARAM_NAME = "com.noctoornus.extras.registerName";
    /**
     * Also read by the Twitter register case, which pairs this email with the Twitter token and
     * secret instead of a name and password.
     */
    public static final String INTENT_EXTRA_REGISTER_PARAM_EMAIL = "com.noctoornus.extras.registerEmail";
    public static final String INTENT_EXTRA_REGISTER_PARAM_PASS = "com.noctoornus.extras.registerPassword";

    // Params for Update User (WORKER_TYPE_UPDATE)
    public static final String INTENT_EXTRA_ACCOUNT_PARAM_PERSON = "com.noctoornus.extras.update";
    /**
     * Person id for the get-person case; the update case takes a whole Person parcelable under the
     * key above instead.
     */
    public static final String INTENT_EXTRA_ACCOUNT_PARAM_PERSON_ID = "com.noctoornus.extras.account.personId";

    // Params for Check In (WORKER_TYPE_CHECK_IN)
    public static final String INTENT_EXTRA_EVENT_PARAM_GUEST_ID = "com.noctoornus.extras.guestId";
    /**
     * Event id key shared by check-in, notification creation and listing, posts, guests, block and
     * unblock; each of those cases reads it under this one key.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_EVENT_ID = "com.noctoornus.extras.eventId";
    /**
     * Read by the delete and update notification cases.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_NOTIFICATION_ID = "com.noctoornus.extras.notificationId";

    // Params for Create Notifiaction (WORKER_TYPE_CREATE_NOTIFICATION)
    public static final String INTENT_EXTRA_EVENT_PARAM_MESSAGE = "com.noctoornus.extras.message";

    // Params for Create Post (WORKER_TYPE_CREATE_POST)
    public static final String INTENT_EXTRA_EVENT_PARAM_CONTENT = "com.noctoornus.extras.postContent";
    /**
     * Optional image id for a new post; the create-post case passes whatever is stored, or null
     * when the key is absent.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_POST_IMAGE_ID = "com.noctoornus.extras.postImageId";
    /**
     * Read with getBooleanExtra defaulting to false, so the flag is only true when the caller sets
     * it; the token under INTENT_EXTRA_FB_TOKEN goes to the worker either way.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_PUBLISH_TO_FB = "com.noctoornus.extras.publishToFacebook";
    /**
     * Post id key used by the like, unlike, delete, comment, likes, comments and get-post cases.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_POST_ID = "com.noctoornus.extras.postId";
    /**
     * Comment id key for deleting, liking and unliking a comment and for listing its likes.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_POST_COMMENT_ID = "com.noctoornus.extras.postCommentId";

    /**
     * Facebook token for the create-post case, a different key from
     * INTENT_EXTRA_LOGIN_PARAM_FACEBOOK used at login; a token stored under the login key reads as
     * null here.
     */
    public static final String INTENT_EXTRA_FB_TOKEN = "com.noctoornus.extras.fbToken";

    // Params for Get Event Guests  (WORKER_TYPE_GET_EVENT_GUESTS)
    // Used: INTENT_EXTRA_EVENT_PARAM_EVENT_ID, INTENT_EXTRA_EVENT_PARAM_CHECKED_IN_BEFORE
    public static final String INTENT_EXTRA_EVENT_PARAM_CHECKED_IN_BEFORE = "com.noctoornus.extras.checkedInBefore";
    public static final String INTENT_EXTRA_EVENT_PARAM_CHECKED_IN_AFTER = "com.noctoornus.extras.checkedInAfter";

    // Paging params for the event, notification, post, guest, favorite, search and visited requests
    public static final String INTENT_EXTRA_EVENT_PARAM_TAKE = "com.noctoornus.extras.eventTake";
    /**
     * Skip and take are read with getIntExtra. The guests case falls back to 0 for both and every
     * other paged event case falls back to -1, so an omitted value reaches the worker as that
     * number.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_SKIP = "com.noctoornus.extras.eventSkip";

    // Params for Get Events by Coodinates (WORKER_TYPE_GET_EVENTS_BY_COORD)
    public static final String INTENT_EXTRA_EVENT_PARAM_LATITUDE = "com.noctoornus.extras.eventLocLatitude";
    /**
     * Latitude and longitude are read as doubles with the float literal default -1f, which widens
     * to -1.0 when the key is absent.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_LONGITUDE = "com.noctoornus.extras.eventLocLongitude";

    // Params for Get Events by Locations and favorite locations (WORKER_TYPE_GET_EVENTS_BY_LOCATION, WORKER_TYPE_CREATE_FAVORITE_LOCATION, WORKER_TYPE_DELETE_FAVORITE_LOCATION)
    public static final String INTENT_EXTRA_EVENT_PARAM_LOCATION_ID = "com.noctoornus.extras.locationId";

    /**
     * Location queries use their own coordinate and paging keys, separate from the event ones; a
     * location request sent with the event keys finds none of these set and gets the -1 defaults.
     */
    public static final String INTENT_EXTRA_LOC_PARAM_LATITUDE = "com.noctoornus.extras.locationLatitude";
    public static final String INTENT_EXTRA_LOC_PARAM_LONGITUDE =  "com.noctoornus.extras.locationLongitude";
    public static final String INTENT_EXTRA_LOC_PARAM_TAKE = "com.noctoornus.extras.locationTake";
    public static final String INTENT_EXTRA_LOC_PARAM_SKIP = "com.noctoornus.extras.locationSkip";
    /**
     * Location id for the single-location lookup; events-by-location and the two favorite cases
     * read INTENT_EXTRA_EVENT_PARAM_LOCATION_ID instead, which is a different key string.
     */
    public static final String INTENT_EXTRA_LOC_PARAM_LOCATION_ID = "com.noctoornus.extras.locationIdParam";
    /**
     * Manager ids for the two location listings, one key for each listing.
     */
    public static final String INTENT_EXTRA_LOC_PARAM_EVENT_MANAGER = "com.noctoornus.extras.eventManagerId";
    public static final String INTENT_EXTRA_LOC_PARAM_LOC_MANAGER = "com.noctoornus.extras.locationManagerId";

    /**
     * Creation-time bounds are Date values stored as Serializable extras and cast back to Date;
     * the notifications case reads both bounds, the posts case only the upper one.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_CREATED_BEFORE = "com.noctoornus.extras.creteadBefore";
    public static final String INTENT_EXTRA_EVENT_PARAM_CREATED_AFTER = "com.noctoornus.extras.createdAfter";
    /**
     * Author id for a new post comment.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_CREATED_BY_ID = "com.noctoornus.extras.createdById";
    /**
     * Sort field and direction for the posts list, passed to the worker as plain strings.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_SORT_BY = "com.noctoornus.extras.sortBy";
    public static final String INTENT_EXTRA_EVENT_PARAM_SORT_DIRECTION = "com.noctoornus.extras.sortDirection";
    public static final String INTENT_EXTRA_EVENT_PARAM_MODIFIED_BEFORE = "com.noctoornus.extras.modifiedBefore";
    public static final String INTENT_EXTRA_EVENT_PARAM_MODIFIED_AFTER = "com.noctoornus.extras.modifiedAfter";
    /**
     * Free-text expression for the event search case.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_EXPRESSION = "com.noctoornus.extras.expression";

    /**
     * The stored value must be the exact name of an ImageContainer constant, because it is
     * resolved with ImageContainer.valueOf.
     */
    public static final String INTENT_EXTRA_IMAGE_PARAM_CONTAINER = "com.noctoornus.extras.imageContainer";
    public static final String INTENT_EXTRA_IMAGE_PARAM_IMAGEREF = "com.noctoornus.extras.imageRef";
    /**
     * Access reference for the image container; the account update case also reads it, paired with
     * the bytes key, as the avatar's reference.
     */
    public static final String INTENT_EXTRA_IMAGE_PARAM_CONTAINER_SAS = "com.noctoornus.extras.imageContainerSas";
    /**
     * Raw image bytes, used by set-image and by the account update for the avatar.
     */
    public static final String INTENT_EXTRA_IMAGE_PARAM_BYTES = "com.noctoornus.extras.imageBytes";

    /**
     * Auth token, read once per intent before the switch and forwarded only to the workers that
     * take it.
     */
    public static final String INTENT_EXTRA_NOCT_TOKEN = "com.noctoornus.extras.noctToken";

    /**
     * Registration id sent by the push registration update case.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_PUSH_REG_ID = "com.noctoornus.extras.pushRegistrationId";
    public static final String INTENT_EXTRA_EVENT_PARAM_PUSH_NOTIF_ID = "com.noctoornus.extras.pushNotificationId";
    /**
     * Must be the exact name of a NotificationType constant, because it is resolved with
     * NotificationType.valueOf.
     */
    public static final String INTENT_EXTRA_EVENT_PARAM_PUSH_NOTIF_NAME = "com.noctoornus.extras.pushNotificationName";


    /**
     * Android instantiates services through a no-argument constructor, so the thread limit is
     * fixed here rather than passed in.
     */
    public NoctService() {
        super(MAX_THREADS);
    }

    /**
     * Handles one request: reads the worker type, dispatches to one worker and sends its result or
     * a failure back on the same intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Prepares DataDroid's default user agent from this service's context before any worker
        // makes a request; doing it at the top of each call puts it in place whichever case runs.
        NetworkConnection.generateDefaultUserAgent(this);

        // Uses DataDroid's own worker-type extra name; when it is absent, the default -1 matches
        // no case, so the request falls to default and gets a plain failure.
        int workerType = intent.getIntExtra("com.foxykeep.datadroid.extras.workerType", -1);

        // Read before the switch so every case can use it; cases that don't need a token ignore
        // it, and an absent token is null.
        String authToken = intent.getStringExtra(INTENT_EXTRA_NOCT_TOKEN);

        // Extras are parsed inside the try as well, so a bad extra such as an unknown enum name is
        // reported through a failure helper just like a worker error.
        try {
            // Each case is a braced block, so local names like result and eventId can repeat;
            // every case ends in sendSuccess and break, with no fall-through.
            switch (workerType) {
                case WORKER_TYPE_LOGIN: {
                    String email = intent.getStringExtra(INTENT_EXTRA_LOGIN_PARAM_EMAIL);
                    String password = intent.getStringExtra(INTENT_EXTRA_LOGIN_PARAM_PASSWORD);

                    // Email and password go straight to LogInWorker; an absent one arrives as
                    // null.
                    Bundle result = LogInWorker.start(email, password);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_LOGIN_FACEBOOK: {
                    String fbToken = intent.getStringExtra(INTENT_EXTRA_LOGIN_PARAM_FACEBOOK);

                    Bundle result = LogInFacebookWorker.start(fbToken);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_LOGIN_TWITTER: {
                    String twitterToken = intent.getStringExtra(INTENT_EXTRA_LOGIN_PARAM_TWITTER_TOKEN);
                    String twitterSecret = intent.getStringExtra(INTENT_EXTRA_LOGIN_PARAM_TWITTER_SECRET);

                    // Token first, then secret, matching the order the keys are read.
                    Bundle result = LogInTwitterWorker.start(twitterToken, twitterSecret);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_REFRESH_TOKEN: {
                    String refreshToken = intent.getStringExtra(INTENT_EXTRA_REFRESH_PARAM_TOKEN);

                    // The refresh token from INTENT_EXTRA_REFRESH_PARAM_TOKEN is the worker's only
                    // input; the access token in authToken is not passed here.
                    Bundle result = RefreshAccessTokenWorker.start(refreshToken);
                    sendSuccess(intent, result);
                    break;
                }


                case WORKER_TYPE_REGISTER: {
                    String name = intent.getStringExtra(INTENT_EXTRA_REGISTER_PARAM_NAME);
                    String email = intent.getStringExtra(INTENT_EXTRA_REGISTER_PARAM_EMAIL);
                    String password = intent.getStringExtra(INTENT_EXTRA_REGISTER_PARAM_PASS);

                    // Registration needs no token; name, email and password are passed in that
                    // order.
                    Bundle result = RegisterPersonWorker.start(name, email, password);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_REGISTER_TWITTER: {
                    String email = intent.getStringExtra(INTENT_EXTRA_REGISTER_PARAM_EMAIL);
                    String twitterToken = intent.getStringExtra(INTENT_EXTRA_LOGIN_PARAM_TWITTER_TOKEN);
                    String twitterSecret = intent.getStringExtra(INTENT_EXTRA_LOGIN_PARAM_TWITTER_SECRET);

                    // Twitter registration combines the register email key with the login Twitter
                    // token and secret keys.
                    Bundle result = RegisterByTwitterWorker.start(email, twitterToken, twitterSecret);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_UPDATE: {

                    // The Person comes from the parcelable extra; avatar bytes and reference reuse
                    // the image keys, so an update sent without an avatar leaves both null.
                    Person person = intent.getParcelableExtra(INTENT_EXTRA_ACCOUNT_PARAM_PERSON);
                    byte[] avatarBytes = intent.getByteArrayExtra(INTENT_EXTRA_IMAGE_PARAM_BYTES);
                    String avatarSasRef = intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_CONTAINER_SAS);

                    // The only account case that sends the auth token.
                    Bundle result = UpdatePersonWorker.start(authToken, person, avatarBytes, avatarSasRef);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_IMAGE: {
                    // A name not in ImageContainer makes valueOf throw IllegalArgumentException,
                    // and an absent extra gives null, which Enum.valueOf rejects with
                    // NullPointerException. Both are RuntimeExceptions, so either one ends in
                    // sendDataFailure before the worker is called.
                    ImageContainer container = ImageContainer.valueOf(intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_CONTAINER));
                    String reference = intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_IMAGEREF);
                    String sasRef = intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_CONTAINER_SAS);

                    // Argument order is container, then access reference, then image reference,
                    // although the extras are read with the reference first.
                    Bundle result = GetImageWorker.start(container, sasRef, reference);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_SET_IMAGE: {
                    ImageContainer container = ImageContainer.valueOf(intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_CONTAINER));
                    byte[] bytes = intent.getByteArrayExtra(INTENT_EXTRA_IMAGE_PARAM_BYTES);
                    String sasRef = intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_CONTAINER_SAS);

                    // Upload takes the container, the access reference and the bytes; no auth
                    // token is passed.
                    Bundle result = PutImageWorker.start(container, sasRef, bytes);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_CHECK_IN: {
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);

                    // Guest first, then event, as in the block and unblock cases.
                    Bundle result = CheckInWorker.start(authToken, guestId, eventId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_CREATE_NOTIFICATION: {
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);
                    String message = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_MESSAGE);

                    Bundle result = CreateNotificationWorker.start(authToken, eventId, message);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_CREATE_POST: {
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);
                    String content = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_CONTENT);
                    String imageId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_IMAGE_ID);
                    String fbToken = intent.getStringExtra(INTENT_EXTRA_FB_TOKEN);
                    // False when the extra is absent.
                    boolean publish = intent.getBooleanExtra(INTENT_EXTRA_EVENT_PARAM_PUBLISH_TO_FB, false);

                    // Arguments go content, image id, guest id, event id, publish flag, Facebook
                    // token, which differs from the order the extras are read; keep this call
                    // aligned with CreatePostWorker.start.
                    Bundle result = CreatePostWorker.start(authToken, content, imageId, guestId, eventId, publish, fbToken);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_EVENT: {
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);

                    Bundle result = GetEventWorker.start(authToken, eventId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_EVENT_GUESTS: {
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);
                    // Null when absent; if a non-Date was stored, the cast throws
                    // ClassCastException, which the RuntimeException catch turns into a data
                    // failure.
                    Date checkInBefore = (Date) intent.getSerializableExtra(INTENT_EXTRA_EVENT_PARAM_CHECKED_IN_BEFORE);
                    // Unlike the other paged cases, this one defaults skip and take to 0.
                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, 0);
                    int take =  intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, 0);

                    Bundle result = GetEventGuestsWorker.start(authToken,eventId, checkInBefore, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_EVENTS_BY_COORD: {
                    // Both coordinates fall back to -1f, widened to -1.0, and that value goes to
                    // the worker if the caller omits one.
                    double latitude = intent.getDoubleExtra(INTENT_EXTRA_EVENT_PARAM_LATITUDE, -1f);
                    double longitude = intent.getDoubleExtra(INTENT_EXTRA_EVENT_PARAM_LONGITUDE, -1f);
                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, -1);

                    // Latitude comes before longitude in this call.
                    Bundle result = GetEventsByCoordinatesWorker.start(authToken, latitude, longitude, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_EVENTS_BY_LOCATION: {
                    String locationId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_LOCATION_ID);
                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, -1);

                    Bundle result = GetEventsByLocationWorker.start(authToken, locationId, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_LOCATIONS: {

                    // Reads the location keys, not the event keys.
                    double longitude = intent.getDoubleExtra(INTENT_EXTRA_LOC_PARAM_LONGITUDE, -1f);
                    double latitude = intent.getDoubleExtra(INTENT_EXTRA_LOC_PARAM_LATITUDE, -1f);
                    int skip = intent.getIntExtra(INTENT_EXTRA_LOC_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_LOC_PARAM_TAKE, -1);

                    // This worker takes longitude before latitude, the reverse of the
                    // events-by-coordinates call, and the variables are read in that same order.
                    Bundle result = GetLocationsByCooridnates.start(authToken, longitude, latitude, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_LOCATIONS_FOR_EVENT_MNGR: {
                    String eventMngrId = intent.getStringExtra(INTENT_EXTRA_LOC_PARAM_EVENT_MANAGER);
                    int skip = intent.getIntExtra(INTENT_EXTRA_LOC_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_LOC_PARAM_TAKE, -1);

                    Bundle result = GetLocationsForEventManagerWorker.start(authToken, eventMngrId, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_LOCATIONS_FOR_LOC_MNGR: {
                    String locMngrId = intent.getStringExtra(INTENT_EXTRA_LOC_PARAM_LOC_MANAGER);
                    int skip = intent.getIntExtra(INTENT_EXTRA_LOC_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_LOC_PARAM_TAKE, -1);

                    Bundle result = GetLocationsForLocationManagerWorker.start(authToken, locMngrId, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_NOTIFICATIONS: {
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);
                    // Both bounds are optional Date extras and are null when absent.
                    Date createdBefore = (Date)intent.getSerializableExtra(INTENT_EXTRA_EVENT_PARAM_CREATED_BEFORE);
                    Date createdAfter = (Date)intent.getSerializableExtra(INTENT_EXTRA_EVENT_PARAM_CREATED_AFTER);

                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, -1);

                    // The worker takes createdAfter before createdBefore, the reverse of the order
                    // they are read.
                    Bundle result = GetNotificationsWorker.start(authToken, eventId, createdAfter, createdBefore, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_POSTS: {
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);
                    Date createdBefore = (Date)intent.getSerializableExtra(INTENT_EXTRA_EVENT_PARAM_CREATED_BEFORE);
                    String sortBy = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_SORT_BY);
                    String sortDirection = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_SORT_DIRECTION);
                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, -1);

                    // Only the upper creation bound is used for posts; sort field and direction
                    // are passed through as strings, or null when absent.
                    Bundle result = GetPostsWorker.start(authToken, eventId, createdBefore, sortBy, sortDirection, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_LIKE_POST: {
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);
                    String postId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_ID);

                    // Guest id, then post id.
                    Bundle result = LikePostWorker.start(authToken, guestId, postId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_UNLIKE_POST: {
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);
                    String postId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_ID);

                    Bundle result = UnlikePostWorker.start(authToken, guestId, postId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_DELETE_POST: {
                    String postId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_ID);

                    Bundle result = DeletePostWorker.start(authToken, postId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_CREATE_POST_COMMENT: {
                    String postId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_ID);
                    String content = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_CONTENT);
                    String createdById = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_CREATED_BY_ID);

                    // Post id, content, then author id.
                    Bundle result = CreatePostCommentWorker.start(authToken, postId, content, createdById);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_DELETE_POST_COMMENT: {
                    String postCommentId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_COMMENT_ID);

                    Bundle result = DeletePostCommentWorker.start(authToken, postCommentId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_EVENT_POST_LIKES: {
                    String postId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_ID);

                    Bundle result = GetEventPostLikesWorker.start(authToken, postId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_POST_COMMENTS: {
                    String postId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_ID);

                    Bundle result = GetPostCommentsWorker.start(authToken, postId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_LIKE_POST_COMMENT: {
                    String postCommentId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_COMMENT_ID);
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);

                    // The comment id is read first but passed last: guest id comes before comment
                    // id.
                    Bundle result = LikePostCommentWorker.start(authToken, guestId, postCommentId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TPYE_UNLIKE_POST_COMMENT: {
                    String postCommentId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_COMMENT_ID);
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);

                    // Same argument order as the like-comment case.
                    Bundle result = UnlikePostCommentWorker.start(authToken, guestId, postCommentId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_CREATE_FAVORITE_LOCATION: {
                    String locationId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_LOCATION_ID);
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);

                    // The favorite workers take the auth token last, after location id and guest
                    // id, unlike most workers here.
                    Bundle result = CreateLocationFavoriteWorker.start(locationId, guestId, authToken);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_DELETE_FAVORITE_LOCATION: {
                    String locationId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_LOCATION_ID);
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);

                    // Same argument order as creating a favorite.
                    Bundle result = DeleteLocationFavoriteWorker.start(locationId, guestId, authToken);
                    sendSuccess(intent, result);
                    break;
                }


                case WORKER_TYPE_GET_LOCATION: {
                    // Reads the location-specific id key, not
                    // INTENT_EXTRA_EVENT_PARAM_LOCATION_ID.
                    String locationId = intent.getStringExtra(INTENT_EXTRA_LOC_PARAM_LOCATION_ID);

                    Bundle result = GetLocationWorker.start(authToken, locationId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_PERSON: {
                    String personId = intent.getStringExtra(INTENT_EXTRA_ACCOUNT_PARAM_PERSON_ID);

                    Bundle result = GetPersonWorker.start(authToken, personId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_DELETE_NOTIFICATION: {
                    String notifId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_NOTIFICATION_ID);

                    // Deleting needs only the notification id.
                    Bundle result = DeleteNotificationWorker.start(authToken, notifId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_UPDATE_NOTIFICATION: {
                    String notifId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_NOTIFICATION_ID);
                    String message = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_MESSAGE);

                    // Passes the notification id with the same message key used when creating a
                    // notification.
                    Bundle result = UpdateNotificationWorker.start(authToken, notifId, message);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_POST_COMMENT_LIKES: {
                    String commentId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_COMMENT_ID);

                    // Comment likes are looked up by the comment id key.
                    Bundle result = GetEventPostCommentLikesWorker.start(authToken, commentId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_DELETE_IMAGE: {
                    // Same valueOf rule as the get and set image cases: an unknown or absent
                    // container name ends in a data failure.
                    ImageContainer imageContainer = ImageContainer.valueOf(intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_CONTAINER));
                    String reference = intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_IMAGEREF);
                    String sasRef = intent.getStringExtra(INTENT_EXTRA_IMAGE_PARAM_CONTAINER_SAS);

                    // Same argument order as the get-image case: container, access reference,
                    // image reference.
                    Bundle result = DeleteImageWorker.start(imageContainer, sasRef, reference);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_SEARCH_EVENTS: {
                    String expression = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EXPRESSION);
                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, -1);

                    // Search expression plus event paging, both paging values defaulting to -1.
                    Bundle result = SearchEventsWorker.start(authToken, expression, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_BLOCK_GUEST: {
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);

                    Bundle result = BlockGuestWorker.start(authToken, guestId, eventId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_UNBLOCK_GUEST: {
                    String guestId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_GUEST_ID);
                    String eventId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_EVENT_ID);

                    Bundle result = UnblockGuestWorker.start(authToken, guestId, eventId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_EVENTS_VISITED: {
                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, -1);

                    // Only the token and the paging values are given to the worker.
                    Bundle result = GetVisitedEventsWorker.start(authToken, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_FAVORITE_EVENTS: {
                    int skip = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_SKIP, -1);
                    int take = intent.getIntExtra(INTENT_EXTRA_EVENT_PARAM_TAKE, -1);

                    // Only the token and the paging values are given to the worker.
                    Bundle result = GetEventFavoritesWorker.start(authToken, skip, take);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_GET_POST: {
                    String postId = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_POST_ID);

                    Bundle result = GetPostWorker.start(authToken, postId);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_PUSH_GET_NOTIFICATION: {
                    String notificationID = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_PUSH_NOTIF_ID);
                    // The name must match a NotificationType constant; as with the image
                    // containers, an unknown or absent name makes valueOf throw a
                    // RuntimeException, which becomes a data failure.
                    NotificationType name  = NotificationType.valueOf(intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_PUSH_NOTIF_NAME));

                    // Type comes before the notification id in this call.
                    Bundle result = GetPushNotificationWorker.start(authToken, name, notificationID);
                    sendSuccess(intent, result);
                    break;
                }

                case WORKER_TYPE_PUSH_UPDATE_REGISTRATION: {
                    String regID = intent.getStringExtra(INTENT_EXTRA_EVENT_PARAM_PUSH_REG_ID);

                    // Sends the push registration id together with the auth token.
                    Bundle result = UpdatePushNotificationWorker.start(authToken, regID);
                    sendSuccess(intent, result);
                    break;
                }

                // Reached for -1 and for any code without a case; logs the problem and sends a
                // generic failure with a null Bundle.
                default:
                    Log.e(LOG_TAG, "This worker type is not implemented");
                    sendFailure(intent, null);
                    break;
            }
        } catch (IllegalStateException e) {
            // IllegalStateException is a RuntimeException, so this catch must stay ahead of the
            // RuntimeException one, because Java rejects a subclass catch placed after its
            // superclass; it is reported as a connection failure, not a data failure.
            Log.e(LOG_TAG, "IllegalStateException", e);
            sendConnexionFailure(intent, null);
        } catch (IOException e) {
            Log.e(LOG_TAG, "IOException", e);
            // Network error, we send a failure with a connection error code
            sendConnexionFailure(intent, null);
        } catch (URISyntaxException e) {
            // A malformed request URI is also reported as a connection failure.
            Log.e(LOG_TAG, "URISyntaxException", e);
            sendConnexionFailure(intent, null);
        } catch (RestClientException e) {
            // DataDroid's REST client error is grouped with the network errors.
            Log.e(LOG_TAG, "RestClientException", e);
            sendConnexionFailure(intent, null);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException", e);
            // Error in the JSON data, we send a failure with a data error code
            sendDataFailure(intent, null);
        } catch (RuntimeException e) {
            // Catches the other unchecked errors, for example IllegalArgumentException or
            // NullPointerException from the valueOf calls and ClassCastException from the Date
            // casts, and reports them as data failures.
            Log.e(LOG_TAG, "RuntimeException", e);
            sendDataFailure(intent, null);
        } catch (Exception e) {
            // Catches any remaining checked exception and sends a generic failure; it has to stay
            // last, because a catch of Exception placed earlier would make the later, more
            // specific catches fail to compile.
            Log.e(LOG_TAG, "Erreur", e);
            sendFailure(intent,null);
        }
    }
}
