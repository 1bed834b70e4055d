/*
 * Simple XML reads a push payload about a liked post comment into one nested message, and the
 * class is Parcelable so it can be passed between Android components. Parceling covers only that
 * message and hands its fields to the message type's own Parcelable code. The Parcel constructor
 * and writeToParcel each touch the one field once, in matching order.
 */
package com.pelrilor.data.user.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.PostCommentLikePushMessage;
import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetPostCommentLikePushMessageResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetPostCommentLikePushMessageResponse extends Response implements Parcelable  {
    public GetPostCommentLikePushMessageResponse() {
    }
    
    public GetPostCommentLikePushMessageResponse(Parcel in) {
        // The message type's class loader is used to find the nested Parcelable, and a null
        // written earlier reads back as null.
        PostCommentLikePushMessage = in.readParcelable(PostCommentLikePushMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetPostCommentLikePushMessageResponse> CREATOR = new Parcelable.Creator<GetPostCommentLikePushMessageResponse>() {
        public GetPostCommentLikePushMessageResponse createFromParcel(Parcel in) {
            return new GetPostCommentLikePushMessageResponse(in);
        }

        public GetPostCommentLikePushMessageResponse[] newArray(int size) {
            return new GetPostCommentLikePushMessageResponse[size];
        }
    };

    @Override
    public int describeContents() {
       // Zero is reported because no file descriptors are stored.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The caller's flags are forwarded to the nested message's parceling.
        out.writeParcelable(PostCommentLikePushMessage, flags);
    }

    /**
     * The element is optional, so its absence from the XML leaves this field null.
     */
    @Element(required = false)
    public PostCommentLikePushMessage PostCommentLikePushMessage;
}
