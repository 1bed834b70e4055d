/*
 * Models a person record bound by Simple XML from optional elements, using converters for dates
 * and gender and holding a nested Address, and makes it Parcelable. The Parcel constructor and
 * writeToParcel share one fixed layout that does not follow the field declaration order, so both
 * must change together. Parcelling normalises some values: null dates become the epoch-zero Date,
 * a null IsActive becomes false and a null Gender becomes None.
 */
package com.pelrilor.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.util.DateConverter;
import com.pelrilor.data.util.GenderConverter;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(strict=false, name="Person")
public class Person implements Parcelable {

	// Properties
	@Element(required = false)    
	public String Id;
	
	@Element(required = false)    
	public String DisplayName;
	
	@Element(required = false)    
	public String Email;
	
	@Element(required = false)    
	public String ImageRef;
	
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date RegistrationTime;
	
	/**
	 * This is a Boolean, unlike the primitive flags below, so it can be null after XML binding. A
	 * parcel round trip turns null into false.
	 */
	@Element(required = false)    
	public Boolean IsActive;
	
	@Element(required = false)    
	public boolean IsAvailableForChat; 
	
	@Element(required = false)    
	public boolean PublishPostsToFacebook; 

	@Element(required = false)    
	public boolean AllowPushNotifications; 

	@Element(required = false)
	@Convert(DateConverter.class)
	public Date DateOfBirth; 

	// The field name is the serialized element name
	@Element(required = false)
	@Convert(GenderConverter.class)
	public Gender Gender; 

	@Element(required = false)    
	public String MobilePhone; 

	@Element(required = false)    
	public Address Address;

	/// <summary>
	/// A brief description describing the person
	/// </summary>
	@Element(required = false)    
	public String AboutMe;

	// Runtime 
	public boolean IsBlocked;
	
	// Constructors
    public Person() {
    	// Both start non-null, and XML binding or a parcel may replace them later.
    	Address = new Address();
    	AboutMe = "";
    }

    // Parselable Constructor
    public Person(Parcel in) {

        this.Id = in.readString();
        this.DisplayName = in.readString();
        this.Email = in.readString();
        this.ImageRef = in.readString();
        this.RegistrationTime = new Date(in.readLong());
        this.IsActive = in.readInt() == 1;
        // AboutMe sits right after IsActive in the parcel, not where it is declared, and
        // writeToParcel uses the same slot.
        this.AboutMe = in.readString();
        this.IsAvailableForChat = in.readInt() == 1;
        this.PublishPostsToFacebook = in.readInt() == 1;
        this.AllowPushNotifications = in.readInt() == 1;
        // Address's class loader lets the platform load the class named by writeParcelable. A null
        // Address reads back as null.
        this.Address = in.readParcelable(Address.class.getClassLoader());
        this.DateOfBirth = new Date(in.readLong());
    	String gender = in.readString(); 
    	// A null name means no gender was written. An unrecognised name makes valueOf throw
    	// IllegalArgumentException.
    	if(gender != null) {
    		this.Gender = Gender.valueOf(gender);
    	} else {
        	this.Gender = Gender.None;
    	}
        this.MobilePhone = in.readString();
    }

	public int describeContents() {
		return 0;
	}
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 
		 dest.writeString(this.Id);
		 dest.writeString(this.DisplayName);
		 dest.writeString(this.Email);
		 dest.writeString(this.ImageRef);
		 dest.writeLong(this.RegistrationTime == null ? 0 : this.RegistrationTime.getTime());
		 dest.writeInt(Boolean.TRUE.equals(this.IsActive) ? 1 : 0);
		 dest.writeString(this.AboutMe);
		 dest.writeInt(this.IsAvailableForChat ? 1 : 0);
		 dest.writeInt(this.PublishPostsToFacebook ? 1 : 0);
		 dest.writeInt(this.AllowPushNotifications ? 1 : 0);
		 dest.writeParcelable(this.Address, flags);
		 dest.writeLong(this.DateOfBirth == null ? 0 : this.DateOfBirth.getTime());
		 // Written by name, so the reader depends on the Gender constant names staying the same.
		 dest.writeString(this.Gender == null ? null : this.Gender.name());
		 dest.writeString(this.MobilePhone);
	 }


	 // Implements the Parselable Constructor
	 public static final Creator<Person> CREATOR = new Creator<Person>() {
		 @Override
		 public Person createFromParcel(Parcel in) {
		     return new Person(in); 
		 }
		     
		 @Override
		 public Person[] newArray(int size) {
		     return new Person[size];
		 }
	 };
}
