/*
 * Request body that names the event location and the person whose favorite link is removed. Both
 * ids are required XML elements and are set only by the constructor.
 */
package com.pelrilor.data.event;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="DeleteEventLocationFavoriteRequest", strict=false)
public class DeleteEventLocationFavoriteRequest {
	@Element
	public String EventLocationId;
	@Element
	public String PersonId;
	
	public DeleteEventLocationFavoriteRequest(String eventLocationId, String personId) { 
		EventLocationId = eventLocationId;
		PersonId = personId;
	}
}
