/*
 * Drives the event details and location details screens end to end under Robolectric, against a
 * backend that both the app and these tests reach over HTTP at api.example:8080. Each test calls
 * Host.begin() first, and usually open() next: it logs in, feeds a GPS fix, runs services, taps
 * the event's row and follows the started screen. The helpers then swipe pager tabs, tap action
 * bar items, fill and confirm alert dialogs, and read toasts, drawables and list rows. api() and
 * post() then ask the backend directly, to prove that each change reached it and did not only show
 * on screen.
 */
package com.pelrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.activities.EventDetailsActivity;
import com.pelrilor.activities.LocationDetailsActivity;
import com.pelrilor.activities.UserDetailsActivity;
import com.pelrilor.data.base.Person;
import com.pelrilor.provider.MemoryProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Event details (summary, guests, notifications) and location details, opened as a user opens
 * them: logged in from the launcher, the event's row tapped on the Events near me tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class EventDetailsTest {

	/**
	 * Login emails; each test passes the matching password inline where it calls open().
	 */
	static final String MANAGER = "manager@pelrilor.example", ANA = "guest@pelrilor.example";
	/**
	 * Backend event ids: the summary test checks E1 after checking in to Friday Techno Night, and
	 * the guest, post and notification tests read E2 for Jazz Jam Session.
	 */
	static final String E1 = "33333333-0000-4000-8000-000000000001", E2 = "33333333-0000-4000-8000-000000000002";
	/**
	 * Location ids: L1 is read after toggling Tvornica Kulture, and L3 after toggling Boogaloo
	 * from Retro Party's summary.
	 */
	static final String L1 = "22222222-0000-4000-8000-000000000001", L3 = "22222222-0000-4000-8000-000000000003";
	/**
	 * Person ids that find Petra's and Luka's guest entries in the backend's extended guest list.
	 */
	static final String PETRA = "11111111-0000-4000-8000-000000000004", LUKA = "11111111-0000-4000-8000-000000000005";

	@Test
	public void summaryShowsEventAndCheckInAsksForPin() throws Exception {
		Host.begin();
		EventDetailsActivity details = open(ANA, "guest123", "Friday Techno Night");
		// Tab 0 is the summary; tab() also runs pending work, so the fields are filled before they
		// are read.
		View summary = tab(details, 0);

		assertEquals("Friday Techno Night", text(summary, R.id.txtEventName));
		assertEquals("Four DJs, two floors, all night long.", text(summary, R.id.txtEventDetailsDescription));
		assertEquals("2", text(summary, R.id.txtGuestNumber));
		// The pattern asks for a two-digit day and month, a four-digit year, a slash, an hh:mm
		// start, then a dash and any end text.
		assertTrue(text(summary, R.id.txtEventDuration).matches("\\d\\d\\.\\d\\d\\.\\d{4} / \\d\\d:\\d\\d - .+"));
		assertEquals("Tvornica Kulture, Zagreb", text(summary, R.id.btnEventLocation));
		// The countdown is hidden here, while Retro Party, which has not started, shows it.
		assertEquals(View.GONE, summary.findViewById(R.id.countdownContainer).getVisibility());
		// icon() gives the resource the drawable came from, so any image other than the no_image
		// placeholder passes.
		assertNotEquals(R.drawable.no_image, icon(summary.findViewById(R.id.imgEventDetails)));
		Host.screenshot(details, "event-summary");

		// A wrong or empty PIN gives its toast and sends nothing
		assertEquals("Wrong PIN.", checkIn(details, "1234"));
		assertEquals("Please enter the PIN.", checkIn(details, ""));
		// No started service proves that the two refused PINs sent nothing to the backend.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		// The pager moves to tab 1 only after a check-in succeeds, so it still shows tab 0.
		assertEquals(0, ((ViewPager) details.findViewById(R.id.pagerEventDetails)).getCurrentItem());

		// The returned toast is ignored here, because the welcome toast is checked just below.
		checkIn(details, "4821");
		assertEquals(1, ((ViewPager) details.findViewById(R.id.pagerEventDetails)).getCurrentItem());
		assertEquals("Ana Kovač, welcome to Friday Techno Night", ShadowToast.getTextOfLatestToast());
		// The backend now marks the logged-in person as checked in at E1.
		assertTrue(api("/EventService.svc/events?eventId=" + E1).contains("<IsActivePersonCheckedIn>true<"));
	}

	@Test
	public void checkInWithoutCodeAsksNothing() throws Exception {
		Host.begin();
		EventDetailsActivity details = open("ivan@pelrilor.example", "ivan1234", "Jazz Jam Session");
		// Clearing the shadow's record makes a null below mean that this tap opened no dialog at
		// all.
		ShadowAlertDialog.reset();
		menu(details, R.id.btnCheckIn);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, ((ViewPager) details.findViewById(R.id.pagerEventDetails)).getCurrentItem());
		assertEquals("Ivan Babić, welcome to Jazz Jam Session", ShadowToast.getTextOfLatestToast());
		// After checking in, the Check in item is no longer shown.
		assertFalse(shown(details, R.id.btnCheckIn));
	}

	@Test
	public void countdownAndFavouriteToggle() throws Exception {
		Host.begin();
		EventDetailsActivity details = open(ANA, "guest123", "Retro Party");
		View summary = tab(details, 0);
		assertEquals(View.VISIBLE, summary.findViewById(R.id.countdownContainer).getVisibility());
		// The pattern accepts 05:59:50 to 05:59:59 or 06:00:00, a start six hours ahead less the
		// seconds the test took. The leading zero is optional, and the message shows the actual
		// text if it fails.
		assertTrue(text(summary, R.id.txtRemainingToStart), text(summary, R.id.txtRemainingToStart).matches("0?5:59:5\\d|06:00:00"));
		// The favourite star is the view's background, so star() reads the background's resource
		// and not an image drawable.
		assertEquals(R.drawable.star, star(summary.findViewById(R.id.imgBtnEventSummaryFavorite)));
		assertFalse("check-in opens only while the event runs", shown(details, R.id.btnCheckIn));
		Host.screenshot(details, "event-summary-countdown");

		// the countdown stands still while the screen is away, and runs again when it is back
		String before = text(summary, R.id.txtRemainingToStart);
		// Pausing and then idling three seconds of main-looper time must leave the text unchanged,
		// which shows that the ticker stops while paused.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(details);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(before, text(summary, R.id.txtRemainingToStart));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(details);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// After resume, the same three seconds must move the countdown on.
		assertNotEquals(before, text(summary, R.id.txtRemainingToStart));

		// The toggle acts on the event's location, Boogaloo, so the backend is asked about L3 and
		// not the event.
		menu(details, R.id.btnToggleFavorite);
		assertEquals("Boogaloo was added to your favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_selected, star(summary.findViewById(R.id.imgBtnEventSummaryFavorite)));
		assertTrue(api("/LocationService.svc/locations?eventLocationId=" + L3).contains("<IsFavorite>true<"));

		menu(details, R.id.btnToggleFavorite);
		assertEquals("Boogaloo was removed from your favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star, star(summary.findViewById(R.id.imgBtnEventSummaryFavorite)));
		assertTrue(api("/LocationService.svc/locations?eventLocationId=" + L3).contains("<IsFavorite>false<"));
	}

	@Test
	public void managerBlocksAndUnblocksGuestsAndOpensAProfile() throws Exception {
		Host.begin();
		EventDetailsActivity details = open(MANAGER, "manager123", "Jazz Jam Session");
		// Tab 2 holds the guests; Jazz Jam Session starts with three of them.
		ListView guests = list(tab(details, 2), R.id.pull_to_refresh_guest_view);
		assertEquals(3, rows(guests));
		// The icon shows the action a tap takes: Petra shows block, so she starts unblocked, and
		// Luka shows not_blocked, so he starts blocked.
		assertEquals(R.drawable.block, icon(row(guests, "Petra Novak").findViewById(R.id.btnToggleBlock)));
		assertEquals(R.drawable.not_blocked, icon(row(guests, "Luka Marić").findViewById(R.id.btnToggleBlock)));
		Host.screenshot(details, "event-guests");

		row(guests, "Petra Novak").findViewById(R.id.btnToggleBlock).performClick();
		// Blocking goes through a confirmation dialog; confirm() presses its positive button and
		// runs what follows.
		confirm();
		assertEquals("The guest is blocked.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.not_blocked, icon(row(guests, "Petra Novak").findViewById(R.id.btnToggleBlock)));
		row(guests, "Luka Marić").findViewById(R.id.btnToggleBlock).performClick();
		confirm();
		assertEquals("The guest is unblocked.", ShadowToast.getTextOfLatestToast());
		String backend = api("/EventService.svc/events/guestsextended?eventId=" + E2);
		// The check relies on the backend writing IsBlocked just before the guest's EventGuest Id
		// element.
		assertTrue(backend.contains("<IsBlocked>true</IsBlocked><EventGuest><Id>" + PETRA));
		assertTrue(backend.contains("<IsBlocked>false</IsBlocked><EventGuest><Id>" + LUKA));

		row(guests, "Ana Kovač").performClick();
		// Tapping a guest row starts the profile screen; follow() returns the activity that the
		// details screen started.
		Activity profile = Host.follow(details);
		settle();
		assertTrue(profile instanceof UserDetailsActivity);
		assertEquals("Ana Kovač", text(profile.getWindow().getDecorView(), R.id.txtUserDetailsName));
		assertEquals("Jazz, techno and good company.", text(profile.getWindow().getDecorView(), R.id.txtUserDetailsAboutMe));
		assertNotEquals(R.drawable.no_image, icon(profile.findViewById(R.id.imgUserDetailsAvatar)));
		Host.screenshot(profile, "guest-profile");
	}

	@Test
	public void blockedGuestIsRefused() throws Exception {
		Host.begin();
		// Luka is the guest that the manager's list first shows as blocked at E2.
		EventDetailsActivity details = open("luka@pelrilor.example", "luka1234", "Jazz Jam Session");
		ListView posts = list(tab(details, 1), R.id.pull_to_refresh_post_view);
		View post = null;
		// The loop keeps the last row that has a like button; if none has one, post stays null and
		// the click below throws.
		for (int i = 0; i < posts.getChildCount(); i++)
			if (posts.getChildAt(i).findViewById(R.id.btnPostLike) != null) post = posts.getChildAt(i);
		post.findViewById(R.id.btnPostLike).performClick();
		// run() idles the looper and runs services, so the like's request reaches the backend and
		// its answer comes back.
		run();
		assertEquals("You have been blocked at this event.", ShadowToast.getTextOfLatestToast());
		// The backend holds no post by Luka at E2 after the refusal.
		assertFalse(api("/EventService.svc/events/posts?eventId=" + E2).contains("<PersonId>" + LUKA));
	}

	@Test
	public void managerAddsEditsAndDeletesNotifications() throws Exception {
		Host.begin();
		EventDetailsActivity details = open(MANAGER, "manager123", "Jazz Jam Session");
		// Tab 3 holds the notifications; E2 starts with one.
		View tab = tab(details, 3);
		ListView notifications = list(tab, R.id.pull_to_refresh_notifications_view);
		assertEquals(1, rows(notifications));
		assertNotNull(row(notifications, "Welcome to the Jazz Jam! Drinks are 2-for-1 until 22h."));

		// An empty text gives its toast; the row count checked after the next add shows that
		// nothing was added.
		assertEquals("The notification text cannot be empty.", input(details, R.id.btnAddNotification, ""));
		input(details, R.id.btnAddNotification, "Last call at the bar!");
		assertEquals(2, rows(notifications));
		Host.screenshot(details, "event-notifications");

		View added = row(notifications, "Last call at the bar!");
		added.findViewById(R.id.btnEditNotification).performClick();
		// The edit dialog's content view is an EditText holding the message, which is replaced
		// here.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Last call in ten minutes!");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run();
		assertNotNull(row(notifications, "Last call in ten minutes!"));
		row(notifications, "Last call in ten minutes!").findViewById(R.id.btnDeleteNotification).performClick();
		// Deleting asks for confirmation before it removes the row.
		confirm();
		assertEquals(1, rows(notifications));
		String backend = api("/EventService.svc/events/notifications?eventId=" + E2);
		// The backend keeps the original welcome note and has neither version of the added one.
		assertFalse(backend.contains("Last call"));
		assertTrue(backend.contains("Welcome to the Jazz Jam!"));
	}

	@Test
	public void guestSeesNoManagerActions() throws Exception {
		Host.begin();
		EventDetailsActivity details = open(ANA, "guest123", "Jazz Jam Session");
		ListView guests = list(tab(details, 2), R.id.pull_to_refresh_guest_view);
		assertEquals(3, rows(guests));
		// For a guest, the block button on every row is gone and not just disabled.
		assertEquals(View.GONE, row(guests, "Petra Novak").findViewById(R.id.btnToggleBlock).getVisibility());
		ListView notifications = list(tab(details, 3), R.id.pull_to_refresh_notifications_view);
		View row = row(notifications, "Welcome to the Jazz Jam! Drinks are 2-for-1 until 22h.");
		assertEquals(View.GONE, row.findViewById(R.id.btnEditNotification).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btnDeleteNotification).getVisibility());
		// shown() is false when the add item is absent or hidden.
		assertFalse(shown(details, R.id.btnAddNotification));
	}

	@Test
	public void locationDetailsShowsLocationMapAndFavourite() throws Exception {
		Host.begin();
		EventDetailsActivity details = open(ANA, "guest123", "Summer Opening");
		// The location button on the summary opens the location screen for the event's place.
		tab(details, 0).findViewById(R.id.btnEventLocation).performClick();
		LocationDetailsActivity location = (LocationDetailsActivity) Host.follow(details);
		settle();
		View screen = location.getWindow().getDecorView();
		assertEquals("Tvornica Kulture", text(screen, R.id.txtLocationName));
		assertTrue(text(screen, R.id.txtLocationAddress).contains("Zagreb"));
		assertEquals("Concert hall and club in a former factory.", text(screen, R.id.txtLocationDescription));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgLocationImage).getVisibility());
		assertNotEquals(R.drawable.no_image, icon(screen.findViewById(R.id.imgLocationImage)));
		// The location screen reuses the summary's favourite star id.
		assertEquals(R.drawable.star, star(screen.findViewById(R.id.imgBtnEventSummaryFavorite)));
		Host.screenshot(location, "location-details");

		screen.findViewById(R.id.btnShowLocation).performClick();
		Intent map = shadowOf(location).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent is a geo URI with six-decimal latitude and longitude, zoom 20 and a query
		// after q=.
		assertTrue(map.getDataString(), map.getDataString().startsWith("geo:45.806900,15.993500?z=20&q="));

		menu(location, R.id.btnToggleFavorite);
		assertEquals("Tvornica Kulture was added to your favourites.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_selected, star(screen.findViewById(R.id.imgBtnEventSummaryFavorite)));
		assertTrue(api("/LocationService.svc/locations?eventLocationId=" + L1).contains("<IsFavorite>true<"));
		// A second toggle removes the favourite and flips the backend flag back.
		menu(location, R.id.btnToggleFavorite);
		assertEquals("Tvornica Kulture was removed from your favourites.", ShadowToast.getTextOfLatestToast());
		assertTrue(api("/LocationService.svc/locations?eventLocationId=" + L1).contains("<IsFavorite>false<"));
	}

	/** Before the location has arrived, the map and the favourite star do nothing; then they work. */
	@Test
	public void locationDetailsWaitForTheLocation() throws Exception {
		Host.begin();
		Host.login(ANA, "guest123");
		// The screen is built straight from a locationId extra, so the location request has not
		// run when the taps below happen.
		LocationDetailsActivity location = Robolectric.buildActivity(LocationDetailsActivity.class,
				new Intent().putExtra("com.pelrilor.extras.locationId", L1)).setup().visible().get();
		location.findViewById(R.id.btnShowLocation).performClick();
		// Both the button and the menu item are tried; none of them may start the map.
		shadowOf(location).clickMenuItem(R.id.btnShowLocation);
		shadowOf(location).clickMenuItem(R.id.btnToggleFavorite);
		assertNull(shadowOf(location).getNextStartedActivity());
		run();
		assertEquals("Tvornica Kulture", text(location.getWindow().getDecorView(), R.id.txtLocationName));
		// The favourite tap before the load changed nothing at the backend.
		assertTrue(api("/LocationService.svc/locations?eventLocationId=" + L1).contains("<IsFavorite>false<"));
		location.findViewById(R.id.btnShowLocation).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(location).getNextStartedActivity().getAction());
	}

	@Test
	public void guestsAndNotificationsRefreshAndPage() throws Exception {
		Host.begin();
		// token() takes the manager's access token from the login reply.
		String manager = token(post("/AccountService.svc/account/login",
				"<LoginRequest><Email>" + MANAGER + "</Email><Password>manager123</Password></LoginRequest>", null));
		// Ten new guests check in to E2 and ten notes are added: 3+10 = 13 guests and 1+10 = 11
		// notes.
		for (int i = 1; i <= 10; i++) {
			arrive("Guest " + i);
			post("/EventService.svc/events/createnotification", "<Notification><EventId>" + E2 + "</EventId><Message>Note "
					+ i + "</Message></Notification>", manager);
		}
		EventDetailsActivity details = open(MANAGER, "manager123", "Jazz Jam Session");
		PullToRefreshListView guests = (PullToRefreshListView) tab(details, 2).findViewById(R.id.pull_to_refresh_guest_view);
		// The first page of guests holds 10 rows.
		assertEquals(10, rows(guests.getRefreshableView()));
		scrollToEnd(guests.getRefreshableView());
		// Scrolling to the last row loads the next page, which brings all 13 guests.
		assertEquals(13, rows(guests.getRefreshableView()));

		arrive("Late Guest");
		// Late Guest makes 14 at the backend, but a refresh starts again from a single page of 10.
		pull(guests);
		assertEquals(10, rows(guests.getRefreshableView()));
		ListView list = guests.getRefreshableView();
		// The first row after the headers is the newest arrival.
		assertEquals("Late Guest", ((Person) list.getItemAtPosition(list.getHeaderViewsCount())).DisplayName);

		PullToRefreshListView notes = (PullToRefreshListView) tab(details, 3).findViewById(R.id.pull_to_refresh_notifications_view);
		// the tenth row already shows on this screen, which asks for the next page
		assertEquals(11, rows(notes.getRefreshableView()));
		post("/EventService.svc/events/createnotification", "<Notification><EventId>" + E2
				+ "</EventId><Message>Encore!</Message></Notification>", manager);
		pull(notes);
		// After the refresh the tenth row is on screen again, so the next page loads too: 1+10+1 =
		// 12.
		assertEquals(12, rows(notes.getRefreshableView()));
	}

	// ---- helpers

	/** Logs in, gives the host a location fix, and taps the event's row on the Events near me tab. */
	static EventDetailsActivity open(String email, String password, String event) throws Exception {
		// Enabling the GPS provider lets the shadow deliver the simulated fix to the app.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity main = Host.login(email, password);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.8131);
		fix.setLongitude(15.9775);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // MyLocation polls once a second
		// Runs the services that the fix and the login started, so the Events near me list is
		// filled before the rows are searched.
		Host.runServices();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
		// Every visible row whose name matches is tapped; if none matches, nothing starts and
		// follow() cannot find a screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.txtEventName) != null && text(row, R.id.txtEventName).equals(event))
				row.performClick();
		}
		EventDetailsActivity details = (EventDetailsActivity) Host.follow(main);
		settle();
		return details;
	}

	/** Lets image downloads land and the window lay out (the action bar's menu) a frame later. */
	static void settle() throws Exception {
		// Each pass sleeps 30 ms of real time, so background downloads can finish, then drains the
		// main looper; ten passes give about 300 ms.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A further 100 ms of looper time runs work posted with a delay, such as the next layout
		// frame.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Runs what a click started (a dialog's button answers through the main looper). */
	static void run() throws Exception {
		// The main looper goes first so that dialog button handlers post their work, then services
		// run, then settle() lets their results land.
		shadowOf(Looper.getMainLooper()).idle();
		Host.runServices();
		settle();
	}

	/** Swipes the event's pager to a tab and returns the tab's view. */
	static View tab(EventDetailsActivity details, int index) throws Exception {
		((ViewPager) details.findViewById(R.id.pagerEventDetails)).setCurrentItem(index, false);
		run();
		// The fragment is found by the tag FragmentPagerAdapter gives its pages,
		// "android:switcher:" plus the pager id and the index.
		return details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerEventDetails + ":" + index).getView();
	}

	static boolean shown(Activity activity, int id) {
		View item = activity.getWindow().getDecorView().findViewById(id);
		// A missing view and a hidden view both count as not shown.
		return item != null && item.isShown();
	}

	/** Taps an action bar item and runs what it starts. */
	static void menu(Activity activity, int id) throws Exception {
		View item = activity.getWindow().getDecorView().findViewById(id);
		// Clicking a hidden item would still fire its listener, so the asserts make the test fail
		// instead.
		assertNotNull("menu item not shown", item);
		assertTrue(item.isShown());
		item.performClick();
		run();
	}

	/** Taps Check in, types the PIN into its dialog, confirms, and returns the toast shown. */
	static String checkIn(EventDetailsActivity details, String pin) throws Exception {
		// Resetting first means the returned text is this attempt's toast, or null if none
		// appeared.
		ShadowToast.reset();
		menu(details, R.id.btnCheckIn);
		// The latest dialog must be the PIN dialog, with an EditText as its view, or the cast
		// fails.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a menu item that asks for a text, types it, confirms, and returns the toast shown. */
	static String input(Activity activity, int item, String text) throws Exception {
		// Same steps as checkIn() for any item whose dialog asks for one line of text.
		ShadowToast.reset();
		menu(activity, item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run();
		return ShadowToast.getTextOfLatestToast();
	}

	static void confirm() throws Exception {
		// Presses the positive button of the most recent dialog, such as a block or delete
		// confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run();
	}

	static ListView list(View tab, int id) {
		// Unwraps the pull-to-refresh widget to the ListView that holds the rows.
		return ((PullToRefreshListView) tab.findViewById(id)).getRefreshableView();
	}

	/** The list's row that shows the text (a guest's name, a notification's message). */
	static View row(ListView list, String shown) {
		// Only rows that are laid out are children, so a row scrolled off screen is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Guest rows and notification rows show their text under different ids, so both ids
			// are tried.
			for (int id : new int[] {R.id.txtGuestDisplayName, R.id.txtNotificationContent}) {
				View v = list.getChildAt(i).findViewById(id);
				if (v != null && ((TextView) v).getText().toString().equals(shown)) return list.getChildAt(i);
			}
		}
		// Failing here names the missing text instead of causing a later null error.
		throw new AssertionError("no row shows " + shown);
	}

	static int rows(ListView list) {
		// Counts adapter rows without headers and footers, e.g. 12 items with one header and one
		// footer give 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static int icon(View view) {
		// The resource id the drawable was created from, compared with drawable ids such as block
		// or no_image.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int star(View view) {
		// Reads the background's resource, because the favourite star is drawn as a background.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Scrolls a list to its last row, as a fling would, and runs what the shown rows start. */
	static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last position brings it on screen, which is what the list watches to ask
		// for the next page.
		list.setSelection(list.getCount() - 1);
		// 100 ms of looper time lets the list lay out the newly shown rows before run().
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		run();
	}

	/** Pulls the list down from its top and lets go, as a user refreshes it. */
	static void pull(PullToRefreshListView view) throws Exception {
		// Going to the top first lets the pull start from row 0.
		view.getRefreshableView().setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Goes down at y 10, moves from 30 to 450 in steps of 20 with event times t+y, and lifts
		// at 450 after 500 ms, a 440-pixel drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 450; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 450, 0));
		run();
	}

	/** A new person registers and checks in at E2, straight at the backend. */
	static void arrive(String name) throws Exception {
		String email = name.replace(" ", ".").toLowerCase() + "@pelrilor.example";
		String token = token(post("/AccountService.svc/account/register", "<RegisterPersonRequest><DisplayName>" + name
				+ "</DisplayName><Email>" + email + "</Email><Password>secret1</Password></RegisterPersonRequest>", null));
		// Checks in to E2 with the new person's token, as if that person had checked in from the
		// app.
		post("/EventService.svc/events/checkin", "<CheckInRequest><EventId>" + E2 + "</EventId></CheckInRequest>", token);
	}

	static String token(String reply) {
		// (?s) lets the match span line breaks; if the tag is absent, replaceAll finds no match
		// and returns the reply unchanged.
		return reply.replaceAll("(?s).*<NoctAccessToken>(.*)</NoctAccessToken>.*", "$1");
	}

	static String post(String path, String body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080" + path).openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the XML body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
		if (token != null) c.setRequestProperty("NoctAccessToken", token);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// An error status makes getInputStream throw, and a reply without an Ok status fails the
		// assert, so a rejected request stops the test.
		try (InputStream in = c.getInputStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(reply, reply.contains("<ResponseStatus>Ok<"));
			return reply;
		}
	}

	/** The backend's reply to a GET, with the logged-in user's access token. */
	static String api(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080" + path).openConnection();
		// Uses the token the app stored at login, so per-user fields such as IsFavorite answer for
		// the logged-in user.
		c.setRequestProperty("NoctAccessToken", MemoryProvider.getInstance().getMingleToken());
		// Unlike post(), this does not check the reply's status, so callers inspect the returned
		// XML themselves.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
