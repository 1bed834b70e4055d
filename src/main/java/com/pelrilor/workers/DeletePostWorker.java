/*
 * Deletes one post through the event service. The post id is wrapped in a guid XML body and sent
 * with the content-type and access-token headers. The reply string is parsed into a generic
 * Response by NoctFactory. Both the id and the parsed result go into a Bundle for the caller.
 * Nothing is caught locally, so I/O, URI, REST client and JSON errors all surface from start.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.base.Response;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class DeletePostWorker {
	
	public DeletePostWorker() {}
	
	public static Bundle start(String accessToken, String postId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException {
		// The id is inserted without any conversion, so the caller supplies the exact guid text
		// the service expects.
		String deletePostXML = "<guid xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + postId + "</guid>";

		ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));

		String deletePostUrl = "http://api.example:8080/EventService.svc/events/deletepost";
		// The request carries the XML body rather than query parameters, unlike the Get workers,
		// which pass a parameter map and no body.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(deletePostUrl, 1, null, headers, false, null, deletePostXML);
		
		Response deletePostResponse = NoctFactory.instance().parseResponse(wsResult.wsResponse);
		Bundle bundle = new Bundle();
		// The postId key is shared with GetEventPostLikesWorker; the response key
		// postDeleteResponse is what distinguishes a delete result in the Bundle.
		bundle.putString("com.pelrilor.event.postId", postId);
		bundle.putParcelable("com.pelrilor.event.postDeleteResponse", deletePostResponse);

		return bundle;
	}
}
