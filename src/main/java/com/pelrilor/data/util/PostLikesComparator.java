/*
 * Orders posts most-liked first. With 5 likes against 9, post2 > post1 gives 1, so the 9-like post
 * sorts first.
 */
package com.pelrilor.data.util;

import com.pelrilor.data.event.Post;

import java.util.Comparator;

public class PostLikesComparator implements Comparator<Post>
{

	@Override
	public int compare(Post post1, Post post2)
	{
		if (post1 == null || post2 == null)
			return 0;
		
		return post2.Likes > post1.Likes ? 1 : post2.Likes < post1.Likes ? -1 : 0;
	}

}
