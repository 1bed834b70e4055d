/*
 * XML request body for registering a person with a display name, an email and a password, all
 * supplied together.
 */
package com.pelrilor.data.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "RegisterPersonRequest", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class RegisterPersonRequest {
	/**
	 * This is the only constructor, so all three values are given at creation, though any of them
	 * may be null.
	 */
	public RegisterPersonRequest(String displayName, String email, String password) {
        DisplayName = displayName;
        Email = email;
        Password = password;
    }
	
	/**
	 * Each element is optional and is omitted from the XML when null.
	 */
	@Element(required = false)
	public String DisplayName;
	
	@Element(required = false)
	public String Email;
	
	@Element(required = false)
	public String Password;
}
