/*
 * Lighter event summary read from service XML and passed between Android components as a Parcel.
 * It has no check-in code, guest count or manager object. The Parcel constructor must read fields
 * in the same order writeToParcel writes them, and that order differs from the one Event uses, so
 * the two types' parcels are not interchangeable. CREATOR is the entry point Android uses to
 * rebuild an instance.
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
import org.simpleframework.xml.convert.Convert;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="NoctEventInfo", strict=false)
public class NoctEventInfo implements Parcelable {
	
	@Element(required = false)
	public String Id;
	@Element(required = false)
	public String ImageRef;
	@Element(required = false)
	public String EventManagerId;
	@Element(required = false)
	public String EventLocationId;
	
	
	
	/**
	 * Missing elements leave these primitives false, so false can mean either no or absent.
	 */
	@Element(required = false)
	public boolean IsActivePersonCheckedIn;
	@Element(required = false)
	public boolean IsFavorite;
	@Element(required = false)
	public boolean IsEventVisited;
	
	@Element(required = false)
	public EventLocation EventLocation;
	@Element(required = false)
	public String EventName;
	@Element(required = false)
	public String Description;
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date BeginTime;
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date EndTime;
	
	
	@Element(required = false)
	public boolean CanGuestsCheckIn;
	
	public NoctEventInfo() { }
	
	/**
	 * Reads mirror writeToParcel step by step: strings, three flag bytes, the nested location,
	 * name and description, two dates, then the last flag byte.
	 */
	public NoctEventInfo(Parcel in) {
		Id = in.readString();
		ImageRef = in.readString();
		EventManagerId = in.readString();
		EventLocationId = in.readString();
		IsActivePersonCheckedIn = (in.readByte() == 1);
		IsFavorite = (in.readByte() == 1);
		IsEventVisited = (in.readByte() == 1);
		// Uses EventLocation's class loader so the Parcel can locate that type's CREATOR for the
		// nested object.
		EventLocation = in.readParcelable(EventLocation.class.getClassLoader());
		EventName = in.readString();
		Description = in.readString();
		// Each date comes back from its millisecond value, the same long that writeToParcel takes
		// from getTime.
		BeginTime = new Date(in.readLong());
		EndTime = new Date(in.readLong());
		// CanGuestsCheckIn is written last, so it is read last. Moving it here without moving it
		// in writeToParcel would misread the stream.
		CanGuestsCheckIn = (in.readByte() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here fixes the parcel layout the Parcel constructor depends on.
		dest.writeString(Id);
		dest.writeString(ImageRef);
		dest.writeString(EventManagerId);
		dest.writeString(EventLocationId);
		// Flags are written as 1 or 0, matching the == 1 check on read.
		dest.writeByte((byte) (IsActivePersonCheckedIn ? 1 : 0));
		dest.writeByte((byte) (IsFavorite ? 1 : 0));
		dest.writeByte((byte) (IsEventVisited ? 1 : 0));
		dest.writeParcelable(EventLocation, flags);
		dest.writeString(EventName);
		dest.writeString(Description);
		dest.writeLong(BeginTime.getTime());
		dest.writeLong(EndTime.getTime());
		dest.writeByte((byte) (CanGuestsCheckIn ? 1 : 0));
	}
	
	/**
	 * Android calls createFromParcel to rebuild one instance and newArray to allocate a typed
	 * array.
	 */
	public static final Parcelable.Creator<NoctEventInfo> CREATOR = new Parcelable.Creator<NoctEventInfo>() {
		public NoctEventInfo createFromParcel(Parcel in) {
			return new NoctEventInfo(in);
		}
		
		public NoctEventInfo[] newArray(int size) {
			return new NoctEventInfo[size];
		}
	};
}
