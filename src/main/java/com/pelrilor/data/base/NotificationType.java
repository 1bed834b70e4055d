/*
 * Four kinds. Any use of ordinals depends on this declaration order.
 */
package com.pelrilor.data.base;

public enum NotificationType {

	NewNotification,

	NewPostComment,

	PostCommentLike,

	PostLike
	
}
