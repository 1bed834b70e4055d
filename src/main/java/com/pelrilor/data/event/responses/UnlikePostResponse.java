/*
 * Maps the UnlikePostResponse element to a Response with the post's remaining like count and the
 * post's id.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name="UnlikePostResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class UnlikePostResponse extends Response {
	/**
	 * Optional; reads as 0 when the element is absent.
	 */
	@Element(required=false)
	public int Likes;
	
	/**
	 * Not read from XML; it is only filled if code assigns it.
	 */
	@Transient
	public String PostId;
}
