/*
 * Declares the operations a main screen offers its parts: refreshing and paging events, visited
 * events and favorite locations, opening login, location and event screens, updating the user with
 * a photo, fetching person details and receiving a location fix.
 */
package com.pelrilor.interfaces;

import android.location.Location;

import com.pelrilor.data.base.Person;

public interface IMainActivity {
	void refreshEvents();
    boolean getLoadEventsFurther();
    void expandEventList();
    
    void refreshVisitedEvents();
    boolean getLoadVisitedEventsFurther();
    void expandVisitedEventList();
    
    void refreshFavoriteLocations();
    boolean getLoadFavoritesFurther();
    void expandFavoriteLocationList();
    
    void startLoginActivity();
    
    void startLocationDetailsActivity(String locationId);
    
    void startEventDetailsActivity(String eventId, String eventManagerId, boolean asCheckedIn, boolean asVisited);
    
	void updateUser(Person person, byte[] photo);
	
	void getPersonDetails();
	
	void gotLocation(Location location);
}
