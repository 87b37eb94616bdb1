package com.velviza.apputil;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Opens a time picker at the time in the TextView (or now) and writes the chosen time into it as
 * "hh:mm a".
 */
@SuppressLint("ValidFragment")
public class TimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	private static final String TIME_FORMAT = "hh:mm a";
	private TextView timeText;

	/**
	 * Used by the system to restore the dialog, e.g. after a rotation. The time field is then found
	 * again by its saved id.
	 */
	public TimePicker() {
	}

	public TimePicker(TextView timeText) {
		this.timeText = timeText;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (timeText == null) {
			timeText = (TextView) getActivity().findViewById(savedInstanceState.getInt("timeTextId"));
		}
		Calendar calendar = Calendar.getInstance();
		String time = timeText.getText().toString();
		if (!"".equals(time)) {
			try {
				calendar.setTime(new SimpleDateFormat(TIME_FORMAT).parse(time));
			} catch (ParseException e) {
				MessageLogger.getLoggerInstance().log("TimePicker", "onCreateDialog", e.getMessage());
			}
		}
		return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("timeTextId", timeText.getId());
	}

	@Override
	public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		timeText.setText(new SimpleDateFormat(TIME_FORMAT).format(calendar.getTime()));
	}
}
