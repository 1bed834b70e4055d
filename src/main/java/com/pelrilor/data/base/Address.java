/*
 * Holds a postal address that Simple XML binds from optional, namespaced child elements and that
 * Android can pass between components as a Parcelable. The Parcel constructor and writeToParcel
 * mirror each other field by field, and CREATOR hands that constructor to the platform.
 */
package com.pelrilor.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * strict=false lets unknown elements in the XML pass without error, and every field below may be
 * absent.
 */
@Root(strict=false, name="Address")
@Namespace(prefix="a", reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class Address implements Parcelable {
	
	// Properties
		@Element(required = false)
		@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities")    
		public String City;

		@Element(required = false)
		@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities")    
		public String Country;

		@Element(required = false)
		@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities")    
		public String PostalCode;

		@Element(required = false)
		@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities")    
		public String StreetAndNumber;
		
		// Constructors
	    public Address() {
	    	// Fields start as empty strings, so an element missing from the XML leaves "" in place
	    	// of null.
	    	City = "";
	    	Country = "";
	    	PostalCode = "";
	    	StreetAndNumber = "";
	    }

	    // Parselable Constructor
	    public Address(Parcel in) {
	    	// Reads in the same order writeToParcel writes: City, Country, PostalCode,
	    	// StreetAndNumber. Swapping either side shifts values into the wrong fields.
	    	City = in.readString();
	    	Country = in.readString();
	    	PostalCode = in.readString();
	    	StreetAndNumber = in.readString();
	    }
	    
		public int describeContents() {
				return 0;
		}
		 @Override
		 public void writeToParcel(Parcel dest, int flags) {
	    	// writeString accepts null, so a null field comes back as null, not as the default
	    	// constructor's "".
	    	dest.writeString(this.City);
	    	dest.writeString(this.Country);
	    	dest.writeString(this.PostalCode);
	    	dest.writeString(this.StreetAndNumber);
		 }


		 // Implements the Parselable Constructor
		 public static final Creator<Address> CREATOR = new Creator<Address>() {
			 @Override
			 public Address createFromParcel(Parcel in) {
			     return new Address(in); 
			 }
			     
			 @Override
			 public Address[] newArray(int size) {
			     return new Address[size];
			 }
		 };
}
