/*
 * Runs the app's main screen: a four-tab pager (profile, events, favorite locations, visited
 * events) whose fragments call back into this activity to load and page their data. On creation it
 * either starts a location lookup or, if the stored fix is recent, requests events at once. Every
 * request registers this activity as the finish listener and stores its id in mRequestIds. Each
 * response comes back through handleRequestData, which clears the matching load-further flag on an
 * empty page and notifies the fragment if it is showing. Shared preferences hold the selected tab
 * and the last location, and the action bar items change with the visible tab.
 */
package com.pelrilor.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gcm.GCMRegistrar;
import com.pelrilor.EventFavoritesFragment;
import com.pelrilor.EventsFragment;
import com.pelrilor.ImageCacheSherlockFragment;
import com.pelrilor.MingleApp;
import com.pelrilor.R;
import com.pelrilor.UserDetailsFragment;
import com.pelrilor.VisitedEventsFragment;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.event.responses.GetEventsResponse;
import com.pelrilor.data.location.responses.GetLocationsWithUpcomingEventsResponse;
import com.pelrilor.data.user.responses.GetPersonResponse;
import com.pelrilor.data.util.ImageHelper;
import com.pelrilor.data.util.MyLocation;
import com.pelrilor.data.util.ProgressHelper;
import com.pelrilor.data.util.StringHelper;
import com.pelrilor.interfaces.IMainActivity;
import com.pelrilor.requestmanager.NoctRequestManager;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Date;

public class MainActivity extends MingleBaseActivity implements IMainActivity, NoctRequestManager.OnRequestFinishedListener {

	private final String TAG = SherlockFragmentActivity.class.getSimpleName();
	
	/**
	 * Age in milliseconds (1000*60*5 = 300000) after which a stored location counts as stale and
	 * onCreate starts a new lookup.
	 */
	public static final long FIVE_MINUTES = 1000*60*5;
	
	/**
	 * Pager positions; they must match the order of titles in MainFragmentAdapter.CONTENT and are
	 * also used to build the fragment tags in the get...Fragment helpers.
	 */
	private static final int PROFILE_FRAGMENT = 0;
	private static final int EVENTS_FRAGMENT = 1;
	private static final int LOCATIONS_FRAGMENT = 2;
	private static final int VISITED_EVENTS_FRAGMENT = 3;
	
	private ViewPager mPager;
	
	/**
	 * Paging flags read by the fragments through the getLoad...Further methods; they are set true
	 * when a request is sent and false when a page comes back empty.
	 */
	private boolean mLoadFavoriteFurther;
	private boolean mLoadEventsFurther;
	private boolean mLoadVisitedEventsFurther;
	
	/**
	 * These are null until onCreateOptionsMenu runs, so invalidateMenu does nothing before then.
	 */
	private MenuItem menuSearch;
	private MenuItem menuEdit;
	private MenuItem menuNotifications;
	private SearchView mSearchView;
	
	private MyLocation mLocation;
	
	/**
	 * Callback passed to MyLocation.init; it forwards the result to gotLocation on this activity.
	 */
	private final MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
		@Override
		public void gotLocation(Location location){
	    	MainActivity.this.gotLocation(location);
	    }
	};
	
	private MainFragmentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// The saved tab index is written in onSaveInstanceState; -1 means none was stored, which
		// also happens after logout clears all preferences. mPager is assigned only in bindViews,
		// so that hook must have run before this point.
		int index = mPrefs.getInt("com.pelrilor.extras.eventPagerIndex", -1);
		if(index == -1)
			mPager.setCurrentItem(EVENTS_FRAGMENT);
		else
			mPager.setCurrentItem(index);
		
		boolean shouldRefreshLocation = false;
		
		// If no time was ever saved the default 0 makes the difference huge, so a first launch
		// always refreshes. Example: a fix saved 6 minutes ago gives 360000 ms > 300000, so a new
		// lookup starts.
		if((new Date()).getTime() - mPrefs.getLong("com.pelrilor.user.locationTime", 0L) > FIVE_MINUTES)
			shouldRefreshLocation = true;
		
		if(shouldRefreshLocation)
		{
			// The flags are committed before the lookup starts: locationLoaded false makes the
			// refresh methods fall back to 0.0/0.0 until gotLocation stores a new fix.
			SharedPreferences.Editor e = mPrefs.edit();
			e.putBoolean("com.pelrilor.user.locationLoaded", false);
			e.putBoolean("com.pelrilor.user.locationLoading", true);
			e.commit();
			
			mLocation = new MyLocation();
			mLocation.init(this, locationResult);
		}
		else
			refreshEvents();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Brings the search, edit and notification icons in line with the current tab, for example
		// after the unseen notification count changed in another screen.
		invalidateMenu(mPager.getCurrentItem());
	}

	@Override
	protected void setContentView() 
	{
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void bindViews() 
	{
		mAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        TitlePageIndicator indicator = (TitlePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
        // Each page change updates which action bar items are visible for the new tab.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageSelected(int index) {
				invalidateMenu(index);
			}
        });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		// remember selected tab
    	mPrefs.edit().putInt("com.pelrilor.extras.eventPagerIndex", mPager.getCurrentItem()).commit();
	}

	@Override
	public void handleRequestData(Bundle payload) 
	{		
		// Checks the payload for one known key after another; the first non-null parcelable
		// decides how the response is handled, and a payload with none of these keys is ignored.
		GetEventsResponse eventsResponse = payload.getParcelable("com.pelrilor.eventsResponse");
		if(eventsResponse != null)
		{
			// An empty page means the server has no more events, so the events list stops asking
			// for further pages.
			if(eventsResponse.EventInfos.size() == 0)
				mLoadEventsFurther = false;
			
			// The helper returns null when the fragment is not attached or has no view yet, so the
			// notice is skipped and the data waits in the memory provider.
			if(getEventsFragment() != null)
				getEventsFragment().onEventsLoaded();
		}
		else
		{
			GetLocationsWithUpcomingEventsResponse favoriteEventsResponse = payload.getParcelable("com.pelrilor.locations");
			if(favoriteEventsResponse != null)
			{
				if(favoriteEventsResponse.EventLocationsWithUpcomingEvents.size() == 0)
					mLoadFavoriteFurther = false;
				
				if(getFavoriteLocationsFragment() != null)
					getFavoriteLocationsFragment().onFavoriteLocationsLoaded();
			}
			else
			{
				// Both a bare Person and a GetPersonResponse end in personDataLoaded, so an update
				// result and a details result are handled the same way.
				Person person = payload.getParcelable("com.pelrilor.accountPerson");
				if(person != null)
				{
					personDataLoaded(person);
				}
				else
				{
					GetPersonResponse personResponse = payload.getParcelable("com.pelrilor.accountInfo");
					if(personResponse != null)
						personDataLoaded(personResponse.Person);
					else
					{
						GetEventsResponse visitedEventsResponse = payload.getParcelable("com.pelrilor.visitedEventsResponse");
						if (visitedEventsResponse != null)
						{
							if (visitedEventsResponse.EventInfos.size() == 0)
								mLoadVisitedEventsFurther = false;
							
							if (getVisitedEventsFragment() != null)
								getVisitedEventsFragment().onVisitedEventsLoaded();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Tells the profile tab the data is ready, then applies the person's push setting: registers
	 * with GCM when it is allowed and unregisters when it is not.
	 */
	private void personDataLoaded(Person person)
	{
		if(getUpdateUserFragment() != null)
			getUpdateUserFragment().onPersonLoaded();
		
		if(person.AllowPushNotifications)
			registerForNotifications();
		else
			unregisterForNotifications();
	}
	
	/**
	 * Sets which menu items are visible for the given pager position and redraws the notification
	 * icon with the unseen count. A position outside 0..3 leaves the visibility unchanged.
	 */
	private void invalidateMenu(int index)
	{
		if(menuSearch != null && menuEdit != null)
		{
			switch(index)
			{
				case PROFILE_FRAGMENT:
				{
					menuSearch.setVisible(false);
					menuEdit.setVisible(true);
					break;
				}
				case EVENTS_FRAGMENT:
				{
					menuSearch.setVisible(true);
					menuEdit.setVisible(false);
					break;
				}
				case LOCATIONS_FRAGMENT:
				{
					menuSearch.setVisible(false);
					menuEdit.setVisible(false);
					break;
				}
				case VISITED_EVENTS_FRAGMENT:
				{
					menuSearch.setVisible(false);
					menuEdit.setVisible(false);
					break;
				}
			}
			
			// With a positive count the icon is built from two layers: the active bell and a white
			// rectangle with the count written on it.
			int unseenNotificationsCount = mMemoryProvider.getUnseenNotificationsCount();
			if(unseenNotificationsCount > 0)
			{
				Drawable [] layers = 
					{
						getResources().getDrawable(R.drawable.action_bar_notification_active),
						ImageHelper.writeOnDrawable(this, R.drawable.white_rect, String.valueOf(unseenNotificationsCount))
					};
				LayerDrawable layerDrawable = new LayerDrawable(layers);
				// Inset arguments are left, top, right and bottom in pixels. The badge layer sits
				// 48 px from the left and 56 px above the bottom, and its -4 right inset lets it
				// reach 4 px past the right edge, so it lands at the upper right of the bell.
				layerDrawable.setLayerInset(0, 16, 24, 16, 24);
				layerDrawable.setLayerInset(1, 48, 12, -4, 56);
				menuNotifications.setIcon(layerDrawable);
			}
			else
				menuNotifications.setIcon(R.drawable.action_bar_notification_inactive);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The menu is rebuilt each time it is prepared, so the visibility and badge also follow
		// changes made while the activity stayed open.
		invalidateMenu(mPager.getCurrentItem());
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		
		// The item references are kept so that invalidateMenu can change them later without the
		// Menu object.
		menuSearch = menu.findItem(R.id.menu_search);
		menuEdit = menu.findItem(R.id.menu_edit);
		menuNotifications = menu.findItem(R.id.menu_notifications);
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		mSearchView = (SearchView) menuSearch.getActionView();
		// Connects the search widget to this activity's searchable configuration, so a submitted
		// query is handled by the system search framework.
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		mSearchView.setIconifiedByDefault(true); 
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
		    // Respond to the action bar's Up/Home button
	        case android.R.id.home:
	            // Home returns true without doing anything, because Up is turned off in onCreate.
	            break;
	
	        case R.id.menu_edit:
	        {
	        	// getUpdateUserFragment returns null when the profile tab has no view. The edit
	        	// item is visible only on that tab, which is the case this code relies on.
	        	this.getUpdateUserFragment().startEdit();
	        	
	            break;
	        }
		    
	        case R.id.menu_notifications:
	        {
	            // open notifications activity
	        	startNotificationsActivity();
	            break;
	        }
	
	        case R.id.menu_settings:
	        {
	            // open settings
	        	startSettingsActivity();
	            break;
	        }
	
	        case R.id.menu_about_mingle:
	        {
	            // start about activity
	        	startAboutActivity();
	            break;
	        }
	        
	        case R.id.menu_terms:
	        {
	        	// show terms of use
	        	startTermsActivity();
	        	break;
	        }
	        
	        case R.id.menu_like_on_fb:
	        {
	        	String url = "https://social.example/pages/sample-page";
	        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	startActivity(browserIntent);
	        	break;
	        }
	        
	        case R.id.menu_logout:
	        {
	            // log out
	        	ProgressHelper.showLogoutDialog(this, new DialogInterface.OnClickListener() {
	                    	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// On confirmation the device is unregistered from GCM and every preference
						// is cleared: the session, the saved tab index and the stored location.
						// The memory provider then drops its data before the login screen replaces
						// this one.
						GCMRegistrar.unregister(MainActivity.this);
						
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.clear();
						editor.commit();
						
						mMemoryProvider.logoutAll();
						mMemoryProvider.clearAll();
						
						// show login activity
            			startLoginActivity();
					}
				});
	            break;
	        }
	
	        default:
	        {
	            return super.onOptionsItemSelected(item);
	        }
	    }
	    return true;
	}

	@Override
	public void startEventDetailsActivity(String eventId, String eventManagerId, boolean asCheckedIn, boolean asVisited) 
	{
		Intent startEventDetails = new Intent(this, EventDetailsActivity.class);
		startEventDetails.putExtra("com.pelrilor.extras.eventId", eventId);
		startEventDetails.putExtra("com.pelrilor.extras.eventManagerId", eventManagerId);
		// Pager index 1 opens the event screen on its second tab when the user is already checked
		// in, otherwise on tab 0.
		startEventDetails.putExtra("com.pelrilor.extras.eventPagerIndex", asCheckedIn? 1 : 0); // forward directly to second tab if already checked in
		startActivity(startEventDetails);
	}

	@Override
	public void startLocationDetailsActivity(String locationId) 
	{
		Intent startLocationDetails = new Intent(this, LocationDetailsActivity.class);
		startLocationDetails.putExtra("com.pelrilor.extras.locationId", locationId);
		startActivity(startLocationDetails);
	}
	
	@Override
	public void startLoginActivity() 
	{
	    Intent openLoginActivityIntent = new Intent(this, LoginActivity.class);
	    startActivity(openLoginActivityIntent);   
	    // finish removes this activity, so going back from login does not return to the logged-out
	    // main screen.
	    finish();
	}
	
	public void startTermsActivity() 
	{
	    Intent openTermsActivityIntent = new Intent(this, TermsOfUseActivity.class);
	    startActivity(openTermsActivityIntent);   
	}
	
	private void startAboutActivity()
	{
	    Intent openAboutActivityIntent = new Intent(this, AboutActivity.class);
	    startActivity(openAboutActivityIntent);           
	}
	
	private void startNotificationsActivity()
	{
	    Intent notificationsActivityIntent = new Intent(this, NotificationsActivity.class);
	    startActivity(notificationsActivityIntent);            
	}
	
	private void startSettingsActivity()
	{
	    Intent settingsActivityIntent = new Intent(this, SettingsActivity.class);
	    startActivity(settingsActivityIntent);  
	}

	@Override
	public void getPersonDetails() 
	{
		// The listener is added before the request so the result arrives in handleRequestData.
		mRequestManager.addOnRequestFinishedListener(this);
		mRequestIds.add(mRequestManager.getPersonDetails(mMemoryProvider.getUserId()));
	}

	@Override
	public void refreshEvents() 
	{		
		// empty list and request first 10 items
		mMemoryProvider.getEventList().clear();
		
		mRequestManager.addOnRequestFinishedListener(this);
		// Uses the stored fix when one is marked loaded (a missing coordinate reads as -1);
		// otherwise it asks with 0.0/0.0.
		if(mPrefs.getBoolean("com.pelrilor.user.locationLoaded", false))
			mRequestIds.add(mRequestManager.getEvents(mPrefs.getFloat("com.pelrilor.user.locationLat", -1f), mPrefs.getFloat("com.pelrilor.user.locationLong", -1f), 0, 10));
		else
			mRequestIds.add(mRequestManager.getEvents(0.0, 0.0, 0, 10));
		mLoadEventsFurther = true;
	}

	@Override
	public void expandEventList() 
	{		
		ProgressHelper.showProgress(this);
		
		// The offset is the number of events already cached. Example: 20 loaded gives a request
		// for items 20 to 29.
		int count = mMemoryProvider.getEventList().size();
		int requestCount = 10;
		
		mRequestManager.addOnRequestFinishedListener(this);
		if(mPrefs.getBoolean("com.pelrilor.user.locationLoaded", false))
			mRequestIds.add(mRequestManager.getEvents(mPrefs.getFloat("com.pelrilor.user.locationLat", -1f), mPrefs.getFloat("com.pelrilor.user.locationLong", -1f), count, requestCount));
		else
			mRequestIds.add(mRequestManager.getEvents(0.0, 0.0, count, requestCount));
		mLoadEventsFurther = true;
	}
	
	@Override
	public boolean getLoadEventsFurther() 
	{
		return mLoadEventsFurther;
	}

	@Override
	public void gotLocation(Location location) 
	{
		// Called through locationResult when the lookup ends. The location is marked loaded even
		// when it is null, so later refreshes read the stored coordinates, which default to -1 if
		// none were ever saved.
		ProgressHelper.showProgress(this);
		
		SharedPreferences.Editor e = mPrefs.edit();
		e.putBoolean("com.pelrilor.user.locationLoading", false);
		e.putBoolean("com.pelrilor.user.locationLoaded", true);
		// With a fix, the time and coordinates are stored for the five-minute check in onCreate,
		// and the first ten events and the first ten locations are requested around that point.
		if(location != null)
		{
			e.putLong("com.pelrilor.user.locationTime", (new Date()).getTime());
			e.putFloat("com.pelrilor.user.locationLat", (float)location.getLatitude());
			e.putFloat("com.pelrilor.user.locationLong", (float)location.getLongitude());
			
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();
			
			mRequestManager.addOnRequestFinishedListener(this);
			mRequestIds.add(mRequestManager.getEvents(latitude, longitude, 0, 10));
			
			mRequestManager.addOnRequestFinishedListener(this);
			mRequestIds.add(mRequestManager.getLocations(latitude, longitude, 0, 10));
		}
		else
		{
			mRequestManager.addOnRequestFinishedListener(this);
			// With no fix, both requests use -1.0 coordinates and no time is stored, so the next
			// onCreate will try a new lookup again.
			mRequestIds.add(mRequestManager.getEvents(-1.0, -1.0, 0, 10));
			
			mRequestManager.addOnRequestFinishedListener(this);
			mRequestIds.add(mRequestManager.getLocations(-1.0, -1.0, 0, 10));
		}
		e.commit();
		
		mLoadEventsFurther = true;
		mLoadFavoriteFurther = true;
		
		// The events tab is told about the fix only if its view exists; the replies themselves
		// still arrive later through handleRequestData.
		if(getEventsFragment() != null)
			getEventsFragment().onGotLocation();
	}
	
	@Override
	public void refreshFavoriteLocations() 
	{
		// After the clear, count is 0, so requestCount is 10 + 0 = 10 and the first page is
		// fetched from offset 0.
		mMemoryProvider.getLocations().clear();
		
		int count = mMemoryProvider.getLocations().size();
		int requestCount = 10 + count;
		
		mRequestManager.addOnRequestFinishedListener(this);
		if(mPrefs.getBoolean("com.pelrilor.user.locationLoaded", false))
			mRequestIds.add(mRequestManager.getLocations(mPrefs.getFloat("com.pelrilor.user.locationLat", -1f), mPrefs.getFloat("com.pelrilor.user.locationLong", -1f), 0, requestCount));
		else
			mRequestIds.add(mRequestManager.getLocations(0.0, 0.0, 0, requestCount));
		mLoadFavoriteFurther = true;
	}

	@Override
	public void expandFavoriteLocationList() 
	{		
		ProgressHelper.showProgress(this);
		
		// Offset works as in expandEventList, but mLoadFavoriteFurther is left as is, so only an
		// empty reply or a refresh changes it.
		int count = mMemoryProvider.getLocations().size();
		int requestCount = 10;
		
		mRequestManager.addOnRequestFinishedListener(this);
		if(mPrefs.getBoolean("com.pelrilor.user.locationLoaded", false))
			mRequestIds.add(mRequestManager.getLocations(mPrefs.getFloat("com.pelrilor.user.locationLat", -1f), mPrefs.getFloat("com.pelrilor.user.locationLong", -1f), count, requestCount));
		else
			mRequestIds.add(mRequestManager.getLocations(0.0, 0.0, count, requestCount));
	}

	@Override
	public boolean getLoadFavoritesFurther() 
	{
		return mLoadFavoriteFurther;
	}

	@Override
	public void refreshVisitedEvents() 
	{
		// Visited events need no coordinates; the list is cleared and the first ten are requested
		// from offset 0.
		mMemoryProvider.getVisitedEventList().clear();
		
		ProgressHelper.showProgress(this);
		
		int count = 0;
		int requestCount = 10;
		
		mRequestManager.addOnRequestFinishedListener(this);
		mRequestIds.add(mRequestManager.getVisitedEvents(count, requestCount));
		mLoadVisitedEventsFurther = true;
	}

	@Override
	public void expandVisitedEventList() 
	{
		ProgressHelper.showProgress(this);
		
		// Requests the next ten visited events after those already cached, for example offset 10
		// once one page has loaded.
		int count = mMemoryProvider.getVisitedEventList().size();
		int requestCount = 10;
		
		mRequestManager.addOnRequestFinishedListener(this);
		mRequestIds.add(mRequestManager.getVisitedEvents(count, requestCount));
		mLoadVisitedEventsFurther = true;
	}

	@Override
	public boolean getLoadVisitedEventsFurther() 
	{
		return mLoadVisitedEventsFurther;
	}
	
	@Override
	public void updateUser(Person updatedPerson, byte[] avatar) 
	{
		ProgressHelper.showProgress(this);
		
		mRequestManager.addOnRequestFinishedListener(this);
		// The reply comes back as a Person or GetPersonResponse parcelable and goes through
		// personDataLoaded, which also reapplies the push setting.
		mRequestIds.add(mRequestManager.updatePerson(updatedPerson, avatar));
	}
	
	private void registerForNotifications() 
	{
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		
		// check if already registered
		if (StringHelper.isNullOrEmpty(regId)) 
		{ 
			GCMRegistrar.register(this, MingleApp.SENDER_ID);
		}
		else 
			Log.v(TAG, "Already registered");
	}
	
	private void unregisterForNotifications() 
	{
		// Unregisters only when GCM reports a current registration; otherwise it just logs.
		if(GCMRegistrar.isRegistered(this))
			GCMRegistrar.unregister(this);
		else
			Log.v(TAG, "Already unregistered");
	}
	
	private UserDetailsFragment getUpdateUserFragment() 
	{
		// FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>", so
		// this finds the one at PROFILE_FRAGMENT. A fragment with no view is treated as absent, so
		// callers can skip UI calls.
		UserDetailsFragment f = (UserDetailsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + PROFILE_FRAGMENT);
		if (f == null || f.getView() == null)
		    return null;
		return f;
	}
	
	private EventsFragment getEventsFragment() 
	{
		EventsFragment f = (EventsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + EVENTS_FRAGMENT);
		if (f == null || f.getView() == null)
		    return null;
		return f;
	}
	
	private EventFavoritesFragment getFavoriteLocationsFragment() 
	{
		EventFavoritesFragment f = (EventFavoritesFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + LOCATIONS_FRAGMENT);
		if (f == null || f.getView() == null)
		    return null;
		return f;
	}
	
	private VisitedEventsFragment getVisitedEventsFragment()
	{
		VisitedEventsFragment f = (VisitedEventsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + VISITED_EVENTS_FRAGMENT);
		if (f == null || f.getView() == null)
		    return null;
		return f;
	}
	
	/**
	 * Builds the four tab fragments on demand and gives their titles; positions follow the
	 * *_FRAGMENT constants.
	 */
	class MainFragmentAdapter extends FragmentPagerAdapter 
	{
        /**
         * Titles come from resources in pager order, and their count sets getCount to 4.
         */
        protected final String[] CONTENT = new String[] { getResources().getString(R.string.tab_settings), getResources().getString(R.string.tab_events), getResources().getString(R.string.tab_favorites), getResources().getString(R.string.tab_visited) };
        private final int mCount = CONTENT.length;

        public MainFragmentAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) 
        {
        	ImageCacheSherlockFragment fragment;
        	
        	// Positions 0 to 3 map to the four tab fragments. With a count of 4 the pager never
        	// asks for the default case.
        	switch(position)
        	{	        		
        		case PROFILE_FRAGMENT:
        			fragment = UserDetailsFragment.newInstance();
        			break;
        		case EVENTS_FRAGMENT:
        			fragment = EventsFragment.newInstance();
        			break;
        		case LOCATIONS_FRAGMENT:
        			fragment = EventFavoritesFragment.newInstance();
        			break;
        		case VISITED_EVENTS_FRAGMENT:
        			fragment = VisitedEventsFragment.newInstance();
        			break;
        		default:
        			fragment = null;
        			break;
        	}
        	
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) 
        {
            // The modulo keeps the index in range. Example: position 5 gives 5 % 4 = 1, the events
            // title.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() 
        {
            return mCount;
        }
    }
}
