/*
 * Tests settings, push registration, pushes received and avatars loaded from blob storage, with
 * other people acting on the backend over HTTP. call() sends XML to the backend on port 8080 with
 * an optional access token and fails unless the reply contains an Ok status. login(), like() and
 * person() are built on it. Pushes queued by the backend reach the app only when
 * Host.deliverPushes() is called, so each test does its backend actions first, then delivers, then
 * checks system notifications, the unseen count and the notifications screen. idleUntil() turns
 * the main looper until background image loads finish, with a 10 s limit.
 */
package com.pelrilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.pelrilor.activities.EventDetailsActivity;
import com.pelrilor.activities.LoginActivity;
import com.pelrilor.activities.PostCommentsActivity;
import com.pelrilor.activities.SettingsActivity;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.provider.MemoryProvider;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import signin.SignInActivity;

/**
 * Jobs 20-23: settings, push registration, pushes received and blob images. Other people act
 * through the backend's API, as their own devices would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = HostEnvironment.class)
public class PushTest {

	/**
	 * Ana's person id, her post, Marko's post and event E2, used in the backend calls and the
	 * intent checks below.
	 */
	private static final String ANA = "11111111-0000-4000-8000-000000000002";
	private static final String E2 = "33333333-0000-4000-8000-000000000002";
	private static final String ANAS_POST = "44444444-0000-4000-8000-000000000002";
	private static final String MARKOS_POST = "44444444-0000-4000-8000-000000000003";
	/** The top left pixel of Ana's avatar in the seed's blob storage. */
	private static final int ANAS_AVATAR = Color.rgb(0xd0, 0x80, 0x40);

	/**
	 * The app under test; GCM registration state, system services and file paths are all read
	 * through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsSavePushAndFacebookChoicesOnLeaving() throws Exception {
		Backend backend = Host.begin();
		LoginActivity login = Host.open(LoginActivity.class, null);
		// The Facebook login opens SignInActivity; the test enters an account token there and
		// signs in.
		login.findViewById(R.id.btnLoginFacebook).performClick();
		Activity signIn = Host.follow(login);
		((EditText) signIn.findViewById(SignInActivity.ID_ACCOUNT)).setText("fb-token-ana");
		signIn.findViewById(SignInActivity.ID_SIGN_IN).performClick();
		// The result is handed back to the login screen by hand, because the test runs the two
		// activities itself.
		shadowOf(login).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		Host.runServices();
		Activity main = Host.follow(login);
		Host.runServices();
		// Logging in registers the device for pushes.
		assertTrue(GCMRegistrar.isRegistered(app));

		ActivityController<SettingsActivity> settings = openSettings(main);
		CheckBox push = (CheckBox) settings.get().findViewById(R.id.cbEnableNotification);
		CheckBox publish = (CheckBox) settings.get().findViewById(R.id.cbPublishToFb);
		// The publish-to-Facebook option is shown for this Facebook-based login.
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.containerPublishToFb).getVisibility());
		assertTrue(push.isChecked());
		assertFalse(publish.isChecked());
		push.performClick();
		publish.performClick();
		Host.screenshot(settings.get(), "settings");
		// The choices are saved only when the screen is left, so the backend checks come after
		// leave().
		leave(settings);

		String person = person(ANA);
		// The person's XML is passed as the assert message, so a failure prints what the backend
		// stored.
		assertTrue(person, person.contains("<AllowPushNotifications>false</AllowPushNotifications>"));
		assertTrue(person, person.contains("<PublishPostsToFacebook>true</PublishPostsToFacebook>"));
		// Turning push off also removes the GCM registration.
		assertFalse(GCMRegistrar.isRegistered(app));

		settings = openSettings(main);
		push = (CheckBox) settings.get().findViewById(R.id.cbEnableNotification);
		assertFalse(push.isChecked());
		push.performClick();
		leave(settings);

		assertTrue(person(ANA).contains("<AllowPushNotifications>true</AllowPushNotifications>"));
		like(login("ivan@pelrilor.example", "ivan1234"), ANAS_POST);
		// After push is turned back on, one like by Ivan queues exactly one push for this device's
		// current registration id.
		assertEquals(1, backend.drainPushes(GCMRegistrar.getRegistrationId(app)).size());
	}

	@Test
	public void settingsClearImageCacheAndExportDatabase() throws Exception {
		Host.begin();
		Activity main = Host.login("guest@pelrilor.example", "guest123");
		Host.runServices();
		final File avatar = cachedAvatar();
		// The avatar is written to the disk cache in the background, so the test waits for the
		// file.
		idleUntil(() -> avatar.exists());

		ActivityController<SettingsActivity> settings = openSettings(main);
		settings.get().findViewById(R.id.btnClearCache).performClick();
		// Clear cache empties the directory the avatar was in.
		assertEquals(0, avatar.getParentFile().list().length);

		settings.get().findViewById(R.id.btnExportDb).performClick();
		// The toast's text is the path of the exported file.
		File exported = new File(ShadowToast.getTextOfLatestToast());
		assertEquals("Mingle.db", exported.getName());
		// The export is a byte-for-byte copy of the app database, under a different file name.
		assertArrayEquals(Files.readAllBytes(app.getDatabasePath("MingleProvider.db").toPath()), Files.readAllBytes(exported.toPath()));
	}

	@Test
	public void loginRegistersTheDeviceForPushes() throws Exception {
		Backend backend = Host.begin();
		Host.login("guest@pelrilor.example", "guest123");
		Host.runServices();
		String registrationId = GCMRegistrar.getRegistrationId(app);
		assertFalse(registrationId.isEmpty());

		like(login("ivan@pelrilor.example", "ivan1234"), ANAS_POST);
		List<String[]> queued = backend.drainPushes(registrationId);
		assertEquals(1, queued.size());
		// Each queued push is a string array whose first element is its type, here a post like.
		assertEquals("PostLike", queued.get(0)[0]);
	}

	@Test
	public void pushesListedNewestFirstAndATappedOneIsSeenAndOpensItsPost() throws Exception {
		Backend backend = Host.begin();
		Activity main = Host.login("manager@pelrilor.example", "manager123");
		Host.runServices();
		String ana = login("guest@pelrilor.example", "guest123");
		like(ana, MARKOS_POST);
		// The comment must be a second newer than the like so the list below is ordered by time.
		Thread.sleep(1100);
		call("/EventService.svc/events/createpostcomment", ana, "<PostComment><PostId>" + MARKOS_POST + "</PostId><Content>Cheers!</Content></PostComment>");
		// Both pushes reach the app together in one delivery.
		Host.deliverPushes(backend);

		String commented = "Ana Kovač commented on your post \"Happy hour at the bar until 23h.\"";
		// Only one system notification exists, showing the later push, the comment.
		assertEquals(commented, shadowOf(systemNotification()).getContentText());
		// Both pushes are stored and unseen, even though one notification is shown.
		assertEquals(2, MemoryProvider.getInstance().getUnseenNotificationsCount());

		shadowOf(main).clickMenuItem(R.id.menu_notifications);
		Activity notifications = Host.follow(main);
		final ListView rows = (ListView) notifications.findViewById(R.id.pushNotificationsListView);
		assertEquals(2, rows.getCount());
		// Both rows show Ana's avatar once the background loads have finished.
		idleUntil(() -> pixel(rows.getChildAt(0)) == ANAS_AVATAR && pixel(rows.getChildAt(1)) == ANAS_AVATAR);
		// Newest first: the comment is row 0 and the like is row 1.
		assertEquals("Jazz Jam Session @ Kontra Jazz Bar", text(rows.getChildAt(0), R.id.txtPushHeader));
		assertEquals(commented, text(rows.getChildAt(0), R.id.txtPushContent));
		assertEquals("Ana Kovač likes your post \"Happy hour at the bar until 23h.\"", text(rows.getChildAt(1), R.id.txtPushContent));
		Host.screenshot(notifications, "notifications");

		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		// Tapping a row marks only that push as seen: 2 becomes 1.
		assertEquals(1, MemoryProvider.getInstance().getUnseenNotificationsCount());
		Activity post = Host.follow(notifications);
		// The tapped comment push opens the comments of Marko's post; the activity is the assert
		// message when this fails.
		assertTrue(String.valueOf(post), post instanceof PostCommentsActivity);
		assertEquals(MARKOS_POST, post.getIntent().getStringExtra("com.pelrilor.extras.postId"));
	}

	@Test
	public void eventNotificationPushOpensTheEventOnItsNotificationsTab() throws Exception {
		Backend backend = Host.begin();
		Activity main = Host.login("guest@pelrilor.example", "guest123");
		Host.runServices();
		call("/EventService.svc/events/createnotification", login("manager@pelrilor.example", "manager123"),
				"<Notification><EventId>" + E2 + "</EventId><Message>Last round at midnight</Message></Notification>");
		Host.deliverPushes(backend);
		assertEquals("New notification: \"Last round at midnight\"", shadowOf(systemNotification()).getContentText());

		shadowOf(main).clickMenuItem(R.id.menu_notifications);
		Activity notifications = Host.follow(main);
		ListView rows = (ListView) notifications.findViewById(R.id.pushNotificationsListView);
		assertEquals("New notification: \"Last round at midnight\"", text(rows.getChildAt(0), R.id.txtPushContent));
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Intent opened = shadowOf(notifications).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(E2, opened.getStringExtra("com.pelrilor.extras.eventId"));
		// The event screen is opened at pager index 3, the tab this test's name calls the
		// notifications tab.
		assertEquals(3, opened.getIntExtra("com.pelrilor.extras.eventPagerIndex", -1));
		// The only push was tapped, so nothing is left unseen.
		assertEquals(0, MemoryProvider.getInstance().getUnseenNotificationsCount());
	}

	/** A row bound again for a like from someone without an avatar no longer shows the avatar it had. */
	@Test
	public void recycledRowOfSomeoneWithoutAvatarShowsThePlaceholder() throws Exception {
		Backend backend = Host.begin();
		Activity main = Host.login("manager@pelrilor.example", "manager123");
		Host.runServices();
		// Ana, who has an avatar, likes first; Ivan, who has none, likes a second later, so his
		// push is row 0 and hers row 1.
		like(login("guest@pelrilor.example", "guest123"), MARKOS_POST);
		Thread.sleep(1100);
		like(login("ivan@pelrilor.example", "ivan1234"), MARKOS_POST);
		Host.deliverPushes(backend);
		shadowOf(main).clickMenuItem(R.id.menu_notifications);
		final ListView rows = (ListView) Host.follow(main).findViewById(R.id.pushNotificationsListView);
		// Waits until Ana's row has her avatar, so the recycled view holds a real bitmap.
		idleUntil(() -> pixel(rows.getChildAt(1)) == ANAS_AVATAR);
		// Binds Ana's row view again for position 0, Ivan's like, the way a list reuses a
		// scrolled-off row.
		View recycled = rows.getAdapter().getView(0, rows.getChildAt(1), rows);
		// The placeholder resource must replace Ana's bitmap; if a rebound row kept the old image,
		// this check would fail.
		assertEquals(R.drawable.no_image, shadowOf(((ImageView) recycled.findViewById(R.id.imgNotificationAvatar)).getDrawable()).getCreatedFromResId());
	}

	/** Two pushes of one type arriving together, from a person with no avatar: both stored, and notified. */
	@Test
	public void twoLikesFromSomeoneWithoutAvatarAreBothStoredAndNotified() throws Exception {
		Backend backend = Host.begin();
		Host.login("guest@pelrilor.example", "guest123");
		Host.runServices();
		String ivan = login("ivan@pelrilor.example", "ivan1234");
		like(ivan, ANAS_POST);
		// A second post liked by Ivan, so two pushes of the same type come in one delivery.
		like(ivan, "44444444-0000-4000-8000-000000000005");
		Host.deliverPushes(backend);

		assertEquals(2, MemoryProvider.getInstance().getUnseenNotificationsCount());
		// Only the start of the text is checked; both pushes come from Ivan.
		assertTrue(shadowOf(systemNotification()).getContentText().toString().startsWith("Ivan Babić likes your post"));
	}

	@Test
	public void profileAvatarComesFromBlobStorageThroughTheCache() throws Exception {
		Host.begin();
		Activity main = Host.login("guest@pelrilor.example", "guest123");
		Host.runServices();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
		final ImageView avatar = (ImageView) main.findViewById(R.id.imgPersonAvatar);
		idleUntil(() -> pixel(avatar) == ANAS_AVATAR);
		// The avatar was stored in the disk cache on the way to the view.
		assertTrue(cachedAvatar().length() > 0);
		Host.screenshot(main, "profile_avatar");
	}

	// ---- helpers

	private static ActivityController<SettingsActivity> openSettings(Activity main) {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		// Builds the settings screen from the intent main started and runs it through setup, so
		// its views exist before the test reads them.
		return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Back out of a screen: it pauses, stops and is destroyed; then what it started runs. */
	private static void leave(ActivityController<?> controller) throws Exception {
		// Back first, then pause, stop and destroy, so saving code in any of these steps runs
		// before the services.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		Host.runServices();
	}

	/** Ana's avatar in the image fetcher's disk cache. */
	private File cachedAvatar() {
		// Cache files are named container name, underscore, image id; this is Ana's avatar in the
		// person images container.
		return new File(new File(app.getCacheDir(), MemoryProvider.IMAGE_CACHE_DIR), ImageContainer.PersonImages + "_88888888-0000-4000-8000-000000000002");
	}

	/** Runs the main looper until the background work that the condition waits for is done. */
	private static void idleUntil(BooleanSupplier done) throws Exception {
		// Gives up after 10 s, and the final assertTrue then fails if the condition still does not
		// hold.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private Notification systemNotification() {
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification must be showing; more or fewer fail here.
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	/** The top left pixel of the image that a view shows, or 0 when it shows no bitmap. */
	private static int pixel(ImageView view) {
		// Returns 0 for a placeholder or an empty view. ANAS_AVATAR is a fully opaque colour, so
		// it never equals 0 and a wait for it cannot pass too early.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	private static int pixel(View row) {
		return pixel((ImageView) row.findViewById(R.id.imgNotificationAvatar));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The person as the backend has it, asked with the app's own access token. */
	private static String person(String id) throws Exception {
		// Asked with the app's own token, so this reads what the app stored, not another session.
		return call("/AccountService.svc/account/get?personId=" + id, MemoryProvider.getInstance().getMingleToken(), null);
	}

	/** Another person's session on the backend: the access token of a login. */
	private static String login(String email, String password) throws Exception {
		// (?s) lets the pattern span line breaks, so the capture keeps only the text between the
		// token tags; call() has already checked that the status is Ok.
		return call("/AccountService.svc/account/login", null, "<LoginRequest><Email>" + email + "</Email><Password>"
				+ password + "</Password></LoginRequest>").replaceAll("(?s).*<NoctAccessToken>(.*)</NoctAccessToken>.*", "$1");
	}

	private static void like(String token, String postId) throws Exception {
		call("/EventService.svc/events/likepost", token, "<LikePostRequest><PostId>" + postId + "</PostId></LikePostRequest>");
	}

	private static String call(String path, String token, String body) throws Exception {
		// The API listens on port 8080, unlike the blob URLs the network tests build without a
		// port.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
		connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");
		if (token != null)
			connection.setRequestProperty("NoctAccessToken", token);
		// With no body it is a plain GET; setting doOutput makes HttpURLConnection send the body
		// as a POST.
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Any reply without an Ok status fails the test here and shows the reply, so callers never
		// get an error reply back.
		assertTrue(reply, reply.contains("<ResponseStatus>Ok</ResponseStatus>"));
		return reply;
	}
}
