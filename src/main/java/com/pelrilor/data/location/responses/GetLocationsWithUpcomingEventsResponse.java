/*
 * Simple XML reads a location list response into this class, and it implements Parcelable so it
 * can be passed between Android components. The parceled form holds only the list of locations,
 * written and then read back with the typed-list calls. Nothing else, including anything inherited
 * from Response, is written here.
 */
package com.pelrilor.data.location.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.location.EventLocationWithUpcomingEvents;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetLocationsResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetLocationsWithUpcomingEventsResponse extends Response implements Parcelable {
	public GetLocationsWithUpcomingEventsResponse(){
        // The list starts out empty, so the field is non-null even when the optional element is
        // missing from the XML.
        EventLocationsWithUpcomingEvents = new ArrayList<EventLocationWithUpcomingEvents>();
    }
    
    public GetLocationsWithUpcomingEventsResponse(Parcel in){
    	EventLocationsWithUpcomingEvents = new ArrayList<EventLocationWithUpcomingEvents>();
    	// This must mirror writeTypedList in writeToParcel. Each entry is rebuilt through the
    	// element type's CREATOR, in the same order it was written.
    	in.readTypedList(EventLocationsWithUpcomingEvents, EventLocationWithUpcomingEvents.CREATOR);
    }
    
    public static final Parcelable.Creator<GetLocationsWithUpcomingEventsResponse> CREATOR = new Parcelable.Creator<GetLocationsWithUpcomingEventsResponse>() {
        public GetLocationsWithUpcomingEventsResponse createFromParcel(Parcel in) {
            return new GetLocationsWithUpcomingEventsResponse(in);
        }

        public GetLocationsWithUpcomingEventsResponse[] newArray(int size) {
            return new GetLocationsWithUpcomingEventsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeTypedList(EventLocationsWithUpcomingEvents);
    }
    
    /**
     * The list is optional, so a reply with no list still parses and keeps the empty list from the
     * constructor.
     */
    @ElementList(required = false)
    public ArrayList<EventLocationWithUpcomingEvents> EventLocationsWithUpcomingEvents;
}
