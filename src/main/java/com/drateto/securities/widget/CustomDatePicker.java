package com.drateto.securities.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Date picker with three number columns (year, month, day) in one row, the row being the first
 * child of this view. Months are 0-based as in Calendar; the day column follows the days of the
 * picked month. The listener hears every change.
 */
public class CustomDatePicker extends FrameLayout {

	/** Hears the picker's date whenever a column changes. */
	public interface OnDateUpdatedListener {
		void onDateUpdated(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth);
	}

	/** One column of the picker. */
	public static class FieldPicker extends NumberPicker {

		public FieldPicker(Context context) {
			super(context);
		}

		/** Limits the column to from..to (both included). */
		public void setValueRange(int from, int to) {
			int current = getValue();
			setMinValue(Math.min(from, to));
			setMaxValue(Math.max(from, to));
			setValue(Math.max(getMinValue(), Math.min(getMaxValue(), current)));
		}

		public int getCurrent() {
			return getValue();
		}
	}

	public final FieldPicker yearPicker;
	public final FieldPicker monthPicker;
	public final FieldPicker dayPicker;

	private OnDateUpdatedListener listener;

	public CustomDatePicker(Context context) {
		this(context, null);
	}

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		yearPicker = new FieldPicker(context);
		monthPicker = new FieldPicker(context);
		dayPicker = new FieldPicker(context);
		yearPicker.setMinValue(1900);
		yearPicker.setMaxValue(2100);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		dayPicker.setMinValue(1);
		dayPicker.setMaxValue(31);
		row.addView(yearPicker);
		row.addView(monthPicker);
		row.addView(dayPicker);
		addView(row);
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
				notifyListener();
			}
		};
		yearPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		dayPicker.setOnValueChangedListener(changeListener);
	}

	public void init(int year, int monthOfYear, int dayOfMonth, OnDateUpdatedListener listener) {
		this.listener = listener;
		setFields(year, monthOfYear, dayOfMonth);
	}

	/** Moves the picker to the date and tells the listener. */
	public void changeDate(int year, int monthOfYear, int dayOfMonth) {
		setFields(year, monthOfYear, dayOfMonth);
		notifyListener();
	}

	private void setFields(int year, int monthOfYear, int dayOfMonth) {
		if (year < yearPicker.getMinValue()) {
			yearPicker.setMinValue(year);
		}
		if (year > yearPicker.getMaxValue()) {
			yearPicker.setMaxValue(year);
		}
		yearPicker.setValue(year);
		monthPicker.setValue(monthOfYear + 1);
		fitDays();
		dayPicker.setValue(dayOfMonth);
	}

	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onDateUpdated(this, getYear(), getMonth(), getDayOfMonth());
		}
	}

	public int getYear() {
		return yearPicker.getValue();
	}

	public int getMonth() {
		return monthPicker.getValue() - 1;
	}

	public int getDayOfMonth() {
		return dayPicker.getValue();
	}
}
