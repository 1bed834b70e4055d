/*
 * Fetches one page of an event's guest list, in the extended form, from the event service. The
 * event id, an optional check-in cut-off time and skip/take paging values are collected into a
 * query map. That map is sent with the access-token header, and the reply is parsed by NoctFactory
 * into a GetEventGuestsExtendedResponse. Only the parsed response goes into the Bundle; the event
 * id is not echoed back.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventGuestsExtendedResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetEventGuestsWorker {

	public GetEventGuestsWorker() {}

	public static Bundle start(String accessToken, String eventId, Date checkedInBefore, Integer skip, Integer take) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		// The pattern has no zone suffix, so setting UTC below is what fixes the meaning. For
		// example, a Date that is 21:30 on a UTC+2 device is sent as T19:30:00.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("eventId", eventId);
		// When no cut-off is given, the parameter is left out of the query entirely rather than
		// sent empty.
		if (checkedInBefore != null) {
			parameterMap.put("checkedInBefore", formatter.format(checkedInBefore));
		}
		// skip and take are boxed Integers and are read with toString, so a null for either throws
		// a NullPointerException before any request is made. skip=20 and take=10 request items 21
		// to 30.
		parameterMap.put("skip", skip.toString());
		parameterMap.put("take", take.toString());

		ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		String getEventGuestsUrl = "http://api.example:8080/EventService.svc/events/guestsextended";
		// This overload takes only the URL, method code, query map and headers, with no request
		// body.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(getEventGuestsUrl, 0, parameterMap, headers);
		
		GetEventGuestsExtendedResponse getEventGuestsResponse = NoctFactory.instance().parseGetEventGuestsExtendedResponse(wsResult.wsResponse);
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.pelrilor.event.guestsResponse", getEventGuestsResponse);

		return bundle;
	}
}
