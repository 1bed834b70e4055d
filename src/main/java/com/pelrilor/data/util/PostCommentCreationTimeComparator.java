/*
 * Orders comments by CreationTime ascending, so the oldest come first. A null comment compares as
 * equal to anything.
 */
package com.pelrilor.data.util;

import com.pelrilor.data.event.PostComment;

import java.util.Comparator;

public class PostCommentCreationTimeComparator implements Comparator<PostComment>
{

	@Override
	public int compare(PostComment comment1, PostComment comment2)
	{
		if (comment1 == null || comment2 == null)
			return 0;
		
		return comment1.CreationTime.compareTo(comment2.CreationTime);
	}

}
