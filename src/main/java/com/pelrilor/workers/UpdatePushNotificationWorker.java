/*
 * Registers a device's push registration id with the account service: the id is serialized to XML
 * and posted with the caller's access token as a header, and the parsed reply is returned in a
 * Bundle.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.user.UpdateMobileDeviceDataRequest;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class UpdatePushNotificationWorker {

	/**
	 * Runs on the calling thread, and lets network, URI, REST and JSON failures propagate to the
	 * caller instead of returning an error Bundle.
	 */
	public static Bundle start(String token, String registrationId) throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, JSONException {
		
		UpdateMobileDeviceDataRequest request = new UpdateMobileDeviceDataRequest(registrationId);
		
		String requestXml = NoctFactory.instance().getUpdateMobileDeviceDataRequest(request);
		// The Content-Type header declares the body as UTF-8 XML, and the NoctAccessToken header
		// carries the caller's token.
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", token));
		String urlString = "http://api.example:8080/AccountService.svc/account/updatemobiledevicedata";
		
		// Method 1 sends the XML body as a POST
		NetworkConnection.NetworkConnectionResult networkConnectionResult = NetworkConnection.retrieveResponseFromService(urlString,
				1, null, headers, false, null, requestXml);

		// Turns the raw service reply into a Response, which must be Parcelable to be stored in
		// the Bundle below.
		Response notificationsResponse = NoctFactory.instance()
				.parseResponse(networkConnectionResult.wsResponse);

		// As the response parsing is done and no error has been thrown
		// before, we create the result Bundle.
		Bundle resultData = new Bundle();
		// Put the response in it.
		resultData.putParcelable("com.pelrilor.push.notificationsResponse", notificationsResponse);
		// And return it.
		return resultData;
	}
}
