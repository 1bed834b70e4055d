/*
 * Maps the GetEventPostsResponse element to a Response holding an event's posts.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.Post;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventPostsResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventPostsResponse extends Response {
	/**
	 * Required by default: a reply without Posts cannot be deserialized.
	 */
	@ElementList
	public ArrayList<Post> Posts;
}
