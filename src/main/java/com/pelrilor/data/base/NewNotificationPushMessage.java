/*
 * Maps one notification push message from namespaced XML, where every element is optional and
 * unknown elements are skipped, and lets it travel between Android components as a Parcelable.
 * Strings go into the parcel as they are, and the Date is flattened to epoch milliseconds.
 * writeToParcel and the Parcel constructor must list the seven fields in the same order.
 */
package com.pelrilor.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.util.DateConverter;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(strict=false, name="NewNotificationPushMessage")
public class NewNotificationPushMessage implements Parcelable {

	// Properties
	@Element(required = false)
	public String EventId;

	@Element(required = false)
	public String EventLocationId;
	
	@Element(required = false)
	public String EventLocationName;
	
	@Element(required = false)
	public String EventName;
	
	/**
	 * DateConverter turns the XML text into a Date. If the element is missing, the field stays
	 * null.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date MessageTimestamp;
	
	@Element(required = false)
	public String NotificationId;
	
	@Element(required = false)
	public String NotificationMessage;
	
	// Constructors
    public NewNotificationPushMessage() {
    }

    // Parselable Constructor
    public NewNotificationPushMessage(Parcel in) {

    	this.EventId = in.readString();
    	this.EventLocationId = in.readString();
    	this.EventLocationName = in.readString();
    	this.EventName = in.readString();
    	// A null timestamp was written as 0, so it comes back as the epoch-zero Date, never as
    	// null.
    	this.MessageTimestamp = new Date(in.readLong()); 
    	this.NotificationId = in.readString();
    	this.NotificationMessage = in.readString();
    }

	public int describeContents() {
		return 0;
	}
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 
    	dest.writeString(this.EventId);
    	dest.writeString(this.EventLocationId);
    	dest.writeString(this.EventLocationName);
    	dest.writeString(this.EventName);
    	// A long cannot hold null, so 0 marks a missing time, and readers cannot tell it from a
    	// real epoch-zero time.
    	dest.writeLong(this.MessageTimestamp == null ? 0 : this.MessageTimestamp.getTime());
    	dest.writeString(this.NotificationId);
    	dest.writeString(this.NotificationMessage);
	 }

	 // Implements the Parselable Constructor
	 public static final Creator<NewNotificationPushMessage> CREATOR = new Creator<NewNotificationPushMessage>() {
		 @Override
		 public NewNotificationPushMessage createFromParcel(Parcel in) {
		     return new NewNotificationPushMessage(in); 
		 }
		     
		 @Override
		 public NewNotificationPushMessage[] newArray(int size) {
		     return new NewNotificationPushMessage[size];
		 }
	 };
}
