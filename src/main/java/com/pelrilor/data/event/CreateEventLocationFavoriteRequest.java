/*
 * Request body that links one event location to one person. Both ids are set only by the
 * constructor and are written as required XML elements.
 */
package com.pelrilor.data.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="CreateEventLocationFavoriteRequest", strict=false)
public class CreateEventLocationFavoriteRequest {
	/**
	 * Simple XML treats this and PersonId as required elements, so neither should be null when the
	 * body is written.
	 */
	@Element
	public String EventLocationId;
	@Element
	public String PersonId;
	
	public CreateEventLocationFavoriteRequest(String eventLocationId, String personId) {

		EventLocationId = eventLocationId;
		PersonId = personId;
	}
}
