/*
 * Shows a date-picker dialog whose start date comes from the text already in a `TextView`, parsed
 * with the user's date format. If that text is empty, it uses a fallback string, and if both are
 * missing, it uses today. When the user picks a date, `onDateSet` formats it the same way and
 * writes it back into the view. Options can block future dates, past dates, or both. When the
 * system recreates the fragment, it uses the empty constructor. `onSaveInstanceState` stores the
 * view id and options, and `onCreateDialog` reads them back.
 */
package com.velviza.apputil;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.velviza.followups.data.DefaultConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Opening the datePicker dialog.
 *
 */

@SuppressLint("ValidFragment")
public class DatePicker extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Both the source and the target of the date. Only its id survives recreation, so the view
	 * must have an id and must be findable in the host activity.
	 */
	TextView dateText;
	boolean isFutureDateEnabled = true;
	boolean isPreviousDateEnabled = true;
	/**
	 * Fallback date used when the view is empty. It must be in the user's date format.
	 */
	String currentDate;
    DefaultConstants defaultConstants = DefaultConstants.getDefaultConstantsInstance();
    MessageLogger logger = MessageLogger.getLoggerInstance();

	/**
	 * Used by the system to restore the dialog, e.g. after a rotation. The date field and options
	 * are then read back from the saved state in onCreateDialog.
	 */
	public DatePicker() {
	}

	/**
	 * This constructor leaves `isPreviousDateEnabled` at its default of `true`.
	 */
	public DatePicker(TextView dateText, boolean isFutureDateEnabled,
					  String currentDate) {
		this.dateText = dateText;
		this.isFutureDateEnabled = isFutureDateEnabled;
		this.currentDate = currentDate;
	}

	public DatePicker(TextView dateText, boolean isFutureDateEnabled,
					  String currentDate, boolean isPreviousDateEnabled) {
		this.dateText = dateText;
		this.isFutureDateEnabled = isFutureDateEnabled;
		this.currentDate = currentDate;
		this.isPreviousDateEnabled = isPreviousDateEnabled;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// `dateText` is null only after recreation through the empty constructor.
		// `savedInstanceState` then holds the values written by `onSaveInstanceState`.
		if (dateText == null) {
			dateText = (TextView) getActivity().findViewById(savedInstanceState.getInt("dateTextId"));
			isFutureDateEnabled = savedInstanceState.getBoolean("isFutureDateEnabled");
			isPreviousDateEnabled = savedInstanceState.getBoolean("isPreviousDateEnabled");
			currentDate = savedInstanceState.getString("currentDate");
		}
		String date = dateText.getText().toString();
		int year = 0;
		int month = 0;
		int day = 0;
		// Use the current millis as the default date for the picker
		Calendar c = Calendar.getInstance();
		// With no text and no fallback, the picker opens on today's date.
		if ("".equals(date) && currentDate == null) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);

		} else {
			if ("".equals(date) && currentDate != null) {
				date = currentDate;
			}
			    // The same user format is used to write the date in `onDateSet`, so text produced
			    // there parses back here.
			    SimpleDateFormat format = new SimpleDateFormat(defaultConstants.getUserData().getDateFormat());
			try {
				Date dateFormat = format.parse(date);
				SimpleDateFormat postFormater = new SimpleDateFormat(
						"yyyy-MM-dd");
				// Reformatting to a fixed pattern and splitting on "-" yields the year, month and
				// day as strings.
				String dateToSet = postFormater.format(dateFormat);
				String[] dateToSplit = dateToSet.split("-");
				year = Integer.parseInt(dateToSplit[0]);
				// `DatePickerDialog` counts months from zero, so a month part of "03" becomes 2.
				month = (Integer.parseInt(dateToSplit[1])) - 1;
				day = Integer.parseInt(dateToSplit[2]);

			} catch (ParseException e) {
                // If parsing fails, `year`, `month` and `day` stay 0 and are passed to the dialog
                // unchanged.
                logger.log("DatePicker","onCreateDialog",e.getMessage());
			}

		}
		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog datepicker = new DatePickerDialog(getActivity(), this,
				year, month, day);
		if (!isFutureDateEnabled) {
			// Caps selection at the current moment.
			datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		if(!isPreviousDateEnabled){
			// `c` still holds the time taken when the dialog was built, not the parsed date, so
			// the earliest allowed date is today.
			datepicker.getDatePicker().setMinDate(c.getTimeInMillis());
		}

		return datepicker;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the view's id rather than the view, which is looked up again in `onCreateDialog`.
		outState.putInt("dateTextId", dateText.getId());
		outState.putBoolean("isFutureDateEnabled", isFutureDateEnabled);
		outState.putBoolean("isPreviousDateEnabled", isPreviousDateEnabled);
		outState.putString("currentDate", currentDate);
	}

	@Override
	public void onDateSet(android.widget.DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
        // First get the user specified date format.
		    String dateFormat = defaultConstants.getUserData().getDateFormat();
		// Do something with the date chosen by the user
			SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
		    Date date = null;
		    try {
		    // Converts the zero-based month back to one-based, so 0 becomes "1". Unpadded parts
		    // such as "1" still parse against "MM".
		    date = form.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            } catch (ParseException e) {
               logger.log("DatePicker","onDateSet",e.getMessage());
            }
			// Formats the chosen date in the user's pattern, matching the pattern that
			// `onCreateDialog` parses with.
			SimpleDateFormat postFormater = new SimpleDateFormat(dateFormat);
		    String formattedDate = postFormater.format(date);
			dateText.setText(formattedDate);
	}
}
