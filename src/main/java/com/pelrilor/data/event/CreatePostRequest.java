/*
 * Request body wrapping a Post to create, plus a publish flag and an access token. The nested Post
 * is written as its own element through Post's mapping, including Post's element order.
 */
package com.pelrilor.data.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="CreatePostRequest", strict=false)
public class CreatePostRequest {

	/**
	 * A primitive, so it always has a value. It is false unless the constructor is given true.
	 */
	@Element(required = false)
	public boolean PublishToFacebook;
	@Element(required = false)
	public String FacebookAccessToken;
	@Element(required = false)
	public Post Post;
	
	public CreatePostRequest(boolean publishToFacebook, String facebookAccessToken, Post post) {
		PublishToFacebook = publishToFacebook;
		FacebookAccessToken = facebookAccessToken;
		Post = post;
	}
}
