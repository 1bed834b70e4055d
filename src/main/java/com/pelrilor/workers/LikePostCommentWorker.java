/*
 * Likes one post comment on behalf of an event guest and returns the outcome in a Bundle. The
 * static start method wraps the guest and comment ids in a LikePostCommentRequest and has
 * NoctFactory serialize it to XML. It POSTs that XML as the request body with content-type and
 * access-token headers, then parses the reply with NoctFactory. Both the parsed response and the
 * original comment id are placed in the returned Bundle. Each call is independent and synchronous.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.LikePostCommentRequest;
import com.pelrilor.data.event.responses.LikePostCommentResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * Worker that send a request to API to like a comment
 * 
 */
public class LikePostCommentWorker {

	public LikePostCommentWorker() {

	}

	/**
	 * Serialization happens before the request, so a failure there stops the call before any
	 * network traffic.
	 */
	public static Bundle start(String accessToken, String eventGuestId,
			String postCommentId) throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, JSONException {

		LikePostCommentRequest likePostCommentRequest = new LikePostCommentRequest(
				eventGuestId, postCommentId);
		String likePostCommentRequestXML = NoctFactory.instance()
				.getLikePostCommentRequest(likePostCommentRequest);

		// The comment already gives the method. Unlike the GET workers, this one sends its data in
		// the body.
		final int method = 1; // POST
		final String WSUrl;
		String contentType = "application/xml; charset=UTF-8";

		WSUrl = "http://events-api.example:8080/EventService.svc/events/likepostcomment";

		ArrayList<Header> headers;

		// Set headers
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", contentType));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		// No parameter map is passed, because all data travels in the XML body given as the last
		// argument.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(WSUrl, method, null, headers,
						false, null,
						likePostCommentRequestXML);

		// The reply is parsed only after the POST returns. Parse failures surface as the declared
		// exceptions.
		LikePostCommentResponse likePostCommentResponse = NoctFactory
				.instance().parseLikePostCommentResponse(wsResult.wsResponse);

		Bundle resultData = new Bundle();
		// The comment id is echoed back beside the response, so the receiver can match the result
		// to a comment without reading the response's fields.
		resultData.putString("com.pelrilor.event.postCommentId",
				postCommentId);
		resultData.putParcelable("com.pelrilor.event.postLikeCommentResponse",
				likePostCommentResponse);
		return resultData;
	}
}
