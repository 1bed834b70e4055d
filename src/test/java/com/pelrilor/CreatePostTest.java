/*
 * Robolectric tests of creating a post from an event's posts tab. They cover the empty-post check,
 * adding an image from a gallery pick or from the camera, rotating it, surviving recreation, the
 * Facebook toggle, and moderation. Image sources are simulated by MediaStoreHost, which maps
 * content URIs under the media authority to files written by jpeg. publish hands the finished
 * screen's result back to the event details and runs the services, and the posts list is read
 * afterwards.
 */
package com.pelrilor;

import static com.pelrilor.PostScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.*;

import com.pelrilor.activities.*;
import com.pelrilor.service.NoctService;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import signin.SignInActivity;

/** Job 15: a new post from the posts tab's menu, with text, a picked or taken image, and the Facebook toggle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CreatePostTest {

	@Test
	public void postWithGalleryImageShowsOnTopOfThePostsTab() throws Exception {
		Host.begin();
		EventDetailsActivity details = openE2("guest@pelrilor.example", "guest123");
		CreatePostActivity create = openCreatePost(details);
		assertEquals(View.GONE, create.findViewById(R.id.btnPublishToFb).getVisibility());
		// An empty post is rejected with a toast before any service is started.
		click(create.findViewById(R.id.btnCreatePost));
		assertEquals(create.getString(R.string.empty_post_message), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		Uri picked = MediaStoreHost.scan(jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/stage.jpg"), 200, 100).getPath());
		ShadowActivity.IntentForResult pick = addImage(create, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		answer(create, pick, new Intent().setData(picked));
		assertEquals(View.VISIBLE, create.findViewById(R.id.rlImageTools).getVisibility());
		// One rotation to the right swaps the sides, so the 200 by 100 image becomes 100 by 200.
		click(create.findViewById(R.id.btnRotateImageRight));
		ImageView image = (ImageView) create.findViewById(R.id.imgCreatePost);
		assertEquals(100, PostsTest.bitmap(image).getWidth());
		assertEquals(200, PostsTest.bitmap(image).getHeight());
		((EditText) create.findViewById(R.id.editTextCreatePostText)).setText("Look at the stage");
		frame();
		System.out.println("Screenshot: " + Host.screenshot(create, "create-post").getAbsolutePath());

		publish(details, create);
		ListView posts = list(details, R.id.pull_to_refresh_post_view);
		assertEquals("Look at the stage", shown(posts).get(0));
		// With the new post on top, the list holds four posts.
		assertEquals(4, shown(posts).size());
		images();
		Bitmap shown = PostsTest.bitmap((ImageView) row(posts, "Look at the stage").findViewById(R.id.imgPost));
		// The portrait 100 by 200 shape survives the upload and the display, whatever scale the
		// list uses.
		assertTrue(shown.getHeight() == 2 * shown.getWidth());
	}

	@Test
	public void takenPhotoAloneMakesAPost() throws Exception {
		Host.begin();
		EventDetailsActivity details = openE2("guest@pelrilor.example", "guest123");
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		// Registers an activity for ACTION_IMAGE_CAPTURE so that the capture intent resolves
		// inside the test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		frame();
		details.getWindow().getDecorView().findViewById(R.id.btnCreatePost).performClick();
		ActivityController<CreatePostActivity> screen = Robolectric.buildActivity(CreatePostActivity.class, shadowOf(details).getNextStartedActivity()).setup().visible();
		CreatePostActivity create = screen.get();
		ShadowActivity.IntentForResult capture = addImage(create, 0);
		// The EXTRA_OUTPUT URI of the capture intent is looked up in MediaStoreHost to get the
		// file path, and a 640 by 480 JPEG is written there.
		Cursor output = create.getContentResolver().query((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null);
		output.moveToFirst();
		jpeg(new File(output.getString(0)), 640, 480);
		// With null data, the screen can find the photo only through the output URI it chose.
		answer(create, capture, null);
		// Rotating left turns 640 by 480 into 480 by 640, which gives a width of 480.
		click(create.findViewById(R.id.btnRotateImageLeft));
		assertEquals(480, PostsTest.bitmap((ImageView) create.findViewById(R.id.imgCreatePost)).getWidth());

		// the screen turns: its saved state stays far below a transaction's limit, and the photo stays
		Bundle state = new Bundle();
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(create, state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// A 640 by 480 ARGB_8888 bitmap alone takes 1,228,800 bytes, so staying under 100000 bytes
		// shows that the photo is not kept in the saved state as pixels.
		assertTrue(parcel.dataSize() + " bytes", parcel.dataSize() < 100000);
		create = screen.recreate().get();
		assertEquals(480, PostsTest.bitmap((ImageView) create.findViewById(R.id.imgCreatePost)).getWidth());

		publish(details, create);
		ListView posts = list(details, R.id.pull_to_refresh_post_view);
		assertEquals(4, shown(posts).size());
		images();
		// A photo-only post has empty text, so its row is found by the empty string.
		View top = row(posts, "");
		assertEquals("Ana Kovač", text(top, R.id.txtPostCreatedBy));
		assertEquals(480, PostsTest.bitmap((ImageView) top.findViewById(R.id.imgPost)).getWidth());
	}

	@Test
	public void facebookToggleOnlyWhenLinkedAndSentWithThePost() throws Exception {
		Host.begin();
		LoginActivity login = Host.open(LoginActivity.class, null);
		login.findViewById(R.id.btnLoginFacebook).performClick();
		Activity signIn = Host.follow(login);
		((EditText) signIn.findViewById(SignInActivity.ID_ACCOUNT)).setText("fb-token-ana");
		signIn.findViewById(SignInActivity.ID_SIGN_IN).performClick();
		// The result is delivered against a new intent for SignInActivity; only a token was typed,
		// and the secret was left blank.
		shadowOf(login).receiveResult(new Intent(login, SignInActivity.class), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		Host.runServices();
		EventDetailsActivity details = openE2((MainActivity) Host.follow(login));

		CreatePostActivity create = openCreatePost(details);
		View facebook = create.findViewById(R.id.btnPublishToFb);
		assertEquals(View.VISIBLE, facebook.getVisibility());
		// The drawable shows that the toggle starts off, and one click turns it on.
		assertEquals(R.drawable.facebook_post_off, shadowOf(facebook.getBackground()).getCreatedFromResId());
		facebook.performClick();
		assertEquals(R.drawable.facebook_post, shadowOf(facebook.getBackground()).getCreatedFromResId());
		((EditText) create.findViewById(R.id.editTextCreatePostText)).setText("Shared");
		create.findViewById(R.id.btnCreatePost).performClick();
		// peekNextStartedService leaves the request queued, so publish below still runs it.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertTrue(request.getBooleanExtra(NoctService.INTENT_EXTRA_EVENT_PARAM_PUBLISH_TO_FB, false));
		assertEquals("fb-token-ana", request.getStringExtra(NoctService.INTENT_EXTRA_FB_TOKEN));
		publish(details, create);
		assertEquals("Shared", shown(list(details, R.id.pull_to_refresh_post_view)).get(0));
	}

	@Test
	public void postAtAModeratedEventAwaitsApprovalAndIsNotShown() throws Exception {
		Host.begin();
		EventDetailsActivity details = open((MainActivity) Host.login("ivan@pelrilor.example", "ivan1234"), E1);
		CreatePostActivity create = openCreatePost(details);
		((EditText) create.findViewById(R.id.editTextCreatePostText)).setText("Pending");
		publish(details, create);
		assertEquals(create.getString(R.string.post_awaiting_auth), ShadowToast.getTextOfLatestToast());
		// Only the earlier IVANS post stays listed, and the pending post is not shown.
		assertEquals(asList(IVANS), shown(list(details, R.id.pull_to_refresh_post_view)));
	}

	/** The posts tab's menu item (shown to a checked-in guest) opens the create post screen. */
	static CreatePostActivity openCreatePost(EventDetailsActivity details) throws Exception {
		// A frame is laid out first so that the menu item exists in the decor view before it is
		// looked up.
		frame();
		View item = details.getWindow().getDecorView().findViewById(R.id.btnCreatePost);
		assertEquals(View.VISIBLE, item.getVisibility());
		item.performClick();
		return (CreatePostActivity) Host.follow(details);
	}

	/** Picks "take a photo" (0) or "choose from gallery" (1) from the add image menu; returns what it starts. */
	static ShadowActivity.IntentForResult addImage(CreatePostActivity create, int choice) {
		shadowOf(create).clickMenuItem(R.id.btnAddImageToPost);
		// Clicks the item at index choice in the latest alert dialog; the activity that the click
		// starts for a result is returned, ready for answer.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		return shadowOf(create).getNextStartedActivityForResult();
	}

	/** The picker or camera hands back its result: the screen pauses under it and resumes after it. */
	static void answer(Activity activity, ShadowActivity.IntentForResult started, Intent data) {
		// Pause, then result, then resume is the order an activity sees when it comes back from
		// another screen; frame then lets the new image be laid out.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		frame();
	}

	/** Publishes, runs the upload and the post, and hands the screen's result back to the event details. */
	static void publish(EventDetailsActivity details, CreatePostActivity create) throws Exception {
		click(create.findViewById(R.id.btnCreatePost));
		assertTrue(create.isFinishing());
		// Only the result code goes back to the details screen, with null data, before the upload
		// and the post run.
		shadowOf(details).receiveResult(new Intent(details, CreatePostActivity.class), shadowOf(create).getResultCode(), null);
		Host.runServices();
	}

	static File jpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid fill saved at JPEG quality 90 gives a valid image of exactly the requested size.
		new Canvas(bitmap).drawColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The device's media store: a scanned file gets a content uri, whose DATA column is the file's path. */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * The list is static and never cleared in this class, and the last segment of a URI is an
		 * index into it.
		 */
		static final java.util.List<String> files = new java.util.ArrayList<String>();

		static Uri scan(String path) {
			files.add(path);
			// The first scanned file gets .../media/0, the second .../media/1, and so on.
			return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
		}

		/**
		 * Registers the path passed as arg and returns its new URI under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, scan(arg));
			return out;
		}

		/**
		 * Ignores projection and selection and always returns one row with only the DATA column; a
		 * last segment that is not a number, or not a known index, throws.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {files.get(Integer.parseInt(uri.getLastPathSegment()))});
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
