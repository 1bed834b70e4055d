/*
 * Logs in with a Twitter token and secret and returns the account info in a Bundle. The static
 * start method wraps both values in a LoginByTwitterRequest, serializes it to XML with
 * NoctFactory, and POSTs it with only a content-type header. The reply is parsed into an
 * AccountInfoResponse and stored under the key the Facebook login also uses. Each call is
 * independent and synchronous.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.user.LoginByTwitterRequest;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/**
 * LogInTwitterWorker - Logs in with a Twitter token and secret and bundles
 * the returned account info
 */
public class LogInTwitterWorker {

	/**
	 * Both values are needed to build the request. Neither is checked for null here, so how null
	 * is handled depends on the request class and the serializer.
	 */
	public static Bundle start(String twitterToken, String twitterSecret)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, JSONException {

		// create login request
		LoginByTwitterRequest loginTwitterRequest = new LoginByTwitterRequest(
				twitterToken, twitterSecret);
		// The token and secret reach the service only inside this XML body.
		String twitterLoginRequest = NoctFactory.instance()
				.getTwitterLoginRequest(loginTwitterRequest);

		// prepare parameters
		final int method = 1; // POST
		final String WSUrl;

		WSUrl = "http://events-api.example:8080/AccountService.svc/account/loginbytwitter";
		String contentType = "application/xml; charset=UTF-8";
		ArrayList<Header> headers;

		// Set headers
		headers = new ArrayList<Header>();
		// No NoctAccessToken header is added. The content type is the only header.
		headers.add(new BasicHeader("Content-Type", contentType));

		// The parameter map is null because everything travels in the XML body passed last.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(WSUrl, method, null, headers,
						false, null, twitterLoginRequest);

		AccountInfoResponse accountInfoResponse = NoctFactory.instance()
				.parseAccountInfoResponse(wsResult.wsResponse);

		// Bundling response
		Bundle resultData = new Bundle();
		// The result is read back through the same key as the Facebook login's result.
		resultData.putParcelable("com.pelrilor.accountInfo",
				accountInfoResponse);
		return resultData;
	}

}
