/*
 * XML request body that holds an email and a password for logging in with credentials.
 */
package com.pelrilor.data.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "LoginRequest", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class LoginRequest {
	public LoginRequest() {
    }
	
	public LoginRequest(String email, String password) {
        Email = email;
        Password = password;
    }
    
	/**
	 * These elements are optional, so a null email or password is left out of the XML instead of
	 * failing serialization.
	 */
	@Element(required = false)
	public String Email;
	
	@Element(required = false)
	public String Password;
}
