/*
 * Removes a guest's like from a post comment. The guest id and comment id form an
 * UnlikePostCommentRequest, which NoctFactory serialises to XML. That XML is posted to the event
 * service with the NoctAccessToken header, and the reply is parsed into an
 * UnlikePostCommentResponse.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.UnlikePostCommentRequest;
import com.pelrilor.data.event.responses.UnlikePostCommentResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class UnlikePostCommentWorker
{
	public static Bundle start(String accessToken, String eventGuestId, String postCommentId)
			throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		UnlikePostCommentRequest unlikePostCommentRequest = new UnlikePostCommentRequest(eventGuestId, postCommentId);
		
		String unlikePostCommentRequestXML = NoctFactory.instance().getUnlikePostCommentRequest(unlikePostCommentRequest);
		
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
        headerList.add(new BasicHeader("NoctAccessToken", accessToken));
        
		final NetworkConnection.NetworkConnectionResult wsResult =
				NetworkConnection.retrieveResponseFromService("http://service.example:8080/EventService.svc/events/unlikepostcomment",
						1, null, headerList, false, null, unlikePostCommentRequestXML);
		
		UnlikePostCommentResponse unlikePostCommentResponse =  NoctFactory.instance().parseUnlikePostCommentResponse(wsResult.wsResponse);
		
		Bundle resultData = new Bundle();
		// The comment id comes from the caller's argument and is stored beside the parsed
		// response. UnlikePostWorker instead writes its id into the response object, so receivers
		// of this result must read this separate key to learn which comment changed.
		resultData.putString("com.pelrilor.event.postCommentId", postCommentId);
		resultData.putParcelable("com.pelrilor.event.postUnlikeCommentResponse", unlikePostCommentResponse);
		
		return resultData;
	}
}
