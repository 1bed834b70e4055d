/*
 * Fetches one person's account data by id and returns it in a Bundle. The static start method
 * sends the id as a query parameter on a GET, passing the access token as a header. It parses the
 * reply with the NoctFactory singleton and bundles only the Person object taken from the parsed
 * response. Each call is independent and blocks until parsing finishes.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.user.responses.GetPersonResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

/*
 * GetPersonWorker sends request to NOCT API to get person data
 */

public class GetPersonWorker {

	public GetPersonWorker(){
		
	}
	
	/**
	 * The id argument is sent under the parameter name personId, which is what the service side
	 * reads.
	 */
	public static Bundle start(String accessToken, String id) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException{
		
		// prepare parameters
		final int method = 0; // GET
		final String WSUrl;
		HashMap<String, String> internalParameters = new HashMap<String, String>();
		internalParameters.put("personId", id);
		
		WSUrl = "http://events-api.example:8080/AccountService.svc/account/get";
		String contentType = "application/xml; charset=UTF-8";

		ArrayList<Header> headers;
		
		// Set headers
		headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", contentType));
		headers.add(new BasicHeader("NoctAccessToken", accessToken));
		
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(WSUrl, method, internalParameters, headers);
		
		// If the body cannot be fetched or parsed, the exception leaves start and nothing is
		// bundled.
		GetPersonResponse getPersonResponse = NoctFactory.instance().parseGetPersonResponse(wsResult.wsResponse);
		
		// Bundling response
		Bundle resultData = new Bundle();
		// Only the Person field is stored, not the whole response, so readers of this key get the
		// person directly. If Person is null, the Bundle holds null under the key.
		resultData.putParcelable("com.pelrilor.accountPerson", getPersonResponse.Person);
		return resultData;
	}
}
