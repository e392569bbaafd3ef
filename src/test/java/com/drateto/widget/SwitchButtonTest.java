package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.drateto.function.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A SwitchButton from XML, built again by a page that locks it off. */
@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void aSwitchBuiltAgainShowsOneSwitchInItsNewState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View popup = LayoutInflater.from(activity).inflate(R.layout.popupwindow_news_channel_font, null);
        SwitchButton button = popup.findViewById(R.id.switch_btn);
        int children = button.getChildCount();

        button.setLockStatus(2);
        button.initView();

        assertEquals(children, button.getChildCount());
        assertEquals(View.GONE, button.findViewById(IdRes.on_layout).getVisibility());
    }
}
