/*
 * Fetches a single event by id from the event service. The event id is sent as a query parameter
 * with the content-type and access-token headers. The reply is parsed by NoctFactory into a
 * GetEventResponse and placed alone in the returned Bundle under the eventResponse key. Unlike the
 * post and comment workers, this one does not echo the requested id back. Every checked failure is
 * passed up to the caller.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetEventWorker {

	public GetEventWorker() {}

	public static Bundle start(String accessToken, String eventId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// eventId is the only query parameter; the request URL is the base events path with no
		// further segment.
		parameterMap.put("eventId", eventId);

		ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		String getEventUrl = "http://api.example:8080/EventService.svc/events";
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(getEventUrl, 0, parameterMap, headers);
		
		// Parsing happens on the raw reply string, so a malformed reply throws JSONException out
		// of start and no Bundle is returned.
		GetEventResponse getEventResponse = NoctFactory.instance().parseGetEventResponse(wsResult.wsResponse);
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.pelrilor.eventResponse", getEventResponse);

		return bundle;
	}
}
