/*
 * Requests one page of the favorites list from the event service, parses the reply into a
 * GetEventsResponse and returns it in a Bundle. Any network, HTTP or parsing failure is not caught
 * here and reaches the caller as one of the declared exceptions.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventsResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetEventFavoritesWorker {

	public GetEventFavoritesWorker() {}

	/**
	 * skip and take become decimal strings, so skip 20 with take 10 sends "20" and "10"; the token
	 * goes out only in the NoctAccessToken header, never among the parameters.
	 */
	public static Bundle start(String accessToken, int skip, int take) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("skip", String.valueOf(skip));
		parameterMap.put("take", String.valueOf(take));

		ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		String getEventFavoritesUrl = "http://api.example:8080/EventService.svc/events/favorites";
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(getEventFavoritesUrl, 0, parameterMap, headers);
		
		GetEventsResponse getEventsResponse = NoctFactory.instance().parseGetEventsResponse(wsResult.wsResponse);
		Bundle bundle = new Bundle();
		// Callers must read the result back under exactly this key.
		bundle.putParcelable("com.pelrilor.eventsFavoritesResponse", getEventsResponse);

		return bundle;
	}
}
