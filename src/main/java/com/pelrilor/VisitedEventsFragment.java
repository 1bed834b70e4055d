/*
 * Lists the events the user visited, backed by the ArrayList that MemoryProvider returns. onResume
 * and pull-to-refresh each ask the host to refresh. onVisitedEventsLoaded then shows the empty
 * indicator for an empty list, notifies the adapter and stops the refresh spinner. Rows open event
 * or location details through the host. Binding the last row of a list with at least ten entries
 * asks the host for more.
 */
package com.pelrilor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.event.NoctEventInfo;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.interfaces.IMainActivity;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.viewholder.NoctEventViewHolder;

import java.util.ArrayList;

public final class VisitedEventsFragment extends ImageCacheSherlockFragment {

	//////////////////////////
	// Other, utility fields
	//////////////////////////
	
	private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();
	
	private IMainActivity mMainActivity;

	/**
	 * Saved in onCreateView so the adapter can inflate rows.
	 */
	private LayoutInflater mInflater;
	
	//////////////////////////
	// UI Components
	//////////////////////////
	
	private ScrollView mVisitedEventsEmptyIndicator;
	private PullToRefreshListView mPullRefreshListView;
	private EventInfoAdapter mVisitedEventAdapter;
	
	
	public static VisitedEventsFragment newInstance() {
		return new VisitedEventsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object is kept across configuration changes, while its views are rebuilt in
		// onCreateView.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mMainActivity = (IMainActivity)activity;
		}
		catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement IMainActivity");
	    }
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        mMainActivity = null;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so the list is reloaded each time the screen returns.
		mMainActivity.refreshVisitedEvents();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		
		View view = inflater.inflate(R.layout.fragment_visited_events, container, false);
		bindViews(view);
		
		// The adapter wraps the list object from MemoryProvider, so changes the host makes to it
		// appear after notifyDataSetChanged. With notify-on-change off, the adapter's own add or
		// remove calls redraw nothing by themselves.
		mVisitedEventAdapter = new EventInfoAdapter(getActivity(), R.layout.template_event, mMemoryProvider.getVisitedEventList());
		mVisitedEventAdapter.setNotifyOnChange(false);
		mPullRefreshListView.getRefreshableView().setAdapter(mVisitedEventAdapter);
		return view;
	}

	private void bindViews(View view) {
		mVisitedEventsEmptyIndicator = (ScrollView) view.findViewById(R.id.visitedEventsEmpty);
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				mPullRefreshListView
						.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL));
				// The spinner keeps running until onRefreshComplete or onVisitedEventsLoaded is
				// called.
				mMainActivity.refreshVisitedEvents();
			}
		});
		mPullRefreshListView.getRefreshableView().setClickable(true);
	}
	
	public void onRefreshComplete() {
		mPullRefreshListView.onRefreshComplete();
	}
	
	public void onVisitedEventsLoaded() {
		// The indicator becomes the list's empty view only when a load finds no events; from then
		// on the AdapterView itself switches between list and indicator as the count changes.
		if (mMemoryProvider.getVisitedEventList().size() == 0) {
			mVisitedEventsEmptyIndicator.setVisibility(View.VISIBLE);
			mPullRefreshListView.getRefreshableView().setEmptyView(mVisitedEventsEmptyIndicator);
		}
		mVisitedEventAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}
	
	
	private class EventInfoAdapter extends ArrayAdapter<NoctEventInfo> {

        private final ArrayList<NoctEventInfo> items;

        public EventInfoAdapter(Context context, int textViewResourceId, ArrayList<NoctEventInfo> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoctEventViewHolder viewHolder;
        	// A new row gets its view holder stored as the tag, and a recycled row reuses it to
        	// avoid repeated lookups.
        	if (convertView == null) {
                convertView = mInflater.inflate(R.layout.template_event, null);
                viewHolder = new NoctEventViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        	else {
        		viewHolder = (NoctEventViewHolder) convertView.getTag();
        	}
        	
        	
       		final NoctEventInfo eventInfo = items.get(position);
            // A null entry skips binding, so a recycled row keeps what it last showed.
            if (eventInfo != null) {
            	convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mMainActivity.startEventDetailsActivity(eventInfo.Id, eventInfo.EventManagerId, true, true);
					}
				});
            	
                if (eventInfo.ImageRef != null) {
                	ImageKey key = new ImageKey(ImageContainer.Images, 
                			mMemoryProvider.getContainerSas(ImageContainer.Images), 
                			eventInfo.ImageRef);
        			GetImageRequest imgRequest = new GetImageRequest(key, 100, 80);
        			mImageFetcher.loadImage(imgRequest, viewHolder.imgEventIcon);
                } else {
                	viewHolder.imgEventIcon.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
                }
            	
            	viewHolder.txtEventName.setText(eventInfo.EventName);
            	viewHolder.btnEventLocationName.setText(eventInfo.EventLocation.Name);
            	viewHolder.btnEventLocationName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The selected location is stored in MemoryProvider before the location
						// details activity is started with its id.
						mMemoryProvider.setSelectedLocation(eventInfo.EventLocation);
            			mMainActivity.startLocationDetailsActivity(eventInfo.EventLocationId);
					}
				});
            	// Start time as, for example, "09.10.2013. 16:20".
            	viewHolder.txtBeginTime.setText(ViewHelper.PostTimeFormat.format(eventInfo.BeginTime));
            				
				if (eventInfo.IsFavorite)
					viewHolder.imgIsFavorite.setImageResource(R.drawable.star_selected);
				else
					viewHolder.imgIsFavorite.setImageResource(R.drawable.star);

            }
            
            // Reaching the last row of a full list loads the next page
            if (position == mMemoryProvider.getVisitedEventList().size() - 1 && 
            		position >= 9 && mMainActivity.getLoadVisitedEventsFurther()) {
            	// With 10 events, binding position 9 is the last row and meets the 9 threshold, so
            	// the host is asked to expand if it allows it, and the row shows its progress bar;
            	// lists of 9 or fewer never page.
            	mMainActivity.expandVisitedEventList();
            	viewHolder.pbExpandEvents.setVisibility(View.VISIBLE);
            } else {
            	// Every other row hides the bar, which a recycled row may still show from earlier.
            	viewHolder.pbExpandEvents.setVisibility(View.GONE);
            }

            return convertView;
        }

	}
}
