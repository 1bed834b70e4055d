/*
 * Post in an event's feed, mapped to XML with optional elements in a fixed order. Its like entries
 * feed getLikedByDisplayString, which builds a comma-separated list of the likers' names. Dates
 * pass through DateConverter. ShortFriendlyTime is kept only in memory, because the XML mapping
 * skips it.
 */
package com.pelrilor.data.event;

import com.pelrilor.data.base.Person;
import com.pelrilor.data.util.DateConverter;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.convert.Convert;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Order(elements = {"Id", "Content", "CreatedBy", "CreatedById", "EventId", "IsLikedByActivePerson", "Likes", "IsDeleted", "Comments", "PostLikes", "ImageRef", "CreationTime", "ModificationTime" })
@Root(name="Post", strict=false)
public class Post {

	@Element(required = false)
	public String Id;
	@Element(required = false)
	public String Content;
	@Element(required = false)
	public String ImageRef;
	@Element(required = false)
	public String EventId;
	@Element(required = false)
	public String CreatedById;
	@Element(required = false)
	public Person CreatedBy;
	@Element(required = false)
	public boolean IsLikedByActivePerson;
	// Likes and Comments are plain counts read from XML. They are not computed from PostLikes
	// here.
	@Element(required = false)
	public int Likes;
	@Element(required = false)
	public boolean IsDeleted;
	@Element(required = false)
	public int Comments;
	// Starts as an empty list, so a Post built in code has a non-null PostLikes.
	@ElementList(required = false)
	public ArrayList<PostLike> PostLikes = new ArrayList<PostLike>();
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date CreationTime;
	@Element(required = false)
	@Convert(DateConverter.class)
	public Date ModificationTime;
	
	// Excluded from XML, so it is neither read from nor written to the service.
	@Transient
	public String ShortFriendlyTime;

	public Post() { }

	public Post(String content, String imageRef, String createdById, String eventId) { 
		// Calls the empty constructor first, and the field initializer still supplies the empty
		// PostLikes list.
		this();
    	Content = content;
    	ImageRef = imageRef;
    	EventId = eventId;
    	CreatedById = createdById;
    }

    public String getLikedByDisplayString()
    {
            // A null or empty list returns an empty string before the trim below, which needs at
            // least one entry to have added ", ".
            if (PostLikes == null || PostLikes.isEmpty())
                    return ""; 

            String likedByString = ""; 
            for (PostLike pl : PostLikes)
            {
                    // Every name is followed by ", ". For two likes named A and B the text becomes
                    // "A, B, ".
                    likedByString += pl.PersonDisplayName + ", ";
            }
            // Drops the trailing two characters, so "A, B, " becomes "A, B". The earlier empty
            // check keeps this substring from running on a short string.
            likedByString = likedByString.substring(0, likedByString.length()-2);

            return likedByString;
    }
}
