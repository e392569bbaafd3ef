package com.drateto.securities.widget.datetimepicker;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateWheelTest {

    @Test
    public void aNewDayIsClampedToTheMonthAlreadySelected() {
        // A month other than today's is chosen, then only the day changes: 31 must fit that month.
        int month = Calendar.getInstance().get(Calendar.MONTH) == Calendar.FEBRUARY ? Calendar.APRIL : Calendar.FEBRUARY;
        DateWheel wheel = new DateWheel(RuntimeEnvironment.getApplication(), null);
        wheel.setDate(2023, month, 10);
        wheel.setDate(2023, month, 31);
        assertEquals(month == Calendar.FEBRUARY ? 28 : 30, wheel.getDayOfMonth());
    }
}
