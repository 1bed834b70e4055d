/*
 * Resolves a notification row's time and content text and its delete and edit image controls once,
 * storing them as public fields.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilor.R;

public class NotificationViewHolder
{
	public TextView txtNotificationTime;
	public TextView txtNotificationContent; 
	public ImageView btnDeleteNotification;
	public ImageView btnEditNotification;
	
	public NotificationViewHolder(View convertView)
	{
		txtNotificationTime = (TextView) convertView.findViewById(R.id.txtNotificationTime);
		txtNotificationContent = (TextView) convertView.findViewById(R.id.txtNotificationContent);
		// Both controls are cast to ImageView, so the layout must provide image views, not
		// buttons, under these ids.
		btnDeleteNotification = (ImageView) convertView.findViewById(R.id.btnDeleteNotification);
		btnEditNotification = (ImageView) convertView.findViewById(R.id.btnEditNotification);
		
	}
}
