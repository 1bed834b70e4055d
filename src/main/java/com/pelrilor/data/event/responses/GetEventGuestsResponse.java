/*
 * Maps the GetEventGuestsResponse element to a Response holding the event's guests as Person
 * entries.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Person;
import com.pelrilor.data.base.Response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="GetEventGuestsResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class GetEventGuestsResponse extends Response {
	/**
	 * Required list: a reply without EventGuests makes deserialization fail.
	 */
	@ElementList
	public ArrayList<Person> EventGuests;
}
