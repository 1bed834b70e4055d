/*
 * Maps the GetEventGuestsExtendedResponse element to a Response whose guest list holds
 * NoctEventGuest entries.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.NoctEventGuest;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventGuestsExtendedResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventGuestsExtendedResponse extends Response {
	/**
	 * The list is required by default, so a reply lacking the EventGuests element fails to
	 * deserialize.
	 */
	@ElementList
	public ArrayList<NoctEventGuest> EventGuests;
}
