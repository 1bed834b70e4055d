/*
 * Fetches a page of posts for one event, with optional date, sort and paging filters, and returns
 * it in a Bundle. The static start method adds only the filters that were supplied to the query
 * parameters, then performs a GET with content-type and access-token headers. NoctFactory parses
 * the reply into a GetEventPostsResponse, which is stored under a fixed key. Each call creates its
 * own formatter and collections, so nothing is shared between calls.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventPostsResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * GetPostsWorker sends request to NOCT API to get all of the posts for given event id.
 * It parses response, creates GetEventPostsResponse response and bundle it.
 */
public class GetPostsWorker {
	public GetPostsWorker() {
		
	}
	
	/**
	 * eventId, skip and take are always sent. createdBefore, sortBy and sortDirection are optional
	 * and are omitted when missing.
	 */
	public static Bundle start(String accessToken, String eventId, Date createdBefore, String sortBy, String sortDirection, Integer skip, Integer take) 
			throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {

		final int method = 0; // GET
		final String WSUrl;
		
		// SimpleDateFormat is created per call because its instances are not thread-safe. With no
		// time zone set, it formats in the device's default zone, emits no offset and drops
		// milliseconds.
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		HashMap<String, String> internalParameters = new HashMap<String, String>();
		internalParameters.put("eventId", eventId);
		// A null createdBefore leaves the parameter out entirely instead of sending an empty
		// value.
		if (createdBefore != null) internalParameters.put("createdBefore", formatter.format(createdBefore));
		// Null and "" are both treated as absent. The value is sent under the name sortColumn, not
		// sortBy.
		if (sortBy != null && !sortBy.equals("")) internalParameters.put("sortColumn", sortBy);
		if (sortDirection != null && !sortDirection.equals("")) internalParameters.put("sortDirection", sortDirection);
		// skip and take have no null check here: a null Integer throws NullPointerException before
		// the request is made.
		internalParameters.put("skip", skip.toString());
		internalParameters.put("take", take.toString());
		
		WSUrl = "http://events-api.example:8080/EventService.svc/events/posts";
		String contentType = "application/xml; charset=UTF-8";

		ArrayList<Header> headers;
		
		// Set headers
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", contentType));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(WSUrl, method, internalParameters, headers);
		
		GetEventPostsResponse getEventPostsResponse = NoctFactory.instance().parseGetEventPostsResponse(wsResult.wsResponse);
		
		// Bundling response
		Bundle resultData = new Bundle();
		// The whole parsed page is bundled under this key for the caller to read back.
		resultData.putParcelable("com.pelrilor.event.postsResponse", getEventPostsResponse);
		return resultData;
	}

}
