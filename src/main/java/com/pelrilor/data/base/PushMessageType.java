/*
 * Same names as NotificationType but in another order, so ordinals differ.
 */
package com.pelrilor.data.base;

public enum PushMessageType {

	NewNotification,

	PostLike,

	PostCommentLike,

	NewPostComment
}
