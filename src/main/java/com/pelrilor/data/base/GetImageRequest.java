package com.pelrilor.data.base;

/// <summary>Class wrapped GetImageRequest</summary>
public class GetImageRequest {

	public ImageKey ImageKey;

	public int ImageWidth;

	public int ImageHeight;

    // Constructor for use when not requiring different dimensions
	public GetImageRequest(ImageKey imageKey, int requiredWidthHeight) {
		// Square request: both dimensions take the one value.
		this.ImageKey = imageKey;
		this.ImageWidth = requiredWidthHeight;
		this.ImageHeight = requiredWidthHeight;
	}

	// Constructor for use when requiring different dimensions
	public GetImageRequest(ImageKey imageKey, int requiredWidth, int requiredHeight) {
		this.ImageKey = imageKey;
		this.ImageWidth = requiredWidth;
		this.ImageHeight = requiredHeight;
	}

	/// Key made of the image key and the requested dimensions
	public String toString() {
		// Width 200 and height 120 give "<ImageKey text>_200_120", so each size of an image gets
		// its own key.
		return ImageKey.toString() + "_" + ImageWidth + "_" + ImageHeight;
	}
}
