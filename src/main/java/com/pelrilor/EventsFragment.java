/*
 * Lists events from the MemoryProvider event list in a pull-to-refresh list, one row per event
 * with image, name, location, start time and favourite star. The adapter wraps the provider's list
 * and does not notify itself; the host activity (an IMainActivity) fills the list and then calls
 * onEventsLoaded, which refreshes the rows and ends the pull animation. A pull asks the host to
 * refreshEvents, and showing the last row of a list of ten or more asks it to expandEventList when
 * it allows loading further. A location-search indicator starts from a shared-preference flag and
 * is hidden by onGotLocation.
 */
package com.pelrilor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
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

public final class EventsFragment extends ImageCacheSherlockFragment{

    private IMainActivity mMainActivity;
    /**
     * The shared store that holds the event list, the selected event and location, and the image
     * container values.
     */
    private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();
    /**
     * Kept from onCreateView so the adapter's getView can inflate rows.
     */
    private LayoutInflater mInflater;
    private PullToRefreshListView mPullRefreshListView;
    private EventInfoAdapter mEventAdapter;
    private LinearLayout mLocationIndicator;
    private ScrollView mEventsEmptyIndicator;
    private SharedPreferences mPrefs;

    public static EventsFragment newInstance() {
        return new EventsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps this object when the activity is recreated, and onCreate is
        // not called again then, so the selected event is only cleared when the fragment is first
        // created.
        this.setRetainInstance(true);
        // Set here so that bindViews, which runs later from onCreateView, can read the location
        // flag.
        mPrefs = getActivity().getSharedPreferences("main_pref_file", Context.MODE_PRIVATE);
        this.mMemoryProvider.clearSelectedEvent();

    }

    /**
     * Called when the fragment is attached to an activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement IMainActivity, the cast fails and is rethrown
            // with a message naming the activity.
            mMainActivity = (IMainActivity)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMainActivity");
        }
    }

    /**
     * This method is called when the IMainActivity is De-attached
     */
    @Override
    public void onDetach(){
        super.onDetach();

        // Cleared so the fragment holds no reference to a detached activity.
        mMainActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mInflater = inflater;

        View view = inflater.inflate(R.layout.fragment_events, container, false);
        bindViews(view);

        // The adapter wraps the list returned by getEventList at this moment, so later changes to
        // that same list show once the adapter is notified.
        mEventAdapter = new EventInfoAdapter(getActivity(), R.layout.template_event, this.mMemoryProvider.getEventList());
        // With auto-notify off, the rows only refresh through the explicit notifyDataSetChanged in
        // onEventsLoaded.
        mEventAdapter.setNotifyOnChange(false);

        mPullRefreshListView.getRefreshableView().setAdapter(mEventAdapter);

        return view;
    }

    @SuppressWarnings("deprecation")
    private void bindViews(View view){
        mLocationIndicator = (LinearLayout) view.findViewById(R.id.locationSearchIndicator);
        // The indicator starts visible if the stored loading flag is true; it defaults to hidden
        // when the key is missing.
        showLocationIndicator(mPrefs.getBoolean("com.pelrilor.user.locationLoading", false));
        this.mEventsEmptyIndicator = (ScrollView) view.findViewById(R.id.eventsEmpty);
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
        // A pull stamps the last-updated label with the current date and time, then hands the
        // reload to the host activity.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // Do work to refresh the list here.
                mPullRefreshListView.setLastUpdatedLabel(
                        DateUtils.formatDateTime(getActivity(), 
                                System.currentTimeMillis(), 
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                // The pull animation keeps running until onRefreshComplete or onEventsLoaded is
                // called.
                mMainActivity.refreshEvents();
            }
        });

        mPullRefreshListView.getRefreshableView().setClickable(true);
    }

    public void onRefreshComplete(){
        this.mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Once a location is known the search indicator is replaced by the empty-list view.
     */
    public void onGotLocation(){
        this.showLocationIndicator(false);
        mEventsEmptyIndicator.setVisibility(View.VISIBLE);
    }

    public void showLocationIndicator(boolean show){
        if(show)
            mLocationIndicator.setVisibility(View.VISIBLE);
        else
            mLocationIndicator.setVisibility(View.GONE);
    }

    /**
     * Called when the events have been loaded
     */
    public void onEventsLoaded(){
        // For an empty list the empty view is shown and registered with the ListView, so the list
        // toggles it as items come and go.
        if(this.mMemoryProvider.getEventList().size() == 0){
            this.mEventsEmptyIndicator.setVisibility(View.VISIBLE);
            this.mPullRefreshListView.getRefreshableView().setEmptyView(this.mEventsEmptyIndicator);
        }
        mEventAdapter.notifyDataSetChanged();

        // Call onRefreshComplete when the list has been refreshed.
        mPullRefreshListView.onRefreshComplete();
    }

    private class EventInfoAdapter extends ArrayAdapter<NoctEventInfo> {

        /**
         * The same list object passed to the superclass, read by position in getView.
         */
        private final ArrayList<NoctEventInfo> items;

        public EventInfoAdapter(Context context, int textViewResourceId, ArrayList<NoctEventInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NoctEventViewHolder viewHolder;

            // Rows are inflated once and their view holder is cached in the tag; a recycled row
            // reuses the holder found there.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.template_event, null);
                viewHolder = new NoctEventViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NoctEventViewHolder)convertView.getTag();
            }

            final NoctEventInfo event = items.get(position);
            // A null entry leaves the recycled row showing whatever it showed before.
            if (event != null) {

				// Add onclickListener
				convertView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        mMainActivity.startEventDetailsActivity(
                                event.Id, 
                                event.EventManagerId, 
                                event.IsActivePersonCheckedIn, 
                                false);
                    }               
                });

                // Set image
                if(event.ImageRef != null){
                    ImageKey imageKey = new ImageKey(
                            ImageContainer.Images, 
                            mMemoryProvider.getContainerSas(ImageContainer.Images), 
                            event.ImageRef);

                    // List thumbnails are always requested at a fixed 100 by 80.
                    GetImageRequest request = new GetImageRequest(
                            imageKey, 100, 80);

                    mImageFetcher.loadImage(request, viewHolder.imgEventIcon);
                } else {
                    // Without this placeholder a recycled row would keep the previous event's
                    // image.
                    viewHolder.imgEventIcon.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
                }

                viewHolder.txtEventName.setText(event.EventName);
                viewHolder.btnEventLocationName.setText(event.EventLocation.Name);
                viewHolder.btnEventLocationName.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        mMemoryProvider.setSelectedLocation(event.EventLocation);
                        mMainActivity.startLocationDetailsActivity(event.EventLocationId);
                    }               
                });
                viewHolder.txtBeginTime.setText(ViewHelper.PostTimeFormat.format(event.BeginTime));
                if(event.IsFavorite){
                    viewHolder.imgIsFavorite.setImageResource(R.drawable.star_selected);
                } else {
                    viewHolder.imgIsFavorite.setImageResource(R.drawable.star);
                }
            }

            // Load more events when the last row of a full page is shown
            if(position == (mMemoryProvider.getEventList().size() - 1) &&
               position >= 9 &&
               mMainActivity.getLoadEventsFurther()){
                mMainActivity.expandEventList();
                viewHolder.pbExpandEvents.setVisibility(View.VISIBLE);
            } else {
                viewHolder.pbExpandEvents.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
