/*
 * Blocks an event guest through the event service in one blocking call. A request built from the
 * guest and event ids is serialized to XML by NoctFactory and sent with the access token as a
 * header. The reply is parsed back into a Response, and the result and the guest id are returned
 * together in a Bundle. Any network, URI, REST or parse failure propagates as a checked exception;
 * nothing is caught or retried.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.BlockEventGuestRequest;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class BlockGuestWorker
{
	public static Bundle start(String token, String eventGuestId, String eventId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		BlockEventGuestRequest blockGuestRequest = new BlockEventGuestRequest(eventGuestId, eventId);
		
		String blockGuestXML = NoctFactory.instance().getBlockEventGuestRequest(blockGuestRequest);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", token));
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService("http://api.example:8080/EventService.svc/events/blockeventguest", 1, null, headers, false, null, blockGuestXML);

		Response blockGuestResponse = NoctFactory.instance().parseResponse(wsResult.wsResponse);

		Bundle bundle = new Bundle();
		// The guest id is stored beside the response, so the reader knows which guest the result
		// applies to without inspecting the response.
		bundle.putString("com.pelrilor.event.eventGuestId", eventGuestId);
		bundle.putParcelable("com.pelrilor.event.eventGuestBlocked", blockGuestResponse);
		
		return bundle;
		
	}
}
