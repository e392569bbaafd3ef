/*
 * Shows a dialog holding a CustomDatePicker whose title mirrors the picked date in the locale's
 * full date format. When the ACCInfo ROC flag is set, years below 1911 are shown with that offset
 * removed. The constructor inflates the layout, renders the first title and wires the buttons. It
 * then initialises the picker with this dialog as its update listener, so every picker change
 * flows through onDateUpdated into updateDate. Only the confirm button reports a date, and it
 * reads that date back from the picker rather than from the stored fields; both buttons dismiss.
 * Picker values survive recreation through the year, month and day keys in the saved state bundle.
 */
package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.securities.object.ACCInfo;

import com.drateto.function.DrawableRes;
import app.settings.LayoutIds;
import com.drateto.function.ViewIds;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Dialog wrapping a {@link CustomDatePicker} that shows the picked date in its title.
 */
public class DatePickerDialog2 extends Dialog implements CustomDatePicker.OnDateUpdatedListener {

	/**
	 * Assigned once in the constructor. setPartsVisible, setRange and setDate reach straight into
	 * its year, month and day pickers.
	 */
	private final CustomDatePicker datePicker;
	private final ImageView titleIcon;
	private final TextView titleView;
	private final DateFormat dateFormat;
	private final Calendar calendar;
	private final String[] shortWeekdays;
	/**
	 * May be null; confirm then only dismisses the dialog.
	 */
	private final OnDateSelectedListener listener;

	private View contentView;
	private Button confirmButton, cancelButton;
	/**
	 * Set only by the constructor and setDate, not by onDateUpdated, so they can lag behind what
	 * the user has picked.
	 */
	private int year, month, day;

	/**
	 * Uses the platform Theme_Dialog style. month follows Calendar's 0-11 numbering, as the
	 * listener does.
	 */
	public DatePickerDialog2(final Context context, final OnDateSelectedListener listener, int year, int month, int day) {
		this(context, android.R.style.Theme_Dialog, listener, year, month, day);
	}

	/**
	 * Order matters here. requestWindowFeature must run before setContentView, and updateDate
	 * needs titleView, dateFormat and calendar already assigned.
	 */
	@SuppressLint("WrongViewCast")
	public DatePickerDialog2(Context context, int theme, final OnDateSelectedListener listener, int year, int month, int day) {
		super(context, theme);

		this.listener = listener;
		this.year = year;
		this.month = month;
		this.day = day;

		DateFormatSymbols s = new DateFormatSymbols();
		shortWeekdays = s.getShortWeekdays();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent; setContentView attaches it to the dialog window later.
		contentView = inflater.inflate(LayoutIds.drateto_custom_datepicker_dialog, null);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		titleView = (TextView)contentView.findViewById(ViewIds.drateto_dialog_title);
		titleIcon = (ImageView) contentView.findViewById(ViewIds.dialog_title_icon);
		titleIcon.setImageResource(DrawableRes.ic_dialog_time);

		// Uses the default locale's FULL style. The ROC branch of updateDate searches this text
		// for the year digits.
		dateFormat = DateFormat.getDateInstance(DateFormat.FULL);

		// One Calendar is reused by every updateDate call. Only year, month and day are
		// overwritten, so the time-of-day fields keep the creation time.
		calendar = Calendar.getInstance();

		// Renders the title before the picker is looked up, so the dialog opens with the initial
		// date already shown.
		updateDate(this.year, this.month, this.day);

		this.setContentView(contentView);

		setupButtons();

		// initialize state
		datePicker = (CustomDatePicker) contentView.findViewById(ViewIds.datePicker);
		// Passing this registers onDateUpdated as the picker's listener, which keeps the title in
		// step with later changes.
		datePicker.init(this.year, this.month,
		                              this.day, this);
	}

	/**
	 * Both buttons are optional in the layout; a missing one is skipped.
	 */
	private void setupButtons() {

		confirmButton = (Button) contentView.findViewById(ViewIds.dialog_button_confirm);
		cancelButton = (Button) contentView.findViewById(ViewIds.dialog_button_cancel);

		if (confirmButton != null) {
			// The confirm label comes from ACCInfo's message table, while the cancel label is a
			// fixed string.
			confirmButton.setText(ACCInfo.getInstance().getMessage("DATEPICKER_ENTER"));
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (listener != null) {
						// Focus is cleared before the getters run, so an in-progress edit in a
						// picker field gets the chance to commit first.
						datePicker.clearFocus();
						listener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					}
					// Dismisses whether or not a listener is set.
					dismiss();
				}
			});
		}
		if (cancelButton != null) {
			cancelButton.setText("取消");
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
		}
	}

	/**
	 * month is 0-11, as Calendar.MONTH expects.
	 */
	private void updateDate(int year, int month, int day) {

		boolean isRocYear = false;

		// With the ROC flag set, a year below 1911 is taken as an offset year. For example, 80
		// becomes 1991 so Calendar receives a full year. Years of 1911 or more pass through
		// unchanged.
		if(ACCInfo.getInstance().isROC_CA_BIRTHDAY) {
			if(year < 1911) {
				isRocYear = true;
				year = year + 1911;
			}
		}

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		// Formats with the full year, then replaces the first occurrence of its digits with the
		// offset year: "1991" in the text becomes "80". If the digits are not found, the formatted
		// text is shown as is.
		if(ACCInfo.getInstance().isROC_CA_BIRTHDAY && isRocYear==true) {
			String mDateFormat = dateFormat.format(calendar.getTime());
			String temp = String.valueOf(year);
			int yearIndex = mDateFormat.indexOf(temp);
			if (yearIndex >= 0) {
				int newYear = year - 1911;
				temp = mDateFormat.substring(0, yearIndex) + newYear + mDateFormat.substring(yearIndex + temp.length());
			} else {
				temp = mDateFormat;
			}
			titleView.setText(temp);
		} else {
			titleView.setText(
					dateFormat.format(calendar.getTime()));
		}
	}

	/**
	 * Called by the picker registered in init. It refreshes only the title and leaves the stored
	 * year, month and day fields untouched.
	 */
	@Override
	public void onDateUpdated(CustomDatePicker view, int year, int monthOfYear,
	                             int dayOfMonth) {
		updateDate(year, monthOfYear, dayOfMonth);
	}

	// 1 hides the middle column, 2 the first two columns, 3 the last two columns
	public void setPickerPartVisible(int part) {
		// Requires the picker's first child to be a ViewGroup with at least three columns. A part
		// outside 1-3 does nothing, and this method never shows a column again.
		if (part == 1) {
			((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		} else if (part == 2) {
			((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
			((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		} else if (part == 3) {
			((ViewGroup) datePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
		}
	}

	/**
	 * Only hides: passing true leaves that part as it is, so a part hidden earlier stays hidden.
	 */
	public void setPartsVisible(boolean yearVisible, boolean monthVisible, boolean dayVisible) {
		if (!yearVisible)
			datePicker.yearPicker.setVisibility(View.GONE);
		if (!monthVisible)
			datePicker.monthPicker.setVisibility(View.GONE);
		if (!dayVisible)
			datePicker.dayPicker.setVisibility(View.GONE);
	}

	/**
	 * Limits only the year picker; month and day ranges are left to the picker.
	 */
	public void setRange(int fromYear, int toYear) {
		datePicker.yearPicker.setValueRange(fromYear, toYear);
	}

	/**
	 * Updates both the stored fields and the picker so the two agree again.
	 */
	public void setDate(int year, int month, int day){
		this.year = year;
		this.month = month;
		this.day = day;
		datePicker.changeDate(year, month, day);
	}

	/**
	 * Re-initialises the picker from the saved keys and re-renders the title. A missing key reads
	 * as 0 through Bundle.getInt.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int year = savedInstanceState.getInt("year");
		int month = savedInstanceState.getInt("month");
		int day = savedInstanceState.getInt("day");
		datePicker.init(year, month, day, this);
		updateDate(year, month, day);
	}

	/**
	 * Saves what the picker currently shows rather than the stored fields, so the user's choice
	 * survives recreation.
	 */
	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("year", datePicker.getYear());
		state.putInt("month", datePicker.getMonth());
		state.putInt("day", datePicker.getDayOfMonth());
		return state;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Receives the picker's values at the moment the confirm button is pressed.
	 */
	public static interface OnDateSelectedListener {

		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (0-11) for compatibility with
		 *            {@link Calendar}.
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		void onDateChanged(CustomDatePicker view, int year, int monthOfYear,
		                   int dayOfMonth);
	}
}
