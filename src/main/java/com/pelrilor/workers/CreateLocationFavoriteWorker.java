/*
 * Marks a location as a favorite for a person by sending a serialized
 * CreateEventLocationFavoriteRequest to the location service and parsing the reply into a generic
 * Response. The call is synchronous, and every failure surfaces as one of the declared exceptions.
 * The result is returned in a Bundle under a single key.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.CreateEventLocationFavoriteRequest;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CreateLocationFavoriteWorker
{
	/**
	 * Unlike the event workers, this method takes the token last, after locationId and personId,
	 * so argument order matters when calling it.
	 */
	public static Bundle start(String locationId, String personId, String token) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		CreateEventLocationFavoriteRequest locationFavoriteRequest = new CreateEventLocationFavoriteRequest(locationId, personId);

		// Serialization goes through getCreateEventFavoriteRequest, the factory method this
		// request type is passed to.
		String createLocationFavoriteXML = NoctFactory.instance().getCreateEventFavoriteRequest(locationFavoriteRequest);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", token));
		
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService("http://api.example:8080/LocationService.svc/locations/createeventlocationfavorite", 1, null, headers, false, null, createLocationFavoriteXML);

		
		Response locationFavoriteResponse = NoctFactory.instance().parseResponse(wsResult.wsResponse);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.pelrilor.locations.createFavoriteResponse", locationFavoriteResponse);
		
		return bundle;

		
	}
}
