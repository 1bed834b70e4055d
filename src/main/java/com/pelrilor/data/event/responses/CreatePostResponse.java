/*
 * Maps the CreatePostResponse element to a Response with an authorization flag and the created
 * post, skipping unknown elements.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.Post;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="CreatePostResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class CreatePostResponse extends Response {
	/**
	 * False when absent.
	 */
	@Element(required=false)
	public boolean IsAuthorized;
	
	/**
	 * Null when the reply has no Post element.
	 */
	@Element(required=false)
	public Post Post;
}
