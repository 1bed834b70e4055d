/*
 * Resolves the child views of a post-comment row once, in the constructor, and exposes them as
 * public fields that callers read and fill directly. No state beyond these references is kept.
 */
package com.pelrilor.viewholder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrilor.R;

public class EventPostCommentViewHolder
{
	
	public ImageView imgPostCommentCreatedBy;
	public TextView txtPostCommentContent;
	public TextView txtPostCommentCreatedBy;
	public TextView txtPostCommentCreationTime;
	public TextView txtPostCommentLikes;
	public Button btnLikePostComment;
	public ImageView btnDeletePostComment;
	public LinearLayout containerPostLike;
	
	
	/**
	 * Each lookup searches convertView's hierarchy by id. An id absent from the inflated layout
	 * leaves its field null. A view of a different class than the cast throws ClassCastException
	 * here, not later.
	 */
	public EventPostCommentViewHolder(View convertView)
	{
		imgPostCommentCreatedBy = (ImageView)convertView.findViewById(R.id.imgPostCommentCreatedBy);
	 	txtPostCommentContent = (TextView)convertView.findViewById(R.id.txtPostCommentContent);
		txtPostCommentCreatedBy = (TextView)convertView.findViewById(R.id.txtPostCommentCreatedBy);
		txtPostCommentCreationTime = (TextView)convertView.findViewById(R.id.txtPostCommentCreationTime);
		txtPostCommentLikes = (TextView)convertView.findViewById(R.id.txtPostCommentLikes);
		btnLikePostComment = (Button)convertView.findViewById(R.id.btnLikePostComment);
		// The delete control is cast to ImageView, not Button, so the layout must declare it as an
		// ImageView or a subclass.
		btnDeletePostComment = (ImageView)convertView.findViewById(R.id.btnDeletePostComment);
		containerPostLike = (LinearLayout)convertView.findViewById(R.id.containerPostLike);
	}
}
