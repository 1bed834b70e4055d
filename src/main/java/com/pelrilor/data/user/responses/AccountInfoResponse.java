/*
 * Simple XML reads account information into this class: a person, an access token and two blob
 * tokens. The class is Parcelable so the result can be passed between Android components. Only the
 * access token and the person are parceled, so PersonImageBlobToken and ImageBlobToken come back
 * null after a round trip.
 */
package com.pelrilor.data.user.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrilor.data.base.Person;
import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "AccountInfoResponse", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class AccountInfoResponse extends Response implements Parcelable {
    public AccountInfoResponse() {
    }

    public AccountInfoResponse(Parcel in) {
        // Fields are read in the order writeToParcel writes them, the token string first and then
        // the person. Changing one side without the other corrupts both values.
        NoctAccessToken = in.readString();
        // Person's class loader is passed so the nested Parcelable can be found. A person written
        // as null reads back as null.
        Person = in.readParcelable(Person.class.getClassLoader());
    }

    public static final Parcelable.Creator<AccountInfoResponse> CREATOR = new Parcelable.Creator<AccountInfoResponse>() {
        public AccountInfoResponse createFromParcel(Parcel in) {
            return new AccountInfoResponse(in);
        }

        public AccountInfoResponse[] newArray(int size) {
            return new AccountInfoResponse[size];
        }
    };

    @Override
    public int describeContents() {
       return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(NoctAccessToken);
        // The same flags are passed through to the nested person's own parceling.
        out.writeParcelable(Person, flags);
    }

    @Element(required = false)
    public Person Person;
    
    @Element(required = false)
    public String NoctAccessToken;
    
    /**
     * This field and ImageBlobToken are filled only from XML, since neither is written to or read
     * from a parcel.
     */
    @Element(required = false)
    public String PersonImageBlobToken;
    
    @Element(required = false)
    public String ImageBlobToken;
}
