/*
 * Groups container, access string and image reference. toString joins only container and reference
 * with "_", and it throws if Container is null.
 */
package com.pelrilor.data.base;

import com.pelrilor.enumeration.ImageContainer;

public class ImageKey {

	public ImageContainer Container;

	public String ContainerSAS;

	public String ImageRef;

	public ImageKey(ImageContainer container, String containerSAS, String imageRef)
	{
		this.Container = container;	
		this.ContainerSAS = containerSAS;
		this.ImageRef = imageRef;
	}

	/// Key made of the container and the image reference
	public String toString() {
	    return Container.toString() + "_" + ImageRef;
	}
	
}
