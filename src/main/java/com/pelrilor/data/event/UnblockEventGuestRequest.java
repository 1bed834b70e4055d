/*
 * Request body naming the event guest and the event for lifting a block. Both ids are required XML
 * elements and are set only by the constructor.
 */
package com.pelrilor.data.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="UnblockEventGuestRequest", strict=false)
public class UnblockEventGuestRequest {
	
	@Element
	public String EventGuestId;
	@Element
	public String EventId;
	
	public UnblockEventGuestRequest(String eventGuestId, String eventId) 
	{
		this.EventGuestId = eventGuestId;
		this.EventId = eventId;
	}
	
}
