/*
 * Parcelable placeholder for album elements. With strict off, the XML mapping accepts an Album
 * element without reading anything, and parceling writes and reads nothing, so an Album always
 * comes back empty.
 */
package com.pelrilor.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Nothing reads an album's contents, so the parser skips them all.
 */
@Root(name="Album", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class Album implements Parcelable {
	public Album() {
	}

	/**
	 * The parcel constructor must read exactly what writeToParcel writes, which here is nothing.
	 */
	public Album(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
		public Album createFromParcel(Parcel in) {
			return new Album(in);
		}

		public Album[] newArray(int size) {
			return new Album[size];
		}
	};
}
