/*
 * Fetches one page of events matching a search expression, authenticated by the access token
 * header. Unlike the other workers it sends no body. The expression, skip and take go as request
 * parameters, and the reply is parsed into a GetEventsResponse stored under
 * "com.pelrilor.eventsResponse".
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

public class SearchEventsWorker
{
	public static Bundle start(String accessToken, String expression, int skip, int take)
			throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("expression", expression);
        // skip and take are sent as decimal strings, e.g. 20 becomes "20". Neither is
        // range-checked here, so the service receives whatever values the caller passes.
        parameters.put("skip", String.valueOf(skip));
        parameters.put("take", String.valueOf(take));
        
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
        headerList.add(new BasicHeader("NoctAccessToken", accessToken));
        
		// This overload takes only the URL, method code, parameters and headers; it has no body
		// argument.
		final NetworkConnection.NetworkConnectionResult wsResult =
				NetworkConnection.retrieveResponseFromService("http://service.example:8080/EventService.svc/events/search",
						0, parameters, headerList);
		
		GetEventsResponse getEventsResponse =  NoctFactory.instance().parseGetEventsResponse(wsResult.wsResponse);
		
		Bundle resultData = new Bundle();
		resultData.putParcelable("com.pelrilor.eventsResponse", getEventsResponse);
		
		return resultData;
	}
}
