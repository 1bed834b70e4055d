/*
 * Caches a person row's root view, avatar, display name and block-toggle image, all found by id
 * once in the constructor.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilor.R;

public class PersonViewHolder
{

	public View userTemplateRoot;
	public ImageView imgGuestAvatar;
	public TextView txtGuestDisplayName;
	public ImageView btnToggleBlock;
	

	public PersonViewHolder(View convertView)
	{
		// The root is looked up by id inside convertView and left uncast, so it may be convertView
		// itself or any descendant.
		userTemplateRoot = convertView.findViewById(R.id.userTemplateRoot);
		imgGuestAvatar = (ImageView) convertView.findViewById(R.id.imgGuestAvatar);
		txtGuestDisplayName = (TextView) convertView.findViewById(R.id.txtGuestDisplayName);
		btnToggleBlock = (ImageView) convertView.findViewById(R.id.btnToggleBlock);
	}

}
