/*
 * Request body naming the event guest and the post comment involved in a like. Both ids are
 * required XML elements and are set only by the constructor.
 */
package com.pelrilor.data.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="LikePostCommentRequest", strict=false)
public class LikePostCommentRequest {
	
	@Element
	public String EventGuestId;
	@Element
	public String PostCommentId;
	
	public LikePostCommentRequest(String eventGuestId, String postCommentId) {
		
		EventGuestId = eventGuestId;
		PostCommentId = postCommentId;
	}
}
