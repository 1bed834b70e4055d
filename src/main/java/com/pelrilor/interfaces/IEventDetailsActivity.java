/*
 * Declares the operations an event-details screen offers its parts: showing and paging
 * notifications, guests and posts, checking in, favoriting the event's location, editing
 * notifications, blocking guests, liking posts and opening location or person screens.
 */
package com.pelrilor.interfaces;

public interface IEventDetailsActivity {

	void expandNotifications();
	void startCreatePostActivity();
	void checkIn();
	void expandGuests();
	void addFavoriteLocation();
	void removeFavoriteLocation();
	void refreshNotifications();
	void startLocationDetailsActivity(String eventLocationId);
    void expandPostList();
    void loadPosts();
    boolean getLoadPostsFurther();
    void loadGuests();
    boolean getLoadGuestsFurther();
    void startPersonDetailsActivity(String personId);
    void deletePost(String postId);
	String getSelectedEventId();
	void deleteNotification(String notificationId);
	void updateNotification(String notificationId, String message);
	boolean getLoadNotificationsFurther();
	void blockGuest(String guestId);
	void unblockGuest(String guestId);
	void likePost(String guestId, String postId);
	void unlikePost(String guestId, String postId);
}
