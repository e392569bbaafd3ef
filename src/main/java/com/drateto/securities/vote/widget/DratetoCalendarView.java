package com.drateto.securities.vote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import java.util.Calendar;

/**
 * Date picker of the e-voting query page. set chooses a date, setBaseCalendar the date it starts
 * from (the one last chosen; it bounds no choice), getSetCalendar returns the chosen date. With the Taiwan title on, the
 * chosen date is described in Republic of China years (year - 1911).
 */
public class DratetoCalendarView extends CalendarView {
	private final Calendar selected = Calendar.getInstance();
	private boolean twTimeTitle;

	public DratetoCalendarView(Context context) {
		this(context, null);
	}

	public DratetoCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnDateChangeListener(new OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				set(year, month, dayOfMonth);
			}
		});
	}

	/** Chooses year, month (0-11) and day. */
	public void set(int year, int month, int day) {
		selected.set(year, month, day);
		setDate(selected.getTimeInMillis(), false, true);
		updateTitle();
	}

	public void setBaseCalendar(Calendar base) {
		selected.setTimeInMillis(base.getTimeInMillis());
	}

	public Calendar getSetCalendar() {
		return (Calendar) selected.clone();
	}

	public void setTwTimeTitle(boolean twTimeTitle) {
		this.twTimeTitle = twTimeTitle;
		updateTitle();
	}

	private void updateTitle() {
		int year = selected.get(Calendar.YEAR);
		String y = twTimeTitle ? "民國" + (year - 1911) : String.valueOf(year);
		setContentDescription(y + "年" + (selected.get(Calendar.MONTH) + 1) + "月" + selected.get(Calendar.DAY_OF_MONTH) + "日");
	}
}
