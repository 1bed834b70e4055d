/*
 * Unblocks a guest of an event. The guest and event ids are wrapped in an
 * UnblockEventGuestRequest, serialised by NoctFactory, and posted with the caller's access token
 * to the event service. The reply is parsed as a generic Response, and the Bundle returns it
 * together with the guest id.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.UnblockEventGuestRequest;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class UnblockGuestWorker
{
	public static Bundle start(String accessToken, String eventGuestId, String eventId)
		throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		UnblockEventGuestRequest unblockGuestRequest = new UnblockEventGuestRequest(eventGuestId, eventId);
		
		String unblockGuestRequestXML = NoctFactory.instance().getUnblockEventGuestRequest(unblockGuestRequest);
		
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
        headerList.add(new BasicHeader("NoctAccessToken", accessToken));
		
		final NetworkConnection.NetworkConnectionResult wsResult =
				NetworkConnection.retrieveResponseFromService("http://service.example:8080/EventService.svc/events/unblockeventguest",
						1, null, headerList, false, null, unblockGuestRequestXML);
		
		Response unblockGuestResponse =  NoctFactory.instance().parseResponse(wsResult.wsResponse);
		
		Bundle resultData = new Bundle();
		// The guest id is echoed from the argument, not taken from the reply, so a receiver can
		// tell which guest the result belongs to without reading the parsed response.
		resultData.putString("com.pelrilor.event.eventGuestId", eventGuestId);
		resultData.putParcelable("com.pelrilor.event.eventGuestUnblocked", unblockGuestResponse);
		
		return resultData;
	}
}
