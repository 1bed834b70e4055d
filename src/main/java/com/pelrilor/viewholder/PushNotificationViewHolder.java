/*
 * Holds the views of a push-notification row, all found once in the constructor: an uncast root
 * view, three text fields and two images.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilor.R;

public class PushNotificationViewHolder
{

	public View pushNotificatinRoot;
	public TextView txtPushHeader;
	public TextView txtPushContent;
	public TextView txtNotificationTime;
	public ImageView imgNotificationAvatar;
	public ImageView imgNotificationIcon;
	
	public PushNotificationViewHolder(View convertView)
	{
		// Unlike the other lookups, this one is not cast, so the root may be any View class.
		pushNotificatinRoot = convertView.findViewById(R.id.pushNotificatinRoot);
		txtPushHeader = (TextView)convertView.findViewById(R.id.txtPushHeader);
		txtPushContent = (TextView)convertView.findViewById(R.id.txtPushContent);
		txtNotificationTime = (TextView)convertView.findViewById(R.id.txtNotificationTime);
		imgNotificationAvatar = (ImageView)convertView.findViewById(R.id.imgNotificationAvatar);
		imgNotificationIcon = (ImageView)convertView.findViewById(R.id.imgNotificationIcon);
	}

}
