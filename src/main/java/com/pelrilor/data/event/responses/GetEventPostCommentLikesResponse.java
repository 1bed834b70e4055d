/*
 * Maps the GetEventPostCommentLikesResponse element to a Response holding the likes on a post
 * comment.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.CommentLike;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventPostCommentLikesResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventPostCommentLikesResponse extends Response {
	/**
	 * Required list: a reply missing CommentLikes fails to deserialize.
	 */
	@ElementList
	public ArrayList<CommentLike> CommentLikes;
}
