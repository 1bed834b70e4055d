/*
 * Likes one post on behalf of an event guest and returns the outcome in a Bundle. The static start
 * method builds a LikePostRequest, has NoctFactory serialize it to XML, and POSTs that XML with
 * content-type and access-token headers. It parses the reply into a LikePostResponse and stamps it
 * with the requested post id before bundling it. Each call is independent and synchronous.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.LikePostRequest;
import com.pelrilor.data.event.responses.LikePostResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Worker that sends a request to API to like the post with given id
 * 
 */
public class LikePostWorker {
	public LikePostWorker() {
		
	}
	
	/**
	 * Any exception from serializing, sending or parsing leaves start, and no Bundle is produced.
	 */
	public static Bundle start(String accessToken, String eventGuestId, String postId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException{
		
		LikePostRequest likePostRequest = new LikePostRequest(eventGuestId, postId);
		String likePostRequestXML = NoctFactory.instance().getLikePostRequest(likePostRequest);
		
		final int method = 1; // POST
		final String WSUrl;
		String contentType = "application/xml; charset=UTF-8";
		
		WSUrl = "http://events-api.example:8080/EventService.svc/events/likepost";

		ArrayList<Header> headers;
		
		// Set headers
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", contentType));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));
		
		// The parameter map is null. The serialized request is sent as the body, the final
		// argument.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(WSUrl, method, null, headers, false, null, likePostRequestXML);
		
		LikePostResponse likePostResponse = NoctFactory.instance().parseLikePostResponse(wsResult.wsResponse);
		
		// Overwrites whatever PostId parsing produced with the id the caller asked to like.
		// Receivers of the Bundle therefore always see which post the result belongs to.
		likePostResponse.PostId = postId;
		
		// Bundling response
		Bundle resultData = new Bundle();
		// The key differs from the comment-like worker's key, so one receiver can tell the two
		// results apart.
		resultData.putParcelable("com.pelrilor.event.postLikeResponse", likePostResponse);
		return resultData;
	}
}
