/*
 * Finds an event row's child views once, in the constructor, and keeps them in public fields for
 * callers to populate.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrilor.R;

public class NoctEventViewHolder
{

	public ImageView imgEventIcon;
	public TextView txtEventName;
	public TextView txtBeginTime;
	public ProgressBar pbExpandEvents;	
	public ImageView imgIsFavorite;
	public Button btnEventLocationName;
	public View headerDividerHelper;
	
	public NoctEventViewHolder(View convertView)
	{

		// The icon is looked up under eventIcon and the progress bar under progressExpandEvents,
		// so field and id names differ and must be kept in step by hand.
		imgEventIcon = (ImageView) convertView.findViewById(R.id.eventIcon);
		txtEventName = (TextView) convertView.findViewById(R.id.txtEventName);
		txtBeginTime = (TextView) convertView.findViewById(R.id.txtBeginTime);
		pbExpandEvents = (ProgressBar)convertView.findViewById(R.id.progressExpandEvents);
		imgIsFavorite = (ImageView) convertView.findViewById(R.id.imgIsFavorite);
		btnEventLocationName = (Button)convertView.findViewById(R.id.btnEventLocationName);
		// headerDividerHelper is kept as a plain View with no cast, so any view class in the
		// layout is accepted under that id.
		headerDividerHelper = convertView.findViewById(R.id.headerDividerHelper);
	}

}
