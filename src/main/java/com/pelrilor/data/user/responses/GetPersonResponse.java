/*
 * Simple XML reads a single person from an XML response into this class, and it implements
 * Parcelable so the person can move between Android components. The parcel holds just the nested
 * person, and its own Parcelable code writes its fields.
 */
package com.pelrilor.data.user.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.Person;
import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetPersonResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetPersonResponse extends Response implements Parcelable {
    public GetPersonResponse() {
    }

    public GetPersonResponse(Parcel in) {
        // Person's class loader is needed to find the nested Parcelable, and a person parceled as
        // null comes back null.
        Person = in.readParcelable(Person.class.getClassLoader());
    }

    public static final Parcelable.Creator<GetPersonResponse> CREATOR = new Parcelable.Creator<GetPersonResponse>() {
        public GetPersonResponse createFromParcel(Parcel in) {
            return new GetPersonResponse(in);
        }

        public GetPersonResponse[] newArray(int size) {
            return new GetPersonResponse[size];
        }
    };

    @Override
    public int describeContents() {
       // No file descriptors are carried, so no content flags are set.
       return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This single write must stay in step with the single read in the Parcel constructor.
        out.writeParcelable(Person, flags);
    }

    /**
     * The person is optional in the XML and stays null when the element is missing.
     */
    @Element(required = false)
    public Person Person;   
}
