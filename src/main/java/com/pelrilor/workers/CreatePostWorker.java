/*
 * Publishes a post to an event. Content, image reference, author and event ids form a Post, which
 * is wrapped with the Facebook publishing flag and token in a CreatePostRequest. The request is
 * serialized to XML and sent with the access token. The reply is parsed into a CreatePostResponse
 * and returned in a Bundle. The call blocks and passes every failure up.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.CreatePostRequest;
import com.pelrilor.data.event.Post;
import com.pelrilor.data.event.responses.CreatePostResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CreatePostWorker
{
	public static Bundle start(String token, String content, String imageRef, String createdById, String eventId, boolean publishPostsToFacebook, String facebookToken) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{

		// content is re-decoded as UTF-8 the same way as in the comment and notification workers,
		// while imageRef is passed on untouched.
		String contentUTF8 = new String(content.getBytes(),"UTF8");
		
		Post post = new Post(contentUTF8, imageRef, createdById, eventId);

		// The Facebook flag and token travel in the request wrapper, not in the Post, so the token
		// is sent whether or not the flag is set.
		CreatePostRequest createPostRequest = new CreatePostRequest(publishPostsToFacebook, facebookToken, post);

		String postRequestXML = NoctFactory.instance().getCreatePostRequest(createPostRequest);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", token));

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService("http://api.example:8080/EventService.svc/events/createpostextended", 1, null, headers, false, null, postRequestXML);

		CreatePostResponse postResponse = NoctFactory.instance().parseCretePostResponse(wsResult.wsResponse);

		Bundle bundle = new Bundle();
		bundle.putParcelable("com.pelrilor.event.createPostResponse", postResponse);

		return bundle;

	}
}
