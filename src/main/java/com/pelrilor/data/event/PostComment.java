/*
 * Comment on a post, mapped to XML with optional elements and DateConverter dates. Its like
 * entries feed getLikedByDisplayString, which joins the likers' names with commas.
 * ShortFriendlyTime is kept only in memory, because the XML mapping skips it.
 */
package com.pelrilor.data.event;

import com.pelrilor.data.base.Person;
import com.pelrilor.data.util.DateConverter;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.convert.Convert;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="PostComment", strict=false)
public class PostComment {

	@Element(required = false)
	public String Id;
	@Element(required = false)
	public String PostId;
	@Element(required = false)
	public String Content;
	@Element(required = false)
	public String CreatedById;
	@Element(required = false)
	public Person CreatedBy;
	@Element(required = false)
	public boolean IsLikedByActivePerson;
	@Element(required = false)
	public int Likes;
	@Element(required = false)
	public boolean IsDeleted;
	/**
	 * The list's state depends on the constructor used. The no-argument constructor creates an
	 * empty list, but the three-argument one leaves it null.
	 */
	@ElementList(required = false)
	public ArrayList<CommentLike> CommentLikes;
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date CreationTime;
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date ModificationTime;
	
	/**
	 * Excluded from XML, so it is neither read from nor written to the service.
	 */
	@Transient
	public String ShortFriendlyTime;

	/**
	 * Only this constructor creates the CommentLikes list.
	 */
	public PostComment() {
		CommentLikes = new ArrayList<CommentLike>();
	}
	
	/**
	 * Leaves CommentLikes null, which getLikedByDisplayString treats the same as an empty list.
	 */
	public PostComment(String postId, String content, String createdById) {
		PostId = postId;
		Content = content;
		CreatedById = createdById;
	}

	public String getLikedByDisplayString()
	{
		// Returns an empty string for a null or empty list before the trim below, which needs at
		// least one ", " to remove.
		if (CommentLikes == null || CommentLikes.isEmpty())
			return ""; 

		String likedByString = ""; 
		for (CommentLike cl : CommentLikes)
		{
			// One like named A gives "A, ", and the trim that follows then yields "A".
			likedByString += cl.PersonDisplayName + ", ";
		}
		// Removes the final ", " so the names are joined by commas with nothing trailing.
		likedByString = likedByString.substring(0, likedByString.length()-2);

		return likedByString;
	}
}
