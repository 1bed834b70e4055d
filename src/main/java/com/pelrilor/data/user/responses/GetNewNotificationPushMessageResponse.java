/*
 * Simple XML reads a notification push payload into one nested message object, and the class is
 * Parcelable so it can be handed between Android components. Parceling writes and reads only that
 * message, leaving its fields to the message type's own Parcelable code. The empty constructor
 * serves XML reading, and the Parcel constructor serves CREATOR.
 */
package com.pelrilor.data.user.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.NewNotificationPushMessage;
import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetNewNotificationPushMessageResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetNewNotificationPushMessageResponse extends Response implements Parcelable  {
    public GetNewNotificationPushMessageResponse() {
    }
    
    public GetNewNotificationPushMessageResponse(Parcel in) {
        // The message type's class loader is used to find the nested Parcelable. This pairs with
        // writeParcelable below, and a null message comes back as null.
        NewNotificationPushMessage = in.readParcelable(NewNotificationPushMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetNewNotificationPushMessageResponse> CREATOR = new Parcelable.Creator<GetNewNotificationPushMessageResponse>() {
        public GetNewNotificationPushMessageResponse createFromParcel(Parcel in) {
            return new GetNewNotificationPushMessageResponse(in);
        }

        public GetNewNotificationPushMessageResponse[] newArray(int size) {
            return new GetNewNotificationPushMessageResponse[size];
        }
    };

    @Override
    public int describeContents() {
       // No file descriptors are present, so zero is reported.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The single value written here must match the single read in the Parcel constructor.
        out.writeParcelable(NewNotificationPushMessage, flags);
    }

    /**
     * The element is optional, so XML without it leaves the field null, and that null is then
     * parceled as-is.
     */
    @Element(required = false)
    public NewNotificationPushMessage NewNotificationPushMessage;
}
