/*
 * Maps the GetEventResponse element to a Response carrying one event and its guest count.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.Event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventResponse extends Response {
	/**
	 * Null when absent.
	 */
	@Element(required=false)
	public Event Event;
	
	/**
	 * Reads as 0 when the element is missing, which cannot be told apart from a real count of
	 * zero.
	 */
	@Element(required=false)
	public int GuestCount;
}
