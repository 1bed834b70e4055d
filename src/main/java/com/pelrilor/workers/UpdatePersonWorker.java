/*
 * Saves a person's profile, optionally with a new avatar. A non-null avatar is uploaded first
 * through PutImageWorker, and its blob name becomes the ImageRef; otherwise the existing ImageRef
 * is kept. The profile XML is assembled by hand rather than by NoctFactory, posted with the access
 * token header, and parsed into a GetPersonResponse. DeleteImageWorker is called with the old
 * reference only when a new avatar was uploaded, the update returned Ok, and an old ImageRef
 * existed.
 */
package com.pelrilor.workers;

import android.os.Bundle;
import android.text.TextUtils;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.base.Gender;
import com.pelrilor.data.base.Person;
import com.pelrilor.data.base.ResponseStatus;
import com.pelrilor.data.user.responses.GetPersonResponse;
import com.pelrilor.enumeration.ImageContainer;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class UpdatePersonWorker
{
	public static Bundle start(String accessToken, Person person, byte[] avatar, String containerSas)
		throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		String blobReference;
		
		if (avatar != null)
		{
			// The upload runs before the profile update, so if it throws, no profile request is
			// sent. If the update later fails, the new blob remains uploaded while the profile
			// still names the old one.
			Bundle avatarPutResult = PutImageWorker.start(ImageContainer.PersonImages, containerSas, avatar);
			
			blobReference = avatarPutResult.getString("com.pelrilor.putBlob");
		}
		else
		{
			// With no new avatar, the profile is resent with its current image reference.
			blobReference = person.ImageRef;
		}
		
		// No time zone is set on this format, so DateOfBirth and RegistrationTime are written in
		// the device's default zone, with no offset in the text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		String gender;
		
		// Any value other than None or Male, including null, is sent as "Female".
		if (person.Gender == Gender.None)
			gender = "None";
		else if (person.Gender == Gender.Male)
			gender = "Male";
		else
			gender = "Female";
		
		// Free-text fields are escaped so they cannot break the XML body
		String updatePersonXML = "<PersonProfile xmlns=\"http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model\"><AboutMe>" +
				TextUtils.htmlEncode(new String(person.AboutMe.getBytes(), "UTF-8")) + "</AboutMe><Address><City xmlns=\"http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities\">" +
				TextUtils.htmlEncode(new String(person.Address.City.getBytes(), "UTF-8")) + "</City><Country xmlns=\"http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities\">" +
				TextUtils.htmlEncode(new String(person.Address.Country.getBytes(), "UTF-8")) + "</Country><PostalCode xmlns=\"http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities\">" +
				TextUtils.htmlEncode(new String(person.Address.PostalCode.getBytes(), "UTF-8")) + "</PostalCode><StreetAndNumber xmlns=\"http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model.Entities\">" +
				TextUtils.htmlEncode(new String(person.Address.StreetAndNumber.getBytes(), "UTF-8")) + "</StreetAndNumber></Address><AllowPushNotifications>" +
				person.AllowPushNotifications + "</AllowPushNotifications><DateOfBirth>" + format.format(person.DateOfBirth) + "</DateOfBirth><DisplayName>" +
				TextUtils.htmlEncode(new String(person.DisplayName.getBytes(), "UTF-8")) + "</DisplayName><Email>" + TextUtils.htmlEncode(person.Email) + "</Email><Gender>" +
				gender + "</Gender><Id>" + person.Id + "</Id><ImageRef>" + blobReference +
				"</ImageRef><IsAvailableForChat>" + person.IsAvailableForChat + "</IsAvailableForChat><MobilePhone>" +
				TextUtils.htmlEncode(String.valueOf(person.MobilePhone)) + "</MobilePhone><PublishPostsToFacebook>" +
				person.PublishPostsToFacebook + "</PublishPostsToFacebook><RegistrationTime>" + format.format(person.RegistrationTime) +
				"</RegistrationTime></PersonProfile>";
		
		// The XML above calls getBytes on AboutMe, DisplayName and each Address field, so all of
		// them must be non-null. Id, ImageRef and the boolean fields are inserted without
		// escaping.
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
        headerList.add(new BasicHeader("NoctAccessToken", accessToken));
		
		final NetworkConnection.NetworkConnectionResult wsResult =
				NetworkConnection.retrieveResponseFromService("http://service.example:8080/AccountService.svc/account/update",
						1, null, headerList, false, null, updatePersonXML);
		
		// Although the variable is named accountInfoResponse, it holds a GetPersonResponse, and
		// its ResponseStatus decides whether the old avatar is cleaned up below.
		GetPersonResponse accountInfoResponse =  NoctFactory.instance().parseGetPersonResponse(wsResult.wsResponse);
		
		//If avatar has been set and was of successful update, delete the old avatar
		if (avatar != null && accountInfoResponse.ResponseStatus == ResponseStatus.Ok &&
				person.ImageRef != null)
			DeleteImageWorker.start(ImageContainer.PersonImages, containerSas, person.ImageRef);
		
		Bundle resultData = new Bundle();
		// This reuses the login and register key, but the parcel here is a GetPersonResponse, so
		// readers must expect that type after this call.
		resultData.putParcelable("com.pelrilor.accountInfo", accountInfoResponse);
		
		return resultData;
	}
}
