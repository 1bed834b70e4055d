/*
 * Turns a service response into a success flag, showing a long Toast for three known error codes.
 */
package com.pelrilor.data.base;

import android.content.Context;
import android.widget.Toast;

import com.pelrilor.R;

public class ResponseHelper {
	  /**
	   * Returns true only for Ok. Any other status returns false, and only an Error with a listed
	   * code shows a message. ErrorCode must be non-null for an Error, since equals is called on
	   * it.
	   */
	  public static final boolean checkForError (Context context, Response response) {
	    boolean success = true;
	    if (response.ResponseStatus != ResponseStatus.Ok) {
	      success = false;
	      if (response.ResponseStatus == ResponseStatus.Error) {
	        if (response.ErrorCode.equals(ResponseErrors.ERROR_USER_BLOCKED)) {
	          Toast.makeText(context, context.getString(R.string.error_user_blocked), Toast.LENGTH_LONG).show();
	        }
	        else if (response.ErrorCode.equals(ResponseErrors.ERROR_OBJECT_DELETED)) {
	          Toast.makeText(context, context.getString(R.string.error_content_deleted), Toast.LENGTH_LONG).show();
	        }
	        else if (response.ErrorCode.equals(ResponseErrors.ERROR_TWITTER_ALREADY_REGISTERED)) {
	          Toast.makeText(context, context.getString(R.string.error_twitter_already_registered), Toast.LENGTH_LONG).show();
	        }
	      }
	    }
	    return success;
	  }
}
