/*
 * Changes the message of the notification identified by id. The message is placed in a
 * Notification, serialised by NoctFactory, and posted with the access token header to the
 * updatenotification endpoint. The parsed UpdateNotificationResponse is returned together with the
 * id and message, so receivers can update their own copy without reading the reply.
 */
package com.pelrilor.workers;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.RestClientException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.pelrilor.data.event.Notification;
import com.pelrilor.data.event.responses.UpdateNotificationResponse;
import com.pelrilor.factory.NoctFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;

public class UpdateNotificationWorker
{
	public static Bundle start(String accessToken, String id, String message)
			throws IllegalStateException, IOException, URISyntaxException, RestClientException, JSONException
	{
		// The message is encoded with the platform default charset and then decoded as UTF-8.
		// Where the default is UTF-8, as on Android, this produces an equal string.
		String utfMessage = new String(message.getBytes(), "UTF8");
		
		Notification notification = new Notification(id);
		notification.Message = utfMessage;
		
		String notificationXML = NoctFactory.instance().getNotification(notification);
		
		ArrayList<Header> headerList = new ArrayList<Header>();
        headerList.add(new BasicHeader("Content-Type", "application/xml; charset=UTF-8"));
        headerList.add(new BasicHeader("NoctAccessToken", accessToken));
        
		final NetworkConnection.NetworkConnectionResult wsResult =
				NetworkConnection.retrieveResponseFromService("http://service.example:8080/EventService.svc/events/updatenotification",
						1, null, headerList, false, null, notificationXML);
		
		UpdateNotificationResponse notificationResponse =  NoctFactory.instance().parseUpdateNotificationResponse(wsResult.wsResponse);
		
		Bundle resultData = new Bundle();
		resultData.putString("com.pelrilor.event.notificationId", id);
		// The Bundle carries the original message argument, not the re-decoded utfMessage that was
		// actually sent.
		resultData.putString("com.pelrilor.event.notificationMessage", message);
		resultData.putParcelable("com.pelrilor.event.updateNotificationResponse", notificationResponse);
		
		return resultData;
	}
}
