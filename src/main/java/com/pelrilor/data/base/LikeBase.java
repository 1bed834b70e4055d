/*
 * Person fields bound from optional child elements by Simple XML. Absent ones stay null.
 */
package com.pelrilor.data.base;

import org.simpleframework.xml.Element;

public class LikeBase {
	
	// Properties
	@Element(required = false)    
	public String PersonId;
	@Element(required = false)    
	public String PersonDisplayName;
	@Element(required = false)    
	public String PersonImageRef;
}
