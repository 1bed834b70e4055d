/*
 * Removes a guest's like from a post. A request holding the guest and post ids is serialised to
 * XML by NoctFactory, posted with the access token header to the unlikepost endpoint, and the
 * reply is parsed into an UnlikePostResponse. The caller's post id is written into that response,
 * which is the only value placed in the Bundle.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.UnlikePostRequest;
import com.pelrilor.data.event.responses.UnlikePostResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class UnlikePostWorker
{
	public static Bundle start(String accessToken, String eventGuestId, String postId)
			throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		UnlikePostRequest unlikePostRequest = new UnlikePostRequest(eventGuestId, postId);
		
		String unlikePostRequestXML = NoctFactory.instance().getUnlikePostRequest(unlikePostRequest);
		
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
        headerList.add(new BasicHeader("NoctAccessToken", accessToken));
        
		final NetworkConnection.NetworkConnectionResult wsResult =
				NetworkConnection.retrieveResponseFromService("http://service.example:8080/EventService.svc/events/unlikepost",
						1, null, headerList, false, null, unlikePostRequestXML);
		
		UnlikePostResponse unlikePostResponse =  NoctFactory.instance().parseUnlikePostResponse(wsResult.wsResponse);
		// The post id is set from the argument after parsing and overwrites whatever the parse
		// left there. As a result, the parcelled response names the post this call targeted, and
		// no separate id key is needed.
		unlikePostResponse.PostId = postId;
		
		Bundle resultData = new Bundle();
		resultData.putParcelable("com.pelrilor.event.postUnlikeResponse", unlikePostResponse);
		
		return resultData;
	}
}
