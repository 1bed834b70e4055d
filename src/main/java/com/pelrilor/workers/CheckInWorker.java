/*
 * Checks a guest in to an event with one synchronous service call. The ids become a
 * CheckInRequest, NoctFactory turns it into XML, and the XML is sent with a UTF-8 XML content type
 * and the access token header. The parsed Response is then wrapped with the same ids into a
 * CheckInResponse and returned in a Bundle. Exceptions from serialization, network or parsing
 * propagate to the caller.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.CheckInRequest;
import com.pelrilor.data.event.responses.CheckInResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CheckInWorker
{

	public static Bundle start(String token, String eventGuestId, String eventId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		CheckInRequest checkInRequest = new CheckInRequest(eventGuestId, eventId);
		
		String checkInRequestXML = NoctFactory.instance().getCheckInRequest(checkInRequest);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", token));

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService("http://api.example:8080/EventService.svc/events/checkin", 1, null, headers, false, null, checkInRequestXML);

		
		Response checkInResponse = NoctFactory.instance().parseResponse(wsResult.wsResponse);
		
		// Wrapping pairs the server reply with the ids that produced it, so one parcelable under a
		// single key carries everything the reader needs.
		CheckInResponse wrappedResponse = new CheckInResponse(checkInResponse, eventGuestId, eventId);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.pelrilor.event.checkInResponse", wrappedResponse);
		
		return bundle;
	}

}
