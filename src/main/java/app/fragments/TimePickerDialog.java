package app.fragments;

import bratania.android.fad7.Fad7;

public class TimePickerDialog extends Fad7 {
}// TimePickerDialog
