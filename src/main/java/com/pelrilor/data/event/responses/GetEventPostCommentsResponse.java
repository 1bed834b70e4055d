/*
 * Maps the GetEventPostCommentsResponse element to a Response holding a post's comments, ignoring
 * unknown elements.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.PostComment;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventPostCommentsResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventPostCommentsResponse extends Response {
	/**
	 * Unlike the other list replies, this list is optional, so a reply without it leaves the field
	 * null instead of failing.
	 */
	@ElementList(required=false)
	public ArrayList<PostComment> PostComments;
}
