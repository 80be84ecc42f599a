/*
 * A dialog around a TimePicker with OK and Cancel buttons. On OK it stores today's date at the
 * chosen hour and minute before the base class handles the click.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import bratania.android.fad7.Fad7;

import java.util.Calendar;

/**
 * Picks a time of today; the positive reply carries it in ms as long value 0.
 */
public class TimePickerDialog extends Fad7 {

    private TimePicker timePicker;

    public TimePickerDialog() {
        setPositiveButton(android.R.string.ok).setNegativeButton(android.R.string.cancel);
    }// TimePickerDialog()

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return timePicker = new TimePicker(inflater.getContext());
    }// onCreateContentView()

    @Override
    protected void onButtonClick(int what) {
        if (what == MSG_POSITIVE) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            // Seconds and ms are zeroed so the result lands exactly on the minute. For example,
            // 07:05 picked at 10:30:42.123 gives today at 07:05:00.000, which may already be past.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            setLongValue(0, calendar.getTimeInMillis());
        }
        super.onButtonClick(what);
    }// onButtonClick()

}// TimePickerDialog
