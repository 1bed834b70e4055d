/*
 * Only Ok counts as success in checkForError.
 */
package com.pelrilor.data.base;

public enum ResponseStatus {

	Ok,

	Error
}
