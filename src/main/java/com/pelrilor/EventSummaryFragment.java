/*
 * Shows the event currently selected in the MemoryProvider singleton: its name, description, guest
 * count, location, start–end time, favourite star, image and, when it starts within a day, a live
 * countdown. onCreateView inflates the layout and binds the views; onResume and onEventDataLoaded
 * both call setEventData, which reads the selected event afresh each time. The countdown timer in
 * mTimer is shared between setEventData, which replaces it, and onPause, which cancels it. The
 * host activity must implement IEventDetailsActivity, which onAttach casts to and the location
 * button uses to open the location screen.
 */
package com.pelrilor;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrilor.data.base.GetImageRequest;
import com.pelrilor.data.base.ImageKey;
import com.pelrilor.data.event.Event;
import com.pelrilor.data.util.AddressBuilder;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.interfaces.IEventDetailsActivity;
import com.pelrilor.provider.MemoryProvider;

import java.util.Date;

/**
 * Image loading uses mImageFetcher and getOptimalScreenSize, which are not declared here and come
 * from ImageCacheSherlockFragment or its parents.
 */
public class EventSummaryFragment extends ImageCacheSherlockFragment {

    ImageView imgEventDetails;
    TextView txtEventName;
    TextView txtEventDuration;
    TextView txtEventDetailsDescription;
    TextView txtRemainingToStart;
    TextView txtGuestNumber;
    ImageButton imgBtnEventSummaryFavorite;
    LinearLayout countdownContainer;
    LinearLayout eventSummaryContainer;
    Button btnEventLocation;

    /**
     * The countdown that is running now, if any; null until the first event that starts within a
     * day is shown.
     */
    CountDownTimer mTimer;

    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private IEventDetailsActivity mEventDetails;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; a countdown is only shown when the start is less than
     * this far away.
     */
    private int MILISEC_IN_DAY = (1000 * 60 * 60 * 24);
    private final MemoryProvider mMemoryProvider = MemoryProvider.getInstance();

    public static EventSummaryFragment newInstance() {
        return new EventSummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_event_summary, container, false);
        // Must run before onResume, because setEventData writes into the fields bound here.
        bindViews(view);

        return view;
    }

    /**
     * Refreshes the displayed event data whenever the fragment becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        setEventData();
    }

    /**
     * Stops the countdown while the fragment is not shown; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the fragment is attached to an activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the interface, the cast fails and is rethrown
            // with a message naming the activity.
            this.mEventDetails = (IEventDetailsActivity)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMainActivity");
        }
    }

    /**
     * This method is called when the IEventDetailsActivity is De-attached
     */
    @Override
    public void onDetach(){
        super.onDetach();

        this.mEventDetails = null;
    }

    /**
     * Call this method from onCreateView()
     * @param view the inflated fragment layout
     */
    private void bindViews(View view){
        txtGuestNumber = (TextView) view.findViewById(R.id.txtGuestNumber);
        btnEventLocation = (Button) view.findViewById(R.id.btnEventLocation);
        // The selected event is read at click time, not at bind time, so the button follows
        // whatever event is selected when it is tapped; its location is stored as the selected
        // location before the host opens the location screen by id.
        btnEventLocation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mMemoryProvider.setSelectedLocation(mMemoryProvider.getSelectedEvent().EventLocation);
                mEventDetails.startLocationDetailsActivity(mMemoryProvider.getSelectedEvent().EventLocationId);
            }
        });
        txtEventDuration = (TextView) view.findViewById(R.id.txtEventDuration);
        txtEventName = (TextView) view.findViewById(R.id.txtEventName);
        txtEventDetailsDescription = (TextView) view.findViewById(R.id.txtEventDetailsDescription);
        txtRemainingToStart = (TextView) view.findViewById(R.id.txtRemainingToStart);
        imgBtnEventSummaryFavorite = (ImageButton) view.findViewById(R.id.imgBtnEventSummaryFavorite);
        imgEventDetails = (ImageView) view.findViewById(R.id.imgEventDetails);

        eventSummaryContainer = (LinearLayout)view.findViewById(R.id.eventSummaryContainer);
        countdownContainer = (LinearLayout)view.findViewById(R.id.countdownContainer);
    }

    /**
     * Calling this method will populate the event details fields with the data of the selected event in memory
     */
    private void setEventData(){
        // get the selected event from memory
        final Event selectedEvent = this.mMemoryProvider.getSelectedEvent();
        // With no selected event the method returns without touching any view.
        if(selectedEvent != null){
            eventSummaryContainer.setVisibility(View.VISIBLE);
            // Set event name, description and guest numbers
            txtEventName.setText(selectedEvent.EventName);
            txtEventDetailsDescription.setText(selectedEvent.Description);
            txtGuestNumber.setText(String.valueOf(selectedEvent.GuestCount));

            // Set button text
            btnEventLocation.setText(AddressBuilder.createNameAndCityString(
                    selectedEvent.EventLocation.Name, 
                    selectedEvent.EventLocation.City));
            // Set the event duration
            txtEventDuration.setText(
                    ViewHelper.EventDurationFormat.format(selectedEvent.BeginTime) + " - " + 
                    ViewHelper.EventDurationFormat.format(selectedEvent.EndTime));

            // Milliseconds until the start; for example a 10:00 start read at 08:30 local time
            // gives 5,400,000, and an event that has begun gives zero or less.
            long timeToEventStart = selectedEvent.BeginTime.getTime() - MemoryProvider.getLocalDate().getTime();

            // A countdown started by an earlier call is replaced, not run beside the new one.
            if (mTimer != null) {
                mTimer.cancel();
            }

            // Set countdown if the event starts within a day
            if(timeToEventStart > 0 && timeToEventStart < MILISEC_IN_DAY){
                countdownContainer.setVisibility(View.VISIBLE);

                // Counts down from the time left to the start, ticking once every 1000 ms.
                mTimer = new CountDownTimer(timeToEventStart, 1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The remaining milliseconds are wrapped in a Date and formatted with
                        // EventCountdown, which the application sets to UTC, so 5,400,000 ms reads
                        // as 01:30 past the epoch rather than being shifted by the device's time
                        // zone offset.
                        txtRemainingToStart.setText(ViewHelper.EventCountdown.format(new Date(millisUntilFinished)));
                    }

                    @Override
                    public void onFinish() {
                        // When the start is reached the countdown row disappears; mTimer still
                        // holds the finished timer until it is replaced.
                        countdownContainer.setVisibility(View.GONE);        
                    }       
                }.start();

            } else {
                countdownContainer.setVisibility(View.GONE);
            }

            // The star background tracks IsFavorite each time the data is refreshed.
            if(selectedEvent.IsFavorite){
                imgBtnEventSummaryFavorite.setBackgroundResource(R.drawable.star_selected);
            } else {
                imgBtnEventSummaryFavorite.setBackgroundResource(R.drawable.star);
            }

            // Set image
            if(selectedEvent.ImageRef != null){
                // The key joins the Images container, the value getContainerSas returns for that
                // container, and the event's image reference.
                ImageKey imageKey = new ImageKey(
                        ImageContainer.Images, 
                        this.mMemoryProvider.getContainerSas(ImageContainer.Images), 
                        selectedEvent.ImageRef);

                // The detail image is requested at the size getOptimalScreenSize returns, unlike
                // the fixed size used in the list.
                GetImageRequest request = new GetImageRequest(
                        imageKey, getOptimalScreenSize());

                this.mImageFetcher.loadImage(request, this.imgEventDetails);
            }
        }
    }

    /**
     * Callback invoked when the event data has been loaded
     */
    public void onEventDataLoaded(){
        // Called when new event data arrives, so the view updates without waiting for the next
        // resume.
        setEventData();
    }
}
