/*
 * Simple XML reads a push payload about a liked post into one nested message, and the class is
 * Parcelable so it can be handed between Android components. The parceled form holds only that
 * message, written with writeParcelable and read back with readParcelable. The message type's own
 * Parcelable implementation handles the fields inside it.
 */
package com.pelrilor.data.user.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.PostLikePushMessage;
import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetPostLikePushMessageResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetPostLikePushMessageResponse extends Response implements Parcelable  {
    public GetPostLikePushMessageResponse() {
    }
    
    public GetPostLikePushMessageResponse(Parcel in) {
        // The message type's class loader finds the nested Parcelable, and a message parceled as
        // null comes back null.
        PostLikePushMessage = in.readParcelable(PostLikePushMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetPostLikePushMessageResponse> CREATOR = new Parcelable.Creator<GetPostLikePushMessageResponse>() {
        public GetPostLikePushMessageResponse createFromParcel(Parcel in) {
            return new GetPostLikePushMessageResponse(in);
        }

        public GetPostLikePushMessageResponse[] newArray(int size) {
            return new GetPostLikePushMessageResponse[size];
        }
    };

    @Override
    public int describeContents() {
       // No file descriptors are involved, so no content flags are returned.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This is the only value written, and it matches the one read in the Parcel constructor.
        out.writeParcelable(PostLikePushMessage, flags);
    }

    /**
     * The element is optional, so XML without it still parses and leaves the field null.
     */
    @Element(required = false)
    public PostLikePushMessage PostLikePushMessage;
}
