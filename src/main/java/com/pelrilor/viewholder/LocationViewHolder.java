/*
 * Holds the child views of a location row, found once by id in the constructor and exposed as
 * public fields.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrilor.R;

public class LocationViewHolder
{

	public ImageView imgIndicator;
	public Button btnLocationName;
	public TextView txtLocationAddress;
	public TextView txtGallery;
	public ProgressBar progressExpandLocations;
	
	public LocationViewHolder(View convertView)
	{

		imgIndicator = (ImageView) convertView.findViewById(R.id.imgIndicator);
		// The button is found under btnEventLocationName, the same id NoctEventViewHolder uses for
		// its location button, so both row layouts share that id name.
		btnLocationName = (Button) convertView.findViewById(R.id.btnEventLocationName);
		txtLocationAddress = (TextView) convertView.findViewById(R.id.txtLocationAddress);
		txtGallery = (TextView) convertView.findViewById(R.id.txtGallery);
		progressExpandLocations = (ProgressBar)convertView.findViewById(R.id.progressExpandLocations);

	}

}
