package com.drateto.finance.chart.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MutiSizeTextViewTest {

    @Test
    public void nullTextClearsTheView() {
        MutiSizeTextView view = new MutiSizeTextView(RuntimeEnvironment.getApplication(), null);
        view.setText("2330");
        view.setText(null);
        assertEquals("", view.getText().toString());
    }
}
