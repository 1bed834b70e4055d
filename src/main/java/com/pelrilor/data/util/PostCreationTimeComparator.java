/*
 * Orders posts newest first by swapping the operands of compareTo. Null posts compare as equal.
 */
package com.pelrilor.data.util;

import com.pelrilor.data.event.Post;

import java.util.Comparator;

public class PostCreationTimeComparator implements Comparator<Post>
{

	@Override
	public int compare(Post post1, Post post2)
	{
		if (post1 == null || post2 == null)
			return 0;
		
		return post2.CreationTime.compareTo(post1.CreationTime);
	}

}
