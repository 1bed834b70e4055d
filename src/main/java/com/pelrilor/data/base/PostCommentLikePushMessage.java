/*
 * Maps a push message with event details, the liking person, a post comment and its post from
 * namespaced XML, where every element is optional and unknown elements are skipped, and makes it
 * Parcelable. Its first five fields match the other push message classes in both XML and parcel
 * position. The eleven strings are parcelled as they are and the timestamp as epoch milliseconds.
 * The Parcel constructor must read all twelve fields in writeToParcel's order.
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
@Root(strict=false, name="PostCommentLikePushMessage")
public class PostCommentLikePushMessage implements Parcelable {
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
	 * DateConverter parses this from the XML. A missing element leaves it null, and it is then
	 * parcelled as 0.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date MessageTimestamp;
	
	@Element(required = false)
	public String LikedByImageRef;
	
	@Element(required = false)
	public String LikedByPersonDisplayName;
	
	@Element(required = false)
	public String LikedByPersonEmail;
	
	@Element(required = false)
	public String LikedByPersonId;
	
	@Element(required = false)
	public String PostCommentContent;
	
	@Element(required = false)
	public String PostCommentId;
	
	@Element(required = false)
	public String PostId;
	
	
	// Constructors
    public PostCommentLikePushMessage() {
    }

    // Parselable Constructor
    public PostCommentLikePushMessage(Parcel in) {

    	this.EventId = in.readString();
    	this.EventLocationId = in.readString();
    	this.EventLocationName = in.readString();
    	this.EventName = in.readString();
    	// A null timestamp was written as 0, so this is always a Date, the epoch-zero one when
    	// none was set.
    	this.MessageTimestamp = new Date(in.readLong());
    	this.LikedByImageRef = in.readString();
    	this.LikedByPersonDisplayName = in.readString();
    	this.LikedByPersonEmail = in.readString();
    	this.LikedByPersonId = in.readString();
    	// The comment's content and id come before PostId, and writeToParcel keeps the same
    	// three-field order.
    	this.PostCommentContent = in.readString();
    	this.PostCommentId = in.readString();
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
    	// A long cannot be null, so 0 marks a missing time and cannot be told apart from a real
    	// epoch-zero value.
    	dest.writeLong(this.MessageTimestamp == null ? 0 : this.MessageTimestamp.getTime());
    	dest.writeString(this.LikedByImageRef);
    	dest.writeString(this.LikedByPersonDisplayName);
    	dest.writeString(this.LikedByPersonEmail);
    	dest.writeString(this.LikedByPersonId);
    	dest.writeString(this.PostCommentContent);
    	dest.writeString(this.PostCommentId);
    	dest.writeString(this.PostId);
	 }

	 // Implements the Parselable Constructor
	 public static final Creator<PostCommentLikePushMessage> CREATOR = new Creator<PostCommentLikePushMessage>() {
		 @Override
		 public PostCommentLikePushMessage createFromParcel(Parcel in) {
		     return new PostCommentLikePushMessage(in); 
		 }
		     
		 @Override
		 public PostCommentLikePushMessage[] newArray(int size) {
		     return new PostCommentLikePushMessage[size];
		 }
	 };
}
