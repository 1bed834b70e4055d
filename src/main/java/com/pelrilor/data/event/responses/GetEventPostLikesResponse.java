/*
 * Maps the GetEventPostLikesResponse element to a Response with the list of likes on a post.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.PostLike;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventPostLikesResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventPostLikesResponse extends Response {
	/**
	 * Required list: a reply lacking PostLikes fails to deserialize.
	 */
	@ElementList
	public ArrayList<PostLike> PostLikes;
}
