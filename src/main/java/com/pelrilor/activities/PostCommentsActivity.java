/*
 * Shows one post as a list header, its comments as rows and an add-comment box as a footer. It
 * lets the user like or unlike the post, and like, unlike, delete or create comments. onCreate
 * takes the post id from the launch extra or from the memory provider's remembered selection,
 * loads the post from memory or the server, and requests a fresh comment list. Each user action
 * registers this activity as a request listener, sends a request and keeps its id in mRequestIds.
 * Results come back through handleRequestData, which rebuilds the header with initializePost or
 * redraws the comment rows.
 */
package com.pelrilor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.R;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.base.ResponseHelper;
import com.pelrilor.data.event.Post;
import com.pelrilor.data.event.PostComment;
import com.pelrilor.data.event.responses.CreatePostCommentResponse;
import com.pelrilor.data.event.responses.GetEventPostCommentsResponse;
import com.pelrilor.data.event.responses.GetEventPostResponse;
import com.pelrilor.data.event.responses.LikePostCommentResponse;
import com.pelrilor.data.event.responses.LikePostResponse;
import com.pelrilor.data.event.responses.UnlikePostCommentResponse;
import com.pelrilor.data.event.responses.UnlikePostResponse;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.viewholder.EventPostCommentViewHolder;
import com.pelrilor.viewholder.EventPostViewHolder;

import java.util.ArrayList;
import java.util.Date;

public class PostCommentsActivity extends MingleBaseActivity
{
	
	private final static String _tag = PostCommentsActivity.class.getSimpleName();
    
	/**
	 * Header view for the list, inflated in bindViews and filled by initializePost each time the
	 * post data changes.
	 */
	private View mPostView;
	/**
	 * Footer view holding the comment text box and create button, inflated in bindViews.
	 */
	private View mPostCommentAdd;
	private EventPostViewHolder mPostViewHolder;
	private Button btnCreatePostComment;
    private TextView txtCreateComment;
    private PullToRefreshListView mCommentsListView;
    private ScrollView mEmptyCommentsIndicator;
    /**
     * Renders the memory provider's comment list directly; with notify-on-change off, rows are
     * redrawn only by explicit notifyDataSetChanged calls.
     */
    private CommentsAdapter mPostCommentsAdapter;
    private String mPostId;
    /**
     * Null until initializePost runs, either from the in-memory copy or from a server response; Up
     * navigation and the post like and unlike handlers read it.
     */
    private Post mPost;
    
    
    /**
     * Builds one comment row per item, reusing recycled row views through the view holder stored
     * in each view's tag.
     */
    private class CommentsAdapter extends ArrayAdapter<PostComment>
    {
        /**
         * The same list reference is handed to the ArrayAdapter superclass, so its emptiness
         * matches what the adapter holds.
         */
        private final ArrayList<PostComment> items;

        public CommentsAdapter(Context context, int textViewResourceId, ArrayList<PostComment> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            // With no comments the empty indicator is made visible and returned in place of a row
            // view.
            if (items.isEmpty())
            {
                mEmptyCommentsIndicator.setVisibility(View.VISIBLE);
                view = mEmptyCommentsIndicator;
            }
            else
            {
            	EventPostCommentViewHolder commentViewHolder;
                // A fresh row is inflated only when the list has none to recycle; a recycled row
                // already carries its holder in the tag.
                if (convertView == null)
                {
                    convertView = getLayoutInflater().inflate(R.layout.template_comment, null);
                    commentViewHolder = new EventPostCommentViewHolder(convertView);
                    convertView.setTag(commentViewHolder);
                }
                else
                {
                	commentViewHolder = (EventPostCommentViewHolder)convertView.getTag();
                }
                
                //scan data and set views
                final PostComment postComment = items.get(position);
                if (postComment != null)
                {
                	// Commenters without an image get the placeholder drawable, which also
                	// replaces any avatar left over from a recycled row.
                	if (postComment.CreatedBy.ImageRef != null)
                	{
                		ImageKey key = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), postComment.CreatedBy.ImageRef);
                        GetImageRequest request = new GetImageRequest(key, 50); //thumbnail size
                        mImageFetcher.loadImage(request, commentViewHolder.imgPostCommentCreatedBy);
                	}
                	else
                	{
                		commentViewHolder.imgPostCommentCreatedBy.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
                	}

                	commentViewHolder.txtPostCommentCreatedBy.setText(postComment.CreatedBy.DisplayName);

                	commentViewHolder.txtPostCommentContent.setText(postComment.Content);
                	commentViewHolder.txtPostCommentLikes.setText(String.valueOf(postComment.Likes));

                    // Set small friendly creation time
                    postComment.ShortFriendlyTime = StringHelper.getShortFriendlyTime(getContext(), postComment.CreationTime, new Date());
                    commentViewHolder.txtPostCommentCreationTime.setText(postComment.ShortFriendlyTime);

                    // The button's label and listener follow the comment's current like state;
                    // rebinding on each getView replaces the listener a recycled row had for
                    // another comment.
                    if (postComment.IsLikedByActivePerson)
                    {
                    	commentViewHolder.btnLikePostComment.setText(R.string.unlike);
                    	commentViewHolder.btnLikePostComment.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mRequestManager.addOnRequestFinishedListener(PostCommentsActivity.this);
		                    	// Comment calls pass the comment id first and the user id second,
		                    	// the reverse of the post like calls in initializePost.
		                    	mRequestIds.add(mRequestManager.unlikePostComment(postComment.Id, mMemoryProvider.getUserId()));
							}
						});
                    }
                    else
                    {
                    	commentViewHolder.btnLikePostComment.setText(R.string.like);
                    	commentViewHolder.btnLikePostComment.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mRequestManager.addOnRequestFinishedListener(PostCommentsActivity.this);
		                    	mRequestIds.add(mRequestManager.likePostComment(postComment.Id, mMemoryProvider.getUserId()));
							}
						});
                    }

                    // Delete is offered to the comment's author and to the selected event's
                    // manager, comparing ids without regard to case.
                    if (mMemoryProvider.getUserId().equalsIgnoreCase(postComment.CreatedById) ||
                    		mMemoryProvider.getUserId().equalsIgnoreCase(mMemoryProvider.getSelectedEventManagerId()))
                    {
                    	commentViewHolder.btnDeletePostComment.setVisibility(View.VISIBLE);
                    	commentViewHolder.btnDeletePostComment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog confirmDeletePostDialog;
								// The delete request is sent only after the user confirms; the No
								// button has no listener and just closes the dialog.
								AlertDialog.Builder builder = new AlertDialog.Builder(PostCommentsActivity.this).setTitle(getString(R.string.confirm))
				                .setMessage(getString(R.string.comment_confirm_delete))
				                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	mRequestManager.addOnRequestFinishedListener(PostCommentsActivity.this);
				                    	mRequestIds.add(mRequestManager.deletePostComment(postComment.Id));
				                    }
				                }).setNegativeButton(R.string.no, null);
				                
				                confirmDeletePostDialog = builder.create();
				                confirmDeletePostDialog.show();
							}
						});
                    }
                    else
                    {
                    	// don't allow to delete comment by others
                    	commentViewHolder.btnDeletePostComment.setVisibility(View.GONE);
                    }
                }
                
                // A row whose item is null is returned as recycled, with whatever it last showed.
                view = convertView;
            }
            return view;
        }

    }
    
    @Override
	protected void setContentView()
    {
		// Supplies the layout for this screen to the base activity.
		setContentView(R.layout.activity_post_comments);
	}
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// attempt to use recently received post id
		mPostId = getIntent().getStringExtra("com.pelrilor.extras.postId");
		
		// Covers both a missing extra and an empty one.
		if (StringHelper.isNullOrEmpty(mPostId))
		{
			// no post id received, so used the previously received one if possible
			mPostId = mMemoryProvider.getSelectedPostId();
		}

		// The memory provider's selection may also be null, for example when no post was ever
		// selected.
		if (mPostId != null)
		{
			// Remembered so a later launch without the extra can fall back to this post. Clearing
			// first drops the comments of the post shown before.
			mMemoryProvider.clearSelectedPostId();
			mMemoryProvider.setSelectedPostId(mPostId);
			Post post = mMemoryProvider.getPost(mPostId);
			if (post != null)
			{
				// initializePost fills mPostView, which is inflated in bindViews, so the views
				// must already be bound here.
				initializePost(post);
			}
			else
			{
				// no post found in memory, get it from the server
				mRequestManager.addOnRequestFinishedListener(this);
		    	// The header stays empty until the post response reaches handleRequestData.
		    	mRequestIds.add(mRequestManager.getPost(mPostId));
			}
			
			// get the updated comments
			mRequestManager.addOnRequestFinishedListener(this);
	    	// Comments are requested whether the post came from memory or has to be fetched.
	    	mRequestIds.add(mRequestManager.getPostComments(mPostId));
		}
		else
		{
			Log.e(_tag, "Post Id wasn't sent as parameter or saved in state. Closing...");
			// Without a post id there is nothing to show, so the screen closes at once.
			finish();
		}
	}
	
	/**
	 * Stores mPostId under the same key that onCreate reads from the launch intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
	    super.onSaveInstanceState(outState);
	    
	    // save post id in the instance state
	    outState.putString("com.pelrilor.extras.postId", mPostId);
	}

	@Override
	protected void bindViews()
	{
		// Both views are inflated without a parent because the list view attaches them later as
		// footer and header.
		mPostCommentAdd = getLayoutInflater().inflate(R.layout.template_add_comment, null);
		mPostView  = getLayoutInflater().inflate(R.layout.template_post, null);
		mEmptyCommentsIndicator = (ScrollView)findViewById(R.id.postCommentsEmpty);
		mCommentsListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshCommentsView);
		// Pull-to-refresh stamps the current date and time as the last-updated label and requests
		// the comments again; handleRequestData ends the refresh animation when they arrive.
		mCommentsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView)
            {
            	// update comments
            	mCommentsListView.setLastUpdatedLabel(DateUtils.formatDateTime(PostCommentsActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

            	mRequestManager.addOnRequestFinishedListener(PostCommentsActivity.this);
                mRequestIds.add(mRequestManager.getPostComments(mPostId));
            }
        });
		
		// The adapter is bound to the list object returned by the memory provider, not to a copy
		// made here.
		mPostCommentsAdapter = new CommentsAdapter(this, R.layout.template_comment, mMemoryProvider.getPostComments());
		mPostCommentsAdapter.setNotifyOnChange(false);
		
		// add custom views to comment list
		mCommentsListView.getRefreshableView().addHeaderView(mPostView);
		mCommentsListView.getRefreshableView().addFooterView(mPostCommentAdd);
		
		// Header and footer are added before setAdapter, which older Android ListView versions
		// require.
		mCommentsListView.getRefreshableView().setAdapter(mPostCommentsAdapter);
		
		// New rows stick to the bottom and the list scrolls there on each data change, keeping the
		// latest comments and the add box in view.
		mCommentsListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mCommentsListView.getRefreshableView().setStackFromBottom(true);
		
		txtCreateComment = (TextView)mPostCommentAdd.findViewById(R.id.txtCreateComment);
		
		// create a new comment for the post
		btnCreatePostComment = (Button)mPostCommentAdd.findViewById(R.id.btnCreateComment);
		// An empty comment only shows a toast; otherwise the text box is cleared and the keyboard
		// hidden as soon as the request is sent, before the server answers.
		btnCreatePostComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String commentContentString = txtCreateComment.getText().toString();
				if (StringHelper.isNullOrEmpty(commentContentString))
				{
					Toast.makeText(PostCommentsActivity.this, R.string.comment_empty, Toast.LENGTH_LONG).show();
				}
				else
				{
					mRequestManager.addOnRequestFinishedListener(PostCommentsActivity.this);
					mRequestIds.add(mRequestManager.createPostComment(mPostId, commentContentString, mMemoryProvider.getUserId()));
					
					// clean txtCreateComment and hide keyboard
					txtCreateComment.setText("");
					hideKeyboard();
				}
			}

        });
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Stays true for Up; other items take the superclass's answer.
		boolean handled = true;
		
		switch (item.getItemId())
		{
			// The event to go up to comes from mPost. While the post is still being fetched it
			// is not known yet, so Up only closes this screen.
			case android.R.id.home:
				// While mPost is still null, Up only closes this screen.
				if (mPost == null)
				{
					finish();
					break;
				}

		        // Navigate Up to the parent event screen
        		Intent intent = NavUtils.getParentActivityIntent(this);
        		
        		// pass the event id and the pager page to show
        		intent.putExtra("com.pelrilor.extras.eventId", mPost.EventId);
        		// The parent screen also gets pager page index 1 to open.
        		intent.putExtra("com.pelrilor.extras.eventPagerIndex", 1);
        		startActivity(intent);
        		finish();
	            break;
	        default:
	        	handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	@Override
	public void handleRequestData(Bundle payload)
	{
		// The payload is checked against each known response key in a fixed order, and only the
		// first one present is handled, so a payload carries one response type.
		CreatePostCommentResponse createPostCommentResponse = payload.getParcelable("com.pelrilor.event.postCreateCommentResponse");
		if (createPostCommentResponse != null)
		{
			// Each branch acts only when checkForError returns true for its response.
			if (ResponseHelper.checkForError(this, createPostCommentResponse))
			{
				if (!createPostCommentResponse.IsAuthorized)
				{
					// the comment needs to be approved by event manager
					Toast.makeText(this, getResources().getString(R.string.comment_awaiting_auth), Toast.LENGTH_LONG).show();
				}
				
				// succesfully added comment. Get the new list of comments.
				mRequestManager.addOnRequestFinishedListener(this);
		    	// A created comment is shown by reloading the whole comment list rather than
		    	// inserting it locally.
		    	mRequestIds.add(mRequestManager.getPostComments(mPostId));
			}
		}
		else
		{
			LikePostResponse likePostResponse = payload.getParcelable("com.pelrilor.event.postLikeResponse");
			if (likePostResponse != null)
			{
				if (ResponseHelper.checkForError(this, likePostResponse))
				{
					// The header's post takes the response: a post opened from a push (getPost) is
					// not in the memory provider.
					mPost.Likes = likePostResponse.Likes;
					// The like state is set locally and the header rebuilt, so the button flips to
					// unlike without refetching the post.
					mPost.IsLikedByActivePerson = true;
					initializePost(mPost);
				}
			}
			else
			{
				UnlikePostResponse unlikePostResponse = payload.getParcelable("com.pelrilor.event.postUnlikeResponse");
				if (unlikePostResponse != null)
				{
					if (ResponseHelper.checkForError(this, unlikePostResponse))
					{
						mPost.Likes = unlikePostResponse.Likes;
						mPost.IsLikedByActivePerson = false;
						initializePost(mPost);
					}
				}
				else
				{
					LikePostCommentResponse likePostCommentResponse = payload.getParcelable("com.pelrilor.event.postLikeCommentResponse");
					if (likePostCommentResponse != null)
					{
						if (ResponseHelper.checkForError(this, likePostCommentResponse))
						{
							// Like and unlike of a comment only redraw the rows from the adapter's
							// current list.
							mPostCommentsAdapter.notifyDataSetChanged();
						}
					}
					else
					{
						UnlikePostCommentResponse unlikePostCommentResponse = payload.getParcelable("com.pelrilor.event.postUnlikeCommentResponse");
						if (unlikePostCommentResponse != null)
						{
							if (ResponseHelper.checkForError(this, unlikePostCommentResponse))
							{
								mPostCommentsAdapter.notifyDataSetChanged();
							}
						}
						else
						{
							Response deletePostCommentResponse = payload.getParcelable("com.pelrilor.event.postDeleteCommentResponse");
							if (deletePostCommentResponse != null)
							{
								// The delete response is not passed through checkForError before
								// the rows are redrawn.
								mPostCommentsAdapter.notifyDataSetChanged();
							}
							else
							{
								GetEventPostResponse postResponse = payload.getParcelable("com.pelrilor.event.postResponse");
								if (postResponse != null)
								{
									if (ResponseHelper.checkForError(this, postResponse))
									{
										// A post fetched from the server becomes mPost here and
										// fills the header.
										initializePost(postResponse.Post);
									}
								}
								else
								{
									GetEventPostCommentsResponse commentsResponse = payload.getParcelable("com.pelrilor.event.postCommentsResponse");
									if (commentsResponse != null)
									{
										// Ends the pull-to-refresh animation whether the comments
										// were loaded at startup, after a refresh or after a new
										// comment.
										mCommentsListView.onRefreshComplete();
										mPostCommentsAdapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				}
				
			}
		}
	}
	
	
    /**
     * Rebinds the whole header from the given post, storing it as mPost. It runs when the post is
     * loaded and again after each like or unlike, so every view state it sets must also be reset
     * in the opposite case.
     */
    public void initializePost(final Post post)
    {
    	mPost = post;
    	
    	// A new holder is built over the same header view on each call.
    	mPostViewHolder = new EventPostViewHolder(mPostView);
		
    	// The post image is shown at a size chosen by getOptimalScreenSize, and cleared when the
    	// post has none.
    	if (post.ImageRef != null)
    	{
    		mPostViewHolder.imgPost.setVisibility(View.VISIBLE);
    		ImageKey key = new ImageKey(ImageContainer.Images, mMemoryProvider.getContainerSas(ImageContainer.Images), post.ImageRef);
            GetImageRequest request = new GetImageRequest(key, getOptimalScreenSize());
            mImageFetcher.loadImage(request, mPostViewHolder.imgPost);
    	}
    	else
    	{
    		// clear the post image
    		mPostViewHolder.imgPost.setImageBitmap(null);
    	}

    	// Author avatar loads as a thumbnail, or falls back to the placeholder drawable.
    	if (post.CreatedBy.ImageRef != null)
    	{
    		ImageKey key = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), post.CreatedBy.ImageRef);
            GetImageRequest request = new GetImageRequest(key, 50); //thumbnail size
            mImageFetcher.loadImage(request, mPostViewHolder.imgCreatedBy);
    	}
    	else
    	{
    		mPostViewHolder.imgCreatedBy.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
    	}

    	mPostViewHolder.txtPostCreatedBy.setText(post.CreatedBy.DisplayName);

    	mPostViewHolder.txtPostContent.setText(post.Content);

        // Set small friendly creation time
        post.ShortFriendlyTime = StringHelper.getShortFriendlyTime(getBaseContext(), post.CreationTime, new Date());
        mPostViewHolder.txtPostCreationTime.setText(post.ShortFriendlyTime);

        // Label and listener follow the post's like state, so after a like the same button sends
        // unlike.
        if (post.IsLikedByActivePerson)
    	{
        	mPostViewHolder.btnPostLike.setText(R.string.unlike);
        	mPostViewHolder.btnPostLike.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mRequestManager.addOnRequestFinishedListener(PostCommentsActivity.this);
		        	mRequestIds.add(mRequestManager.unlikePost(mMemoryProvider.getUserId(), post.Id));
				}
			});
    	}
    	else
    	{
    		mPostViewHolder.btnPostLike.setText(R.string.like);
    		mPostViewHolder.btnPostLike.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mRequestManager.addOnRequestFinishedListener(PostCommentsActivity.this);
		        	mRequestIds.add(mRequestManager.likePost(mMemoryProvider.getUserId(), post.Id));
				}
			});
    	}

    	// Comment and like counts come from the post object, which the like and unlike handlers
    	// update before calling here.
    	mPostViewHolder.txtPostComments.setText(String.valueOf(post.Comments));
    	mPostViewHolder.txtPostLikes.setText(String.valueOf(post.Likes));
    	
    	// The likes area opens the likes screen only when the post has at least one like.
    	if (!post.PostLikes.isEmpty())
    	{
	    	mPostViewHolder.containerPostLikes.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// redirect user to Post Likes screen
					Intent startLikesActivityIntent = new Intent(PostCommentsActivity.this, PostLikesActivity.class);
					startLikesActivityIntent.putExtra("com.pelrilor.extras.postId", post.Id);
					startActivity(startLikesActivityIntent);
				}
			});
    	}
    	else
    	{
    		// Without likes a rebuilt header drops the listener that an earlier like had set.
    		mPostViewHolder.containerPostLikes.setOnClickListener(null);
    	}
    	
    	// hide the post's comment button on this screen
    	mPostViewHolder.containerPostComment.setVisibility(View.GONE);
    	
    	// post deletion is not offered on this screen
    	mPostViewHolder.btnDeletePost.setVisibility(View.GONE);
	}
    
}
