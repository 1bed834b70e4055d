/*
 * Requests one page of locations near a coordinate pair from the location service, parses the
 * reply with parseGetLocationsResponse and returns it in a Bundle under its own key. Failures are
 * not caught and reach the caller as the declared exceptions.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.location.responses.GetLocationsWithUpcomingEventsResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetLocationsByCooridnates {
	
	public GetLocationsByCooridnates() {}
	
	/**
	 * Takes longitude before latitude, the reverse of GetEventsByCoordinatesWorker.start, so
	 * swapped arguments still compile without warning; the order of the puts below makes no
	 * difference to a HashMap.
	 */
	public static Bundle start(String accessToken, double longitude, double latitude, int skip, int take) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("longitude", String.valueOf(longitude));
		parameterMap.put("latitude", String.valueOf(latitude));
		parameterMap.put("skip", String.valueOf(skip));
		parameterMap.put("take", String.valueOf(take));

		ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		String getLocationsUrl = "http://api.example:8080/LocationService.svc/locations/coordinates";
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(getLocationsUrl, 0, parameterMap, headers);
		
		GetLocationsWithUpcomingEventsResponse getLocationsResponse = NoctFactory.instance().parseGetLocationsResponse(wsResult.wsResponse);
		Bundle bundle = new Bundle();
		// Unlike the keys of the event workers, this key has no "Response" suffix.
		bundle.putParcelable("com.pelrilor.locations", getLocationsResponse);

		return bundle;
	}
}
