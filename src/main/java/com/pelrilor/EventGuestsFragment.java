/*
 * Lists the guests of the selected event in a pull-to-refresh list and shows a status line about
 * the user's check-in state. The guests come from the shared MemoryProvider and are loaded by the
 * host activity through IEventDetailsActivity. The activity calls onGuestsLoaded, onImageLoaded,
 * onCheckedIn and onEventDataLoaded to update the view. Guest loading starts from
 * invalidateCheckIn only when the user is checked in. The event manager gets block and unblock
 * buttons on each guest row.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.event.Event;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.interfaces.IEventDetailsActivity;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.viewholder.PersonViewHolder;

import java.util.ArrayList;

public class EventGuestsFragment extends ImageCacheSherlockFragment {
    private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();
	
    private LayoutInflater mInflater;
	private GuestsAdapter mGuestsAdapter;
	
	/**
	 * Set in onAttach, before onCreateView, so bindViews and the adapter can already call it.
	 */
	private IEventDetailsActivity mEventDetails;
	
	ScrollView mGuestsEmptyIndicator;
	PullToRefreshListView mPullRefreshListView;
	
	TextView txtStatus;
	
	public static EventGuestsFragment newInstance() {
		return new EventGuestsFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       	mInflater = inflater;
    	View view = inflater.inflate(R.layout.fragment_event_guests, container, false);
        bindViews(view);
        
        mGuestsAdapter = new GuestsAdapter(getActivity(), R.layout.template_guest, mMemoryProvider.getGuests());
        // The adapter does not refresh itself when its list changes; each callback below calls
        // notifyDataSetChanged explicitly.
        mGuestsAdapter.setNotifyOnChange(false);
        mPullRefreshListView.getRefreshableView().setAdapter(mGuestsAdapter);
        
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onAttach(Activity activity)
    {
    	super.onAttach(activity);
    	try {
    		mEventDetails = (IEventDetailsActivity) activity;
    	} catch (ClassCastException e) {
    		throw new ClassCastException(activity.toString() + " must implement IMainActivity");
    	}
    }
    
    @Override
    public void onDetach()
    {
    	super.onDetach();
    	mEventDetails = null;
    }
    
    private void bindViews(View view) {
    	txtStatus = (TextView) view.findViewById(R.id.txtStatus);
    	
    	mGuestsEmptyIndicator = (ScrollView)view.findViewById(R.id.guestsEmpty);
    	
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_guest_view);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// Empties the stored guests before asking the activity to load them again, so the
				// reload starts from an empty list.
				mMemoryProvider.clearGuests();
				mEventDetails.loadGuests();
			}
		});
		
		// Runs once the views are bound but before the adapter exists, because it only touches
		// txtStatus and may start a guest load.
		invalidateCheckIn();
    }
    
    /**
     * Each row shows a guest's avatar and name and, for the event manager, a block toggle; the
     * rows read from the list passed to the constructor.
     */
    private class GuestsAdapter extends ArrayAdapter<Person> {
		private final ArrayList<Person> items;
		
		public GuestsAdapter(Context context, int textViewResourceId, ArrayList<Person> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			PersonViewHolder viewHolder;
			
			if(convertView == null)
			{
			    view = mInflater.inflate(R.layout.template_guest, null);
			    viewHolder = new PersonViewHolder(view);
			    view.setTag(viewHolder);
			}
			else
			{
			    view = convertView;
			    viewHolder = (PersonViewHolder) view.getTag();
			}
			
			final Person guest = items.get(position);
			if(guest != null)
			{
				// Listeners are set again on every bind so a recycled row always acts on the guest
				// it now shows.
				viewHolder.userTemplateRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEventDetails.startPersonDetailsActivity(guest.Id);
					}
				});
				
		        viewHolder.txtGuestDisplayName.setText(guest.DisplayName);
		        
				if(guest.ImageRef != null)
				{
					ImageKey imageKey = new ImageKey(ImageContainer.PersonImages, mMemoryProvider.getContainerSas(ImageContainer.PersonImages), guest.ImageRef);
					// Avatars come from the PersonImages container, using its access signature
					// from the provider; guests without an image get the placeholder.
					GetImageRequest imageRequest = new GetImageRequest(imageKey, 50);
					mImageFetcher.loadImage(imageRequest, viewHolder.imgGuestAvatar);
				}
				else
				{
					viewHolder.imgGuestAvatar.setImageResource(R.drawable.no_image);
				}
				
				// The block toggle appears only when the current user id equals the event manager
				// id, ignoring case, and the event is not marked as visited.
				if (mMemoryProvider.getUserId().equalsIgnoreCase(mMemoryProvider.getSelectedEventManagerId())
						&& !mMemoryProvider.isEventVisited()) {
					viewHolder.btnToggleBlock.setVisibility(View.VISIBLE);
					// A blocked guest shows the not_blocked icon and unblocks on click; any other
					// guest shows the block icon and blocks on click.
					if (guest.IsBlocked) {
						viewHolder.btnToggleBlock.setImageResource(R.drawable.not_blocked);
						viewHolder.btnToggleBlock.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mEventDetails.unblockGuest(guest.Id);
							}
						});

					} else {
						viewHolder.btnToggleBlock.setImageResource(R.drawable.block);
						viewHolder.btnToggleBlock.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mEventDetails.blockGuest(guest.Id);
							}
						});
					}
				} else {
					viewHolder.btnToggleBlock.setVisibility(View.GONE);
				}
				
				// Paging trigger: binding the last row with at least 10 guests asks for more if
				// the activity says more exist; with 10 guests, row 9 calls expandGuests.
				if(position == mMemoryProvider.getGuests().size() - 1 && position >= 9 && mEventDetails.getLoadGuestsFurther()) {
			        mEventDetails.expandGuests();
				}
			}
			
			return view;
		}
	}
    
    public void onCheckedIn() {
    	mGuestsAdapter.notifyDataSetChanged();
    }
    
    public void onImageLoaded() {
    	mGuestsAdapter.notifyDataSetChanged();
    }

    public void onGuestsLoaded() {
        // The empty view is attached only after a load, so it does not appear while guests are
        // still being fetched.
        mPullRefreshListView.getRefreshableView().setEmptyView(mGuestsEmptyIndicator);
        
        // Records when the guests were refreshed, then stops the pull spinner and rebinds the
        // rows.
        mMemoryProvider.setGuestRefreshTime();
        mPullRefreshListView.onRefreshComplete();
        mGuestsAdapter.notifyDataSetChanged();
    }
    
    public void onEventDataLoaded() {
    	invalidateCheckIn();
    }
    
    /**
     * Sets one of three states: "loading" while no event is selected; status hidden and guests
     * loaded once the user is checked in; otherwise a message saying whether check-in is possible
     * at all.
     */
    private void invalidateCheckIn() {
        Event event = mMemoryProvider.getSelectedEvent();
        
        if(event != null) {
	        if(mMemoryProvider.isUserCheckedIn()) {
	        	txtStatus.setVisibility(View.GONE);
	        	mEventDetails.loadGuests();
	        }
	        else {
	        	if (!mMemoryProvider.canGuestsCheckIn()) {
		        	txtStatus.setText(R.string.check_in_not_available);
		        	txtStatus.setVisibility(View.VISIBLE);
	        	} else {
		        	txtStatus.setText(R.string.not_checked_in_at_event);
		        	txtStatus.setVisibility(View.VISIBLE);
	        	}
	        }
        } else {
        	txtStatus.setText(R.string.loading);
        	txtStatus.setVisibility(View.VISIBLE);
        }
    }
}
