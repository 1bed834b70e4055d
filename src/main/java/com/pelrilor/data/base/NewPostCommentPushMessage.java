/*
 * Maps a push message carrying event details, the commenting person and a post from namespaced
 * XML, with every element optional and unknown elements ignored, and makes it Parcelable. Its
 * first five fields and their parcel slots match those of the other push message classes here. The
 * Parcel constructor must read the eleven fields in the order writeToParcel writes them, with the
 * timestamp stored as epoch milliseconds.
 */
package com.pelrilor.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.util.DateConverter;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(strict=false, name="NewPostCommentPushMessage")
public class NewPostCommentPushMessage implements Parcelable {
	// Properties
	@Element(required = false)
	public String EventId;
	
	@Element(required = false)
	public String EventLocationId;

	@Element(required = false)
	public String EventLocationName;
	
	@Element(required = false)
	public String EventName;
	
	/**
	 * DateConverter parses this from the XML text. It stays null when the element is absent and is
	 * then parcelled as 0.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date MessageTimestamp;
	
	@Element(required = false)
	public String CommentedByImageRef;
	
	@Element(required = false)
	public String CommentedByPersonDisplayName;
	
	@Element(required = false)
	public String CommentedByPersonEmail;
	
	@Element(required = false)
	public String CommentedByPersonId;
	
	@Element(required = false)
	public String PostContent;
	
	@Element(required = false)
	public String PostId;
	
	
	// Constructors
    public NewPostCommentPushMessage() {
    }

    // Parselable Constructor
    public NewPostCommentPushMessage(Parcel in) {

    	this.EventId = in.readString();
    	this.EventLocationId = in.readString();
    	this.EventLocationName = in.readString();
    	this.EventName = in.readString();
    	// Never null after unparcelling, because a null timestamp was written as 0 and comes back
    	// as the epoch-zero Date.
    	this.MessageTimestamp = new Date(in.readLong());
    	this.CommentedByImageRef = in.readString();
    	this.CommentedByPersonDisplayName = in.readString();
    	this.CommentedByPersonEmail = in.readString();
    	this.CommentedByPersonId = in.readString();
    	// PostContent comes before PostId here and in writeToParcel. A new field must be added at
    	// the same position in both methods.
    	this.PostContent = in.readString();
    	this.PostId = in.readString();
    }

	public int describeContents() {
		return 0;
	}
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 
    	dest.writeString(this.EventId);
    	dest.writeString(this.EventLocationId);
    	dest.writeString(this.EventLocationName);
    	dest.writeString(this.EventName);
    	// Only the timestamp needs a null check, because writeString accepts null strings
    	// directly.
    	dest.writeLong(this.MessageTimestamp == null ? 0 : this.MessageTimestamp.getTime());
    	dest.writeString(this.CommentedByImageRef);
    	dest.writeString(this.CommentedByPersonDisplayName);
    	dest.writeString(this.CommentedByPersonEmail);
    	dest.writeString(this.CommentedByPersonId);
    	dest.writeString(this.PostContent);
    	dest.writeString(this.PostId);
	 }

	 // Implements the Parselable Constructor
	 public static final Creator<NewPostCommentPushMessage> CREATOR = new Creator<NewPostCommentPushMessage>() {
		 @Override
		 public NewPostCommentPushMessage createFromParcel(Parcel in) {
		     return new NewPostCommentPushMessage(in); 
		 }
		     
		 @Override
		 public NewPostCommentPushMessage[] newArray(int size) {
		     return new NewPostCommentPushMessage[size];
		 }
	 };
}
