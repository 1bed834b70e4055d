/*
 * Lists the people who liked one post, whose id must arrive in the launch extra. onCreate sends a
 * likes request, and pull-to-refresh sends another. handleRequestData builds a new adapter over
 * each response's list and attaches it to the list view. An empty response makes the empty
 * indicator visible and sets it as the list's empty view.
 */
package com.pelrilor.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.R;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.event.PostLike;
import com.pelrilor.data.event.responses.GetEventPostLikesResponse;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.viewholder.EventPostLikeViewHolder;

import java.util.ArrayList;

public class PostLikesActivity extends MingleBaseActivity
{
	
	private final String TAG = PostLikesActivity.class.getSimpleName();
	
	/**
	 * Same key string that PostCommentsActivity uses for the post id when it launches this screen.
	 */
	public static final String INTENT_EXTRA_POST_ID = "com.pelrilor.extras.postId";
    
	private PullToRefreshListView mLikesListView;
    private ScrollView mEmptyLikesIndicator;
    private String mPostId;
    /**
     * Null until the first likes response arrives; each response replaces it with a new adapter.
     */
    private PostLikesAdapter mPostLikesAdapter;
    
    
    private class PostLikesAdapter extends ArrayAdapter<PostLike>
    {
        /**
         * Holds the list from one response, also given to the ArrayAdapter superclass.
         */
        private final ArrayList<PostLike> items;

        public PostLikesAdapter(Context context, int textViewResourceId, ArrayList<PostLike> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	EventPostLikeViewHolder likeViewHolder;
            // A new row is inflated only when none is recycled; recycled rows keep their holder in
            // the tag.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.template_post_like, null);
                likeViewHolder = new EventPostLikeViewHolder(convertView);
                convertView.setTag(likeViewHolder);
            }
            else
            {
            	likeViewHolder = (EventPostLikeViewHolder)convertView.getTag();
            }

            //scan data and set views
            final PostLike postLike = items.get(position);
            if (postLike != null)
            {
            	likeViewHolder.txtGuestDisplayName.setText(postLike.PersonDisplayName);
        		// People without an image get the placeholder resource, which also replaces an
        		// avatar left over from a recycled row.
        		if (postLike.PersonImageRef != null)
        		{
        			likeViewHolder.imgGuestAvatar.setVisibility(View.VISIBLE);
                    ImageKey key = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), postLike.PersonImageRef);
                    GetImageRequest request = new GetImageRequest(key, 50, 50);
                    mImageFetcher.loadImage(request, likeViewHolder.imgGuestAvatar);
        		}
        		else
        		{
        			likeViewHolder.imgGuestAvatar.setImageResource(R.drawable.no_image);
        		}
            }

            return convertView;
        }
    }
    
    @Override
	protected void setContentView()
    {
		setContentView(R.layout.activity_post_likes);
	}
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mPostId = getIntent().getStringExtra(INTENT_EXTRA_POST_ID);
		// Without a post id no request is sent; return stops onCreate right after finish.
		if (StringHelper.isNullOrEmpty(mPostId))
		{
			Log.e(TAG, "Error starting PostLikesActivity. PostId is empty.");
			finish();
			return;
		}

		//get likes for the post
		mRequestManager.addOnRequestFinishedListener(this);
    	mRequestIds.add(mRequestManager.getPostLikes(mPostId));
	}

	@Override
	protected void bindViews()
	{
		mEmptyLikesIndicator = (ScrollView)findViewById(R.id.postLikesEmpty);
		mLikesListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshLikesView);
		// Each pull stamps the current date and time as the last-updated label and requests the
		// likes again.
		mLikesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView)
            {
            	// update likes
            	mLikesListView.setLastUpdatedLabel(DateUtils.formatDateTime(PostLikesActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

            	mRequestManager.addOnRequestFinishedListener(PostLikesActivity.this);
                mRequestIds.add(mRequestManager.getPostLikes(mPostId));
            }
        });
	}
	
	@Override
	public void handleRequestData(Bundle payload)
	{
		// Only the likes response key is handled; other payloads are ignored.
		GetEventPostLikesResponse likesResponse = payload.getParcelable("com.pelrilor.event.postLikesResponse");
		if (likesResponse != null)
		{
			// The adapter is created here, so it must happen before the notify call below.
			setViewData(likesResponse.PostLikes);

			// Ends the pull-to-refresh animation for both the first load and later refreshes.
			mLikesListView.onRefreshComplete();
			
			mPostLikesAdapter.notifyDataSetChanged();

			// An empty list shows the empty indicator in place of rows.
			if (likesResponse.PostLikes.isEmpty())
        	{
				mEmptyLikesIndicator.setVisibility(View.VISIBLE);
        		mLikesListView.getRefreshableView().setEmptyView(mEmptyLikesIndicator);
        	}
		}
	}
	
    private void setViewData(ArrayList<PostLike> postLikes)
    {
    	// Notify-on-change is turned off, so rows redraw only when notifyDataSetChanged is called.
    	mPostLikesAdapter = new PostLikesAdapter(this, R.layout.template_post_like, postLikes);
    	mPostLikesAdapter.setNotifyOnChange(false);
		mLikesListView.getRefreshableView().setAdapter(mPostLikesAdapter);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up simply closes this screen and returns to the one that opened it.
				finish();
	            break;
	        default:
	        	handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
}
