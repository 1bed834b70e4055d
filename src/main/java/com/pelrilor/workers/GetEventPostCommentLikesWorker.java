/*
 * Fetches the likes on one post comment from the event service. The comment id is sent as the
 * single query parameter postCommentId, together with the content-type and access-token headers.
 * The reply is parsed by NoctFactory into a GetEventPostCommentLikesResponse. The Bundle returns
 * that response alongside the comment id it was requested for, so a receiver handling several
 * requests can pair each list with its comment. Any failure is thrown to the caller unhandled.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.responses.GetEventPostCommentLikesResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class GetEventPostCommentLikesWorker {

	public GetEventPostCommentLikesWorker() {}

	public static Bundle start(String accessToken, String postCommentId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		HashMap<String, String> parameterMap = new HashMap<String, String>();
		// The map is handed to NetworkConnection, which builds the query string; a null id is
		// stored as a null map value.
		parameterMap.put("postCommentId", postCommentId);

		ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		String getPostCommentLikesUrl = "http://api.example:8080/EventService.svc/events/postcommentlikes";
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(getPostCommentLikesUrl, 0, parameterMap, headers);
		
		// The raw reply string is passed straight to the parser, so an unexpected reply surfaces
		// as the JSONException declared on start.
		GetEventPostCommentLikesResponse getPostCommentLikesResponse = NoctFactory.instance().parseGetEventPostCommentLikesResponse(wsResult.wsResponse);
		Bundle bundle = new Bundle();
		// This key is the same one DeletePostCommentWorker writes, so code reading the id works
		// for both kinds of result.
		bundle.putString("com.pelrilor.event.postCommentId", postCommentId);
		bundle.putParcelable("com.pelrilor.event.postCommentLikesResponse", getPostCommentLikesResponse);

		return bundle;
	}
}
