/*
 * Event record that the app maps from service XML through Simple XML and also passes between
 * Android components as a Parcel. Every XML element is optional, dates go through DateConverter,
 * and the nested manager and location are read as child elements. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order. CREATOR is what the platform calls
 * to rebuild an Event from a Parcel.
 */
package com.pelrilor.data.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.location.EventLocation;
import com.pelrilor.data.util.DateConverter;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.convert.Convert;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="Event", strict=false)
public class Event implements Parcelable {

	@Element(required = false)
	public String Id;
	@Element(required = false)
	public String EventName;
	@Element(required = false)
	public String Description;
	@Element(required = false)
	public String ImageRef;
	
	@Element(required = false)
	public boolean IsActivePersonCheckedIn;
	@Element(required = false)
	public boolean IsFavorite;
	@Element(required = false)
	public boolean IsEventVisited;
	@Element(required = false)
	public boolean CanGuestsCheckIn;
	@Element(required = false)
	public int CheckInCode;

	/**
	 * True only for a positive code. A missing element leaves the int at 0, so 0 means no code,
	 * and a negative value such as -1 also gives false.
	 */
	public boolean hasCheckInCode() {
		return CheckInCode > 0;
	}

	/**
	 * The XML mapping skips this field, yet it survives a Parcel round trip through writeToParcel
	 * and the Parcel constructor.
	 */
	@Transient
	public int GuestCount;

	@Element(required=false)
	public String EventManagerId;
	@Element(required = false)
	public EventManager EventManager;
	@Element(required=false)
	@Convert(DateConverter.class)
	public Date BeginTime;
	@Element(required=false)
	@Convert(DateConverter.class)
	public Date EndTime;
	@Element(required=false)
	public String EventLocationId;
	@Element(required=false)
	public EventLocation EventLocation;
	
	public Event() {}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. A single mismatch would shift
	 * every later read onto the wrong field.
	 */
	public Event(Parcel in) {
		  Id = in.readString();
		  EventName = in.readString();
		  Description = in.readString();
		  ImageRef = in.readString();
		  // Each boolean travels as one byte: 1 reads back as true, and any other byte reads back
		  // as false.
		  IsActivePersonCheckedIn = (in.readByte() == 1);
		  IsFavorite = (in.readByte() == 1);
		  IsEventVisited = (in.readByte() == 1);
		  CanGuestsCheckIn = (in.readByte() == 1);
		  CheckInCode = in.readInt();
		  GuestCount = in.readInt();
		  EventManagerId = in.readString();
		  // The class loader lets the Parcel find EventManager's CREATOR when it rebuilds the
		  // nested object.
		  EventManager = in.readParcelable(EventManager.class.getClassLoader());
		  // Dates travel as milliseconds since the epoch, so the rebuilt Date holds the same
		  // instant that getTime wrote.
		  BeginTime = new Date(in.readLong());
		  EndTime = new Date(in.readLong());
		  EventLocationId = in.readString();
		  EventLocation = in.readParcelable(EventLocation.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Id);
		dest.writeString(EventName);
		dest.writeString(Description);
		dest.writeString(ImageRef);
		// Writes 1 for true and 0 for false, which is what the == 1 test on read expects.
		dest.writeByte((byte) (IsActivePersonCheckedIn ? 1 : 0));
		dest.writeByte((byte) (IsFavorite ? 1 : 0));
		dest.writeByte((byte) (IsEventVisited ? 1 : 0));
		dest.writeByte((byte) (CanGuestsCheckIn ? 1 : 0));
		dest.writeInt(CheckInCode);
		dest.writeInt(GuestCount);
		dest.writeString(EventManagerId);
		dest.writeParcelable(EventManager, flags);
		// Stores each date as a long from getTime, which the Parcel constructor turns back into a
		// Date.
		dest.writeLong(BeginTime.getTime());
		dest.writeLong(EndTime.getTime());
		dest.writeString(EventLocationId);
		dest.writeParcelable(EventLocation, flags);
	}
	
	/**
	 * Android uses this to rebuild an Event from a Parcel or to size an array of them. Both
	 * methods forward to the matching constructor or array allocation.
	 */
	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}
		
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};
}
