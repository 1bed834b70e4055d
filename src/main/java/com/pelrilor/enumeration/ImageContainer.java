/*
 * Declares two image container options: PersonImages and Images.
 */
package com.pelrilor.enumeration;

public enum ImageContainer {
	PersonImages, Images
}
