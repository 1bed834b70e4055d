/*
 * Checks text against Android's built-in email address pattern, treating null as invalid.
 */
package com.pelrilor.data.util;

import android.util.Patterns;

public class EmailHelper {

	public static boolean isValidEmail(CharSequence target) 
	{
		boolean valid;
		  
		try
		{
			valid = Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
		catch (NullPointerException ne)
		{
			valid = false;
		}
		 
		return valid;
	}
}
