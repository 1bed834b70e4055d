/*
 * XML request body that sends a Facebook access token for login, set through the one-argument
 * constructor or left unset by the empty one.
 */
package com.pelrilor.data.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "LoginByFacebookRequest", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class LoginByFacebookRequest {
	public LoginByFacebookRequest() {
    }
	
	public LoginByFacebookRequest(String fbAccessToken) {
		FacebookAccessToken = fbAccessToken;
    }
	
	/**
	 * The element is optional, so a null token is omitted when written rather than causing a
	 * failure.
	 */
	@Element(required = false)
	public String FacebookAccessToken;
}
