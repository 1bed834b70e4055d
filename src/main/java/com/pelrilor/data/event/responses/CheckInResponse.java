/*
 * Wraps a Response that has already been read for a check-in call. It attaches the guest and event
 * ids the caller supplied, and because both fields are transient, Simple XML neither reads nor
 * writes them.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@Root(name="CheckInResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class CheckInResponse extends Response {
	/**
	 * Passed in from the caller and not part of the XML response.
	 */
	@Transient
	public String GuestId;
	
	@Transient
	public String EventId;
	
	/**
	 * Built from an existing Response rather than by the XML reader; eventGuestId is stored as
	 * GuestId.
	 */
	public CheckInResponse(Response response, String eventGuestId, String eventId) {
		super(response);
		
		this.GuestId = eventGuestId;
		this.EventId = eventId;
	}
}
