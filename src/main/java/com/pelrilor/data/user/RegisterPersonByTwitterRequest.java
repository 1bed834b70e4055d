/*
 * XML request body that registers a person using an email plus a Twitter access token and secret.
 */
package com.pelrilor.data.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "RegisterPersonByTwitterRequest", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class RegisterPersonByTwitterRequest {
	public RegisterPersonByTwitterRequest() {
    }
	
	/**
	 * The arguments come in the order email, token, secret, which differs from the order the
	 * fields are declared below. Match callers to these parameters, not to the fields.
	 */
	public RegisterPersonByTwitterRequest(String email, String twtAccessToken, String twtAccessSecret) {
		Email = email;
        TwitterAccessToken = twtAccessToken;
        TwitterAccessTokenSecret = twtAccessSecret;
    }
    
	/**
	 * All three elements are optional, so any value passed as null is simply left out of the XML.
	 */
	@Element(required = false)
	public String TwitterAccessToken;
	
	@Element(required = false)
	public String TwitterAccessTokenSecret;
	
	@Element(required = false)
	public String Email;
}
