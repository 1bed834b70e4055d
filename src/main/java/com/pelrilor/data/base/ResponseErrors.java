package com.pelrilor.data.base;

/// <summary>
/// List of common application errors
/// </summary>
public class ResponseErrors
{
	/// <summary>
	/// Default value of Error Code
	/// </summary>
	public static final String ERROR_OTHER = "E0000";

	/// <summary>
	/// Deleted object
	/// </summary>
	public static final String ERROR_OBJECT_DELETED = "E0001";

	/// <summary>
	/// Email address is already registered
	/// </summary>
	public static final String ERROR_ALREADY_REGISTERED = "E1001";

	/// <summary>
	/// Password is inadequate
	/// </summary>
	public static final String ERROR_PASSWORD_INADEQUATE = "E1002";

	/// <summary>
	/// Email address is in wrong format
	/// </summary>
	public static final String ERROR_EMAIL_FORMAT_INVALID = "E1003";

	/// <summary>
	/// User is blocked
	/// </summary>
	public static final String ERROR_USER_BLOCKED = "E1004";

	/// <summary>
	/// Twitter is not registered
	/// </summary>
	public static final String ERROR_TWITTER_NOT_REGISTERED = "E1005";

	/// <summary>
	/// Twitter ID is already registered
	/// </summary>
	public static final String ERROR_TWITTER_ALREADY_REGISTERED = "E1006";

}
