/*
 * Fetches the details of a single post and returns them in a Bundle. The static start method sends
 * the post id as a query parameter on a GET, with content-type and access-token headers.
 * NoctFactory parses the reply into a GetEventPostResponse, which is stored under a fixed key. It
 * shares its parameter name with the comments worker but reads a different service path and uses a
 * different Bundle key.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventPostResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Worker that gets informations about given post
 * 
 */
public class GetPostWorker {
	public GetPostWorker() {

	}

	/**
	 * Blocks until the response is parsed. Every failure is thrown to the caller.
	 */
	public static Bundle start(String accessToken, String postId)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, JSONException {

		final int method = 0; // GET
		final String WSUrl;

		HashMap<String, String> internalParameters = new HashMap<String, String>();
		internalParameters.put("postId", postId);

		WSUrl = "http://events-api.example:8080/EventService.svc/events/post";
		String contentType = "application/xml; charset=UTF-8";

		ArrayList<Header> headers;

		// Set headers
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", contentType));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		// The parameter map carries postId. Headers go in a separate list, in the same order as in
		// the other GET workers.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(WSUrl, method, internalParameters,
						headers);

		GetEventPostResponse getEventPostResponse = NoctFactory.instance()
				.parseGetEventPostResponse(wsResult.wsResponse);

		// Bundling response
		Bundle resultData = new Bundle();
		// The key differs from the one used for a post's comments, so one receiver can tell the
		// two results apart.
		resultData.putParcelable("com.pelrilor.event.postResponse",
				getEventPostResponse);
		return resultData;
	}
}
