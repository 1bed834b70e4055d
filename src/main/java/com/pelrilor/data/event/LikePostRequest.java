/*
 * Request body naming the event guest and the post for a like. Both elements are optional. The
 * no-argument constructor lets Simple XML build an instance when reading.
 */
package com.pelrilor.data.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="LikePostRequest", strict=false)
public class LikePostRequest {

	@Element(required = false)
	public String EventGuestId;
	@Element(required = false)
	public String PostId;
	
	public LikePostRequest() {}
	
	public LikePostRequest(String eventGuestId, String postId) {
		EventGuestId = eventGuestId;
		PostId = postId;
	}
}
