/*
 * Maps the EventLocationsWithUpcomingEvents XML root to a list of venue-and-events entries;
 * because the list element is required, parsing fails without it.
 */
package com.pelrilor.data.location;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="EventLocationsWithUpcomingEvents", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class EventLocationsWithUpcomingEvents {
	@ElementList
	public ArrayList<EventLocationWithUpcomingEvents> EventLocationsWithUpcomingEvents;
}
