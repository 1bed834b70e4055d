/*
 * Runs an event search for the query carried by an ACTION_SEARCH intent and lists the matches
 * through an adapter built on the result list from mMemoryProvider. handleRequestData never adds
 * rows itself; it only recomputes mLoadFurther and tells the adapter to redraw from that list.
 * Results come in pages of ten: the first request starts at offset 0, and when the last row is
 * drawn at position 9 or later while mLoadFurther is set, expandEventList asks for ten more,
 * starting at the current list size. Tapping a row opens event details, and tapping a row's
 * location button opens location details. Every pause clears the stored search results.
 */
package com.pelrilor.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.R;
import com.pelrilor.ViewHelper;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.event.NoctEventInfo;
import com.pelrilor.data.event.responses.GetEventsResponse;
import com.pelrilor.data.util.ProgressHelper;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.viewholder.NoctEventViewHolder;

import java.util.ArrayList;

public class SearchActivity extends MingleBaseActivity {
	
	private ListView mResultListView;
	private EventInfoAdapter mEventAdapter;
	private ArrayList<NoctEventInfo> mEventSearchList;		
	private ScrollView mSearchEmptyIndicator;
	private String mSearchQuery;
	private boolean mLoadFurther;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		Intent intent = getIntent();		
		// Only a search intent starts a request; any other launch shows the list attached in
		// bindViews and sends nothing.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			mSearchQuery = intent.getStringExtra(SearchManager.QUERY);
			getSupportActionBar().setTitle("  " + getString(R.string.search) + ": " + mSearchQuery);
			searchEvents(mSearchQuery);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This runs on every pause, not only when the activity finishes.
		mMemoryProvider.clearSearchResults();
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The query is written under the key "query".
        outState.putString("query", mSearchQuery);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:				
				// Goes to the parent activity in the same task rather than just finishing.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void handleRequestData(Bundle payload) {
		
		GetEventsResponse eventsResponse = payload.getParcelable("com.pelrilor.eventsResponse");
		
		if (eventsResponse != null)
		{
			// mLoadFurther turns false only when a page comes back with an empty EventInfos list;
			// a page of 10, or a null list, keeps paging on.
			mLoadFurther = eventsResponse.EventInfos == null || eventsResponse.EventInfos.size() != 0;
			// This explicit call is the only thing that redraws the list, because bindViews turned
			// setNotifyOnChange off.
			mEventAdapter.notifyDataSetChanged();
		
			// The empty indicator is attached only after the first response, so it does not appear
			// while the first search is still running.
			mResultListView.setEmptyView(mSearchEmptyIndicator);
			
		}
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void bindViews() {
		
		//ResultsEmptyIndicator
		mSearchEmptyIndicator = (ScrollView) findViewById(R.id.resultsEmpty);
		
		mResultListView = (ListView) findViewById(R.id.search_listview);
		mResultListView.setClickable(true);
		
		// The adapter wraps this same list object, so entries placed in it by mMemoryProvider show
		// up on the next notifyDataSetChanged.
		mEventSearchList = mMemoryProvider.getEventSearchResults();
		mEventAdapter = new EventInfoAdapter(this, R.layout.template_event, mEventSearchList);
		// With auto-notify off, the list changes on screen only when handleRequestData redraws it.
		mEventAdapter.setNotifyOnChange(false);
		mResultListView.setAdapter(mEventAdapter);
	}	
	
	private void searchEvents(String query)
	{
		ProgressHelper.showProgress(this);
		mRequestManager.addOnRequestFinishedListener(this);
		// Asks for the first ten results, starting at offset 0.
		mRequestIds.add(mRequestManager.searchEvents(mSearchQuery, 0, 10));
	}
	
	public void startEventDetailsActivity(String eventId, String eventManagerId, boolean asCheckedIn)
	{
	    Intent startEventDetails = new Intent(this, EventDetailsActivity.class);
		startEventDetails.putExtra("com.pelrilor.extras.eventId", eventId);
		startEventDetails.putExtra("com.pelrilor.extras.eventManagerId", eventManagerId);
		// Checked-in events open the details pager at index 1; all others open at index 0.
		startEventDetails.putExtra("com.pelrilor.extras.eventPagerIndex", asCheckedIn ? 1 : 0);
		startActivity(startEventDetails);
	}
	
	public void startLocationDetailsActivity(String locationId)
	{
		Intent startLocationDetails = new Intent(this, LocationDetailsActivity.class);
		startLocationDetails.putExtra("com.pelrilor.extras.locationId", locationId);
		startActivity(startLocationDetails);
	}	
	
	@SuppressWarnings("unused")
	private class EventInfoAdapter extends ArrayAdapter<NoctEventInfo>
	{
		/**
		 * This is the same list as mEventSearchList, so positions here match the size check in
		 * getView.
		 */
		private final ArrayList<NoctEventInfo> items;

		public EventInfoAdapter(Context context, int textViewResourceId, ArrayList<NoctEventInfo> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			NoctEventViewHolder viewHolder;
			
			// A new row view is inflated only when there is none to reuse; its holder is stored in
			// the tag so recycled views skip the findViewById work.
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.template_event, null);
				
				viewHolder = new NoctEventViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else 
			{
				viewHolder = (NoctEventViewHolder)convertView.getTag();
			}			
			
			final NoctEventInfo event = items.get(position);

			// A null entry leaves the row unbound, so a recycled view keeps whatever it showed
			// before.
			if (event != null) 
			{

				convertView.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						startEventDetailsActivity(event.Id, event.EventManagerId, event.IsActivePersonCheckedIn);
					}
				});
				if (event.ImageRef != null) {

					// The image key combines the Images container, its SAS value from
					// mMemoryProvider and the event's ImageRef, and the request asks for a 100 by
					// 80 image.
					ImageKey key = new ImageKey(ImageContainer.Images, mMemoryProvider.getContainerSas(ImageContainer.Images), event.ImageRef);
					GetImageRequest request = new GetImageRequest(key, 100, 80);
					mImageFetcher.loadImage(request, viewHolder.imgEventIcon);
				}
				else {
					// Views are recycled, so without this reset a row for an event with no image
					// would keep the previous event's picture.
					viewHolder.imgEventIcon.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
				}		
		    					
				viewHolder.txtEventName.setText(event.EventName);	
				
				viewHolder.btnEventLocationName.setText(event.EventLocation.Name);				
				viewHolder.btnEventLocationName.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//dodavanje lokacije u selected
						mMemoryProvider.setSelectedLocation(event.EventLocation);
						// Location details receives only the id; the full location object is
						// passed through setSelectedLocation just before.
						startLocationDetailsActivity(event.EventLocationId);
					}
				});
			
				viewHolder.txtBeginTime.setText(
						ViewHelper.PostTimeFormat.format(event.BeginTime));
				
				// Both branches set the star image so a recycled row never keeps the favourite
				// state of another event.
				if (event.IsFavorite)
				{
					viewHolder.imgIsFavorite.setImageResource(R.drawable.star_selected);
				}
				else
					viewHolder.imgIsFavorite.setImageResource(R.drawable.star);
			}
			
			// For example, after the first page of 10 results, drawing position 9 (the last row,
			// and at least 9) requests the next page while the spinner shows on that row.
			if (position == mEventSearchList.size()-1 && position >= 9 
					&& mLoadFurther)
			{
				// Request the next page of results
				expandEventList();
				viewHolder.pbExpandEvents.setVisibility(View.VISIBLE);
			}else
				viewHolder.pbExpandEvents.setVisibility(View.GONE);

			return convertView;
		}
	}
	
	public void expandEventList()
	{
		ProgressHelper.showProgress(this);
		// The offset is the number of results already held; with 20 listed, the request asks for
		// results from 20 onward, ten at a time.
		int count = mEventSearchList.size();
		mRequestManager.addOnRequestFinishedListener(this);
		mRequestIds.add(mRequestManager.searchEvents(mSearchQuery, count, 10));
	}	
}
