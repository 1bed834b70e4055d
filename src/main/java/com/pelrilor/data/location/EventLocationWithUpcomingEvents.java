/*
 * Pairs a venue with its upcoming events, mapped from XML and made Parcelable so both can be
 * passed between Android components. The parcel holds the location first and the typed event list
 * second, and the Parcel constructor reads them back in that order.
 */
package com.pelrilor.data.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.event.NoctEventInfo;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="EventLocationWithUpcomingEvents", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class EventLocationWithUpcomingEvents implements Parcelable {
	@Element(required=false)
	public EventLocation EventLocation;
	
	/**
	 * Required list: a reply lacking UpcomingNoctEvents fails to deserialize.
	 */
	@ElementList
	public ArrayList<NoctEventInfo> UpcomingNoctEvents;
	
	public EventLocationWithUpcomingEvents() {
		
	}
	
	public EventLocationWithUpcomingEvents(Parcel in) {
		// Null if the writer had no location, because writeParcelable records nulls.
		this.EventLocation = in.readParcelable(EventLocation.class.getClassLoader());
		
		// readTypedList fills an existing list, so one is created first; each entry is rebuilt
		// through NoctEventInfo's CREATOR.
		this.UpcomingNoctEvents = new ArrayList<NoctEventInfo>();
		in.readTypedList(this.UpcomingNoctEvents, NoctEventInfo.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.EventLocation, flags);
		
		// Each entry is written by its own writeToParcel, matching the CREATOR-based read in the
		// constructor.
		dest.writeTypedList(this.UpcomingNoctEvents);
	}
	
	public static final Parcelable.Creator<EventLocationWithUpcomingEvents> CREATOR = new Parcelable.Creator<EventLocationWithUpcomingEvents>() {
		public EventLocationWithUpcomingEvents createFromParcel(Parcel in) {
			return new EventLocationWithUpcomingEvents(in);
		}

		public EventLocationWithUpcomingEvents[] newArray(int size) {
			return new EventLocationWithUpcomingEvents[size];
		}
	};	
}
