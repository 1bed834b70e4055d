/*
 * Drives NoctRequestManager calls straight from tests, with no screen, and reads each result from
 * the Bundle its listener receives. begin() must run first, because it resets the backend through
 * Host and creates the manager that every other helper uses. result() then registers the one
 * shared listener, runs the queued services, checks that the callback carried the expected request
 * id and code 0, and returns the value under the given key. Only the latest callback is kept in
 * lastId, lastCode and last, so each result() reads the request that ran just before it.
 */
package com.pelrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.pelrilor.data.base.ResponseStatus;
import com.pelrilor.data.event.NoctEventInfo;
import com.pelrilor.data.event.responses.GetEventPostCommentLikesResponse;
import com.pelrilor.data.event.responses.GetEventsResponse;
import com.pelrilor.data.location.EventLocationWithUpcomingEvents;
import com.pelrilor.data.location.responses.GetLocationsWithUpcomingEventsResponse;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.enumeration.PostSortBy;
import com.pelrilor.enumeration.SortDirection;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.requestmanager.NoctRequestManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The request calls that no screen makes (JOBS.md 24) and the error paths of the network layer:
 * each goes through NoctRequestManager and NoctService to the backend stand-in, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NetworkTest {

	/**
	 * Person id passed as the manager in both location queries below.
	 */
	private static final String MARKO = "11111111-0000-4000-8000-000000000001";
	/**
	 * Image id of Ana's avatar: fetched over HTTP, then deleted in the first test and used as a
	 * key in the sharing test.
	 */
	private static final String ANA_AVATAR = "88888888-0000-4000-8000-000000000002";

	private NoctRequestManager manager;
	/**
	 * lastId starts at -1, so a result() that gets no callback fails its id check unless the
	 * request id was also -1.
	 */
	private int lastId = -1, lastCode;
	private Bundle last;
	/**
	 * Overwrites all three fields on every callback, so only the most recent finished request can
	 * be read.
	 */
	private final NoctRequestManager.OnRequestFinishedListener listener = new NoctRequestManager.OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
			lastId = requestId;
			lastCode = resultCode;
			last = resultData;
		}
	};

	/** Runs the request that the call started and returns what its listener got under the key. */
	@SuppressWarnings("unchecked")
	private <T> T result(int requestId, String key) throws Exception {
		// Registered after the call has queued its request and before the services run, so that
		// run's callback reaches the fields.
		manager.addOnRequestFinishedListener(listener);
		Host.runServices();
		assertEquals(requestId, lastId);
		// Code 0 holds even for refused requests: a wrong password or an unknown token still
		// finishes with 0 and carries the error inside the response, as the last test shows.
		assertEquals(0, lastCode);
		// Unchecked cast: if the stored value does not match the caller's type, the
		// ClassCastException comes at the caller's assignment, not here.
		return (T) last.get(key);
	}

	private Backend begin() throws Exception {
		Backend backend = Host.begin();
		// Taken after Host.begin(), so the manager is bound to the application of this test run.
		manager = NoctRequestManager.from(RuntimeEnvironment.getApplication());
		return backend;
	}

	private AccountInfoResponse login(String email, String password) throws Exception {
		// The key under which the login result's AccountInfoResponse is delivered.
		return result(manager.loginWithMingle(email, password), "com.pelrilor.accountInfo");
	}

	private static List<String> eventNames(ArrayList<NoctEventInfo> events) {
		List<String> names = new ArrayList<String>();
		for (NoctEventInfo e : events)
			names.add(e.EventName);
		return names;
	}

	private static List<String> locationNames(GetLocationsWithUpcomingEventsResponse response) {
		List<String> names = new ArrayList<String>();
		for (EventLocationWithUpcomingEvents l : response.EventLocationsWithUpcomingEvents)
			names.add(l.EventLocation.Name + " " + eventNames(l.UpcomingNoctEvents));
		return names;
	}

	@Test
	public void callsWithoutScreenHandTheirResultsToTheListener() throws Exception {
		begin();
		// Logs in first, because the calls below need the stored session; the returned account is
		// not used.
		login("guest@pelrilor.example", "guest123");

		// Events at one location, paged with 0 and 10; the assert expects both events there in
		// this order.
		GetEventsResponse atLocation = result(manager.getEvents("22222222-0000-4000-8000-000000000001", 0, 10),
				"com.pelrilor.eventsResponse");
		assertEquals("[Friday Techno Night, Summer Opening]", eventNames(atLocation.EventInfos).toString());

		GetEventsResponse favorites = result(manager.getFavoriteEvents(0, 10), "com.pelrilor.eventsFavoritesResponse");
		assertEquals("[Jazz Jam Session]", eventNames(favorites.EventInfos).toString());

		// With arguments 0 and 10, all three locations come back, each with its upcoming events.
		GetLocationsWithUpcomingEventsResponse managed = result(manager.getLocationsForEventManager(MARKO, 0, 10),
				"com.pelrilor.locations");
		assertEquals("[Tvornica Kulture [Friday Techno Night, Summer Opening], Kontra Jazz Bar [Jazz Jam Session], "
				+ "Boogaloo [Retro Party]]", locationNames(managed).toString());
		// The location-manager query with 1 and 10 returns only Kontra Jazz Bar.
		GetLocationsWithUpcomingEventsResponse places = result(manager.getLocationsForLocationManager(MARKO, 1, 10),
				"com.pelrilor.locations");
		assertEquals("[Kontra Jazz Bar [Jazz Jam Session]]", locationNames(places).toString());

		GetEventPostCommentLikesResponse likes = result(manager.getPostCommentLikes("55555555-0000-4000-8000-000000000001"),
				"com.pelrilor.event.postCommentLikesResponse");
		assertEquals(1, likes.CommentLikes.size());
		assertEquals("Ana Kovač", likes.CommentLikes.get(0).PersonDisplayName);

		// The container SAS is appended to the blob URL so the direct HTTP check can read the
		// avatar the same way the app does.
		String sas = MemoryProvider.getInstance().getContainerSas(ImageContainer.PersonImages);
		URL avatar = new URL("http://127.0.0.1/personimages/" + ANA_AVATAR + sas);
		// 200 before the delete shows the blob exists, so the 404 later is caused by deleteImage.
		assertEquals(200, ((HttpURLConnection) avatar.openConnection()).getResponseCode());
		manager.deleteImage(ANA_AVATAR, ImageContainer.PersonImages);
		// The request id from deleteImage is not kept, so result() cannot be used; the test checks
		// the code and the returned image id instead.
		manager.addOnRequestFinishedListener(listener);
		Host.runServices();
		assertEquals(0, lastCode);
		assertEquals(ANA_AVATAR, last.getString("com.pelrilor.imageId"));
		assertEquals(404, ((HttpURLConnection) avatar.openConnection()).getResponseCode());
	}

	/** A pending request is shared only by a call that asks the same: another page, order, container or person gets its own. */
	@Test
	public void onlyAnEqualCallSharesAPendingRequest() throws Exception {
		begin();
		int login = manager.loginWithMingle("guest@pelrilor.example", "guest123");
		// new String gives different instances with equal contents, so sharing must rest on equal
		// arguments, not on the same references.
		assertEquals(login, manager.loginWithMingle(new String("guest@pelrilor.example"), new String("guest123")));
		assertNotEquals(login, manager.loginWithMingle("ivan@pelrilor.example", "guest123"));
		// The latitude and longitude overload: the same point with start 10 instead of 0 must get
		// a separate request.
		int near = manager.getEvents(45.8131, 15.9775, 0, 10);
		assertEquals(near, manager.getEvents(45.8131, 15.9775, 0, 10));
		assertNotEquals(near, manager.getEvents(45.8131, 15.9775, 10, 10));
		String e2 = "33333333-0000-4000-8000-000000000002";
		// Same event and direction, different sort field: the two calls must not share a request.
		int posts = manager.getPosts(e2, null, PostSortBy.CreationTime, SortDirection.Desc, 0, 10);
		assertNotEquals(posts, manager.getPosts(e2, null, PostSortBy.Likes, SortDirection.Desc, 0, 10));
		int image = manager.getImage(ImageContainer.Images, ANA_AVATAR);
		assertNotEquals(image, manager.getImage(ImageContainer.PersonImages, ANA_AVATAR));
		int delete = manager.deleteImage(ANA_AVATAR, ImageContainer.Images);
		assertNotEquals(delete, manager.deleteImage(ANA_AVATAR, ImageContainer.PersonImages));
	}

	@Test
	public void refusedTokenAndPasswordComeBackAsErrorStatus() throws Exception {
		Backend backend = begin();
		// A wrong password still comes back through result(), so the assert on code 0 inside it
		// passes, and the error is reported in the response.
		AccountInfoResponse refused = login("guest@pelrilor.example", "wrong-password");
		assertEquals(ResponseStatus.Error, refused.ResponseStatus);
		assertEquals("E0000", refused.ErrorCode);
		assertNull(refused.Person);
		// Nothing is stored as logged in after the refused login.
		assertFalse(MemoryProvider.getInstance().isUserLoggedIn());

		login("guest@pelrilor.example", "guest123");
		backend.reset(); // the server forgets every session: the stored token is no longer known
		GetEventsResponse events = result(manager.getFavoriteEvents(0, 10), "com.pelrilor.eventsFavoritesResponse");
		assertEquals(ResponseStatus.Error, events.ResponseStatus);
		assertEquals("E0000", events.ErrorCode);
		// EventInfos is an empty list here, not null, so the size check is safe to call.
		assertEquals(0, events.EventInfos.size());
	}
}
