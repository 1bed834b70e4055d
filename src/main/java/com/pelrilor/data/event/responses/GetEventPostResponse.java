/*
 * Maps the GetEventPostResponse element to a Response carrying a single post.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.Post;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventPostResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventPostResponse extends Response {
	/**
	 * Optional, so the field stays null when the reply has no Post.
	 */
	@Element(required=false)
	public Post Post;
}
