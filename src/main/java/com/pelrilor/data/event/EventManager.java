package com.pelrilor.data.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.Person;

/**
 * Adds no fields. Person writes and reads the parcel; the own CREATOR makes a parcel read back as
 * an EventManager.
 */
public class EventManager extends Person {

	public EventManager() { }
	
	public EventManager(Parcel in) { 
		super(in);
	}

	public static final Parcelable.Creator<EventManager> CREATOR = new Parcelable.Creator<EventManager>() {
		public EventManager createFromParcel(Parcel in) {
			return new EventManager(in);
		}

		public EventManager[] newArray(int size) {
			return new EventManager[size];
		}
	};
	
}
