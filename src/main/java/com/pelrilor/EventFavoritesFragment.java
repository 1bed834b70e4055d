/*
 * Shows the user's favorite locations as a pull-to-refresh expandable list, with each location as
 * a group and its upcoming events as children. The list comes from the shared MemoryProvider and
 * is loaded by the host activity, which must implement IMainActivity. A pull asks the activity to
 * refresh, and the activity then calls back into onFavoriteLocationsLoaded, onImageLoaded or
 * onRefreshComplete. Binding the last group can ask the activity to load further locations. Clicks
 * hand the chosen location or event to the activity to open a details screen.
 */
package com.pelrilor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.event.NoctEventInfo;
import com.pelrilor.data.location.EventLocationWithUpcomingEvents;
import com.pelrilor.data.util.AddressBuilder;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.interfaces.IMainActivity;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.viewholder.LocationViewHolder;
import com.pelrilor.viewholder.NoctEventViewHolder;

import java.util.ArrayList;

public final class EventFavoritesFragment extends ImageCacheSherlockFragment {
    private PullToRefreshExpandableListView mPullRefreshListView;
    
    /**
     * Shared process-wide store that holds the favorite locations, the selected location and image
     * container credentials.
     */
    private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();
    
    private EventInfoAdapter mFavoriteEventAdapter;
    private LayoutInflater mInflater;
    
    /**
     * The exact list object handed to the adapter in onCreateView; later loads show up only if
     * they change this same list before notifyDataSetChanged is called.
     */
    private ArrayList<EventLocationWithUpcomingEvents> mFavoriteLocationsList;
    
    private ScrollView mLocationsEmptyIndicator;
    
    /**
     * Set in onAttach and cleared in onDetach; every click, refresh and paging callback goes
     * through it.
     */
    private IMainActivity mMainActivity;
    
    public static EventFavoritesFragment newInstance() {
    	return new EventFavoritesFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The fragment instance, and with it its fields, survives configuration changes, but
    	// onCreateView still runs again and rebuilds the views and adapter.
    	setRetainInstance(true);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	// The fragment cannot work without the activity's callbacks, so a wrong host fails at
    	// attach time with a clear message rather than later on a click.
    	try {
    		mMainActivity = (IMainActivity) activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + " must implement IMainActivity");
    	}
    }
    
    @Override
    public void onDetach()
    {
    	super.onDetach();
    	// Drops the activity reference so the retained fragment does not keep a detached activity.
    	mMainActivity = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept so the adapter can inflate row templates later.
		mInflater = inflater;
    	View view = inflater.inflate(R.layout.fragment_event_favorites, container, false);
    	// Binds the views first because the adapter is set on the list view found there.
    	bindViews(view);
        mFavoriteLocationsList = mMemoryProvider.getLocations();
		mFavoriteEventAdapter = new EventInfoAdapter(getActivity(), mFavoriteLocationsList);
		mPullRefreshListView.getRefreshableView().setAdapter(mFavoriteEventAdapter);
        return view;
    }
    
    private void bindViews(View view) {
        mLocationsEmptyIndicator = (ScrollView)view.findViewById(R.id.eventsEmpty);
        
        mPullRefreshListView = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_to_refresh_listview);
        
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
        		// Stamps the pull header with the current date and time before the reload starts;
        		// the spinner stops when the activity calls onRefreshComplete or
        		// onFavoriteLocationsLoaded.
        		mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        		mMainActivity.refreshFavoriteLocations();
			}
        });
		
		mPullRefreshListView.getRefreshableView().setClickable(true);
		mPullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item at the flat list position is cast to a location group.
				EventLocationWithUpcomingEvents eventInfo = (EventLocationWithUpcomingEvents) mPullRefreshListView.getRefreshableView().getItemAtPosition(position);
				// Stores the location in the shared provider before the details screen starts.
				mMemoryProvider.setSelectedLocation(eventInfo.EventLocation);
				mMainActivity.startLocationDetailsActivity(eventInfo.EventLocation.Id);
			}
		});
    }
    
    /**
     * Maps each location to a group and its UpcomingNoctEvents list to that group's children; ids
     * are simply the positions.
     */
    private class EventInfoAdapter extends BaseExpandableListAdapter {
		private final ArrayList<EventLocationWithUpcomingEvents> items;
		
		public EventInfoAdapter(Context context, ArrayList<EventLocationWithUpcomingEvents> items) {
			this.items = items;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChild(int, int)
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ArrayList<NoctEventInfo> upcomingEvents = items.get(groupPosition).UpcomingNoctEvents;
			return upcomingEvents.get(childPosition);
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			ArrayList<NoctEventInfo> events = items.get(groupPosition).UpcomingNoctEvents;
			return events.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getChildView(int groupPosition, int position, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view;
			NoctEventViewHolder viewHolder;
			
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag is reused.
			if(convertView == null)
			{
			    view = mInflater.inflate(R.layout.template_event, null);
			    viewHolder = new NoctEventViewHolder(view);
			    view.setTag(viewHolder);
			}
			else
			{
			    view = convertView;
			    viewHolder = (NoctEventViewHolder) view.getTag();
			}
			
			// Indents every event row by 80 pixels on the left, so children sit under their
			// location.
			view.setPadding(80, 0, 0, 0);
			
			final NoctEventInfo event = items.get(groupPosition).UpcomingNoctEvents.get(position);
			if(event != null)
			{
				// The divider helper shows only above the first event of a location; recycled rows
				// must reset it both ways.
				if (position == 0) {
		            viewHolder.headerDividerHelper.setVisibility(View.VISIBLE);
	        	} else {
					viewHolder.headerDividerHelper.setVisibility(View.GONE);
				}
				
				// The listener is set again on every bind because a recycled row would otherwise
				// still open the event it showed before.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMainActivity.startEventDetailsActivity(event.Id, event.EventManagerId, event.IsActivePersonCheckedIn, false);
					}
				});
				
				if(event.ImageRef != null)
				{
					// The image key combines the Images container, its access signature from the
					// provider and the event's image reference; the fetcher fills the icon
					// asynchronously.
					ImageKey imageKey = new ImageKey(ImageContainer.Images, mMemoryProvider.getContainerSas(ImageContainer.Images), event.ImageRef);
					GetImageRequest imageRequest = new GetImageRequest(imageKey, 100, 80);
					mImageFetcher.loadImage(imageRequest, viewHolder.imgEventIcon);
				}
				else
				{
					// Rows without an image get the placeholder so a recycled row does not keep
					// another event's picture.
					viewHolder.imgEventIcon.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
				}
				
				viewHolder.txtEventName.setText(event.EventName);
		        // The location name is hidden because the group row above already shows it.
		        viewHolder.btnEventLocationName.setVisibility(View.GONE);
				
		        viewHolder.txtBeginTime.setText(ViewHelper.PostTimeFormat.format(event.BeginTime));
		        
		        if(event.IsFavorite) {
		        	viewHolder.imgIsFavorite.setImageResource(R.drawable.star_selected);
		        } else {
		        	viewHolder.imgIsFavorite.setImageResource(R.drawable.star);
		        }
			}
			
			return view;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroup(int)
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		@Override
		public int getGroupCount() {
			return items.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupId(int)
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			View view;
			LocationViewHolder viewHolder;
			
			if(convertView == null)
			{
			    view = mInflater.inflate(R.layout.template_location, null);
			    viewHolder = new LocationViewHolder(view);
			    view.setTag(viewHolder);
			}
			else
			{
			    view = convertView;
			    viewHolder = (LocationViewHolder) view.getTag();
			}
			
			final EventLocationWithUpcomingEvents location = items.get(groupPosition);
			if(location != null)
			{
		        viewHolder.btnLocationName.setText(location.EventLocation.Name);
		        viewHolder.btnLocationName.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v){
		            	mMemoryProvider.setSelectedLocation(location.EventLocation);
		            	mMainActivity.startLocationDetailsActivity(location.EventLocation.Id);
		            }
		        });
		        
		        viewHolder.txtLocationAddress.setText(AddressBuilder.createStreetAndCityString(location.EventLocation.Street, location.EventLocation.City));
		        
		        // Locations with no upcoming events get no expand or collapse arrow; otherwise the
		        // arrow follows the expanded state.
		        if(location.UpcomingNoctEvents.size() == 0) {
		        	viewHolder.imgIndicator.setVisibility(View.GONE);
		        } else {
		        	viewHolder.imgIndicator.setVisibility(View.VISIBLE);
			        
			        if(isExpanded) {
			        	viewHolder.imgIndicator.setImageResource(R.drawable.collapse);
			        } else {
				        viewHolder.imgIndicator.setImageResource(R.drawable.expand);
			        }
		        }
			}
			
			// Paging trigger: binding the last group asks for more, but only when there are at
			// least 10 groups and the activity says more exist. With 10 locations, binding group 9
			// calls expandFavoriteLocationList and shows the spinner; with 5 locations, group 4
			// fails the >= 9 test.
			if(groupPosition == mFavoriteLocationsList.size() - 1 && groupPosition >= 9 && mMainActivity.getLoadFavoritesFurther()) {
		        mMainActivity.expandFavoriteLocationList();
		        viewHolder.progressExpandLocations.setVisibility(View.VISIBLE);
			} else {
				// Recycled group views must hide the spinner explicitly.
				viewHolder.progressExpandLocations.setVisibility(View.GONE);
			}
			
			return view;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#hasStableIds()
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/* (non-Javadoc)
		 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
    
    public void onRefreshComplete() {
        mPullRefreshListView.onRefreshComplete();
    }
    
    public void onImageLoaded() {
    	// Rebinding the rows lets the fetcher's newly cached images appear.
    	mFavoriteEventAdapter.notifyDataSetChanged();
    }
    
    public void onFavoriteLocationsLoaded() {
        // When there are no locations, the empty indicator is shown and set as the list's empty
        // view.
        if(mMemoryProvider.getLocations().size() == 0) {
            mLocationsEmptyIndicator.setVisibility(View.VISIBLE);
            mPullRefreshListView.getRefreshableView().setEmptyView(mLocationsEmptyIndicator);
        }
        
        mFavoriteEventAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
        
        // expand every location so its upcoming events are shown
        for(int i = 0; i<mFavoriteEventAdapter.getGroupCount(); i++)
        {
        	// Expansion is per group and must run after notifyDataSetChanged so that every group
        	// present after the load is included.
        	mPullRefreshListView.getRefreshableView().expandGroup(i);
        }
    }
}
