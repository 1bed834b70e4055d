/*
 * Notification message tied to an event, mapped to XML with optional elements and a creation time
 * converted by DateConverter. Its constructors fill different subsets: only the id, or an event id
 * with a message text. Fields a constructor does not set stay null.
 */
package com.pelrilor.data.event;

import com.pelrilor.data.util.DateConverter;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="Notification", strict=false)
public class Notification {

	@Element(required = false)
	public String Id;
	
	@Element(required = false)
	public String EventId;
	
	@Element(required = false)
	public String Message;
	
	/**
	 * DateConverter handles the text form of this date in both directions when Simple XML reads or
	 * writes it.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date CreationTime;
	
	@Element(required = false)
	public String ImageRef;
	
	public Notification() { }
	
	/**
	 * @param notificationId - Notification ID 
	 */
	public Notification(String notificationId) {
		// Only the id is set. Every other field stays null, and Simple XML may still write the
		// empty optional elements as absent.
		Id = notificationId;
	}
	
	/**
	 * Fills event id and message and leaves Id, CreationTime and ImageRef null.
	 */
	public Notification(String eventId, String message) {
		EventId = eventId;
		Message = message;
	}
}
