/*
 * Shows the selected event's notifications in a pull-to-refresh list, with a status line above it
 * that says whether the user is checked in. The data comes from the shared MemoryProvider, and the
 * hosting activity, reached through IEventDetailsActivity, does the loading. A pull, or a
 * checked-in state when the status is set, asks the host to refresh. The host then calls back
 * onNotificationsLoaded, onCheckedIn or onEventDataLoaded so the fragment can redraw. The
 * adapter's automatic notification is off, so each callback calls notifyDataSetChanged itself.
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
import com.pelrilor.data.event.Event;
import com.pelrilor.data.event.Notification;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.interfaces.IEventDetailsActivity;
import com.pelrilor.provider.MemoryProvider;
import com.pelrilor.viewholder.NotificationViewHolder;

import java.util.ArrayList;
import java.util.Date;

public class EventNotificationsFragment extends ImageCacheSherlockFragment
{
	// MEMBER DATA
	private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();
	/**
	 * Host activity, set in onAttach and reset to null in onDetach; bindViews already uses it, so
	 * onAttach has to run before onCreateView.
	 */
	private IEventDetailsActivity mEventDetails;
	private NotificationsAdapter notificationsAdapter;
	/**
	 * Kept from onCreateView so the adapter can inflate its rows.
	 */
	private LayoutInflater mInflater;
	
	// MEMBER VIEWS
	private TextView txtStatus;
    /**
     * Becomes the list's empty view only in onNotificationsLoaded, so it does not show while the
     * first load is pending.
     */
    private ScrollView mNotificationsEmptyIndicator;
    private PullToRefreshListView mPullRefreshListView;	
	
	public static EventNotificationsFragment newInstance()
	{
		return new EventNotificationsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_event_notifications, container, false);
		bindViews(view);
		// The adapter wraps the list returned by getNotifications() when the view is created and
		// reads its rows from that list.
		notificationsAdapter = new NotificationsAdapter(getActivity(), R.layout.template_notification, mMemoryProvider.getNotifications());
		// Turned off so the list only redraws when a callback calls notifyDataSetChanged, not on
		// each change made through the adapter's own methods.
		notificationsAdapter.setNotifyOnChange(false);
		mPullRefreshListView.getRefreshableView().setAdapter(notificationsAdapter);
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	}
	
	@Override
    public void onAttach(Activity activity)
	{
        super.onAttach(activity);

        try {
            mEventDetails = (IEventDetailsActivity) activity;
        } catch (ClassCastException e) {
            // Rethrown with the activity's description, so a host without the interface fails as
            // soon as it attaches.
            throw new ClassCastException(activity.toString() + " must implement IMainActivity");
        }
        }
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the activity reference so the fragment does not hold on to a detached activity.
		mEventDetails = null;
	}
	
	private void bindViews(View view)
	{
		// CONTAINER VIEWS
		txtStatus = (TextView) view.findViewById(R.id.txtStatus);
		mNotificationsEmptyIndicator = (ScrollView) view.findViewById(R.id.notificationsEmpty);
		
		// LISTVIEW
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_notifications_view);
        // On a pull, the current date and time become the last-updated label and the host is asked
        // to refresh; onNotificationsLoaded later ends the refresh animation.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) 
            {
                // Label showing the last refresh time
            	String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            	mPullRefreshListView.setLastUpdatedLabel(label);
            	mEventDetails.refreshNotifications();
            }
        });
        
        // Runs once txtStatus is bound, to set the status text for the current event state; if the
        // user is checked in, this also starts a refresh.
        invalidateCheckIn();
	}
	
	public void onCheckedIn()
	{
		// Only redraws rows; unlike the posts fragment, it does not re-evaluate the status line
		// here.
		notificationsAdapter.notifyDataSetChanged();
	}
	
	private void invalidateCheckIn()
	{
		// Three outcomes: with no event, "loading" is shown; with a checked-in user, the status is
		// hidden and a refresh starts; otherwise the text depends on canGuestsCheckIn().
		Event event = mMemoryProvider.getSelectedEvent();
		if (event != null)
		{	
			// CHECK IF USER HAS CHECKED IN
			if (mMemoryProvider.isUserCheckedIn())
			{
				txtStatus.setVisibility(View.GONE);
				mEventDetails.refreshNotifications();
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
	
	public void onNotificationsLoaded()
	{
		mMemoryProvider.setNotificationRefreshTime();
		// The empty view is attached only now, so a list that is empty before the first load shows
		// no "empty" message.
		mPullRefreshListView.getRefreshableView().setEmptyView(mNotificationsEmptyIndicator);
		notificationsAdapter.notifyDataSetChanged();
		mPullRefreshListView.onRefreshComplete();
	}
		
	public void onEventDataLoaded()
	{
		invalidateCheckIn();
	}
	
	private class NotificationsAdapter extends ArrayAdapter<Notification>
	{
		private final ArrayList<Notification> items;
	    public NotificationsAdapter(Context context, int textViewResourceId, ArrayList<Notification> items)
	    {
	        super(context, textViewResourceId, items);
	        this.items = items;
	    }
	    
	     @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	     {
	    	View v = convertView;
	        NotificationViewHolder viewHolder = null;
	        
	        // FIND CONVERT VIEW
	        if (v == null) 
	        {
	            v = mInflater.inflate(R.layout.template_notification, null);
	            viewHolder = new NotificationViewHolder(v);
	            v.setTag(viewHolder);
	        }
	        else 
	        {
	        	viewHolder = (NotificationViewHolder)v.getTag();
	        }
	        
	        // CHECK FOR AUTOMATIC NOTIFICATION EXPANDING
	        int notificationNumber = mMemoryProvider.getNotifications().size();
	        // Expansion fires when the last row is drawn, that row is at position 9 or later, and
	        // the host reports that more can be loaded. With 10 notifications, drawing position 9
	        // triggers it; with 9 notifications, position 8 does not.
	        if (position == notificationNumber - 1 && position >= 9 && mEventDetails.getLoadNotificationsFurther())
	        	mEventDetails.expandNotifications();

	        // SET TEXT FIELDS
	        final Notification notification = items.get(position);
	        if (notification != null)
	        {
	        	// SET TIME TEXT
	        	String shortFriendlyTime = StringHelper.getShortFriendlyTime(getActivity(), notification.CreationTime, new Date());
	        	viewHolder.txtNotificationTime.setText(shortFriendlyTime);
	        	
	        	// SET CONTENT
	        	viewHolder.txtNotificationContent.setText(notification.Message);	        		        	
	        	
	        	// UPDATE VISIBILITY OF DELETE/EDIT BUTTON
	        	if (mMemoryProvider.getUserId().equalsIgnoreCase(mMemoryProvider.getSelectedEventManagerId()) && !mMemoryProvider.isEventVisited())
	        	{
	        		// SET DELETE INTENT
	        		viewHolder.btnDeleteNotification.setVisibility(View.VISIBLE);
	        		// Edit and delete appear only for the event's manager (IDs compared
	        		// case-insensitively) and only while isEventVisited() is false. The listeners
	        		// capture this row's notification and are rebound on every call, so recycled
	        		// views act on the right item.
	        		viewHolder.btnDeleteNotification.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							mEventDetails.deleteNotification(notification.Id);
						}});
	        		
	        		// SET EDIT INTENT
	        		viewHolder.btnEditNotification.setVisibility(View.VISIBLE);
	        		viewHolder.btnEditNotification.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							mEventDetails.updateNotification(notification.Id, notification.Message);
						}});
	        	}
	        	else
	        	{
	        		// Hidden explicitly, so a recycled row that showed the buttons for another
	        		// notification does not keep them.
	        		viewHolder.btnDeleteNotification.setVisibility(View.GONE);
	        		viewHolder.btnEditNotification.setVisibility(View.GONE);
	        	}
	        }
	        
	        // RETURN
	        return v;
	    }
	}
}
