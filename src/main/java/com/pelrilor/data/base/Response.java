/*
 * Base XML answer from the service, with a status and an optional error code, and parcelable so it
 * can travel in a Bundle. The status element is required and is converted by
 * ResponseStatusConverter; ErrorCode may be absent.
 */
package com.pelrilor.data.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.util.ResponseStatusConverter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name="Response", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class Response implements Parcelable {
	@Element
	@Convert(ResponseStatusConverter.class)
	public ResponseStatus ResponseStatus;

	@Element(required=false)
	public String ErrorCode;

	public Response() {
	}

	/**
	 * Copies both fields from another response.
	 */
	public Response(Response response) {
		this.ResponseStatus = response.ResponseStatus;
		this.ErrorCode = response.ErrorCode;
	}

	/**
	 * Reads in the order writeToParcel writes: status first, then error code.
	 */
	public Response(Parcel in) {
		String status = in.readString();
		this.ResponseStatus = status == null ? null : com.pelrilor.data.base.ResponseStatus.valueOf(status);
		this.ErrorCode = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The status is written as its enum name, or null, and the parcel constructor turns it
		// back with valueOf.
		dest.writeString(this.ResponseStatus == null ? null : this.ResponseStatus.name());
		dest.writeString(this.ErrorCode);
	}

	public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
		public Response createFromParcel(Parcel in) {
			return new Response(in);
		}

		public Response[] newArray(int size) {
			return new Response[size];
		}
	};
}
