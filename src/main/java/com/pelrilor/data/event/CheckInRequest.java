/*
 * Request body that pairs an event guest id with an event id. Both child elements are optional, so
 * either may be null when Simple XML writes or reads the body.
 */
package com.pelrilor.data.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="CheckInRequest", strict=false)
public class CheckInRequest {
	
	
	@Element(required = false)
	public String EventGuestId;
	@Element(required = false)
	public String EventId;

	public CheckInRequest(String eventGuestId, String eventId) { 
		EventGuestId = eventGuestId; 
		EventId = eventId;
	}
}
