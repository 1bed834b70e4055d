/*
 * Fetches the notification list for one event and returns it inside a Bundle. The static start
 * method builds query parameters, adds the content-type and access-token headers, and runs a GET
 * through DataDroid's NetworkConnection. The NoctFactory singleton then parses the response body
 * into a GetEventNotificationsResponse, which is stored under a fixed key. No state is kept
 * between calls, and the request runs synchronously: start returns only after the body has been
 * fetched and parsed.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventNotificationsResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * GetNotificationsWorker sends request to NOCT API to get all of the notification for event with given id.
 * It parses the response, create GetEventNotificationsResponse response and bundle it.
 */
public class GetNotificationsWorker {
	public GetNotificationsWorker() {
		
	}
	
	/**
	 * The event id and the paging values become query parameters. Any exception from the request
	 * or from parsing propagates out of start, so a caller never receives a partly filled Bundle.
	 */
	public static Bundle start(String accessToken, String eventId, Date timeStart, Date timeEnd, Integer skip, Integer take) 
			throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		
		final int method = 0; // GET
		final String WSUrl;
		
		HashMap<String, String> internalParameters = new HashMap<String, String>();
		internalParameters.put("eventId", eventId);
		// Integer.toString turns a skip of 20 into "20". A null skip or take throws
		// NullPointerException here, before any network work starts.
		internalParameters.put("skip", skip.toString());
		internalParameters.put("take", take.toString());
		
		WSUrl = "http://events-api.example:8080/EventService.svc/events/notifications";
		String contentType = "application/xml; charset=UTF-8";

		ArrayList<Header> headers;
		
		// Set headers
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", contentType));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(WSUrl, method, internalParameters, headers);
		
		// The raw response text in wsResult.wsResponse is parsed immediately, inside the same
		// call.
		GetEventNotificationsResponse getEventNotificationsResponse = NoctFactory.instance().parseGetEventNotificationsResponse(wsResult.wsResponse);
		
		// Bundling response
		Bundle resultData = new Bundle();
		// Consumers fetch the result with getParcelable using this exact key, so renaming it
		// breaks them silently.
		resultData.putParcelable("com.pelrilor.event.notificationResponse", getEventNotificationsResponse);
		return resultData;
	}

}
