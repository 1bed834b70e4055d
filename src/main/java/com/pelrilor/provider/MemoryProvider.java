/*
 * Holds the app's session state in one shared instance. Login tokens and selection ids go to a
 * private SharedPreferences file, and the logged person is upserted into a content-provider table.
 * Events, posts, comments, notifications, locations and guests are cached in lazily created
 * in-memory lists. Each list is merged by Id with case-insensitive matching, so reloading updates
 * entries in place instead of duplicating them. Selecting an event clears the previous event's
 * posts, notifications, guests and refresh times before the new ids are stored.
 */
package com.pelrilor.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.pelrilor.MingleApp;
import com.pelrilor.ViewHelper;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.event.CommentLike;
import com.pelrilor.data.event.Event;
import com.pelrilor.data.event.NoctEventGuest;
import com.pelrilor.data.event.NoctEventInfo;
import com.pelrilor.data.event.Notification;
import com.pelrilor.data.event.Post;
import com.pelrilor.data.event.PostComment;
import com.pelrilor.data.location.EventLocation;
import com.pelrilor.data.location.EventLocationWithUpcomingEvents;
import com.pelrilor.data.util.PostCommentCreationTimeComparator;
import com.pelrilor.data.util.PostCreationTimeComparator;
import com.pelrilor.data.util.PostLikesComparator;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.enumeration.PostSortBy;
import com.pelrilor.enumeration.SortDirection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class MemoryProvider {
    public static final String IMAGE_CACHE_DIR = "com.pelrilor";
    /**
     * Instance field, so each call site reads it through the object; it holds the fully qualified
     * class name used as the Logcat tag.
     */
    public final String LOG_TAG = MemoryProvider.class.getName();
    /**
     * Created lazily by getInstance and dropped by resetInstance; every cached list below lives
     * only as long as this object.
     */
    private static MemoryProvider sInstance = null;
    private ContentResolver contentResolver;

    /**
     * Survives process restarts, unlike the in-memory lists and mLoggedPerson, so ids and tokens
     * read from here can outlive the cached objects they refer to.
     */
    private SharedPreferences mPrefs; // key value storage.

    /**
     * Set only by storePerson and updateCurrentPerson and cleared by logoutPerson; after a restart
     * it is null even when the preferences still hold a user id.
     */
    private Person mLoggedPerson;

    /**
     * Both the preferences file and the resolver come from the application context, so MingleApp
     * must already be set up before the first instance is built.
     */
    public MemoryProvider() {
        mPrefs = MingleApp.getAppContext().getSharedPreferences(
                "main_pref_file", Context.MODE_PRIVATE);
        contentResolver = MingleApp.getAppContext().getContentResolver();
    }

    /**
     * Lazy singleton: the first call builds the instance and later calls return the same object
     * until resetInstance runs.
     */
    public static MemoryProvider getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryProvider();
        }

        return sInstance;
    }

    /**
     * The next getInstance call builds a fresh object with empty caches and a null logged person;
     * stored preferences and database rows are untouched.
     */
    public static void resetInstance() {
        sInstance = null;
    }

    // date provider
    public static Date getUtcDate() {
        // Formats the current instant as a UTC string and parses it back in the device's default
        // zone. On a device at UTC+2 at 14:00 local, the string reads 12:00:00, and the returned
        // Date is 12:00 local time, two hours before the real instant. Its wall-clock fields
        // therefore show UTC.
        return StringDateToDate(GetUTCdatetimeAsString(new Date()));
    }

    /**
     * Same round trip as getUtcDate, but applied to the given Date instead of now.
     */
    public static Date convertToUtcDate(Date localTime) {
        return StringDateToDate(GetUTCdatetimeAsString(localTime));
    }

    /**
     * Formats now in the zone of ViewHelper.PostTimeFormat, then parses that text in the device
     * default zone. When both zones match, the result is now truncated to whole seconds.
     */
    public static Date getLocalDate() {
        return StringDateToDate(GetLocalDatetimeAsString(new Date()));
    }

    /**
     * Reverses the shift made by convertToUtcDate when the two zones agree. For example, a 12:00
     * "UTC" Date on a UTC+2 device reads back as 14:00.
     */
    public static Date convertToLocalDate(Date utcTime) {
        return StringDateToDate(GetLocalDatetimeAsString(utcTime));
    }

    public static String GetUTCdatetimeAsString(Date date) {
        // A new SimpleDateFormat is built per call, so no formatter instance is shared between
        // threads; seconds are the finest unit kept.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(date);

        return utcTime;
    }

    public static String GetLocalDatetimeAsString(Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The target zone is borrowed from ViewHelper's post time formatter, keeping these strings
        // aligned with how post times are shown.
        sdf.setTimeZone(ViewHelper.PostTimeFormat.getTimeZone());
        final String localTime = sdf.format(date);

        return localTime;
    }

    public static Date StringDateToDate(String StrDate) {
        Date dateToReturn = null;
        // Parsing uses the device default zone, which is what shifts the instants in the UTC and
        // local helpers above.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            dateToReturn = dateFormat.parse(StrDate);
        } catch (ParseException e) {
            // On unparseable input the stack trace is printed and the method returns null, so
            // callers receive null rather than an exception.
            e.printStackTrace();
        }

        return dateToReturn;
    }

    // login provider

    public void storePerson(Person person, String mingleToken,
                            String imageBlobToken, String personImageBlobToken) {
        // A null person leaves both the database and the preferences unchanged, including any
        // previously stored tokens.
        if (person != null) {
            // The database row is written before the preference keys, and the in-memory person is
            // set between the two steps.
            storeOrUpdatePerson(person);
            mLoggedPerson = person;
            SharedPreferences.Editor e = mPrefs.edit();
            e.putString("com.pelrilor.user.azureSasImages",
                    imageBlobToken);
            e.putString("com.pelrilor.user.azureSasPersonImages",
                    personImageBlobToken);
            e.putString("com.pelrilor.user.mingleId", person.Id);
            e.putString("com.pelrilor.user.mingleToken", mingleToken);
            // commit writes synchronously, so isUserLoggedIn and getMingleToken see the new values
            // as soon as this returns.
            e.commit();
        }
    }

    /**
     * Upsert by MINGLE_ID: an update is tried first, and an insert runs only when no row matched.
     */
    private void storeOrUpdatePerson(Person person) {

        // try to update
        ContentValues values = MingleContentFactory
                .getPersonContentValues(person);

        String selection = MingleContent.DbPerson.Columns.MINGLE_ID.getName()
                + " = ?";
        String[] selectionArgs = {person.Id};

        int nbRows = contentResolver.update(
                MingleContent.DbPerson.CONTENT_URI, values, selection,
                selectionArgs);

        // try to insert if update failed
        if (nbRows == 0)
            contentResolver.insert(MingleContent.DbPerson.CONTENT_URI, values);
    }

    public void logoutPerson() {

        // The database row can be deleted only while the person is in memory; the preference keys
        // below are removed in every case.
        if (mLoggedPerson != null) {
            String selectionClause = MingleContent.DbPerson.Columns.MINGLE_ID.getName() + " = ?";
            String[] selectionArgs = {mLoggedPerson.Id};
            contentResolver.delete(MingleContent.DbPerson.CONTENT_URI, selectionClause, selectionArgs);
            mLoggedPerson = null;
        }

        // Clearing the user id here is what makes isUserLoggedIn return false afterwards.
        SharedPreferences.Editor e = mPrefs.edit();
        e.remove("com.pelrilor.user.azureSasImages");
        e.remove("com.pelrilor.user.azureSasPersonImages");
        e.remove("com.pelrilor.user.mingleId");
        e.remove("com.pelrilor.user.mingleToken");
        e.commit();
    }

    public Person getPerson() {
        return mLoggedPerson;
    }

    /**
     * Only the email is kept; any previously stored password key is removed, and the password
     * parameter is not stored.
     */
    public void loginMingle(String email, String password) {
        SharedPreferences.Editor e = mPrefs.edit();
        e.putString("com.pelrilor.user.email", email);
        e.remove("com.pelrilor.user.password");
        e.commit();
    }

    /**
     * Unlike storePerson, this only updates the row and never inserts one, so a person without an
     * existing row is refreshed in memory alone.
     */
    public void updateCurrentPerson(Person person) {
        if (person != null) {
            mLoggedPerson = person;
            String selectionClause = MingleContent.DbPerson.Columns.MINGLE_ID.getName() + " = ?";
            String[] selectionArgs = {person.Id};
            contentResolver.update(MingleContent.DbPerson.CONTENT_URI, MingleContentFactory.getPersonContentValues(person), selectionClause, selectionArgs);
        }
    }

    public String getUserId() {
        // Returns an empty string, not null, when no user is stored. isUserLoggedIn uses a null
        // default to tell the two cases apart.
        return mPrefs.getString("com.pelrilor.user.mingleId", "");
    }

    /**
     * Maps each image container to its own stored token. The result is null for any other enum
     * value, or when storePerson has not saved one.
     */
    public String getContainerSas(ImageContainer container) {
        String accessStorageToken = null;
        switch (container) {
            case PersonImages:
                accessStorageToken = mPrefs.getString("com.pelrilor.user.azureSasPersonImages", null);
                break;
            case Images:
                accessStorageToken = mPrefs.getString("com.pelrilor.user.azureSasImages", null);
                break;
            default:
                break;
        }
        return accessStorageToken;
    }

    public boolean isUserLoggedIn() {
        // Checks the stored id, not mLoggedPerson, so this can return true after a restart while
        // getPerson still returns null.
        return mPrefs.getString("com.pelrilor.user.mingleId", null) != null;
    }

    public String getMingleToken() {
        return mPrefs.getString("com.pelrilor.user.mingleToken", null);
    }

    public boolean isLinkedWithFb() {
        return mPrefs.getString("com.pelrilor.user.facebookToken", null) != null;
    }

    public String getFacebookToken() {
        return mPrefs.getString("com.pelrilor.user.facebookToken", null);
    }

    /**
     * Returns 0 when no expiration is stored, for example after logoutFromFacebook.
     */
    public long getFacebookExpiration() {
        return mPrefs.getLong("com.pelrilor.user.facebookExpires", 0L);
    }

    public void loginFacebook(String token, long expires) {

        SharedPreferences.Editor e = mPrefs.edit();
        e.putString("com.pelrilor.user.facebookToken", token);
        e.putLong("com.pelrilor.user.facebookExpires", expires);
        e.commit();
    }

    public void logoutFromFacebook() {
        SharedPreferences.Editor e = mPrefs.edit();
        e.remove("com.pelrilor.user.facebookToken");
        e.remove("com.pelrilor.user.facebookExpires");
        e.commit();
    }

    public boolean isTwitterLoggedIn() {
        // The login state is kept as a separate boolean flag rather than derived from the token,
        // and loginTwitter sets it in the same commit as the tokens.
        return mPrefs.getBoolean("isTwitterLogedIn", false);
    }

    public String getTwitterToken() {
        return mPrefs.getString("oauth_token", null);
    }

    public String getTwitterSecret() {
        return mPrefs.getString("oauth_token_secret", null);

    }

    /**
     * Token, secret and flag are written in one commit, so readers never see the flag set without
     * the token.
     */
    public void loginTwitter(String token, String secret) {
        SharedPreferences.Editor e = mPrefs.edit();
        e.putString("oauth_token", token);
        e.putString("oauth_token_secret", secret);
        e.putBoolean("isTwitterLogedIn", true);
        e.commit();

    }

    public void logoutFromTwitter() {

        SharedPreferences.Editor e = mPrefs.edit();
        e.remove("oauth_token");
        e.remove("oauth_token_secret");
        e.remove("isTwitterLogedIn");
        e.commit();
    }

    /**
     * Runs the three logouts in turn, so the database row and every token key are cleared
     * together.
     */
    public void logoutAll() {
        logoutPerson();
        logoutFromFacebook();
        logoutFromTwitter();
    }

    // Location provider
    private ArrayList<NoctEventInfo> mEventListByCoordinates;
    private ArrayList<EventLocationWithUpcomingEvents> mLocationsList;

    /**
     * Kept only in memory; the matching id in preferences is written by setSelectedEvent, not by
     * setSelectedLocation.
     */
    private EventLocation mSelectedLocation;

    /**
     * Sets the in-memory location alone; the stored location id is not changed here.
     */
    public void setSelectedLocation(EventLocation eventLocation) {
        mSelectedLocation = eventLocation;
    }

    public EventLocation getSelectedLocation() {

        return mSelectedLocation;
    }

    private void setSelectedLocationId(String locationId) {
        SharedPreferences.Editor e = mPrefs.edit();
        e.putString("com.pelrilor.state.locationId", locationId);
        e.commit();
    }

    public String getSelectedLocationId() {
        return mPrefs.getString("com.pelrilor.state.locationId", null);
    }

    /**
     * Clears both the stored location id and the in-memory location object.
     */
    public void clearSelectedLocation() {
        SharedPreferences.Editor e = mPrefs.edit();
        e.remove("com.pelrilor.state.locationId");
        e.commit();
        mSelectedLocation = null;
    }

    public void updateFavoriteLocations(String locationId) {
        // Iterates the field directly rather than through getEventList, so the list must already
        // exist from addNoctEventInfos or getEventList. Flags are only ever set to true here,
        // never back to false.
        for (NoctEventInfo event : mEventListByCoordinates) {
            if (event.EventLocationId.equalsIgnoreCase(locationId)) {
                event.IsFavorite = true;
            }
        }
    }

    /**
     * Merges by Id. Unknown events are appended as given. Known ones keep their object identity
     * and take the incoming favorite, check-in, image, time, description and name fields. A
     * duplicate Id later in the same batch updates the entry added earlier in that batch.
     */
    public void addNoctEventInfos(ArrayList<NoctEventInfo> eventInfos) {

        if (mEventListByCoordinates == null) {
            mEventListByCoordinates = new ArrayList<NoctEventInfo>();
        }

        for (NoctEventInfo info : eventInfos) {
            // Lookup goes through getEventList, which also guarantees the list exists before
            // matching.
            NoctEventInfo ei = getEventInfo(info.Id);
            if (ei == null) {
                mEventListByCoordinates.add(info);
            } else {
                // update data;
                ei.IsFavorite = info.IsFavorite;
                ei.IsActivePersonCheckedIn = info.IsActivePersonCheckedIn;
                ei.CanGuestsCheckIn = info.CanGuestsCheckIn;
                ei.ImageRef = info.ImageRef;
                ei.BeginTime = info.BeginTime;
                ei.EndTime = info.EndTime;
                ei.Description = info.Description;
                // Id and EventLocationId are not copied, so a known event keeps its original
                // location link.
                ei.EventName = info.EventName;
            }
        }
    }

    public NoctEventInfo getEventInfo(String id) {
        for (NoctEventInfo eventInfo : getEventList()) {
            if (eventInfo.Id.equalsIgnoreCase(id)) {
                return eventInfo;
            }
        }

        return null;
    }

    public ArrayList<NoctEventInfo> getEventList() {
        if (mEventListByCoordinates == null)
            mEventListByCoordinates = new ArrayList<NoctEventInfo>();

        return mEventListByCoordinates;
    }

    // visited event list
    private ArrayList<NoctEventInfo> mVisitedEventList;

    /**
     * Same merge rules as addNoctEventInfos, applied to a separate list, so an event can appear in
     * both lists as two distinct objects.
     */
    public void addVisitedNoctEventInfos(ArrayList<NoctEventInfo> eventInfos) {

        if (mVisitedEventList == null) {
            mVisitedEventList = new ArrayList<NoctEventInfo>();
        }

        for (NoctEventInfo info : eventInfos) {
            NoctEventInfo ei = getVisitedEventInfo(info.Id);
            if (ei == null) {
                mVisitedEventList.add(info);
            } else {
                // update data;
                ei.IsFavorite = info.IsFavorite;
                ei.IsActivePersonCheckedIn = info.IsActivePersonCheckedIn;
                ei.CanGuestsCheckIn = info.CanGuestsCheckIn;
                ei.ImageRef = info.ImageRef;
                ei.BeginTime = info.BeginTime;
                ei.EndTime = info.EndTime;
                ei.Description = info.Description;
                ei.EventName = info.EventName;
            }
        }
    }

    public NoctEventInfo getVisitedEventInfo(String id) {
        for (NoctEventInfo eventInfo : getVisitedEventList()) {
            if (eventInfo.Id.equalsIgnoreCase(id)) {
                return eventInfo;
            }
        }

        return null;
    }

    public ArrayList<NoctEventInfo> getVisitedEventList() {
        if (mVisitedEventList == null)
            mVisitedEventList = new ArrayList<NoctEventInfo>();

        return mVisitedEventList;
    }

    // event search result
    private ArrayList<NoctEventInfo> mEventSearchResults;

    /**
     * Adds only results whose Id is new. Entries already present are left exactly as first loaded
     * and are not refreshed.
     */
    public void addEventSearchResults(ArrayList<NoctEventInfo> latestLoadedSearchResults) {
        if (mEventSearchResults == null)
            mEventSearchResults = new ArrayList<NoctEventInfo>();

        for (NoctEventInfo info : latestLoadedSearchResults) {
            NoctEventInfo ei = getEventSearchResult(info.Id);
            if (ei == null) {
                mEventSearchResults.add(info);
            }
        }

    }

    /**
     * Reads the field directly and is called only after addEventSearchResults has created the
     * list.
     */
    private NoctEventInfo getEventSearchResult(String id) {
        for (NoctEventInfo info : mEventSearchResults) {
            if (info.Id.equalsIgnoreCase(id)) {
                return info;
            }
        }

        return null;
    }

    public ArrayList<NoctEventInfo> getEventSearchResults() {
        if (mEventSearchResults == null)
            mEventSearchResults = new ArrayList<NoctEventInfo>();

        return mEventSearchResults;

    }

    /**
     * Nulls the list instead of emptying it. Any reference a caller holds from
     * getEventSearchResults keeps the old entries, and the next getter call builds a new list.
     */
    public void clearSearchResults() {
        mEventSearchResults = null;
    }

    // last time on event post refresh
    private Date mPostLastRefreshUTC;

    /**
     * Stored as a UTC wall-clock Date from getUtcDate; getPostsRefreshTimeLocal converts it back
     * for display.
     */
    public void setPostsRefreshTime() {
        mPostLastRefreshUTC = getUtcDate();
    }

    public Date getPostsRefreshTime() {
        return mPostLastRefreshUTC;
    }

    public Date getPostsRefreshTimeLocal() {
        // Converts the stored value with convertToLocalDate, so it expects a refresh time to have
        // been set since the last clearPosts or clearSelectedEvent.
        return convertToLocalDate(mPostLastRefreshUTC);
    }

    private ArrayList<Post> mPostList;

    /**
     * Merges a batch of posts by Id and then sorts the whole list using the current mPostSortBy.
     */
    public void addPosts(ArrayList<Post> postList) {
        if (mPostList == null)
            mPostList = new ArrayList<Post>();

        for (Post p : postList) {
            Post p1 = getPost(p.Id);
            if (p1 == null) {
                // A deleted post that was never cached is skipped, so deletions can arrive in a
                // batch without adding anything.
                if (p.IsDeleted == false) {
                    mPostList.add(p);
                }
            } else {
                if (p.IsDeleted == true) {
                    // A deleted post that is cached is dropped from the list.
                    mPostList.remove(p1);
                } else {
                    // Only counters, the like flag and PostLikes are refreshed; other fields of a
                    // cached post stay as first loaded.
                    p1.Likes = p.Likes;
                    p1.Comments = p.Comments;
                    p1.IsLikedByActivePerson = p.IsLikedByActivePerson;
                    p1.PostLikes = p.PostLikes;
                }
            }
        }

        if (mPostList != null && mPostList.size() > 0) {
            // Sorting runs after every merge, so a change made through setPostSortBy takes effect
            // on the next addPosts call, not immediately.
            switch (mPostSortBy) {
                case CreationTime:
                    Collections.sort(mPostList, new PostCreationTimeComparator());
                    break;
                case Likes:
                    Collections.sort(mPostList, new PostLikesComparator());
                    break;
                default:
                    // Any other enum value leaves the list in merge order and logs an error.
                    Log.e(LOG_TAG, "Unknown sorting column");
                    break;
            }
        }
    }

    /**
     * Changes only the cached copy; an unknown id is ignored.
     */
    public void updatePost(String postId, int likes, boolean isLikedByActivePerson) {
        Post p = getPost(postId);

        if (p != null) {
            p.Likes = likes;
            p.IsLikedByActivePerson = isLikedByActivePerson;
        }
    }

    public ArrayList<Post> getPosts() {
        if (mPostList == null)
            mPostList = new ArrayList<Post>();

        return mPostList;
    }

    public Post getPost(String id) {
        Post p = null;
        if (mPostList != null) {
            for (Post post : mPostList) {
                // Null entries are skipped, and ids match case-insensitively. The first match wins
                // and stops the scan.
                if (post != null && post.Id.equalsIgnoreCase(id)) {
                    p = post;
                    break;
                }
            }
        }

        return p;
    }

    /**
     * Clears the existing list rather than replacing it, so references from getPosts see it empty;
     * also resets the refresh time so the next load counts as a first load.
     */
    public void clearPosts() {
        mPostLastRefreshUTC = null;
        if (mPostList != null)
            mPostList.clear();
    }

    // store selected sort by post field
    private PostSortBy mPostSortBy = PostSortBy.CreationTime;
    /**
     * Fixed at Desc and exposed only through the getter; addPosts sorts with comparators alone.
     */
    private final SortDirection mPostSortDirection = SortDirection.Desc;

    public void setPostSortBy(PostSortBy postSortBy) {
        mPostSortBy = postSortBy;
    }

    public PostSortBy getPostSortBy() {
        return mPostSortBy;
    }

    public SortDirection getPostSortDirection() {
        return mPostSortDirection;
    }

    public void removePost(String deletedPostId) {
        Post post = getPost(deletedPostId);
        if (post != null) {
            mPostList.remove(post);
        }
    }

    // store selected post id
    public void setSelectedPostId(String postId) {
        // Persisted so the selected post id can be read by removePostComment and survives in
        // preferences across restarts.
        SharedPreferences.Editor e = mPrefs.edit();
        e.putString("com.pelrilor.state.postId", postId);
        e.commit();
    }

    public String getSelectedPostId() {
        return mPrefs.getString("com.pelrilor.state.postId", null);
    }

    /**
     * Dropping the selected post also empties the cached comments, which always belong to a single
     * post.
     */
    public void clearSelectedPostId() {
        SharedPreferences.Editor e = mPrefs.edit();
        e.remove("com.pelrilor.state.postId");
        e.commit();
        if (mPostCommentList != null)
            mPostCommentList.clear();
    }

    // post comments
    private ArrayList<PostComment> mPostCommentList;

    public ArrayList<PostComment> getPostComments() {
        if (mPostCommentList == null)
            mPostCommentList = new ArrayList<PostComment>();

        return mPostCommentList;
    }

    /**
     * Merges comments by Id with the same deleted-item rules as addPosts, then sorts the list by
     * creation time.
     */
    public void addPostComments(ArrayList<PostComment> postComments) {
        if (mPostCommentList == null)
            mPostCommentList = new ArrayList<PostComment>();

        for (PostComment c : postComments) {
            PostComment pc = getPostComment(c.Id);
            if (pc == null) {
                if (c.IsDeleted == false) {
                    mPostCommentList.add(c);
                }
            } else {
                if (c.IsDeleted == true) {
                    mPostCommentList.remove(pc);
                } else {
                    // update info
                    pc.Likes = c.Likes;
                    // The existing CommentLikes list is emptied and refilled rather than replaced,
                    // so anyone holding that list sees the new likes.
                    pc.CommentLikes.clear();
                    for (CommentLike l : c.CommentLikes) {
                        pc.CommentLikes.add(l);
                    }
                }
            }
        }

        if (mPostCommentList != null && mPostCommentList.size() > 0) {
            Collections.sort(mPostCommentList, new PostCommentCreationTimeComparator());
        }
    }

    private PostComment getPostComment(String postCommentId) {
        PostComment pc = null;
        // A null id, a missing list, null entries or entries without an Id all end in null rather
        // than a match.
        if (mPostCommentList != null && postCommentId != null) {
            for (PostComment c : mPostCommentList) {
                if (c != null && c.Id != null && c.Id.equalsIgnoreCase(postCommentId)) {
                    pc = c;
                    break;
                }
            }
        }

        return pc;
    }

    public void removePostComment(String deletedPostCommentId) {
        // Looks up the post via the stored selected post id and decrements its cached Comments
        // counter. This runs before the comment is searched, regardless of whether the comment is
        // found.
        Post p = getPost(getSelectedPostId());
        if (p != null)
            p.Comments--;
        PostComment c = getPostComment(deletedPostCommentId);

        if (c != null) {
            mPostCommentList.remove(c);
        }
    }

    /**
     * Changes only the cached copy; an unknown comment id is ignored.
     */
    public void updatePostCommentLikes(String postCommentId, int likes,
                                       boolean isLikedByActivePerson) {
        PostComment pc = getPostComment(postCommentId);

        if (pc != null) {
            pc.IsLikedByActivePerson = isLikedByActivePerson;
            pc.Likes = likes;
        }
    }

    // last time on notification refresh
    private Date mNotificationLastRefreshUTC;

    /**
     * Same UTC wall-clock convention as the post refresh time; clearSelectedEvent resets it to
     * null.
     */
    public void setNotificationRefreshTime() {
        mNotificationLastRefreshUTC = getUtcDate();
    }

    public Date getNotificationRefreshTime() {
        return mNotificationLastRefreshUTC;
    }

    public Date getNotificationRefreshTimeLocal() {
        return convertToLocalDate(mNotificationLastRefreshUTC);
    }

    private ArrayList<Notification> mNotificationList;

    /**
     * Merges by Id. A known notification has only its creation time and message updated, and
     * nothing is ever removed here.
     */
    public void addNotifications(ArrayList<Notification> notificationList) {
        if (mNotificationList == null)
            mNotificationList = new ArrayList<Notification>();

        for (Notification n : notificationList) {
            Notification n1 = getNotification(n.Id);
            if (n1 == null) {
                mNotificationList.add(n);
            } else {
                n1.CreationTime = n.CreationTime;
                n1.Message = n.Message;
            }
        }
    }

    public ArrayList<Notification> getNotifications() {
        if (mNotificationList == null)
            mNotificationList = new ArrayList<Notification>();

        return mNotificationList;
    }

    public Notification getNotification(String id) {
        Notification n = null;
        if (mNotificationList != null) {
            for (Notification notification : mNotificationList) {
                // Ids match case-insensitively; an entry with a null Id would throw here.
                if (notification.Id.equalsIgnoreCase(id)) {
                    n = notification;
                    break;
                }
            }
        }

        return n;
    }

    public void removeNotification(String deletedNotificationId) {
        Notification notification = getNotification(deletedNotificationId);
        if (notification != null) {
            mNotificationList.remove(notification);
        }
    }

    /**
     * Counts rows in the push table whose IS_SEEN column is NULL. The count(*) projection yields
     * exactly one row, read from column 0.
     */
    public int getUnseenNotificationsCount() {
        Cursor countCursor = contentResolver
                .query(MingleContent.DbPush.CONTENT_URI,
                        new String[]{"count(*) AS count"},
                        MingleContent.DbPush.Columns.IS_SEEN.getName()
                                + " IS NULL", null, null);

        countCursor.moveToFirst();
        final int ret = countCursor.getInt(0);
        // The cursor is closed before returning so the provider's resources are released on every
        // call.
        countCursor.close();
        return ret;
    }

    // last time on favorite locations refresh
    private Date mLocationsLastRefresh;

    public void setLocationsRefreshTime() {
        mLocationsLastRefresh = getUtcDate();
    }

    public Date getLocationsRefreshTime() {
        return mLocationsLastRefresh;
    }

    /**
     * Appends only locations whose EventLocation Id is not yet cached. Existing entries are never
     * updated, so changed upcoming events need removeFavoriteLocation first.
     */
    public void addLocations(ArrayList<EventLocationWithUpcomingEvents> locations) {

        if (mLocationsList == null) {
            mLocationsList = new ArrayList<EventLocationWithUpcomingEvents>();
        }

        for (EventLocationWithUpcomingEvents info : locations) {
            EventLocationWithUpcomingEvents loc = getLocation(info.EventLocation.Id);
            if (loc == null) {
                mLocationsList.add(info);
            }
        }
    }

    public ArrayList<EventLocationWithUpcomingEvents> getLocations() {
        if (mLocationsList == null)
            mLocationsList = new ArrayList<EventLocationWithUpcomingEvents>();

        return mLocationsList;
    }

    public void removeFavoriteLocation(String eventLocationId) {
        EventLocationWithUpcomingEvents favLoc = getLocation(eventLocationId);
        if (favLoc != null) {
            mLocationsList.remove(favLoc);
        }
    }

    private EventLocationWithUpcomingEvents getLocation(String id) {
        EventLocationWithUpcomingEvents l = null;
        // A null id returns null without scanning; matching compares the nested EventLocation's Id
        // case-insensitively.
        if (mLocationsList != null && id != null) {
            for (EventLocationWithUpcomingEvents loc : mLocationsList) {
                if (loc.EventLocation.Id.equalsIgnoreCase(id)) {
                    l = loc;
                    break;
                }
            }
        }

        return l;
    }

    // last time on guest refresh
    private Date mGuestLastRefresh;

    public void setGuestRefreshTime() {
        mGuestLastRefresh = getUtcDate();
    }

    public Date getGuestRefreshTime() {
        return mGuestLastRefresh;
    }

    /**
     * Guests are stored as Person objects unwrapped from NoctEventGuest, with the wrapper's
     * blocked flag copied onto the person.
     */
    private ArrayList<Person> mGuestList;

    /**
     * Merges guests by person Id. A new guest's Person object is itself mutated and added. A known
     * guest has its name, image, about text and blocked flag refreshed.
     */
    public void addGuests(ArrayList<NoctEventGuest> guestList) {
        if (mGuestList == null)
            mGuestList = new ArrayList<Person>();

        for (NoctEventGuest g : guestList) {
            Person g1 = getGuest(g.EventGuest.Id);
            if (g1 == null) {
                // IsBlocked is taken from the wrapper, overriding whatever the Person carried.
                g.EventGuest.IsBlocked = g.IsBlocked;
                mGuestList.add(g.EventGuest);
            } else {
                g1.DisplayName = g.EventGuest.DisplayName;
                g1.ImageRef = g.EventGuest.ImageRef;
                g1.AboutMe = g.EventGuest.AboutMe;
                g1.IsBlocked = g.IsBlocked;
            }
        }
    }

    public ArrayList<Person> getGuests() {
        if (mGuestList == null)
            mGuestList = new ArrayList<Person>();

        return mGuestList;
    }

    public Person getGuest(String id) {
        Person g = null;
        if (mGuestList != null) {
            for (Person guest : mGuestList) {
                if (guest.Id.equalsIgnoreCase(id)) {
                    g = guest;
                    break;
                }
            }
        }

        return g;
    }

    /**
     * Clears the list in place and resets the refresh time, so the next load starts from scratch.
     */
    public void clearGuests() {
        mGuestLastRefresh = null;
        if (mGuestList != null)
            mGuestList.clear();
    }

    // selected event information
    private Event mSelectedEvent;

    /**
     * The event must not be null. Switching events clears the previous event's caches first, then
     * stores the new event's ids. In the reverse order, clearSelectedEvent would remove the ids
     * just written.
     */
    public void setSelectedEvent(Event event) {
        if (mSelectedEvent != null) {
            clearSelectedEvent();
            // Also drops the stored location id and in-memory location, which
            // setSelectedLocationId below replaces with the new event's location.
            clearSelectedLocation();
        }

        // Save the event info
        NoctEventInfo info = getEventInfo(event.Id);
        if (info != null) {
            info.IsFavorite = event.IsFavorite;
            info.IsActivePersonCheckedIn = event.IsActivePersonCheckedIn;
            info.CanGuestsCheckIn = event.CanGuestsCheckIn;
            info.ImageRef = event.ImageRef;
            info.BeginTime = event.BeginTime;
            info.EndTime = event.EndTime;
            info.Description = event.Description;
            info.EventName = event.EventName;
        }

        // These three ids go to preferences, while the Event object itself is kept only in memory.
        setSelectedEventId(event.Id);
        setSelectedLocationId(event.EventLocationId);
        setSelectedEventManagerId(event.EventManagerId);
        mSelectedEvent = event;
    }

    public Event getSelectedEvent() {
        return mSelectedEvent;
    }

    private void setSelectedEventId(String eventId) {
        SharedPreferences.Editor e = mPrefs.edit();
        e.putString("com.pelrilor.state.eventId", eventId);
        e.commit();
    }

    public String getSelectedEventId() {
        return mPrefs.getString("com.pelrilor.state.eventId", null);
    }

    private void clearSelectedEventId() {
        SharedPreferences.Editor e = mPrefs.edit();
        e.remove("com.pelrilor.state.eventId");
        e.commit();
    }

    /**
     * Searches the coordinate list first and then falls back to the visited list. Null means the
     * stored event id matches neither.
     */
    public NoctEventInfo getSelectedEventInfo() {
        NoctEventInfo info = getEventInfo(getSelectedEventId());

        if (info == null) {
            info = getVisitedEventInfo(getSelectedEventId());
        }

        return info;
    }

    public void setSelectedEventManagerId(String eventManagerId) {
        SharedPreferences.Editor e = mPrefs.edit();
        // The key spelling must stay identical in the getter and in clearSelectedManagerId, or the
        // stored id could not be read or removed.
        e.putString("com.pelrilor.state.mangerId", eventManagerId);
        e.commit();
    }

    public String getSelectedEventManagerId() {
        return mPrefs.getString("com.pelrilor.state.mangerId", null);
    }

    public void clearSelectedManagerId() {
        SharedPreferences.Editor e = mPrefs.edit();
        e.remove("com.pelrilor.state.mangerId");
        e.commit();
    }

    /**
     * Clears the per-event lists in place and nulls their refresh times and the selected event.
     * The stored event and manager ids are removed; the location id and selected post id are kept.
     */
    public void clearSelectedEvent() {
        if (mPostList != null)
            mPostList.clear();
        if (mNotificationList != null)
            mNotificationList.clear();
        if (mGuestList != null)
            mGuestList.clear();

        mSelectedEvent = null;
        mPostLastRefreshUTC = null;
        mGuestLastRefresh = null;
        mNotificationLastRefreshUTC = null;
        clearSelectedEventId();
        clearSelectedManagerId();
    }

    // check in/out
    public boolean isUserCheckedIn() {
        // Returns false when no event is selected; the same fallback applies to the two checks
        // below.
        return (mSelectedEvent != null ? mSelectedEvent.IsActivePersonCheckedIn
                : false);
    }

    public boolean canGuestsCheckIn() {
        return (mSelectedEvent != null ? mSelectedEvent.CanGuestsCheckIn
                : false);
    }

    public boolean isEventVisited() {
        return (mSelectedEvent != null ? mSelectedEvent.IsEventVisited : false);
    }

    /**
     * Only the in-memory selected event is flagged; the matching entry in the cached event lists
     * is not changed.
     */
    public void setCheckedIn(String eventId) {
        if (mSelectedEvent != null) {
            mSelectedEvent.IsActivePersonCheckedIn = true;
        } else {
            Log.d(LOG_TAG, "Set check in failed. Selected event is empty.");
        }
    }

    /**
     * Like getEventInfo, but returns null for a null id instead of passing it to the match loop.
     */
    public NoctEventInfo getEvent(String eventId) {
        NoctEventInfo n = null;
        if (eventId != null && eventId != "") {
            for (NoctEventInfo event : getEventList()) {
                if (event.Id.equalsIgnoreCase(eventId)) {
                    n = event;
                    break;
                }
            }
        }

        return n;
    }

    // clear memory provider
    public void clearAll() {
        clearSelectedEvent();
        clearSelectedLocation();
        clearPosts();
        clearSelectedPostId();
        mEventSearchResults = null;
        mEventListByCoordinates = null;
        mLocationsList = null;
        mGuestList = null;
    }
}
