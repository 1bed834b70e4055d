package com.pelrilor.data.event;

import android.os.Parcel;

import com.pelrilor.data.base.Person;

/**
 * Adds no fields. Parceling is handled entirely by Person.
 */
public class EventManager extends Person {

	public EventManager() { }
	
	public EventManager(Parcel in) { 
		super(in);
	}
	
}
