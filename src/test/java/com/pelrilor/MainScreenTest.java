/*
 * End-to-end tests of the main screen. Each test calls Host.begin, logs the guest account in
 * through the login screen with GPS on or off, then drives the pager's tabs, pull-to-refresh,
 * paging, profile editing, search and menu by real clicks and touch events. The helpers at the
 * bottom act as hands (tab, pull, type, search, clickMenu) and eyes (texts, row, actionItem).
 * settle runs started services and advances the main looper between steps. MoreData adds rows to
 * the backend mid-test, so a refresh must fetch again to show them.
 */
package com.pelrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.graphics.drawable.*;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.actionbarsherlock.widget.SearchView;
import com.android.camera.CropImage;
import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.pelrilor.activities.*;
import com.pelrilor.data.base.Gender;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.data.util.MyLocation;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.service.NoctService;
import com.pelrilor.workers.CreateNotificationWorker;
import com.pelrilor.workers.GetPersonWorker;
import com.pelrilor.workers.LogInWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import backend.Backend;
import backend.MoreData;

/**
 * The main screen (jobs 7-12): Ana logs in from the launcher, the host's location manager gives a
 * fix at Boogaloo (L3), and she uses the four tabs, search and the menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {

	/**
	 * Both are ids missing their last character; a test appends a digit to form a full id, e.g. E
	 * + "2".
	 */
	private static final String E = "33333333-0000-4000-8000-00000000000", L = "22222222-0000-4000-8000-00000000000";
	private static final String ANA = "11111111-0000-4000-8000-000000000002";
	/**
	 * Latitude then longitude, as login hands them to the GPS provider.
	 */
	private static final double[] BOOGALOO = {45.8007, 15.9690};

	@Test
	public void eventsNearMeListByDistanceRefreshAndOpen() throws Exception {
		Backend backend = Host.begin();
		MainActivity main = login(BOOGALOO);
		PullToRefreshAdapterViewBase<?> tab = tab(main, 1);
		// L3 first, then L2, then L1: the fix's latitude and longitude reach the backend as such
		assertEquals(Arrays.asList("Retro Party", "Jazz Jam Session", "Friday Techno Night", "Summer Opening"), texts(tab, R.id.txtEventName));
		// The location search indicator is hidden once a fix has been resolved.
		assertEquals(View.GONE, main.findViewById(R.id.locationSearchIndicator).getVisibility());
		Host.screenshot(main, "main-events");

		// The added row appears only after the pull below, as the first row.
		MoreData.events(backend, 1, 1, null);
		pull(tab);
		assertEquals("Extra Night 7", texts(tab, R.id.txtEventName).get(0));

		row(tab, "Jazz Jam Session").performClick();
		assertEquals(E + "2", extra(main, EventDetailsActivity.class, "eventId"));
		// row returns the location button here, not the row, so the click opens the location
		// screen instead of the event.
		row(tab, "Friday Techno Night").findViewById(R.id.btnEventLocationName).performClick();
		assertEquals(L + "1", extra(main, LocationDetailsActivity.class, "locationId"));
	}

	@Test
	public void withoutFixEventsStillListAndNextStartLooksAgain() throws Exception {
		Host.begin();
		MainActivity main = login(null);
		// The events tab still shows all four rows with GPS off.
		assertEquals(4, texts(tab(main, 1), R.id.txtEventName).size());
		assertEquals(View.GONE, main.findViewById(R.id.locationSearchIndicator).getVisibility());

		// A second start of the main screen, with still no fix resolved, must show the indicator
		// again.
		MainActivity next = Host.open(MainActivity.class, null);
		tab(next, 1);
		assertEquals(View.VISIBLE, next.findViewById(R.id.locationSearchIndicator).getVisibility());
	}

	@Test
	public void favouriteLocationsGroupTheirEventsRefreshAndOpen() throws Exception {
		Backend backend = Host.begin();
		MainActivity main = login(BOOGALOO);
		PullToRefreshAdapterViewBase<?> tab = tab(main, 2);
		// Group headers are the favourite locations; their events are the child rows.
		assertEquals(Arrays.asList("Boogaloo", "Kontra Jazz Bar", "Tvornica Kulture"), texts(tab, R.id.btnEventLocationName));
		assertEquals(Arrays.asList("Retro Party", "Jazz Jam Session", "Friday Techno Night", "Summer Opening"), texts(tab, R.id.txtEventName).subList(0, 4));
		Host.screenshot(main, "main-favourites");

		MoreData.locations(backend, 1);
		pull(tab);
		// One added location adds one group: three become four.
		assertEquals(4, ((ExpandableListView) tab.getRefreshableView()).getExpandableListAdapter().getGroupCount());

		row(tab, "Summer Opening").performClick();
		assertEquals(E + "4", extra(main, EventDetailsActivity.class, "eventId"));
		row(tab, "Kontra Jazz Bar").performClick();
		assertEquals(L + "2", extra(main, LocationDetailsActivity.class, "locationId"));
	}

	@Test
	public void visitedEventsRefreshAndOpenAsCheckedIn() throws Exception {
		Backend backend = Host.begin();
		MainActivity main = login(BOOGALOO);
		PullToRefreshAdapterViewBase<?> tab = tab(main, 3);
		assertEquals(Arrays.asList("Jazz Jam Session", "Blues Evening"), texts(tab, R.id.txtEventName));
		Host.screenshot(main, "main-visited");

		MoreData.events(backend, 1, -30, ANA);
		pull(tab);
		// The new visited event is placed between the two seeded ones.
		assertEquals(Arrays.asList("Jazz Jam Session", "Extra Night 7", "Blues Evening"), texts(tab, R.id.txtEventName));

		row(tab, "Blues Evening").performClick();
		Intent details = opened(main, EventDetailsActivity.class).getIntent();
		assertEquals(E + "5", details.getStringExtra("com.pelrilor.extras.eventId"));
		// The details screen is asked to open on page index 1 rather than the default 0.
		assertEquals(1, details.getIntExtra("com.pelrilor.extras.eventPagerIndex", 0));
	}

	@Test
	public void everyListPagesUntilAnEmptyPage() throws Exception {
		Backend backend = Host.begin();
		// Rows are added before login, so each list has more than one page from its first load.
		MoreData.events(backend, 8, 1, ANA);
		MoreData.locations(backend, 8);
		MainActivity main = login(BOOGALOO);
		// Counts exclude header and footer views, and paging must stop by itself.
		assertEquals(12, pageToEnd(tab(main, 1).getRefreshableView()));
		assertFalse(main.getLoadEventsFurther());
		// This list counts both location rows and event rows.
		assertEquals(11 + 12, pageToEnd(tab(main, 2).getRefreshableView()));
		assertFalse(main.getLoadFavoritesFurther());
		assertEquals(10, pageToEnd(tab(main, 3).getRefreshableView()));
		assertFalse(main.getLoadVisitedEventsFurther());

		tab(main, 1);
		SearchActivity search = search(main, "night");
		View results = search.findViewById(R.id.search_listview);
		assertEquals(10, pageToEnd(results));
	}

	@Test
	public void profileEditSavesEveryFieldAndTheCroppedAvatar() throws Exception {
		Host.begin();
		MainActivity main = login(BOOGALOO);
		// actionItem returns null because the Edit button exists only while the profile tab is
		// selected.
		assertNull(actionItem(main, R.id.menu_edit)); // only the profile tab has Edit
		tab(main, 0);
		assertEquals("Ana Kovač", text(main, R.id.editTextPersonDisplayName));
		assertEquals("Female", text(main, R.id.txtPersonGender));
		actionItem(main, R.id.menu_edit).performClick();

		type(main, R.id.editTextPersonDisplayName, "Ana K.");
		type(main, R.id.editTextPersonAboutMe, "Saxophone & jazz");
		type(main, R.id.editTxtPersonPhone, "+385 91 000 1111");
		type(main, R.id.editTextAddressStreet, "Ilica 1");
		type(main, R.id.editTextAddressPostNumber, "10001");
		type(main, R.id.editTextAddressState, "Hrvatska");
		main.findViewById(R.id.radio_male).performClick();
		main.findViewById(R.id.editTextPersonBirthDay).performClick();
		// settle lets the date dialog appear before it is read.
		settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 4 is May, which is shown below as 06.05.1995.
		picker.updateDate(1995, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the gallery hands back a green picture, the cropper squares it
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.png");
		Bitmap green = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(picture);
		green.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Must be set before the provider is queried; HostMediaStore.query returns it as the
		// picked image's path.
		HostMediaStore.file = picture.getPath();
		Robolectric.setupContentProvider(HostMediaStore.class, "media");
		main.findViewById(R.id.imgPersonAvatar).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Handing back the picked URI makes the app start the cropper, which is read next.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		// Runs the real cropping activity; its result code and intent are fed back to the main
		// screen.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgNewPersonAvatar).getVisibility());

		main.findViewById(R.id.btnUpdatePerson).performClick();
		// settle runs the update service and reloads the profile shown.
		settle();
		assertEquals("Ana K.", text(main, R.id.editTextPersonDisplayName));
		assertEquals("Saxophone & jazz", text(main, R.id.editTextPersonAboutMe));
		assertEquals("Male", text(main, R.id.txtPersonGender));
		assertEquals("06.05.1995", text(main, R.id.editTextPersonBirthDay));
		assertEquals("Hrvatska", text(main, R.id.editTextAddressState));
		// After a save, the fields are read-only again.
		assertFalse(main.findViewById(R.id.editTextPersonDisplayName).isEnabled());
		Bitmap avatar = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imgPersonAvatar)).getDrawable()).getBitmap();
		int pixel = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
		// Checks the centre pixel of the shown avatar; the hex value is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);
		Host.screenshot(main, "main-profile");

		// Reads the person back from the backend with the stored token, so the check covers the
		// saved data, not just the screen.
		Person stored = GetPersonWorker.start(MemoryProvider.getInstance().getMingleToken(), ANA).getParcelable("com.pelrilor.accountPerson");
		assertEquals("Ana K.", stored.DisplayName);
		assertEquals(Gender.Male, stored.Gender);
	}

	@Test
	public void profileEmptyNameIsRefusedAndCancelRestores() throws Exception {
		Host.begin();
		MainActivity main = login(BOOGALOO);
		tab(main, 0);
		actionItem(main, R.id.menu_edit).performClick();
		// A name of only spaces counts as empty.
		type(main, R.id.editTextPersonDisplayName, "   ");
		type(main, R.id.editTextPersonAboutMe, "Changed my mind");
		main.findViewById(R.id.btnUpdatePerson).performClick();
		assertEquals(main.getString(R.string.nick_empty_error), ShadowToast.getTextOfLatestToast());
		// No service was started: the refusal happens before any request.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertTrue(main.findViewById(R.id.editTextPersonDisplayName).isEnabled());

		// a tap beside the gender buttons, and a picked picture whose provider has no file for it
		main.findViewById(R.id.rgGender).performClick();
		// With a null file, the provider returns a row whose path is null, and the app shows its
		// photo error toast.
		HostMediaStore.file = null;
		Robolectric.setupContentProvider(HostMediaStore.class, "media");
		main.findViewById(R.id.imgPersonAvatar).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		assertEquals(main.getString(R.string.failed_to_initialize_foto), ShadowToast.getTextOfLatestToast());

		// Cancel restores the values loaded before editing and hides the Update button.
		main.findViewById(R.id.btnCancelUpdatePerson).performClick();
		assertEquals("Ana Kovač", text(main, R.id.editTextPersonDisplayName));
		assertEquals("Jazz, techno and good company.", text(main, R.id.editTextPersonAboutMe));
		assertEquals(View.GONE, main.findViewById(R.id.btnUpdatePerson).getVisibility());
	}

	@Test
	public void searchFromTheActionBarListsAndOpens() throws Exception {
		Host.begin();
		MainActivity main = login(BOOGALOO);
		tab(main, 1);
		SearchActivity search = search(main, "jazz");
		View results = search.findViewById(R.id.search_listview);
		assertEquals(Arrays.asList("Jazz Jam Session"), texts(results, R.id.txtEventName));
		Host.screenshot(search, "main-search");
		row(results, "Jazz Jam Session").performClick();
		assertEquals(E + "2", extra(search, EventDetailsActivity.class, "eventId"));

		// a past event found by search is in no list of the main screen, and its favourite still toggles
		search = search(main, "karaoke");
		row(search.findViewById(R.id.search_listview), "Karaoke Night").performClick();
		EventDetailsActivity details = opened(search, EventDetailsActivity.class);
		// Uses EventDetailsTest's helpers to switch the details tab and press its menu item.
		EventDetailsTest.tab(details, 0);
		EventDetailsTest.menu(details, R.id.btnToggleFavorite);
		assertEquals("Boogaloo was added to your favourites.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensItsScreensShowsTheBadgeAndTheTabIsRemembered() throws Exception {
		Backend backend = Host.begin();
		MainActivity main = login(BOOGALOO);
		clickMenu(main, R.id.menu_settings, SettingsActivity.class);
		clickMenu(main, R.id.menu_terms, TermsOfUseActivity.class);
		Host.screenshot(clickMenu(main, R.id.menu_about_mingle, AboutActivity.class), "main-about");
		// This item opens an external URL, so its VIEW intent is only checked, not followed.
		shadowOf(main).clickMenuItem(R.id.menu_like_on_fb);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://social.example/pages/sample-page", browser.getDataString());

		// the event manager posts a notification to Jazz Jam Session; its push reaches Ana's device
		assertFalse(item(actionItem(main, R.id.menu_notifications)).getIcon() instanceof LayerDrawable);
		// The manager account logs in through the worker directly, not through the UI.
		AccountInfoResponse manager = LogInWorker.start("manager@pelrilor.example", "manager123").getParcelable("com.pelrilor.accountInfo");
		CreateNotificationWorker.start(manager.NoctAccessToken, E + "2", "Last call at the bar!");
		for (String[] push : backend.drainPushes(GCMRegistrar.getRegistrationId(main)))
			main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(main.getPackageName())
					.putExtra("type", push[0]).putExtra("id", push[1]));
		settle();
		// Rebuilding the options menu is what swaps in the badge icon once the push has been
		// handled.
		main.supportInvalidateOptionsMenu();
		settle();
		assertTrue(item(actionItem(main, R.id.menu_notifications)).getIcon() instanceof LayerDrawable);
		Host.screenshot(main, "main-badge");
		actionItem(main, R.id.menu_notifications).performClick();
		opened(main, NotificationsActivity.class);

		// the visited tab is kept when Ana leaves, and the next start shows it
		tab(main, 3);
		// Saving instance state stores the current tab. A new start from the login screen then
		// opens the main screen, which must show tab 3.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, new Bundle());
		Activity next = Host.follow(Host.open(LoginActivity.class, null));
		assertEquals(3, ((ViewPager) next.findViewById(R.id.pager)).getCurrentItem());
	}

	// ---- the user's hands and eyes

	/** Logs Ana in from the launcher, location on with this fix (or off), and waits for the lists. */
	private static MainActivity login(double[] fix) throws Exception {
		// Otherwise, login(null) could still see a fix resolved by an earlier test.
		Field last = MyLocation.class.getDeclaredField("mResolvedLocation"); // a fix of an earlier test
		last.setAccessible(true);
		last.set(null, null);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is on only when a fix is given, and network location is always off, so GPS is the
		// only source.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, fix != null);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = (MainActivity) Host.login("guest@pelrilor.example", "guest123");
		// The fix arrives after login, so the app must already be listening for it.
		if (fix != null) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(fix[0]);
			location.setLongitude(fix[1]);
			shadowOf(manager).simulateLocation(location);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // MyLocation looks once a second
		settle();
		return main;
	}

	/** Runs what the app started, lets the screen lay out and the images arrive. */
	private static void settle() throws Exception {
		// Three rounds, because a service can start another or post work that takes time. Each
		// round runs services, waits 100 ms of real time for worker threads, and advances the
		// looper clock by 100 ms.
		for (int i = 0; i < 3; i++) {
			Host.runServices();
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Swipes the pager to a tab and returns its pull-to-refresh list. */
	private static PullToRefreshAdapterViewBase<?> tab(MainActivity main, int index) throws Exception {
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index, false);
		settle();
		// The pager's fragments carry the tag "android:switcher:" + pager id + ":" + index. A
		// fragment exists only after the pager has made it, hence the settle above.
		View tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView();
		return (PullToRefreshAdapterViewBase<?>) tab.findViewById(R.id.pull_to_refresh_listview);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(View list) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Presses at y 100, moves down in 10 px steps to 600 (50 moves), then releases. All events
		// share one timestamp.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 110; y <= 600; y += 10)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		settle();
	}

	/** Scrolls to the last row until no more rows come, one page a request, and returns the rows' count. */
	private static int pageToEnd(View list) throws Exception {
		ListView rows = (ListView) list;
		for (int requests = 0; ; requests++) {
			// Selecting the last row asks the list to load its next page, if it will.
			rows.setSelection(rows.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// With no request started, the list is complete; header and footer views are not
			// counted.
			if (request == null)
				return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
			// At most three page requests are allowed after the first load; a fourth fails the
			// test.
			assertTrue("still paging after an empty page", requests < 3);
			// one request at a time (Host.runServices would follow an endless paging for ever)
			ShadowService service = shadowOf(Robolectric.buildService(NoctService.class, request).create().startCommand(0, 1).get());
			while (!service.isStoppedBySelf()) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static List<View> rows(View list) {
		// Unwraps a pull-to-refresh view to its list. Only attached children, the rows on screen,
		// are returned.
		ViewGroup group = (ViewGroup) (list instanceof PullToRefreshAdapterViewBase ? ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView() : list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < group.getChildCount(); i++)
			rows.add(group.getChildAt(i));
		return rows;
	}

	/** The shown texts of the view with this id in the rows on screen, top down. */
	private static List<String> texts(View list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			View view = row.findViewById(id);
			// isShown skips views hidden in a row and views inside hidden parents.
			if (view != null && view.isShown())
				texts.add(((TextView) view).getText().toString());
		}
		return texts;
	}

	/** The row on screen that shows this text (or the button in it that does). */
	private static View row(View list, String text) {
		for (View row : rows(list)) {
			ArrayList<View> found = new ArrayList<View>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty())
				return found.get(0) instanceof Button ? found.get(0) : row;
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Opens the screen that the activity started last, which must be of this class. */
	private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
		Activity next = Host.follow(from);
		assertTrue(String.valueOf(next), type.isInstance(next));
		return type.cast(next);
	}

	/** An extra of the screen that the activity opened last. */
	private static String extra(Activity from, Class<? extends Activity> type, String name) throws Exception {
		// All extras of the app are keyed with this prefix.
		return opened(from, type).getIntent().getStringExtra("com.pelrilor.extras." + name);
	}

	private static <T extends Activity> T clickMenu(Activity activity, int id, Class<T> type) throws Exception {
		shadowOf(activity).clickMenuItem(id);
		return opened(activity, type);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the action bar's search, types the query and sends it; returns the search screen. */
	private static SearchActivity search(MainActivity main, String query) throws Exception {
		View searchView = null;
		// If several SearchViews are found, the last one in tree order is used.
		for (View view : all(main))
			if (view instanceof SearchView)
				searchView = view;
		searchView.findViewById(R.id.abs__search_button).performClick();
		TextView field = (TextView) searchView.findViewById(R.id.abs__search_src_text);
		field.setText(query);
		// The IME search action submits the query, as the keyboard's search key would.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchActivity search = opened(main, SearchActivity.class);
		settle();
		return search;
	}

	/** The action bar's button of a menu item, null while the item is hidden. */
	private static View actionItem(Activity activity, int id) throws Exception {
		for (View view : all(activity))
			if (view.getClass().getSimpleName().equals("ActionMenuItemView") && item(view).getItemId() == id)
				return view;
		return null;
	}

	private static MenuItem item(View actionItem) throws Exception {
		return (MenuItem) actionItem.getClass().getMethod("getItemData").invoke(actionItem);
	}

	private static List<View> all(Activity activity) {
		// A breadth-first walk: the list grows while it is read, so an index loop is used instead
		// of an iterator.
		List<View> all = new ArrayList<View>();
		all.add(activity.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++)
			for (int c = 0; all.get(i) instanceof ViewGroup && c < ((ViewGroup) all.get(i)).getChildCount(); c++)
				all.add(((ViewGroup) all.get(i)).getChildAt(c));
		return all;
	}

	/** The device's media store, as far as a gallery pick needs it: the file of the picked image. */
	public static class HostMediaStore extends ContentProvider {
		/**
		 * Static, since Robolectric creates the provider instance; tests set it before
		 * setupContentProvider.
		 */
		static String file;

		@Override public boolean onCreate() { return true; }

		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One value per row, so the query's projection is expected to name one column, the
			// file path.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {file});
			return cursor;
		}

		@Override public String getType(Uri uri) { return null; }

		@Override public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
