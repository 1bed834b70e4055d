/*
 * XML request body that wraps a single access token and can only be built through its one-argument
 * constructor.
 */
package com.pelrilor.data.user;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "RefreshAccessTokenRequest", strict = false)
@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
public class RefreshAccessTokenRequest {
	public RefreshAccessTokenRequest(String accessToken) {
        AccessToken = accessToken;
    }
	
	/**
	 * The token is optional, so a null value gives a request with no AccessToken element.
	 */
	@Element(required = false)
	public String AccessToken;
}
