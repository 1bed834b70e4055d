/*
 * Exercises the posts tab of E2 as Ana and as the event manager, through the PostScreens helpers.
 * Each test resets the backend with Host.begin(), opens E2 from the main screen and checks what
 * the post list shows through its adapter. Likes, sorting, deletion, paging and pull-to-refresh
 * each start a request that Host.runServices() completes, so every action here is followed by a
 * check of the list. Other users' posts and likes go straight to the backend through the workers
 * before the screen loads or refreshes.
 */
package com.pelrilor;

import static com.pelrilor.PostScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.activities.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: the posts tab of an event (Ana, checked in at E2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PostsTest {

	@Test
	public void postsTabListsLikesSortsOpensAndDeletes() throws Exception {
		Host.begin();
		EventDetailsActivity details = openE2("guest@pelrilor.example", "guest123");
		ListView posts = list(details, R.id.pull_to_refresh_post_view);
		// Newest first, by creation time.
		assertEquals(asList(MARKOS, ANAS, PETRAS), shown(posts));
		images();
		// The post image's bitmap is 16 pixels wide; images() waits for the fetcher before this
		// check.
		assertEquals(16, bitmap((ImageView) row(posts, ANAS).findViewById(R.id.imgPost)).getWidth());
		System.out.println("Screenshot: " + Host.screenshot(details, "posts-tab").getAbsolutePath());

		// Liking turns the button into Unlike and the count into 1; a second click puts both back,
		// so every click goes through the backend and back.
		click(row(posts, MARKOS).findViewById(R.id.btnPostLike));
		assertEquals("Unlike", text(row(posts, MARKOS), R.id.btnPostLike));
		assertEquals("1", text(row(posts, MARKOS), R.id.txtPostLikes));
		click(row(posts, MARKOS).findViewById(R.id.btnPostLike));
		assertEquals("Like", text(row(posts, MARKOS), R.id.btnPostLike));
		assertEquals("0", text(row(posts, MARKOS), R.id.txtPostLikes));

		// Item 1 of the sort dialog orders by likes: Ana's post, which has two likes, comes first.
		sortBy(details, 1);
		assertEquals(asList(ANAS, PETRAS, MARKOS), shown(posts));
		sortBy(details, 0);
		assertEquals(asList(MARKOS, ANAS, PETRAS), shown(posts));
		// as many likes on Marko's post as on Petra's: by likes, the newer of the two stays first
		click(row(posts, MARKOS).findViewById(R.id.btnPostLike));
		sortBy(details, 1);
		// Marko's post now has one like, the same as Petra's, and stays ahead of Petra's because
		// it is newer.
		assertEquals(asList(ANAS, MARKOS, PETRAS), shown(posts));
		// Back to time order, so row() below finds the rows in their first order.
		sortBy(details, 0);

		row(posts, ANAS).findViewById(R.id.imgPost).performClick();
		Activity viewer = Host.follow(details);
		assertTrue(viewer instanceof ImageViewerActivity);
		images();
		// The viewer's content root holds the TouchImageView as its first child.
		TouchImageView image = (TouchImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(16, bitmap(image).getWidth());
		System.out.println("Screenshot: " + Host.screenshot(viewer, "image-viewer").getAbsolutePath());
		// The scale after fitting; the zoom checks are ratios to this value, so screen size does
		// not matter.
		float fitted = scale(image);
		doubleTap(image);
		// One double tap zooms to 3 times the fitted scale and a second returns to 1, each within
		// 0.01.
		assertEquals(3f, scale(image) / fitted, 0.01f);
		doubleTap(image);
		assertEquals(1f, scale(image) / fitted, 0.01f);

		row(posts, ANAS).findViewById(R.id.containerPostLikes).performClick();
		Activity likes = Host.follow(details);
		// People who liked Ana's post, Petra before Marko.
		assertEquals(asList("Petra Novak", "Marko Horvat"), shown(list(likes, R.id.pullToRefreshLikesView)));

		row(posts, ANAS).findViewById(R.id.btnPostComment).performClick();
		Activity comments = Host.follow(details);
		assertEquals(asList("Count me in!", "The next set starts at 22:30."), shown(list(comments, R.id.pullToRefreshCommentsView)));

		// Ana cannot delete Marko's post, so its delete button is GONE; she can delete her own
		// post.
		assertEquals(View.GONE, row(posts, MARKOS).findViewById(R.id.btnDeletePost).getVisibility());
		click(row(posts, ANAS).findViewById(R.id.btnDeletePost));
		confirm();
		assertEquals(asList(MARKOS, PETRAS), shown(posts));
	}

	@Test
	public void pullToRefreshShowsNewPostsOnce() throws Exception {
		Host.begin();
		EventDetailsActivity details = openE2("guest@pelrilor.example", "guest123");
		// Petra posts through the backend after the screen has loaded, so only a refresh can show
		// the new post.
		post(token("petra@pelrilor.example", "petra1234"), PETRA, "Encore!");
		pull((PullToRefreshListView) details.findViewById(R.id.pull_to_refresh_post_view));
		// The new post appears once at the top and the three earlier posts are not repeated.
		assertEquals(asList("Encore!", MARKOS, ANAS, PETRAS), shown(list(details, R.id.pull_to_refresh_post_view)));
	}

	/** Pages of ten load at the last row; sorting by likes starts the list over, so no post is skipped. */
	@Test
	public void pagingReachesEveryPostByTimeAndByLikes() throws Exception {
		Host.begin();
		// Ivan likes each of Petra's first 9 posts, so each has one like; the 10 posts after them
		// have none.
		String petra = token("petra@pelrilor.example", "petra1234"), ivan = token("ivan@pelrilor.example", "ivan1234");
		for (int i = 1; i <= 9; i++)
			like(ivan, "11111111-0000-4000-8000-000000000003", post(petra, PETRA, "Liked " + i));
		// The backend keeps time in whole seconds; the wait makes the 10 New posts later than all
		// 9 Liked ones.
		Thread.sleep(1100); // newer by the backend's second
		for (int i = 1; i <= 10; i++)
			post(petra, PETRA, "New " + i);
		EventDetailsActivity details = openE2("guest@pelrilor.example", "guest123");
		ListView posts = list(details, R.id.pull_to_refresh_post_view);
		// 3 posts at the start plus 19 new ones makes 22; the first page shows 10 of them.
		assertEquals(10, shown(posts).size());
		sortBy(details, 1);
		assertEquals(10, shown(posts).size());
		// Ana's post has two likes, more than any other, so it heads the list sorted by likes.
		assertEquals(ANAS, shown(posts).get(0));
		List<String> all = scrollToEnd(posts);
		// All 22 distinct texts are reached by scrolling, so no page skipped or repeated a post.
		assertEquals(22, new java.util.HashSet<String>(all).size());

		sortBy(details, 0);
		all = scrollToEnd(posts);
		assertEquals(22, new java.util.HashSet<String>(all).size());
		// Petra's first post is the oldest, so in time order it is last, at index 21.
		assertEquals(PETRAS, all.get(21));
	}

	@Test
	public void eventManagerMayDeleteAnyPost() throws Exception {
		Host.begin();
		// The event manager's account; the check below expects Ana's post gone after the
		// confirmation.
		EventDetailsActivity details = openE2("manager@pelrilor.example", "manager123");
		ListView posts = list(details, R.id.pull_to_refresh_post_view);
		click(row(posts, ANAS).findViewById(R.id.btnDeletePost));
		confirm();
		assertEquals(asList(MARKOS, PETRAS), shown(posts));
	}

	static void sortBy(EventDetailsActivity details, int item) throws Exception {
		frame();
		// Searched from the decor view so the sort button is found wherever it sits in the window,
		// not only inside the content view.
		details.getWindow().getDecorView().findViewById(R.id.btnSortPosts).performClick();
		// Clicks the given item of the dialog the sort button opened, then runs its request.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.runServices();
	}

	/** Scrolls to the last row until no more pages come, and returns what the list shows. */
	static List<String> scrollToEnd(ListView list) throws Exception {
		List<String> before = new ArrayList<String>();
		// A pass moves to the last row, which loads the next page; the loop stops when a pass adds
		// nothing or after 5 passes. With 22 posts: 10, 20, 22, then a pass with no change ends
		// it.
		for (int pages = 0; pages < 5 && !before.equals(shown(list)); pages++) {
			before = shown(list);
			list.setSelection(list.getCount() - 1);
			frame();
			Host.runServices();
		}
		// The list as it was at the start of the last pass, which equals the list now once the
		// loop has stopped on no change.
		return before;
	}

	static android.graphics.Bitmap bitmap(ImageView view) {
		// Only works when the view shows a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// The horizontal scale of the image matrix; the zoom checks compare it with the fitted
		// value.
		return values[Matrix.MSCALE_X];
	}

	static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		// Two taps 60 ms apart, all at the same point, which the viewer handles as a double tap.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 100, 200, 0));
	}
}
