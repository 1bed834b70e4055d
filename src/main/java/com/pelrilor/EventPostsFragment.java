/*
 * Lists the selected event's posts in a pull-to-refresh list. A header row shows the event name, a
 * sort dialog sets the order, and each row offers image, like, comment, likes-list and delete
 * actions. Posts live in MemoryProvider. To reload, the fragment clears them and asks the host
 * (IEventDetailsActivity) to load. This happens on a pull, on a change of sort order, and when the
 * check-in state allows loading. The host reports back through onPostsLoaded, onPostLiked,
 * onPostUnliked, onPostDeleted, onCheckedIn and onEventDataLoaded, and these redraw the list by
 * hand because automatic adapter notification is off. Row actions either start another activity
 * with the post id or call the host.
 */
package com.pelrilor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.activities.ImageViewerActivity;
import com.pelrilor.activities.PostCommentsActivity;
import com.pelrilor.activities.PostLikesActivity;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.event.Event;
import com.pelrilor.data.event.Post;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.enumeration.PostSortBy;
import com.pelrilor.interfaces.IEventDetailsActivity;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.viewholder.EventPostViewHolder;

import java.util.ArrayList;
import java.util.Date;

public class EventPostsFragment extends ImageCacheSherlockFragment
{
	// MEMBER DATA
	private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();	
	/**
	 * Host activity between onAttach and onDetach; null outside that span.
	 */
	private IEventDetailsActivity mEventDetails;	
	private LayoutInflater mInflater;

	// MEMBER VIEWS
	private ScrollView mEmptyPostIndicator;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Added in bindViews before onCreateView sets the adapter, the order older ListView versions
     * require for header views.
     */
    private View mPostHeader;
    private TextView mTxtPostHeaderEventName;
    private TextView txtStatus;
    private PostsAdapter mPostsAdapter;
	/**
	 * Built once in createDialogs and reused by each showSortDialogue call.
	 */
	private AlertDialog mSortDialog;
	
	public static EventPostsFragment newInstance()
	{
		return new EventPostsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
	    super.onCreate(savedInstanceState);
	    // Clears any selected post id from earlier use when the fragment is created.
	    mMemoryProvider.clearSelectedPostId();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_event_posts, container, false);
		bindViews(view);
		// The adapter reads rows from the list returned by getPosts() when the view is created.
		mPostsAdapter = new PostsAdapter(getActivity(), R.layout.template_post, mMemoryProvider.getPosts());
		mPostsAdapter.setNotifyOnChange(false);
		mPullRefreshListView.getRefreshableView().setAdapter(mPostsAdapter);
		// Runs after bindViews so the header and status views exist; when the user is checked in,
		// this starts a post load.
		invalidateCheckIn();
		return view;
	}
	
	@Override
    public void onAttach(Activity activity)
	{
        super.onAttach(activity);

        try {
            mEventDetails = (IEventDetailsActivity) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's description, so a host without the interface fails when
            // it attaches.
            throw new ClassCastException(activity.toString() + " must implement IMainActivity");
        }
        }
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		mEventDetails = null;
	}
		
	private void bindViews(View view)
	{
		// ADVANCED VIEWS
		createDialogs();
		
		// CONTAINER VIEWS
		txtStatus = (TextView) view.findViewById(R.id.txtStatus);
		mEmptyPostIndicator = (ScrollView) view.findViewById(R.id.postsEmpty);
		
		// LISTVIEW
		 mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_post_view);
		 // On a pull, the label is stamped with the current date and time. Cached posts are then
		 // cleared before the host reloads, so the reload starts from an empty list.
		 mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

	            @Override
	            public void onRefresh(PullToRefreshBase refreshView) 
	            {
	                // Label showing the last refresh time
	            	String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	            	mPullRefreshListView.setLastUpdatedLabel(label);
                    mMemoryProvider.clearPosts();
	            	mEventDetails.loadPosts();
	            }
	        });
		 
		 // INSERT LIST HEADER WITH EVENT NAME
		 mPostHeader = mInflater.inflate(R.layout.template_post_header, null);
		 mTxtPostHeaderEventName = (TextView) mPostHeader.findViewById(R.id.txtPostHeaderEventName);
		 mPullRefreshListView.getRefreshableView().addHeaderView(mPostHeader);
	}
		
	private void createDialogs()
	{
		// SORT DIALOG
		final CharSequence[] sortMenuItems = {getString(R.string.creationTime), getString(R.string.likes)};
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sort_by));
		builder.setItems(sortMenuItems, new DialogInterface.OnClickListener()
		{ public void onClick(DialogInterface dialog, int item)
			{
				switch (item)
				{
					case 0:
						// Picking the order already in use does nothing. A new order is stored,
						// cached posts are cleared, and the host reloads them in that order.
						if (mMemoryProvider.getPostSortBy() != PostSortBy.CreationTime)
						{
							mMemoryProvider.setPostSortBy(PostSortBy.CreationTime);
							mMemoryProvider.clearPosts();
							mEventDetails.loadPosts();
						}
						break;
					case 1:
						if (mMemoryProvider.getPostSortBy() != PostSortBy.Likes)
						{
							mMemoryProvider.setPostSortBy(PostSortBy.Likes);
							mMemoryProvider.clearPosts();
							mEventDetails.loadPosts();
						}
						break;
				}
			}
		});
		mSortDialog = builder.create();
	}
	
	public void onPostLiked()
	{
		mPostsAdapter.notifyDataSetChanged();
	}
	
	public void onPostUnliked()
	{
		mPostsAdapter.notifyDataSetChanged();
	}
	
	public void onPostDeleted()
	{
		mPostsAdapter.notifyDataSetChanged();
	}
	
	public void onPostsLoaded()
	{
		// The empty view is attached only after a load, so an empty list does not show the "no
		// posts" view while the first load is running.
		mPullRefreshListView.getRefreshableView().setEmptyView(mEmptyPostIndicator);
		mMemoryProvider.setPostsRefreshTime();
		mPullRefreshListView.onRefreshComplete();
		mPostsAdapter.notifyDataSetChanged();
	}
	
	public void onCheckedIn()
	{
		// Re-runs the full check-in evaluation, which hides the status and loads posts once the
		// user is checked in.
		invalidateCheckIn();
	}
	
	public void showSortDialogue()
	{
		mSortDialog.show();
	}
	
	public void scrollToTop()
	{
		// Position 0 is the header row, so this scrolls back to the event name.
		mPullRefreshListView.getRefreshableView().smoothScrollToPosition(0);
	}
		
	public void onEventDataLoaded()
	{
		invalidateCheckIn();
	}
	
	private void invalidateCheckIn()
	{
		// Sets the header's event name, then picks the status: "loading" with no event; hidden
		// plus a post load when checked in; otherwise check-in unavailable or not checked in,
		// depending on canGuestsCheckIn().
		Event event = mMemoryProvider.getSelectedEvent();
		if (event != null)
		{	
			mTxtPostHeaderEventName.setText(event.EventName);
			// CHECK IF USER HAS CHECKED IN
			if (mMemoryProvider.isUserCheckedIn())
			{
				txtStatus.setVisibility(View.GONE);
				// Each call made while checked in starts a load, so both onEventDataLoaded and
				// onCheckedIn can start one.
				mEventDetails.loadPosts();
			}
			else 
			{
				// CHECK IF GUESTS CAN CHECK IN
				if (!mMemoryProvider.canGuestsCheckIn())
				{
					txtStatus.setText(R.string.check_in_not_available);
					txtStatus.setVisibility(View.VISIBLE);
				}
				else
				{
					// NOT CHECKED IN
					txtStatus.setText(R.string.not_checked_in_at_event);
					txtStatus.setVisibility(View.VISIBLE);
				}
			}
		}
		else 
		{
			// EVENT NOT LOADED
			txtStatus.setText(R.string.loading);
			txtStatus.setVisibility(View.VISIBLE);
		}
	}
	
	// LIST ADAPTER
    private class PostsAdapter extends ArrayAdapter<Post>
    {
        private final ArrayList<Post> items;
        public PostsAdapter(Context context, int textViewResourceId, ArrayList<Post> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }
        
         @Override
        public View getView(int position, View convertView, ViewGroup parent)
         {
        	 View v = convertView;
        	 EventPostViewHolder viewHolder = null;
            
             // FIND CONVERT VIEW
             if (v == null) 
             {
                 v = mInflater.inflate(R.layout.template_post, null);
                 viewHolder = new EventPostViewHolder(v);
                 v.setTag(viewHolder);
             }
             else 
             {
            	 viewHolder = (EventPostViewHolder)v.getTag();
             }

             // SET TEXT FIELDS
             final Post post = items.get(position);
             if (post != null)
             {
            	 // SET POST IMAGE (IF IT EXISTS)
            	 if (post.ImageRef != null)
            	 {
            		 viewHolder.imgPost.setVisibility(View.VISIBLE);
            		 // The image key combines the Images container, that container's SAS from the
            		 // provider, and the post's image reference.
            		 ImageKey key = new ImageKey(ImageContainer.Images, mMemoryProvider.getContainerSas(ImageContainer.Images), post.ImageRef);
      	    		
      	    		// LOAD IMAGE
      	    		GetImageRequest request = new GetImageRequest(key, getOptimalScreenSize()); 
      	    		// mImageFetcher comes from the base fragment and loads the image at
      	    		// getOptimalScreenSize(); the view's height is then set to the display width.
      	    		mImageFetcher.loadImage(request, viewHolder.imgPost);
      	    		
      	    		// DYNAMICALLY SET HEIGHT
      	    		viewHolder.imgPost.getLayoutParams().height = getDisplayWidth();
      	    		
      	    		// SET INTENT FOR VIEW FULL IMAGE
      	    		viewHolder.imgPost.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The full-screen viewer gets only the image reference, not the loaded
							// bitmap.
							Intent viewFullIntent = new Intent(getActivity(), ImageViewerActivity.class);
							viewFullIntent.putExtra(ImageViewerActivity.IMG_ID_PARAM, post.ImageRef);
							startActivity(viewFullIntent);
						}});
            	 }
            	 else 
            		 viewHolder.imgPost.setVisibility(View.GONE);
            	 
            	 // SET THUMBNAIL IMAGE
            	 if (post.CreatedBy.ImageRef != null)
					{
						ImageKey key = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), post.CreatedBy.ImageRef);
						// Creator thumbnails are requested at size 50. Posts without one get the
						// no_image drawable, so a recycled row does not keep the previous author's
						// picture.
						GetImageRequest request = new GetImageRequest(key, 50); 
						mImageFetcher.loadImage(request, viewHolder.imgCreatedBy);
					}
					else viewHolder.imgCreatedBy.setImageResource(R.drawable.no_image);
            	 
            	 // SET NAME
            	 viewHolder.txtPostCreatedBy.setText(post.CreatedBy.DisplayName);
            	
            	// SET POST CONTENT
            	 viewHolder.txtPostContent.setText(post.Content);
            	 	        	 
            	 // SET CREATION TIME
            	 post.ShortFriendlyTime = StringHelper.getShortFriendlyTime(getActivity(), post.CreationTime, new Date());
            	 // Recomputed against the current time on each bind and also stored on the post
            	 // object.
            	 viewHolder.txtPostCreationTime.setText(post.ShortFriendlyTime);
            	 
            	 // CHECK IF LIKED BY ACTIVE PERSON (USER OR GUEST)
            	 if (post.IsLikedByActivePerson)
            	 {
            		// SET BUTTON TEXT TO UNLIKE
            		 viewHolder.btnPostLike.setText(R.string.unlike);
            		 
            		// SET UNLIKE INTENT
            		 viewHolder.btnPostLike.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) 
						{
							// The button text and listener are reset on every bind, so a recycled
							// row matches this post's liked state. Both like and unlike pass
							// getUserId() as the guest id.
							String guestId = mMemoryProvider.getUserId();
							mEventDetails.unlikePost(guestId, post.Id);
						}});
            	 }
            	 else
            	 {
            		// SET BUTTON TEXT TO LIKE
            		 viewHolder.btnPostLike.setText(R.string.like);
            		 
            		// SET LIKE INTENT
            		 viewHolder.btnPostLike.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) 
						{
							String guestId = mMemoryProvider.getUserId();
							mEventDetails.likePost(guestId, post.Id);
						}});
            	 }
            	 
            	 // SET LIKES AND COMMENTS
            	 viewHolder.txtPostLikes.setText(String.valueOf(post.Likes));
            	 viewHolder.txtPostComments.setText(String.valueOf(post.Comments));
            	 
            	 // FILL LIKES CONTAINER
            	 if (!post.PostLikes.isEmpty())
            	 {
            		 // Opens the likes list for this post id only when the post has likes. The
            		 // extras key is the same one the comments screen uses.
            		 viewHolder.containerPostLikes.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								Intent startLikesActivityIntent = new Intent(getActivity(), PostLikesActivity.class);
								startLikesActivityIntent.putExtra("com.pelrilor.extras.postId", post.Id);
								startActivity(startLikesActivityIntent);
							}});
            	 }
            	 else
            		 // A recycled row may still carry the listener of another post
            		 viewHolder.containerPostLikes.setOnClickListener(null);
            	 
            	 // FILL COMMENTS BUTTON/CONTAINER
            	 View.OnClickListener commentsListener = new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						Intent startCommentsActivityIntent = new Intent(getActivity(), PostCommentsActivity.class);
						startCommentsActivityIntent.putExtra("com.pelrilor.extras.postId", post.Id);
						startActivity(startCommentsActivityIntent);
					}
            	 };
				// One listener serves both the comment button and the comments container, so both
				// open the same screen.
				viewHolder.btnPostComment.setOnClickListener(commentsListener);
				viewHolder.containerPostComments.setOnClickListener(commentsListener);
             }
				              	 
			// UPDATE VISIBILITY OF DELETE POST BUTTON
			if (mMemoryProvider.getUserId().equalsIgnoreCase(post.CreatedById) || mMemoryProvider.getUserId().equalsIgnoreCase(mMemoryProvider.getSelectedEventManagerId()))
			{
				// Shown to the post's author or the event's manager, with IDs compared
				// case-insensitively. A click opens a confirmation, and only its positive button
				// calls deletePost.
				viewHolder.btnDeletePost.setVisibility(View.VISIBLE);
				viewHolder.btnDeletePost.setOnClickListener(new View.OnClickListener()
				{
						@Override
						public void onClick(View v) 
						{							
							// A new confirmation dialog is built on each click; the negative
							// button has no listener, so it only closes the dialog.
							final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.confirm))
							.setMessage(getString(R.string.delete_post))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
										{ 
											mEventDetails.deletePost(post.Id);
										}
								})
							.setNegativeButton(R.string.no, null);
							
							AlertDialog confirmDeletePostDialog = builder.create();
							confirmDeletePostDialog.show();
						}
				});
			}
			else
				viewHolder.btnDeletePost.setVisibility(View.GONE);
			
			// CHECK FOR AUTOMATIC POST EXPANDING
			int postNumber = mMemoryProvider.getPosts().size();
			// Same expansion rule as the notifications list: when the last row at position 9 or
			// later is drawn and the host allows more, the host expands. For example, with 12
			// posts this happens at position 11.
			if (position == postNumber - 1 && position >= 9 && mEventDetails.getLoadPostsFurther())
			{
				mEventDetails.expandPostList();
				// The spinner appears only on the row that triggered expansion; every other bind
				// hides it again, so recycled rows do not keep it.
				viewHolder.progressExpandPosts.setVisibility(View.VISIBLE);
			}
			else 
				viewHolder.progressExpandPosts.setVisibility(View.GONE);   

             // RETURN
             return v;
         }
    }
}
