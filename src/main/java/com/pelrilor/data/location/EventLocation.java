/*
 * Holds one venue's details as read from the EventLocation XML element and lets them travel
 * between Android components as a Parcelable. Every mapped field is optional, so missing elements
 * leave strings and nested objects null and numbers zero or false. The Parcel constructor and
 * writeToParcel must handle the fields in the same order and with the same types; CREATOR rebuilds
 * instances through that constructor.
 */
package com.pelrilor.data.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.Album;
import com.pelrilor.data.event.LocationManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="EventLocation", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class EventLocation implements Parcelable {
	@Element(required=false)
	public String Id;
	
	@Element(required=false)
	public String Name;
	
	@Element(required=false)
	public String ImageRef;
	
	@Element(required=false)
	public boolean IsFavorite;
	
	@Element(required=false)
	public String Description;
	
	@Element(required=false)
	public Album Album;
	
	@Element(required=false)
	public String Street;
	
	@Element(required=false)
	public String City;
	
	@Element(required=false)
	public String Country;
	
	/**
	 * Reads as 0.0 when absent, so a missing coordinate looks the same as one at zero; the same
	 * holds for Longitude, UtmEast and UtmNorth.
	 */
	@Element(required=false)
	public double Latitude;
	
	@Element(required=false)
	public double Longitude;
	
	@Element(required=false)
	public double UtmEast;
	
	@Element(required=false)
	public double UtmNorth;
	
	@Element(required=false)
	public String LocationManagerId;
	
	@Element(required=false)
	public LocationManager LocationManager;
	
	/**
	 * Leaves every field at its Java default until it is assigned.
	 */
	public EventLocation() {
		
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them.
	 */
	public EventLocation(Parcel in) {		
		this.Id = in.readString();
		this.Name = in.readString();
		this.ImageRef = in.readString();
		// The boolean travels as one byte: 1 means true and any other value false.
		this.IsFavorite = in.readByte() == 1;
		this.Description = in.readString();
		// Nested parcelables are read with their own class's loader so the type can be resolved; a
		// null written on the other side comes back as null.
		this.Album = in.readParcelable(Album.class.getClassLoader());
		this.Street = in.readString();
		this.City = in.readString();
		this.Country = in.readString();
		this.Latitude = in.readDouble();
		this.Longitude = in.readDouble();
		this.UtmEast = in.readDouble();
		this.UtmNorth = in.readDouble();
		this.LocationManagerId = in.readString();
		this.LocationManager = in.readParcelable(LocationManager.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Id);
		dest.writeString(this.Name);
		dest.writeString(this.ImageRef);
		// Writes 1 or 0 to match the byte comparison in the Parcel constructor.
		dest.writeByte(this.IsFavorite ? (byte) 1 : (byte) 0);
		dest.writeString(this.Description);
		dest.writeParcelable(this.Album, flags);
		dest.writeString(this.Street);
		dest.writeString(this.City);
		dest.writeString(this.Country);
		dest.writeDouble(this.Latitude);
		dest.writeDouble(this.Longitude);
		dest.writeDouble(this.UtmEast);
		dest.writeDouble(this.UtmNorth);
		dest.writeString(this.LocationManagerId);
		dest.writeParcelable(this.LocationManager, flags);
	}
	
	/**
	 * Android finds this static field by name when it recreates instances from a parcel.
	 */
	public static final Parcelable.Creator<EventLocation> CREATOR = new Parcelable.Creator<EventLocation>() {
		public EventLocation createFromParcel(Parcel in) {
			return new EventLocation(in);
		}

		// Returns an array of the requested size, with every slot null.
		public EventLocation[] newArray(int size) {
			return new EventLocation[size];
		}
	};	
}
