/*
 * Creates an event notification. The message and event id form a Notification, which NoctFactory
 * serializes to XML and which is sent with the access token. The reply is parsed into a
 * CreateNotificationResponse and returned in a Bundle. Everything runs on the calling thread, and
 * every failure is thrown to the caller.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.Notification;
import com.pelrilor.data.event.responses.CreateNotificationResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class CreateNotificationWorker
{

	public static Bundle start(String token, String eventId,String message) throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{

		// The message is encoded with the platform default charset and the bytes are decoded again
		// as UTF-8 before use. A null message throws NullPointerException here, before any request
		// is built.
		String utfMessage = new String(message.getBytes(),"UTF8");
		
		Notification notification = new Notification(eventId, utfMessage);

		String notificationXML = NoctFactory.instance().getNotification(notification);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
		headers.add(new BasicHeader("NoctAccessToken", token));

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService("http://api.example:8080/EventService.svc/events/createnotification", 1, null, headers, false, null, notificationXML);

		// A dedicated parser is used instead of the generic Response parse, so the reply type
		// differs from the block and check-in workers.
		CreateNotificationResponse notificationResponse = NoctFactory.instance().parseCreateNotificationResponse(wsResult.wsResponse);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.pelrilor.event.createNotificationResponse", notificationResponse);
		
		return bundle;
	}
}
