/*
 * Maps the CreateNotificationResponse element to a Response holding the created notification;
 * strict=false makes the reader skip unknown child elements.
 */
package com.pelrilor.data.event.responses;

import com.pelrilor.data.base.Response;
import com.pelrilor.data.event.Notification;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="CreateNotificationResponse", strict=false)
@Namespace(reference="http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class CreateNotificationResponse extends Response {
	/**
	 * Optional, so a reply without this element still parses and leaves the field null.
	 */
	@Element(required=false)
	public Notification Notification;
}
