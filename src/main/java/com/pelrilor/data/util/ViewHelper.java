/*
 * Builds an EditText whose raw input type comes from the 12-key keyboard constant, with a length
 * filter that caps its text at four characters.
 */
package com.pelrilor.data.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.InputFilter;
import android.widget.EditText;

public class ViewHelper {

	public static EditText getPinEditText(Context context) {
		EditText pin = new EditText(context);
		pin.setRawInputType(Configuration.KEYBOARD_12KEY);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(4);
		pin.setFilters(FilterArray);
		return pin;
	}

}
