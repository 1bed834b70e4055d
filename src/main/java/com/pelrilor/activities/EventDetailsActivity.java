/*
 * Shows one event in four swipeable tabs (summary, posts, guests, notifications) and passes work
 * between those tab fragments and the request manager. The fragments call the public methods here
 * to check in, like, delete, page or refresh data. Each such method shows progress, registers this
 * activity as the request listener and records the returned request id. The reply later arrives in
 * handleRequestData, which picks the response type by the payload key it finds and tells the
 * matching fragment to redraw. The action bar items are looked up once in onCreateOptionsMenu, and
 * their visibility is recomputed per tab in invalidateMenu whenever the page, the check-in state
 * or the event data changes.
 */
package com.pelrilor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelrilor.EventGuestsFragment;
import com.pelrilor.EventNotificationsFragment;
import com.pelrilor.EventPostsFragment;
import com.pelrilor.EventSummaryFragment;
import com.pelrilor.ImageCacheSherlockFragment;
import com.pelrilor.R;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.base.ResponseHelper;
import com.pelrilor.data.base.ResponseStatus;
import com.pelrilor.data.event.Post;
import com.pelrilor.data.event.responses.CheckInResponse;
import com.pelrilor.data.event.responses.GetEventGuestsExtendedResponse;
import com.pelrilor.data.event.responses.GetEventNotificationsResponse;
import com.pelrilor.data.event.responses.GetEventPostsResponse;
import com.pelrilor.data.event.responses.GetEventResponse;
import com.pelrilor.data.event.responses.LikePostResponse;
import com.pelrilor.data.event.responses.UnlikePostResponse;
import com.pelrilor.data.util.ProgressHelper;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.data.util.ViewHelper;
import com.pelrilor.interfaces.IEventDetailsActivity;
import com.pelrilor.requestmanager.NoctRequestManager;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * Implements three roles: the fragment-facing interface that the tabs call back into, the
 * request-finished listener whose replies land in handleRequestData, and the page listener whose
 * onPageSelected keeps the action bar in step with the visible tab.
 */
public class EventDetailsActivity
        extends MingleBaseActivity
        implements IEventDetailsActivity, NoctRequestManager.OnRequestFinishedListener, ViewPager.OnPageChangeListener {

    //<editor-fold> Final Fields
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Request code for the create-post screen; onActivityResult acts only on results that carry
     * this code.
     */
    public static final int CREATE_POST_REQUEST = 22457;
    //</editor-fold>

    //<editor-fold> General Fields
    private EventDetailsFragmentAdapter mAdapter;
    /**
     * Built in bindViews; the adapter's positions 0 to 3 are the same indexes used by
     * invalidateMenu, the tag lookups in the fragment getters and setCurrentItem(1) after
     * check-in.
     */
    private ViewPager                   mPager;
    /**
     * Event id from the launching intent. Every event, post, guest, notification and check-in
     * request here is keyed by it, and onCreate finishes the activity when it is null or empty.
     */
    private String                      mSelectedEventId;
    private TitlePageIndicator          mIndicator;
    /**
     * Set true on every posts request and cleared when a reply page holds only deleted posts, an
     * empty page included; fragments read it through getLoadPostsFurther.
     */
    private boolean                     mLoadPostsFurther;
    /**
     * Set true on every guests request and cleared only when a reply holds zero guests.
     */
    private boolean                     mLoadGuestsFurther;
    /**
     * Set true on every notifications request and cleared only when a reply holds zero
     * notifications.
     */
    private boolean                     mLoadNotificationsFurther;
    /**
     * Tab to open first, from the intent extra; -1 means no extra was given and the pager keeps
     * its default page. It is also written back in onSaveInstanceState.
     */
    private int                         mPagerStartIndex;
    //</editor-fold>

    //<editor-fold> Action Bar Menu Items
    private MenuItem btnCheckIn;
    /**
     * These menu references stay null until onCreateOptionsMenu runs, which is why invalidateMenu
     * returns early while any of them is unset.
     */
    private MenuItem btnToggleFavorite;
    private MenuItem btnCreatePost;
    private MenuItem btnSortPosts;
    private MenuItem btnAddNotification;
    //</editor-fold>

    //<editor-fold> Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get the sent intent and start event data loading...
        this.mSelectedEventId = this.getIntent().getStringExtra(
                "com.pelrilor.extras.eventId");

        // A missing id leaves nothing to load, so the activity closes instead of sending a request
        // without an event.
        if (StringHelper.isNullOrEmpty(this.mSelectedEventId) == true) {
            //Close the activity
            Log.e(this.TAG, "Invalid start intent. Event ID is missing. Closing activity...");
            this.finish();
        } else {
            // Starts the event request; its reply is handled by the first branch of
            // handleRequestData, which refreshes all four tabs.
            this.loadEvent(this.mSelectedEventId);
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_event_details);
    }

    @Override
    protected void bindViews() {
        // The adapter builds the four tab fragments by position. The getters further down find
        // them again by the tag FragmentPagerAdapter assigns, so the pager id and positions here
        // must match those lookups.
        this.mAdapter = new EventDetailsFragmentAdapter(
                this.getSupportFragmentManager());
        this.mPager = (ViewPager) this.findViewById(R.id.pagerEventDetails);
        this.mPager.setAdapter(this.mAdapter);

        this.mIndicator = (TitlePageIndicator) this.findViewById(R.id.indicatorEventDetails);
        this.mIndicator.setViewPager(this.mPager);
        this.mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        // The page listener is registered on the indicator, which is bound to the pager just
        // above; onPageSelected then recomputes the menu for the newly shown tab.
        this.mIndicator.setOnPageChangeListener(this);

        // The default of -1 marks an absent extra; any other value goes straight to
        // setCurrentItem, for example 3 opens the notifications tab.
        this.mPagerStartIndex = this.getIntent().getIntExtra("com.pelrilor.extras.eventPagerIndex", -1);
        if (this.mPagerStartIndex != -1) {
            this.mPager.setCurrentItem(this.mPagerStartIndex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful create-post result acts; a cancelled one leaves the post list as it
        // was.
        if (requestCode == EventDetailsActivity.CREATE_POST_REQUEST) {
            if (resultCode == RESULT_OK) {
                //A post was created
                //Hide the progress, clear the loaded posts and update the UI
                ProgressHelper.hideProgress(this);
                this.hideKeyboard();

                // The steps go scroll to top, drop the cached posts, then request the first page
                // from offset 0, so the list is rebuilt from its start rather than extended.
                this.getEventPostsFragment().scrollToTop();
                this.mMemoryProvider.clearPosts();
                this.loadPosts();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save the activity state
        outState.putString("com.pelrilor.extras.eventId", this.mSelectedEventId);
        // Both values are saved under the same keys the launching intent uses for its extras.
        outState.putInt("com.pelrilor.extras.eventPagerIndex", this.mPagerStartIndex);
    }

    //</editor-fold>

    protected void invalidateMenu(int pagerIndex) {
        // Called from onPrepareOptionsMenu, onPageSelected and after several replies. Before the
        // menu is first created the items are null, so the call does nothing until then.
        if (this.btnCheckIn == null
                || this.btnSortPosts == null
                || this.btnToggleFavorite == null
                || this.btnCreatePost == null
                || this.btnAddNotification == null) {
            return;
        }
        // With no event loaded the check-in, visited and favorite states cannot be read, so
        // visibility is left as it is.
        if (this.mMemoryProvider.getSelectedEvent() == null) {
            return;
        }

        // Indexes follow the adapter's page order: 0 summary, 1 posts, 2 guests, 3 notifications;
        // any other index changes nothing.
        switch (pagerIndex) {
            // Check-in shows only when the user is not checked in, the event is not visited and
            // guests may check in. For example, a checked-in user never sees it, whatever the
            // other two values are.
            case 0:
                //Update the menu items for event summary tab
                this.btnCheckIn.setVisible(this.mMemoryProvider.isUserCheckedIn() ? false :
                                this.mMemoryProvider.isEventVisited() ? false :
                                        this.mMemoryProvider.canGuestsCheckIn());
                this.btnToggleFavorite.setVisible(true);
                this.btnCreatePost.setVisible(false);
                this.btnSortPosts.setVisible(false);
                this.btnAddNotification.setVisible(false);
                break;
            // Create post needs the user checked in on an event not yet visited, while sort needs
            // only the check-in. So a checked-in user of a visited event sees sort but not create.
            case 1:
                //Update the menu items for Event posts screen tab
                this.btnCheckIn.setVisible(false);
                this.btnToggleFavorite.setVisible(false);
                this.btnCreatePost.setVisible(this.mMemoryProvider.isUserCheckedIn() ?
                                this.mMemoryProvider.isEventVisited() ? false : true
                                : false);
                this.btnSortPosts.setVisible(this.mMemoryProvider.isUserCheckedIn());
                this.btnAddNotification.setVisible(false);
                break;
            // The guests tab has no action items, so every button is hidden.
            case 2:
                //Update the menu items for Event guests screen tab
                this.btnCheckIn.setVisible(false);
                this.btnToggleFavorite.setVisible(false);
                this.btnCreatePost.setVisible(false);
                this.btnSortPosts.setVisible(false);
                this.btnAddNotification.setVisible(false);
                break;
            case 3:
                //Update the menu items for Event notifications screen tab
                this.btnCheckIn.setVisible(false);
                this.btnToggleFavorite.setVisible(false);
                this.btnCreatePost.setVisible(false);
                this.btnSortPosts.setVisible(false);
                // User id and manager id are compared ignoring case. Add notification shows only
                // to the checked-in event manager of an event not yet visited.
                boolean isEventManager = this.mMemoryProvider.getUserId().equalsIgnoreCase(
                        this.mMemoryProvider.getSelectedEventManagerId());
                this.btnAddNotification.setVisible(this.mMemoryProvider.isUserCheckedIn() ?
                                isEventManager && !this.mMemoryProvider.isEventVisited()
                                : false);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps references to the inflated items so invalidateMenu can toggle them later without a
        // Menu argument.
        this.getSupportMenuInflater().inflate(R.menu.menu_event_details, menu);

        this.btnAddNotification = menu.findItem(R.id.btnAddNotification);
        this.btnToggleFavorite = menu.findItem(R.id.btnToggleFavorite);
        this.btnSortPosts = menu.findItem(R.id.btnSortPosts);
        this.btnCreatePost = menu.findItem(R.id.btnCreatePost);
        this.btnCheckIn = menu.findItem(R.id.btnCheckIn);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, for example after supportInvalidateOptionsMenu, so
        // item visibility always matches the tab currently shown.
        this.invalidateMenu(this.mPager.getCurrentItem());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            case R.id.btnCreatePost:
                this.startCreatePostActivity();
                break;
            case R.id.btnToggleFavorite:
                // The selected event's current favorite flag decides whether a remove or an add
                // request is sent; the reply refreshes the summary and shows a toast.
                if (this.mMemoryProvider.getSelectedEvent().IsFavorite) {
                    this.removeFavoriteLocation();
                } else {
                    this.addFavoriteLocation();
                }
                break;
            case R.id.btnCheckIn:
                this.checkIn();
                break;
            case R.id.btnSortPosts:
                this.getEventPostsFragment().showSortDialogue();
                break;
            case R.id.btnAddNotification:
                this.addNotification();
                break;
            default:
                // Unhandled items go to the base class, and its result is returned; every item
                // handled here reports true.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Each reply payload is tested for keys in a fixed order. The event key is checked first, and
     * if present nothing else is tested. Otherwise the two favorite keys are checked
     * independently, and then check-in, posts, like, unlike, post delete, guests, block, unblock
     * and the notification keys are tried as one chain where the first match wins.
     */
    @Override
    public void handleRequestData(Bundle payload) {
        GetEventResponse eventResponse = payload
                .getParcelable("com.pelrilor.eventResponse");

        // A full event reply tells every tab whose fragment still has a view to redraw; fragments
        // without a view are skipped.
        if (eventResponse != null) {
            //Update the UI
            if (this.getEventSummaryFragment() != null) {
                this.getEventSummaryFragment().onEventDataLoaded();
            }
            if (this.getEventPostsFragment() != null) {
                this.getEventPostsFragment().onEventDataLoaded();
            }
            if (this.getEventGuestsFragment() != null) {
                this.getEventGuestsFragment().onEventDataLoaded();
            }
            if (this.getEventNotificationsFragment() != null) {
                this.getEventNotificationsFragment().onEventDataLoaded();
            }

            // Check-in state is read from the memory provider after the event load, so a user who
            // was already checked in has the posts, guests and notifications fragments switched
            // over as soon as the event opens.
            if (this.mMemoryProvider.isUserCheckedIn()) {
                //Apply checked in state
                this.setCheckedInState();
            }

            // A visited event changes the guests tab title returned by getPageTitle, so the
            // adapter is told its data changed.
            if (this.mMemoryProvider.isEventVisited()) {
                this.mAdapter.notifyDataSetChanged();
            }

            //Re-invalidate the menu
            this.supportInvalidateOptionsMenu();
        } else {
            //Check for request for manipulating a favorite
            Response createFavoriteResponse = payload
                    .getParcelable("com.pelrilor.locations.createFavoriteResponse");

            // The presence of the key is enough here: the summary is redrawn, the menu recomputed
            // and a long toast built from the location name plus the added text.
            if (createFavoriteResponse != null) {
                //TODO: Update the UI. Summary fragment. Map.
                if (this.getEventSummaryFragment() != null) {
                    this.getEventSummaryFragment().onEventDataLoaded();
                }

                //Re-invalidate the menu
                this.invalidateMenu(this.mPager.getCurrentItem());

                //Show a toast message
                Toast.makeText(
                        this,
                        this.mMemoryProvider.getSelectedEvent().EventLocation.Name
                                + this.getResources().getString(R.string.favorite_added),
                        Toast.LENGTH_LONG).show();
            }

            Response deleteFavoriteResponse = payload
                    .getParcelable("com.pelrilor.locations.deleteFavoriteResponse");

            // Same handling as the add case, with the removed text in the toast.
            if (deleteFavoriteResponse != null) {
                //TODO: Update the UI. Summary fragment. Map.
                if (this.getEventSummaryFragment() != null) {
                    this.getEventSummaryFragment().onEventDataLoaded();
                }

                //Re-invalidate the menu
                this.invalidateMenu(this.mPager.getCurrentItem());

                //Show a toast message
                Toast.makeText(
                        this,
                        this.mMemoryProvider.getSelectedEvent().EventLocation.Name
                                + this.getResources().getString(R.string.favorite_removed),
                        Toast.LENGTH_LONG).show();
            }

            //Try with a successful check in response
            CheckInResponse checkInResponse = payload
                    .getParcelable("com.pelrilor.event.checkInResponse");

            // Only an Ok status counts. A check-in reply with another status, or no check-in reply
            // at all, falls through to the tests for the remaining keys.
            if (checkInResponse != null && checkInResponse.ResponseStatus == ResponseStatus.Ok) {
                this.setCheckedInState();

                // As after an event load, a visited event needs the adapter refreshed for the
                // guests title. Then the pager jumps to the posts tab, index 1, and the menu is
                // recomputed for that tab.
                if (this.mMemoryProvider.isEventVisited()) {
                    this.mAdapter.notifyDataSetChanged();
                }

                //Switch to the posts screen
                this.mPager.setCurrentItem(1);
                //Re-invalidate the menu
                this.invalidateMenu(this.mPager.getCurrentItem());

                //Show toast welcome message
                String welcomeMessage = this.mMemoryProvider.getPerson().DisplayName
                        + this.getResources().getString(R.string.welcome_to_event)
                        + this.mMemoryProvider.getSelectedEvent().EventName;
                // The welcome text is display name, then the welcome string, then event name,
                // joined with no extra separators.
                Toast.makeText(this, welcomeMessage, Toast.LENGTH_LONG).show();
            } else {
                //Try with posts response
                GetEventPostsResponse eventPostsResponse = payload
                        .getParcelable("com.pelrilor.event.postsResponse");

                // A posts page redraws the list from stored data; the reply object itself is only
                // used to decide whether paging continues.
                if (eventPostsResponse != null) {
                    //Update the UI
                    if (this.getEventPostsFragment() != null) {
                        this.getEventPostsFragment().onPostsLoaded();
                    }
                    //If all loaded posts are deleted, stop loading further pages
                    if (this.containsOnlyDeletedPosts(eventPostsResponse)) {
                        // containsOnlyDeletedPosts also returns true for an empty page, so paging
                        // stops both when the server returns nothing and when everything returned
                        // is deleted.
                        this.mLoadPostsFurther = false;
                    }
                } else {
                    //Try with like post response
                    LikePostResponse likePostResponse = payload
                            .getParcelable("com.pelrilor.event.postLikeResponse");

                    if (likePostResponse != null) {
                        // The fragment is told about the like only when
                        // ResponseHelper.checkForError returns true for this reply.
                        if (ResponseHelper.checkForError(this, likePostResponse) == true) {
                            //Update the UI
                            if (this.getEventPostsFragment() != null) {
                                this.getEventPostsFragment().onPostLiked();
                            }
                        }
                    } else {
                        //Try with unlike post response
                        UnlikePostResponse unlikePostResponse = payload
                                .getParcelable("com.pelrilor.event.postUnlikeResponse");

                        if (unlikePostResponse != null) {
                            // Handled the same way as a like, calling onPostUnliked instead.
                            if (ResponseHelper.checkForError(this, unlikePostResponse) == true) {
                                //Update the UI
                                if (this.getEventPostsFragment() != null) {
                                    this.getEventPostsFragment().onPostUnliked();
                                }
                            }
                        } else {
                            //Try with delete post response
                            Response deletePostResponse = payload
                                    .getParcelable("com.pelrilor.event.postDeleteResponse");

                            // After a delete the fragment is notified and the posts are reloaded
                            // from the first page, which also resets mLoadPostsFurther to true.
                            if (deletePostResponse != null) {
                                //Tell the UI to update it's lists
                                if (this.getEventPostsFragment() != null) {
                                    this.getEventPostsFragment().onPostDeleted();
                                }
                                this.loadPosts();
                            } else {
                                //Try with the guests response
                                GetEventGuestsExtendedResponse getGuestsResponse = payload
                                        .getParcelable("com.pelrilor.event.guestsResponse");

                                if (getGuestsResponse != null) {
                                    //Update the UI
                                    if (this.getEventGuestsFragment() != null) {
                                        this.getEventGuestsFragment().onGuestsLoaded();
                                    }
                                    // Only an empty guest page ends guest paging. A short but
                                    // non-empty page, for example 4 of 10, leaves the flag true,
                                    // so one more request can still be made and will come back
                                    // empty.
                                    if (getGuestsResponse.EventGuests.size() == 0) {
                                        this.mLoadGuestsFurther = false;
                                    }
                                } else {
                                    //Try with block guest response
                                    Response blockGuestResponse = payload
                                            .getParcelable("com.pelrilor.event.eventGuestBlocked");

                                    // Block and unblock replies redraw the guests list from stored
                                    // data and show a short toast; no new guest request is sent.
                                    if (blockGuestResponse != null) {
                                        //TODO:Toogle Guest State
                                        if (this.getEventGuestsFragment() != null) {
                                            this.getEventGuestsFragment().onGuestsLoaded();
                                        }
                                        Toast.makeText(this,
                                                this.getString(R.string.guest_blocked),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        //Try with unblock guest response
                                        Response unblockGuestResponse = payload
                                                .getParcelable("com.pelrilor.event.eventGuestUnblocked");

                                        if (unblockGuestResponse != null) {
                                            //TODO:Toogle Guest State
                                            if (this.getEventGuestsFragment() != null) {
                                                this.getEventGuestsFragment().onGuestsLoaded();
                                            }
                                            Toast.makeText(this,
                                                    this.getString(R.string.guest_unblocked),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            //Load Event notifications
                                            GetEventNotificationsResponse getEventNotifications =
                                                    payload.getParcelable(
                                                            "com.pelrilor.event.notificationResponse");

                                            if (getEventNotifications != null) {

                                                //Refresh UI
                                                if (this.getEventNotificationsFragment() != null) {
                                                    this.getEventNotificationsFragment().onNotificationsLoaded();
                                                }
                                                // As with guests, only a page of zero notifications
                                                // stops further loading.
                                                if (getEventNotifications.Notifications.size() == 0) {
                                                    this.mLoadNotificationsFurther = false;
                                                }
                                            } else {
                                                //delete notification response
                                                Response deleteNotificationReponse = payload.getParcelable(
                                                        "com.pelrilor.event.notificationDeleteResponse");

                                                // Deleting, creating and updating a notification all
                                                // end with refreshNotifications, which reloads from
                                                // offset 0.
                                                if (deleteNotificationReponse != null) {
                                                    //Refresh the list
                                                    this.refreshNotifications();
                                                } else {
                                                    //add notification response
                                                    Response createNotificationResponse = payload.getParcelable(
                                                            "com.pelrilor.event.createNotificationResponse");

                                                    if (createNotificationResponse != null) {
                                                        //Refresh the list of event notifications
                                                        this.refreshNotifications();
                                                    } else {
                                                        Response updateNotificationResponse = payload.getParcelable(
                                                                "com.pelrilor.event.updateNotificationResponse");

                                                        if (updateNotificationResponse != null) {
                                                            //Refresh the list of event notifications
                                                            this.refreshNotifications();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void checkIn() {
        // An event with a check-in code asks for a PIN first and compares it on the device, and
        // only a match sends the request. Without a code the request is sent straight away.
        if (this.mMemoryProvider.getSelectedEvent().hasCheckInCode()) {
            //Has check in code - show input dialog
            final EditText inputEditText = ViewHelper.getPinEditText(this);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Spaces are removed before comparing, so "12 34" matches a code of 1234. The
                    // stored code is turned into text with Integer.toString, so "01234" does not
                    // match 1234.
                    String value = inputEditText.getText().toString()
                            .replace(" ", "");
                    if (value == null || value.equalsIgnoreCase("")) {
                        Toast.makeText(EventDetailsActivity.this,
                                EventDetailsActivity.this.getString(R.string.pin_empty_error),
                                Toast.LENGTH_LONG).show();
                    } else if (Integer
                            .toString(
                                    EventDetailsActivity.this.mMemoryProvider
                                            .getSelectedEvent().CheckInCode)
                            .equalsIgnoreCase(value.toString())) {
                        // Same three steps as every request in this class: show progress, register
                        // as listener, record the request id.
                        ProgressHelper.showProgress(EventDetailsActivity.this);
                        mRequestManager
                                .addOnRequestFinishedListener(EventDetailsActivity.this);
                        EventDetailsActivity.this
                                .addRequestId(mRequestManager
                                        .checkIn(
                                                EventDetailsActivity.this.mSelectedEventId,
                                                mMemoryProvider.getUserId()));
                    } else {
                        Toast.makeText(EventDetailsActivity.this,
                                EventDetailsActivity.this.getString(R.string.pin_mismatch_error),
                                Toast.LENGTH_LONG).show();
                    }

                    // The keyboard is hidden on every outcome, including the empty and mismatch
                    // toasts.
                    EventDetailsActivity.this.hideKeyboard();
                }
            };

            // The listener above runs when the dialog's OK button is pressed; the PIN field comes
            // from ViewHelper.
            ProgressHelper.showInputDialog(this, inputEditText, this.getString(R.string.confirm_pin_number),
                    this.getString(R.string.alert_dialog_ok), onClickListener);
        } else {
            //Has no check in code
            ProgressHelper.showProgress(EventDetailsActivity.this);
            mRequestManager.addOnRequestFinishedListener(EventDetailsActivity.this);
            EventDetailsActivity.this.addRequestId(
                    mRequestManager.checkIn(EventDetailsActivity.this.mSelectedEventId,
                            mMemoryProvider.getUserId()));
            this.hideKeyboard();
        }
    }

    /**
     * Public so the event can be loaded again for any id, though onCreate passes mSelectedEventId.
     */
    public void loadEvent(String id) {
        //Query the server for the event data
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.getEvent(id));
    }


    @Override
    public void addFavoriteLocation() {
        // Location and user ids come from the memory provider rather than from this activity's
        // fields, so the event must already be loaded for them to be set.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.createLocationFavorite(
                this.mMemoryProvider.getSelectedLocationId(),
                this.mMemoryProvider.getUserId()));
    }

    @Override
    public void removeFavoriteLocation() {
        // Same ids as addFavoriteLocation; the reply is handled under the delete-favorite key.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.deleteLocationFavorite(
                this.mMemoryProvider.getSelectedLocationId(),
                this.mMemoryProvider.getUserId()));
    }

    @Override
    public void likePost(String guestId, String postId) {
        // Guest and post ids come from the calling fragment; a reply that passes
        // ResponseHelper.checkForError triggers onPostLiked.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.likePost(guestId, postId));
    }

    @Override
    public void unlikePost(String guestId, String postId) {
        // Mirrors likePost; a successful reply triggers onPostUnliked.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.unlikePost(guestId, postId));
    }

    @Override
    public void expandPostList() {
        // Requests the next page of 10 posts with the stored refresh time and current sort. The
        // offset is the number of posts already in memory, so 20 cached posts give an offset of
        // 20.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.getPosts(this.mSelectedEventId,
                this.mMemoryProvider.getPostsRefreshTime(),
                this.mMemoryProvider.getPostSortBy(),
                this.mMemoryProvider.getPostSortDirection(),
                this.mMemoryProvider.getPosts().size(),
                10));
        // Paging is assumed to continue until the reply shows otherwise.
        this.mLoadPostsFurther = true;
    }

    @Override
    public void loadPosts() {
        // First page: no refresh time, offset 0, page size 10, using the current sort field and
        // direction. It is also used after a post is created or deleted.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.getPosts(this.mSelectedEventId, null,
                this.mMemoryProvider.getPostSortBy(),
                this.mMemoryProvider.getPostSortDirection(), 0,
                10));
        this.mLoadPostsFurther = true;
    }

    /**
     * Returns true unless some post in the page has IsDeleted false, and stops at the first live
     * post found. An empty page therefore counts as all deleted.
     */
    private boolean containsOnlyDeletedPosts(GetEventPostsResponse response) {
        boolean isDeleted = true;

        for (Post p : response.Posts) {
            if (p.IsDeleted == false) {
                isDeleted = false;
                break;
            }
        }

        return isDeleted;
    }

    @Override
    public void deletePost(String postId) {
        // Only the post id is sent; the reply makes handleRequestData reload the first page.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.deletePost(postId));
    }

    @Override
    public boolean getLoadPostsFurther() {
        return this.mLoadPostsFurther;
    }

    @Override
    public void loadGuests() {
        // Guests have no sort. The first page uses a null refresh time, offset 0 and page size 10.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.getEventGuests(this.mSelectedEventId,
                null, 0, 10));
        this.mLoadGuestsFurther = true;
    }

    @Override
    public void expandGuests() {
        // The next page starts at the number of guests already in memory, for example offset 10
        // after one full page, using the stored guest refresh time.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.getEventGuests(this.mSelectedEventId,
                this.mMemoryProvider.getGuestRefreshTime(),
                this.mMemoryProvider.getGuests().size(),
                10));
        this.mLoadGuestsFurther = true;
    }

    @Override
    public void blockGuest(final String guestId) {
        // Nothing is sent until the user confirms. The guest id is final so the listener can use
        // it later.
        ProgressHelper.showConfirimationDialog(this, this.getString(R.string.confirm_block_guest),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressHelper.showProgress(EventDetailsActivity.this);
                        EventDetailsActivity.this.mRequestManager.addOnRequestFinishedListener(EventDetailsActivity.this);
                        EventDetailsActivity.this.addRequestId(EventDetailsActivity.this.mRequestManager.blockGuest(
                                guestId, EventDetailsActivity.this.mSelectedEventId));
                    }
                });
    }

    @Override
    public void unblockGuest(final String guestId) {
        // Same confirm-then-send flow as blockGuest, with the unblock request.
        ProgressHelper.showConfirimationDialog(this, this.getString(R.string.confirm_unblock_guest),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressHelper.showProgress(EventDetailsActivity.this);
                        EventDetailsActivity.this.mRequestManager.addOnRequestFinishedListener(EventDetailsActivity.this);
                        EventDetailsActivity.this.addRequestId(EventDetailsActivity.this.mRequestManager.unblockGuest(
                                guestId, EventDetailsActivity.this.mSelectedEventId));
                    }
                });
    }

    protected void addNotification() {
        // The text is sent as typed, spaces included, unlike the PIN in checkIn. Empty text only
        // shows a toast, and no request is made.
        final EditText inputEditText = new EditText(this);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = inputEditText.getText().toString();
                if (value == null || value.equals("")) {
                    Toast.makeText(EventDetailsActivity.this,
                            EventDetailsActivity.this.getString(R.string.notification_empty_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    ProgressHelper.showProgress(EventDetailsActivity.this);
                    EventDetailsActivity.this.mRequestManager.addOnRequestFinishedListener(
                            EventDetailsActivity.this);
                    EventDetailsActivity.this.addRequestId(EventDetailsActivity.this.mRequestManager
                            .createNotification(
                                    EventDetailsActivity.this.mSelectedEventId,
                                    value.toString()));

                    EventDetailsActivity.this.hideKeyboard();
                }
            }
        };

        ProgressHelper.showInputDialog(this, inputEditText, this.getString(R.string.new_notification),
                null, this.getString(R.string.create_post), onClickListener);
    }

    @Override
    public void updateNotification(final String notificationId, final String message) {
        // The field starts with the current message, so the user edits it rather than retyping it.
        // Empty text only shows a toast.
        final EditText input = new EditText(this);
        input.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(this.getString(R.string.update_notification))
                .setView(input)
                .setPositiveButton(this.getString(R.string.create_post),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable value = input.getText();
                                if (value == null || value.toString().equals("")) {
                                    Toast.makeText(EventDetailsActivity.this,
                                            EventDetailsActivity.this.getString(R.string.notification_empty_error),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    ProgressHelper.showProgress(EventDetailsActivity.this);
                                    EventDetailsActivity.this.mRequestManager.addOnRequestFinishedListener(
                                            EventDetailsActivity.this);
                                    EventDetailsActivity.this.addRequestId(EventDetailsActivity.this.mRequestManager
                                            .updateNotification(
                                                    notificationId, value.toString()));

                                    EventDetailsActivity.this.hideKeyboard();
                                }
                            }
                        })
                .setNegativeButton(this.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond the dialog closing.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

        AlertDialog dialog = builder.create();
        // The dialog is created before setting the soft input mode so its window exists, and the
        // keyboard is then forced open when it is shown.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    @Override
    public void refreshNotifications() {
        // Reloads from offset 0 with a page size of 10. The stored refresh time goes in the third
        // argument and null in the second, the reverse of expandNotifications.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.getNotifications(this.mSelectedEventId,
                null, this.mMemoryProvider.getNotificationRefreshTime(),
                0, 10));
        this.mLoadNotificationsFurther = true;
    }

    @Override
    public void expandNotifications() {
        // The offset is the number of notifications already in memory, so 10 held notifications
        // ask from offset 10.
        ProgressHelper.showProgress(this);
        this.mRequestManager.addOnRequestFinishedListener(this);
        this.addRequestId(this.mRequestManager.getNotifications(this.mSelectedEventId,
                this.mMemoryProvider.getNotificationRefreshTime(),
                null, this.mMemoryProvider.getNotifications().size(),
                10));
        this.mLoadNotificationsFurther = true;
    }

    @Override
    public void deleteNotification(final String notificationId){
        // Nothing is sent until the user confirms; the reply leads handleRequestData to call
        // refreshNotifications.
        ProgressHelper.showConfirimationDialog(this, this.getString(R.string.confirm_delete_notification),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressHelper.showProgress(EventDetailsActivity.this);
                        EventDetailsActivity.this.mRequestManager.addOnRequestFinishedListener(
                                EventDetailsActivity.this);
                        EventDetailsActivity.this.addRequestId(EventDetailsActivity.this.mRequestManager
                                .deleteNotification(
                                        notificationId));
                    }
                });
    }

    @Override
    public boolean getLoadNotificationsFurther() {
        return this.mLoadNotificationsFurther;
    }

    @Override
    public boolean getLoadGuestsFurther() {
        return this.mLoadGuestsFurther;
    }

    @Override
    public void startCreatePostActivity() {
        // Started for a result so onActivityResult can reload the posts once a post is created.
        Intent openPostActivityIntent = new Intent(this, CreatePostActivity.class);
        this.startActivityForResult(openPostActivityIntent, EventDetailsActivity.CREATE_POST_REQUEST);
    }

    @Override
    public void startLocationDetailsActivity(String locationId) {
        Intent startLocationDetails = new Intent(this, LocationDetailsActivity.class);
        // The extra key here is what the location screen reads for its id.
        startLocationDetails.putExtra("com.pelrilor.extras.locationId", locationId);
        this.startActivity(startLocationDetails);
    }

    @Override
    public void startPersonDetailsActivity(String personId) {
        Intent openUserDetails = new Intent(this, UserDetailsActivity.class);
        // Note the capital P in the PersonId extra key, unlike the other extra keys here.
        openUserDetails.putExtra("com.pelrilor.extras.PersonId", personId);
        this.startActivity(openUserDetails);
    }

    /**
     * Tells each fragment that still has a view that the user is checked in, then recomputes the
     * menu. For example, the check-in item hides and create post can appear on the posts tab.
     */
    private void setCheckedInState() {
        if (this.getEventPostsFragment() != null) {
            this.getEventPostsFragment().onCheckedIn();
        }
        if (this.getEventGuestsFragment() != null) {
            this.getEventGuestsFragment().onCheckedIn();
        }
        if (this.getEventNotificationsFragment() != null) {
            this.getEventNotificationsFragment().onCheckedIn();
        }

        this.invalidateMenu(this.mPager.getCurrentItem());
    }

    /**
     * A repeated id is logged and not added again, so each id appears at most once in mRequestIds.
     */
    private void addRequestId(int requestId) {
        if (this.mRequestIds.contains(requestId) == true) {
            Log.d("EventDetailsActivity.", "Detected duplicate request Id:" + requestId);
        } else {
            this.mRequestIds.add(requestId);
        }
    }

    //<editor-fold> Overrides of pager events
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the action items matched to the tab that has just become current.
     */
    @Override
    public void onPageSelected(int position) {
        this.invalidateMenu(position);
    }

    //</editor-fold>

    //<editor-fold> Helpers
    private EventSummaryFragment getEventSummaryFragment() {
        // Finds the fragment by the tag FragmentPagerAdapter gives it: "android:switcher:", then
        // the pager id, ":" and the position. A fragment whose view is gone is returned as null,
        // so callers only touch fragments with a live view.
        EventSummaryFragment fragment =
                (EventSummaryFragment) this.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.pagerEventDetails + ":"
                                + 0);
        if (fragment == null || fragment.getView() == null) {
            return null;
        } else {
            return fragment;
        }
    }

    /**
     * Same lookup for position 1, the posts tab. The null result matters because handleRequestData
     * checks for it before each call.
     */
    private EventPostsFragment getEventPostsFragment() {
        EventPostsFragment fragment =
                (EventPostsFragment) this.getSupportFragmentManager()
                        .findFragmentByTag(
                                "android:switcher:" + R.id.pagerEventDetails + ":" + 1);

        if (fragment == null || fragment.getView() == null) {
            return null;
        } else {
            return fragment;
        }
    }

    /**
     * Same lookup for position 2, the guests tab.
     */
    private EventGuestsFragment getEventGuestsFragment() {
        EventGuestsFragment fragment =
                (EventGuestsFragment) this
                        .getSupportFragmentManager()
                        .findFragmentByTag(
                                "android:switcher:" + R.id.pagerEventDetails + ":" + 2);

        if (fragment == null || fragment.getView() == null) {
            return null;
        } else {
            return fragment;
        }
    }

    /**
     * Same lookup for position 3, the notifications tab.
     */
    private EventNotificationsFragment getEventNotificationsFragment() {
        EventNotificationsFragment fragment =
                (EventNotificationsFragment) this
                        .getSupportFragmentManager()
                        .findFragmentByTag(
                                "android:switcher:" + R.id.pagerEventDetails + ":" + 3);

        if (fragment == null || fragment.getView() == null) {
            return null;
        } else {
            return fragment;
        }
    }

    /**
     * Finishing after starting the main screen removes this activity, so back does not return to
     * it.
     */
    public void startMainActivity() {
        //Start the main activity...
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        this.startActivity(mainActivityIntent);

        this.finish();
    }

    //</editor-fold>

    class EventDetailsFragmentAdapter extends FragmentPagerAdapter {
        public EventDetailsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A position outside 0 to 3 gives an empty title. The guests title switches once the event
         * is visited, which is why notifyDataSetChanged follows the visited checks.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";

            switch (position) {
                case 0:
                    title = EventDetailsActivity.this.getString(R.string.tab_event_summary);
                    break;
                case 1:
                    title = EventDetailsActivity.this.getString(R.string.tab_event_posts);
                    break;
                case 2:
                    title = EventDetailsActivity.this.mMemoryProvider.isEventVisited() ?
                            EventDetailsActivity.this.getString(R.string.tab_event_guests_visited) :
                            EventDetailsActivity.this.getString(R.string.tab_event_guests);
                    break;
                case 3:
                    title = EventDetailsActivity.this.getString(R.string.tab_event_notifications);
                    break;
            }

            return title;
        }

        @Override
        public int getCount() {
            // Fixed at four; the tag lookups, the invalidateMenu cases and getItem all assume
            // these positions.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is tagged for the position
            // yet, and later reuses the tagged instance; an unknown position returns null.
            ImageCacheSherlockFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = EventSummaryFragment.newInstance();
                    break;
                case 1:
                    fragment = EventPostsFragment.newInstance();
                    break;
                case 2:
                    fragment = EventGuestsFragment.newInstance();
                    break;
                case 3:
                    fragment = EventNotificationsFragment.newInstance();
                    break;
            }

            return fragment;
        }
    }

    @Override
    public String getSelectedEventId() {
        return this.mSelectedEventId;
    }
}
