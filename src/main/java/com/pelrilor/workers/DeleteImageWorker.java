/*
 * Deletes one stored image by sending a request to an address built from the container, image id
 * and containerSas, then returns the image id in a Bundle.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.enumeration.ImageContainer;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class DeleteImageWorker
{
	public static Bundle start(ImageContainer container, String containerSas, String imageId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		
		// The path is the container constant's name lowercased, a slash, the image id, and then
		// containerSas appended with no separator. A constant FOO and id abc give foo/abc followed
		// directly by containerSas. The reply is discarded.
		NetworkConnection.retrieveResponseFromService("http://storage.example/"+container.name().toLowerCase() + "/" + imageId + containerSas, 3);
		
		Bundle bundle = new Bundle();
		bundle.putString("com.pelrilor.imageId", imageId);
		return bundle;
	}
}
