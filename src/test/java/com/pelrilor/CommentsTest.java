/*
 * Robolectric tests of the post comments screen and of the likes screen it leads to. The comments
 * screen is reached either from an event's post list or from an intent that carries only a post
 * id. Helpers from PostScreens find rows by their text, click and wait for the result, and read
 * back the shown texts, so the assertions compare visible strings and counts against the seeded
 * posts and comments.
 */
package com.pelrilor;

import static com.pelrilor.PostScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrilor.activities.EventDetailsActivity;
import com.pelrilor.activities.MainActivity;
import com.pelrilor.activities.PostCommentsActivity;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.workers.DeletePostWorker;
import com.pelrilor.workers.LogInWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the comments screen of a post, and its likes screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CommentsTest {
	/**
	 * The two seeded comments on the ANAS post, in the order the screen lists them.
	 */
	static final String PETRAS_COMMENT = "Count me in!", MARKOS_COMMENT = "The next set starts at 22:30.";

	@Test
	public void commentsScreenAddsLikesAndDeletes() throws Exception {
		Host.begin();
		EventDetailsActivity details = openE2("guest@pelrilor.example", "guest123");
		row(list(details, R.id.pull_to_refresh_post_view), ANAS).findViewById(R.id.btnPostComment).performClick();
		Activity comments = Host.follow(details);
		ListView list = list(comments, R.id.pullToRefreshCommentsView);
		// The post's header row shows a comment count that matches the two comments listed.
		assertEquals("2", text(row(list, ANAS), R.id.txtPostComments));
		assertEquals(asList(PETRAS_COMMENT, MARKOS_COMMENT), shown(list));
		// The like turns the button to Unlike and raises the count to 3; the likes screen at the
		// end then lists three names.
		click(row(list, ANAS).findViewById(R.id.btnPostLike));
		assertEquals("Unlike", text(row(list, ANAS), R.id.btnPostLike));
		assertEquals("3", text(row(list, ANAS), R.id.txtPostLikes));
		images();
		System.out.println("Screenshot: " + Host.screenshot(comments, "comments").getAbsolutePath());
		list.setSelection(0);
		frame();
		System.out.println("Screenshot: " + Host.screenshot(comments, "comments-top").getAbsolutePath());

		// An empty comment only shows a toast, and the list stays at two entries.
		click(comments.findViewById(R.id.btnCreateComment));
		assertEquals(comments.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(2, shown(list).size());
		TextView input = (TextView) comments.findViewById(R.id.txtCreateComment);
		input.setText("I bring the drums");
		click(comments.findViewById(R.id.btnCreateComment));
		assertEquals(asList(PETRAS_COMMENT, MARKOS_COMMENT, "I bring the drums"), shown(list));
		// A sent comment is appended last, and the input is cleared.
		assertEquals("", input.getText().toString());

		click(row(list, MARKOS_COMMENT).findViewById(R.id.btnLikePostComment));
		assertEquals("Unlike", text(row(list, MARKOS_COMMENT), R.id.btnLikePostComment));
		assertEquals("1", text(row(list, MARKOS_COMMENT), R.id.txtPostCommentLikes));
		// After one click PETRAS_COMMENT shows Like and 0, so the guest had already liked it, and
		// the click removed that like.
		click(row(list, PETRAS_COMMENT).findViewById(R.id.btnLikePostComment));
		assertEquals("Like", text(row(list, PETRAS_COMMENT), R.id.btnLikePostComment));
		assertEquals("0", text(row(list, PETRAS_COMMENT), R.id.txtPostCommentLikes));

		// The delete button shows only on the guest's own comment and stays hidden on
		// MARKOS_COMMENT.
		assertEquals(View.GONE, row(list, MARKOS_COMMENT).findViewById(R.id.btnDeletePostComment).getVisibility());
		click(row(list, "I bring the drums").findViewById(R.id.btnDeletePostComment));
		confirm();
		assertEquals(asList(PETRAS_COMMENT, MARKOS_COMMENT), shown(list));

		row(list, ANAS).findViewById(R.id.containerPostLikes).performClick();
		Activity likes = Host.follow(comments);
		// The guest now appears last among the likers, after the two earlier likes.
		assertEquals(asList("Petra Novak", "Marko Horvat", "Ana Kovač"), shown(list(likes, R.id.pullToRefreshLikesView)));
	}

	/** A push opens the screen with only the post id: the post comes from getPost, and no other post's comments stay. */
	@Test
	public void commentsOpenedFromAPushFetchThePost() throws Exception {
		Host.begin();
		Activity main = Host.login("guest@pelrilor.example", "guest123");
		Host.runServices();
		Activity first = Host.open(PostCommentsActivity.class, push(main, "44444444-0000-4000-8000-000000000002"));
		assertEquals(asList(PETRAS_COMMENT, MARKOS_COMMENT), shown(list(first, R.id.pullToRefreshCommentsView)));

		// The second screen holds exactly one comment, which shows that post 2's two comments did
		// not carry over into it.
		Activity comments = Host.open(PostCommentsActivity.class, push(main, "44444444-0000-4000-8000-000000000001"));
		ListView list = list(comments, R.id.pullToRefreshCommentsView);
		assertEquals("Petra Novak", text(row(list, PETRAS), R.id.txtPostCreatedBy));
		assertEquals(asList("Agreed, amazing!"), shown(list));

		// This click leaves Like and 0, so it removes the guest's earlier like on the PETRAS post.
		click(row(list, PETRAS).findViewById(R.id.btnPostLike));
		assertEquals("Like", text(row(list, PETRAS), R.id.btnPostLike));
		assertEquals("0", text(row(list, PETRAS), R.id.txtPostLikes));
		click(row(list, "Agreed, amazing!").findViewById(R.id.btnDeletePostComment));
		confirm();
		// Deleting the only comment leaves the list empty.
		assertEquals(0, shown(list).size());
	}

	/** Up before the fetched post has come closes the screen; a push of a post deleted since says so. */
	@Test
	public void upWhileThePostIsFetchedAndADeletedPost() throws Exception {
		Host.begin();
		Activity main = Host.login("guest@pelrilor.example", "guest123");
		Host.runServices();
		// The screen is built without follow, so it is still waiting for getPost when up is
		// pressed; the services run only after it has finished.
		PostCommentsActivity waiting = Robolectric.buildActivity(PostCommentsActivity.class, push(main, "44444444-0000-4000-8000-000000000002")).setup().get();
		shadowOf(waiting).clickMenuItem(android.R.id.home);
		assertTrue(waiting.isFinishing());
		Host.runServices();

		// Another user logs in through the worker to get an own token and deletes post 1 before
		// the guest opens its push.
		AccountInfoResponse petra = LogInWorker.start("petra@pelrilor.example", "petra1234").getParcelable("com.pelrilor.accountInfo");
		DeletePostWorker.start(petra.NoctAccessToken, "44444444-0000-4000-8000-000000000001");
		Activity comments = Host.open(PostCommentsActivity.class, push(main, "44444444-0000-4000-8000-000000000001"));
		assertEquals(comments.getString(R.string.error_content_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown(list(comments, R.id.pullToRefreshCommentsView)).size());
	}

	@Test
	public void commentAtAModeratedEventAwaitsApprovalAndIsNotListed() throws Exception {
		Host.begin();
		EventDetailsActivity details = open((MainActivity) Host.login("petra@pelrilor.example", "petra1234"), E1);
		row(list(details, R.id.pull_to_refresh_post_view), IVANS).findViewById(R.id.btnPostComment).performClick();
		Activity comments = Host.follow(details);
		((TextView) comments.findViewById(R.id.txtCreateComment)).setText("Pending");
		click(comments.findViewById(R.id.btnCreateComment));
		assertEquals(comments.getString(R.string.comment_awaiting_auth), ShadowToast.getTextOfLatestToast());
		// The pending comment is not added to the list, not even for the user who sent it.
		assertEquals(0, shown(list(comments, R.id.pullToRefreshCommentsView)).size());
	}

	/** The intent that NotificationsActivity and the push notification send. */
	static Intent push(Activity from, String postId) {
		// The post id travels as the only extra, under com.pelrilor.extras.postId.
		return new Intent(from, PostCommentsActivity.class).putExtra("com.pelrilor.extras.postId", postId);
	}
}
