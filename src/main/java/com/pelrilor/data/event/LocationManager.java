/*
 * Person subtype that adds no fields. Its Parcel constructor hands the whole read to Person.
 */
package com.pelrilor.data.event;

import android.os.Parcel;

import com.pelrilor.data.base.Person;

public class LocationManager extends Person{

	public LocationManager() { }
	
	public LocationManager(Parcel in) { 
		super(in);
	}
}
