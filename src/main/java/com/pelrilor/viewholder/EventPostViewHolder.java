/*
 * Caches references to the child views of a post row, from images and text to buttons, a progress
 * bar and the containers for comments and likes. All lookups happen once, in the constructor.
 * Callers then work only through the public fields and never search the hierarchy again.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrilor.R;

public class EventPostViewHolder
{

	public ImageView imgCreatedBy;
	public ImageView imgPost;
	public TextView txtPostContent;
	public TextView txtPostCreatedBy;
	public TextView txtPostCreationTime;
	public TextView txtPostLikes;
	public TextView txtPostComments;
	public Button btnPostLike;
	public Button btnPostComment;
	public ImageView btnDeletePost;
	public ProgressBar progressExpandPosts;
	public LinearLayout containerPostComment;
	public LinearLayout containerPostComments;
	public LinearLayout containerPostLikes;
	
	
	
	public EventPostViewHolder(View convertView)
	{

		// The field name and the layout id differ here (createdByIcon), so renaming either side
		// means checking the other.
		imgCreatedBy = (ImageView)convertView.findViewById(R.id.createdByIcon);
		imgPost = (ImageView) convertView.findViewById(R.id.imgPost);
		txtPostContent = (TextView) convertView.findViewById(R.id.txtPostContent);
		txtPostCreatedBy = (TextView) convertView.findViewById(R.id.txtPostCreatedBy);
		txtPostCreationTime = (TextView) convertView.findViewById(R.id.txtPostCreationTime);
		txtPostLikes = (TextView) convertView.findViewById(R.id.txtPostLikes);
		txtPostComments = (TextView) convertView.findViewById(R.id.txtPostComments);
		btnPostLike = (Button) convertView.findViewById(R.id.btnPostLike);
		btnPostComment = (Button) convertView.findViewById(R.id.btnPostComment);
		btnDeletePost = (ImageView) convertView.findViewById(R.id.btnDeletePost);
		// A field stays null when the inflated layout lacks its id, so a row layout without the
		// progress bar or a container yields null here and callers cannot assume every field is
		// set.
		progressExpandPosts = (ProgressBar)convertView.findViewById(R.id.progressExpandPosts);
		containerPostComment = (LinearLayout) convertView.findViewById(R.id.containerPostComment);
		containerPostComments = (LinearLayout) convertView.findViewById(R.id.containerPostComments);
		containerPostLikes = (LinearLayout) convertView.findViewById(R.id.containerPostLikes);

	}

}
