/*
 * Logs in with a Facebook token and returns the account info in a Bundle. The static start method
 * wraps the token in a LoginByFacebookRequest, serializes it to XML with NoctFactory, and POSTs it
 * with only a content-type header. The reply is parsed into an AccountInfoResponse and stored
 * under a key shared with the Twitter login. Each call is independent and blocks until parsing
 * finishes.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.user.LoginByFacebookRequest;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * LogInFacebookWorker - Logs in with a Facebook token and bundles the
 * returned account info
 */
public class LogInFacebookWorker {
	

	/**
	 * Takes no NOCT access token, unlike the data workers. The only input is the Facebook token
	 * placed in the request body.
	 */
	public static Bundle start(String facebookToken) throws IllegalStateException, IOException,
			URISyntaxException, RestClientException, JSONException {
			
		
		// create login request		
		LoginByFacebookRequest loginFacebookRequest = new LoginByFacebookRequest(facebookToken);
		// The token leaves this method only inside this XML string, never as a query parameter or
		// header.
		String facebookLoginRequestXML = NoctFactory.instance().getFacebookLoginRequest(loginFacebookRequest);
		
		// prepare parameters
		final int method = 1; // POST
		final String WSUrl;
		
		WSUrl = "http://events-api.example:8080/AccountService.svc/account/loginbyfacebook";
		String contentType = "application/xml; charset=UTF-8";

		ArrayList<Header> headers;
		
		// Set headers
		headers = new ArrayList<Header>();
		// Only the content type is set. No NoctAccessToken header is added here.
		headers.add(new BasicHeader("Content-Type", contentType));
		
		// A POST with a null parameter map and the XML as the body, the same call shape as the
		// like workers.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(WSUrl, method, null, headers, false, null, facebookLoginRequestXML);
		
		AccountInfoResponse accountInfoResponse = NoctFactory.instance().parseAccountInfoResponse(wsResult.wsResponse);
		

		// Bundling response
		Bundle resultData = new Bundle();
		// The same key as LogInTwitterWorker, so the code that reads a login result handles both
		// providers the same way.
		resultData.putParcelable("com.pelrilor.accountInfo", accountInfoResponse);
		return resultData;
	}
	
}
