/*
 * Static helpers that move through the app's screens under Robolectric and act for other users on
 * the backend. Screen helpers open an event from MainActivity through Host, let the main looper
 * draw with frame(), read what an adapter holds with shown(), and find the laid-out row that shows
 * a text with row(). Click-style helpers idle the main looper before Host.runServices(), so work
 * posted by a click is queued before services run. Other users act through the worker classes'
 * start methods, which return their result Bundle directly, with a token from token().
 */
package com.pelrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.activities.EventDetailsActivity;
import com.pelrilor.activities.MainActivity;
import com.pelrilor.cache.ImageFetcher;
import com.pelrilor.data.event.*;
import com.pelrilor.data.event.responses.CreatePostResponse;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.workers.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowAlertDialog;

/** The posts screens as a user reaches them, and what another user does meanwhile (through the backend). */
final class PostScreens {
	/**
	 * Event and person ids shared by the posts tests; E2 is the event every helper here opens or
	 * posts on.
	 */
	static final String E1 = "33333333-0000-4000-8000-000000000001", E2 = "33333333-0000-4000-8000-000000000002", MARKO = "11111111-0000-4000-8000-000000000001",
			PETRA = "11111111-0000-4000-8000-000000000004";
	/**
	 * Texts of the posts E2 shows at the start; the tests find rows and check order by these
	 * strings.
	 */
	static final String MARKOS = "Happy hour at the bar until 23h.", ANAS = "Who is up for the next set?",
			PETRAS = "Great sax solo tonight!", IVANS = "The bass is insane tonight.";

	private PostScreens() {}

	/** Logs in and opens E2 from the main screen as its events row does (checked in: the posts tab). */
	static EventDetailsActivity openE2(String email, String password) throws Exception {
		return openE2((MainActivity) Host.login(email, password));
	}

	static EventDetailsActivity openE2(MainActivity main) throws Exception {
		return open(main, E2);
	}

	/** Opens a running event that the user is checked in at (E1 is moderated: posts and comments await approval). */
	static EventDetailsActivity open(MainActivity main, String event) throws Exception {
		// Finishes the work the main screen has already queued before the details screen is
		// started.
		Host.runServices();
		main.startEventDetailsActivity(event, MARKO, true, false);
		// Host.follow returns the activity that main started, here the event details.
		EventDetailsActivity details = (EventDetailsActivity) Host.follow(main);
		// Runs the requests the new screen queued, so its lists are filled when it is returned.
		Host.runServices();
		return details;
	}

	static ListView list(Activity activity, int id) {
		// The pull-to-refresh view wraps the ListView; adapters and rows are read from the inner
		// view.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Lets the main looper draw a frame, so lists lay out (and bind) their rows. */
	static void frame() {
		// 50 ms of main-looper time is enough for a layout pass, after which rows are bound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** What a list shows, in its order: post and comment texts, names of who liked. */
	static List<String> shown(ListView list) {
		List<String> shown = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// Walks the adapter, not the laid-out children, so rows that are not on screen still
		// count; item types other than the three below are skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Post)
				shown.add(((Post) item).Content);
			else if (item instanceof PostComment)
				shown.add(((PostComment) item).Content);
			else if (item instanceof PostLike)
				shown.add(((PostLike) item).PersonDisplayName);
		}
		return shown;
	}

	/** The row on screen that shows this text. */
	static View row(ListView list, String text) {
		// Only laid-out children are searched, so a frame comes first; a text whose row is off
		// screen raises the AssertionError below.
		frame();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A post row has the post content view and a comment row has the comment content view;
			// findViewById returns null for the one it lacks.
			for (int id : new int[] {R.id.txtPostContent, R.id.txtPostCommentContent}) {
				TextView view = (TextView) row.findViewById(id);
				if (view != null && text.equals(view.getText().toString()))
					return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Pulls the list down from its top and lets go, as a user refreshes it. */
	static void pull(PullToRefreshListView view) throws Exception {
		frame();
		long t = SystemClock.uptimeMillis();
		// 21 events 20 ms apart: DOWN at i 0, MOVE for i 1 to 19, UP at i 20. The y value goes
		// from 50 to 50 + 30 * 19 = 620, and the UP stays at 620 because of Math.min, so the
		// release happens where the drag ended.
		for (int i = 0; i <= 20; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100, 50 + 30 * Math.min(i, 19), 0));
		}
		// Runs the refresh request that the release started.
		Host.runServices();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks a view and runs what it starts. */
	static void click(View view) throws Exception {
		view.performClick();
		// The click may post work to the main looper; idling first lets that work queue its
		// request before the services run.
		shadowOf(Looper.getMainLooper()).idle();
		Host.runServices();
	}

	/** Answers Yes in the confirmation dialog on screen and runs what it starts. */
	static void confirm() throws Exception {
		// Uses the most recently shown dialog, so it must be called right after the click that
		// opened it.
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Waits for the image fetcher's downloads and hands their bitmaps to the views. */
	static void images() throws Exception {
		// Reads ImageFetcher's private static executor by name; renaming the field breaks this
		// helper.
		Field field = ImageFetcher.class.getDeclaredField("sExecutor");
		field.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
		// Waits up to 10 s for running and queued downloads, then goes on without failing; the
		// callers' size and pixel asserts catch a timeout.
		long end = System.currentTimeMillis() + 10000;
		while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < end)
			Thread.sleep(10);
		frame();
	}

	/** Another user's session on the backend: their access token. */
	static String token(String email, String password) throws Exception {
		// Runs the login worker directly, not through a screen, so the app's own stored session is
		// untouched.
		return ((AccountInfoResponse) LogInWorker.start(email, password).getParcelable("com.pelrilor.accountInfo")).NoctAccessToken;
	}

	/** Posts on E2 and returns the post's id. */
	static String post(String token, String personId, String text) throws Exception {
		// Creates the post on E2 as the given person and returns the id the backend assigned.
		return ((CreatePostResponse) CreatePostWorker.start(token, text, null, personId, E2, false, null)
				.getParcelable("com.pelrilor.event.createPostResponse")).Post.Id;
	}

	static void like(String token, String personId, String postId) throws Exception {
		LikePostWorker.start(token, personId, postId);
	}
}
