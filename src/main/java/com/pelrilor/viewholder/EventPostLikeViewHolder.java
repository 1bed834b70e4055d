/*
 * Looks up a like row's display-name text and avatar image once and holds them as public fields
 * for the caller to fill.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilor.R;

public class EventPostLikeViewHolder
{
	public TextView txtGuestDisplayName;
	public ImageView imgGuestAvatar;
	
	public EventPostLikeViewHolder(View convertView)
	{
		txtGuestDisplayName = (TextView) convertView.findViewById(R.id.txtGuestDisplayName);
		imgGuestAvatar = (ImageView) convertView.findViewById(R.id.imgGuestAvatar);
	}
}
