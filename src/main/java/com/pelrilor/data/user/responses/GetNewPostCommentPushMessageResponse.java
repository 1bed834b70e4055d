/*
 * Simple XML reads a post-comment push payload into one nested message, and the class is
 * Parcelable for passing between Android components. Only that message is written to and read from
 * the parcel, and its own Parcelable implementation handles its fields. Reading and writing stay
 * symmetric: one writeParcelable paired with one readParcelable.
 */
package com.pelrilor.data.user.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.NewPostCommentPushMessage;
import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetNewPostCommentPushMessageResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetNewPostCommentPushMessageResponse extends Response implements Parcelable  {
    public GetNewPostCommentPushMessageResponse() {
    }
    
    public GetNewPostCommentPushMessageResponse(Parcel in) {
        // The message's class loader lets Android find the nested type. A message written as null
        // reads back as null.
        NewPostCommentPushMessage = in.readParcelable(NewPostCommentPushMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetNewPostCommentPushMessageResponse> CREATOR = new Parcelable.Creator<GetNewPostCommentPushMessageResponse>() {
        public GetNewPostCommentPushMessageResponse createFromParcel(Parcel in) {
            return new GetNewPostCommentPushMessageResponse(in);
        }

        public GetNewPostCommentPushMessageResponse[] newArray(int size) {
            return new GetNewPostCommentPushMessageResponse[size];
        }
    };

    @Override
    public int describeContents() {
       // Zero means no special objects such as file descriptors are in the parcel.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flags are forwarded to the nested message, and nothing else is written.
        out.writeParcelable(NewPostCommentPushMessage, flags);
    }

    /**
     * The element is optional, so a reply without it parses and leaves the field null.
     */
    @Element(required = false)
    public NewPostCommentPushMessage NewPostCommentPushMessage;
}
