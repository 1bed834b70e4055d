/*
 * Registers a person from an email plus a Twitter token and secret. The three values become a
 * RegisterPersonByTwitterRequest, which NoctFactory serialises to XML; the XML is then posted to
 * the registerbytwitter endpoint without an access token header. The reply is parsed as an
 * AccountInfoResponse and stored under the login key, so a caller handles a new account like a
 * logged-in one.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.user.RegisterPersonByTwitterRequest;
import com.pelrilor.data.user.responses.AccountInfoResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class RegisterByTwitterWorker
{
	public static Bundle start(String email, String twitterToken, String twitterSecret)
		throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		RegisterPersonByTwitterRequest registerPersonByTwitterRequest =
				new RegisterPersonByTwitterRequest(email, twitterToken, twitterSecret);
		
		// This serialised string is the whole request body, and the token and secret travel only
		// inside it.
		String twitterRegisterRequest =
				NoctFactory.instance().getTwitterRegisterRequest(registerPersonByTwitterRequest);
		
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		
		final NetworkConnection.NetworkConnectionResult wsResult =
				NetworkConnection.retrieveResponseFromService("http://service.example:8080/AccountService.svc/account/registerbytwitter",
						1, null, headerList, false, null, twitterRegisterRequest);
		
		AccountInfoResponse accountInfoResponse =  NoctFactory.instance().parseAccountInfoResponse(wsResult.wsResponse);
		
		Bundle resultData = new Bundle();
		resultData.putParcelable("com.pelrilor.accountInfo", accountInfoResponse);
		
		return resultData;
	}
}
