/*
 * Adds a comment to a post. The content is re-decoded as UTF-8 and combined with the post and
 * author ids into a PostComment. NoctFactory serializes it, and it is sent with the access token.
 * The reply is parsed into a CreatePostCommentResponse and returned in a Bundle; errors are not
 * handled here.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.PostComment;
import com.pelrilor.data.event.responses.CreatePostCommentResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CreatePostCommentWorker
{
	public static Bundle start(String token,String postId, String content, String createdById) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		// This uses the same default-charset encode and UTF-8 decode as the other create workers.
		// content must be non-null, or getBytes throws.
		String contentUTF8 = new String(content.getBytes(),"UTF8");
		
		PostComment postComment = new PostComment(postId, contentUTF8, createdById);

		String postCommentXML = NoctFactory.instance().getPostComment(postComment);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", token));

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService("http://api.example:8080/EventService.svc/events/createpostcomment", 1, null, headers, false, null, postCommentXML);

		CreatePostCommentResponse postCommentResponse = NoctFactory.instance().parseCreatePostCommentResponse(wsResult.wsResponse);
		
		Bundle bundle = new Bundle();
		// Readers must use this exact key string, which differs in word order from the
		// createPostResponse key used by CreatePostWorker.
		bundle.putParcelable("com.pelrilor.event.postCreateCommentResponse", postCommentResponse);
		
		return bundle;
	}
}
