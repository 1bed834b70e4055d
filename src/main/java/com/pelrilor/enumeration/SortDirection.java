/*
 * Declares two sort direction constants: Asc and Desc.
 */
package com.pelrilor.enumeration;

public enum SortDirection {
	Asc, Desc
}
