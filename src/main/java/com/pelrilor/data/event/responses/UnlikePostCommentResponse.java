/*
 * Maps the UnlikePostCommentResponse element to a Response carrying a comment's like count.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="UnlikePostCommentResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class UnlikePostCommentResponse extends Response {
	/**
	 * Required: deserialization fails if Likes is missing.
	 */
	@Element
	public int Likes;
}
