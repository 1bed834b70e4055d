/*
 * Lets the user pick a date in a dialog and writes it back into a given TextView: onCreateDialog
 * sets the picker's starting date and onDateSet formats the choice.
 */
package com.pelrilor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Picks a date into the TextView in ViewHelper.BirthdayFormat (dd.MM.yyyy), starting from the date
 * already in it, else today.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The same TextView supplies the starting date and receives the picked one.
     */
    private final TextView mTextView;

    public DatePickerFragment(TextView textView) {
        mTextView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        try {
            // Calendar months count from 0, as the picker's do, so the fields pass straight
            // through here and in onDateSet.
            c.setTime(ViewHelper.BirthdayFormat.parse(mTextView.getText().toString()));
        } catch (ParseException e) {
            // not a date yet: today
        }
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // set changes only the date fields; the time of day left over from now is dropped by the
        // date-only format.
        c.set(year, month, day);
        mTextView.setText(ViewHelper.BirthdayFormat.format(c.getTime()));
    }
}
