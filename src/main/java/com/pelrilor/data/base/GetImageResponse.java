/*
 * Carries an image's bytes with its container and reference so they can cross Android component
 * boundaries as a Parcelable. The Parcel constructor reads back what writeToParcel wrote, and
 * CREATOR gives the platform that constructor.
 */
package com.pelrilor.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.enumeration.ImageContainer;

public class GetImageResponse implements Parcelable {

	public ImageContainer Container;

	public String ImageRef;

	public byte[] Image;
	
	
	// Constructors
    public GetImageResponse(ImageContainer container, String imageRef, byte[] image) {
        this.Container = container;
        this.ImageRef = imageRef;
        this.Image = image;
    }	

    // Parselable Constructor
    public GetImageResponse(Parcel in) {
        // The read order must match writeToParcel: the container's name, ImageRef, then the byte array.
        String container = in.readString();
        // A null name stands for a null container. A name that is not an ImageContainer constant
        // makes valueOf throw IllegalArgumentException.
        this.Container = container == null ? null : ImageContainer.valueOf(container);
        this.ImageRef = in.readString();
        this.Image = in.createByteArray();
    }
    /* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Stored by name rather than ordinal, so reading depends on the constant names matching.
        dest.writeString(this.Container == null ? null : this.Container.name());
        dest.writeString(this.ImageRef);
        // A null array is written as a null marker, which createByteArray turns back into null.
        dest.writeByteArray(this.Image);
	}


	 // Implements the Parselable Constructor
	 public static final Creator<GetImageResponse> CREATOR = new Creator<GetImageResponse>() {
		 @Override
		 public GetImageResponse createFromParcel(Parcel in) {
		     return new GetImageResponse(in); 
		 }
		     
		 @Override
		 public GetImageResponse[] newArray(int size) {
		     return new GetImageResponse[size];
		 }
	 };
}
