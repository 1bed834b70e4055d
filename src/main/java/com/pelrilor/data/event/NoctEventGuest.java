/*
 * Pairs a guest Person with a blocked flag, both as optional XML elements. IsBlocked stays false
 * when its element is missing.
 */
package com.pelrilor.data.event;

import com.pelrilor.data.base.Person;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class NoctEventGuest {

	@Element(required=false)
	public boolean IsBlocked;
	
	@Element(required=false)
	public Person EventGuest;
}
