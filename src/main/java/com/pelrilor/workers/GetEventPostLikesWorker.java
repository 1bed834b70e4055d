/*
 * Fetches the likes on one post from the event service. The post id is the only query parameter
 * and is sent with the standard content-type and token headers. The reply is parsed by NoctFactory
 * into a GetEventPostLikesResponse. The Bundle holds the parsed likes under postLikesResponse and
 * the original post id under the postId key that DeletePostWorker also uses. Errors are
 * propagated, not caught.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventPostLikesResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetEventPostLikesWorker {

	public GetEventPostLikesWorker() {}

	public static Bundle start(String accessToken, String postId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// The service reads this under the name postId; the map key has to match that name
		// exactly.
		parameterMap.put("postId", postId);

		ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		String getPostLikesUrl = "http://api.example:8080/EventService.svc/events/postlikes";
		// Only the query map and headers are sent; no body is attached to this request.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(getPostLikesUrl, 0, parameterMap, headers);
		
		GetEventPostLikesResponse getPostLikesResponse = NoctFactory.instance().parseGetEventPostLikesResponse(wsResult.wsResponse);
		Bundle bundle = new Bundle();
		// The id is echoed back so the receiver knows which post the returned likes belong to.
		bundle.putString("com.pelrilor.event.postId", postId);
		bundle.putParcelable("com.pelrilor.event.postLikesResponse", getPostLikesResponse);

		return bundle;
	}
}
