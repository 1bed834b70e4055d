/*
 * Like on a comment. All of its data comes from LikeBase, and this type only sets the XML root
 * name to CommentLike.
 */
package com.pelrilor.data.event;

import com.pelrilor.data.base.LikeBase;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model")
@Root(name="CommentLike", strict=false)
public class CommentLike extends LikeBase {}
