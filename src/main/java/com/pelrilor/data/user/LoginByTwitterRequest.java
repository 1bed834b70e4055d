/*
 * XML request body that carries a Twitter access token and its matching secret for login.
 */
package com.pelrilor.data.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "LoginByTwitterRequest", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class LoginByTwitterRequest {
	public LoginByTwitterRequest() {
    }
	
	/**
	 * Both values are stored as given. Either one may be null, and then that optional element is
	 * left out when serialized.
	 */
	public LoginByTwitterRequest(String twtAccessToken, String twtAccessTokenSecret) {
		TwitterAccessToken = twtAccessToken;
		TwitterAccessTokenSecret = twtAccessTokenSecret;
    }
    
	/**
	 * The token and the secret are separate optional elements with no check that both are present.
	 */
	@Element(required = false)
	public String TwitterAccessToken;
	
	@Element(required = false)
	public String TwitterAccessTokenSecret;
}
