/*
 * Subclass of AccountsPagerAdapter that replaces the title bar and back handling. inflateContent
 * builds an image-style action bar with a centred title, a back button and a right button whose
 * percent margins are cleared. Both the back button and the hardware back key go through goBack,
 * which pops the fragment back stack or, when it is empty, sends a Menu event with Back set to
 * false.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.drateto.variable.utility.DisplayUtil;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

public class SubscriptionPrefectureFragment extends AccountsPagerAdapter {

    private final String pageTag = "SubscriptionPrefectureV2";
    private final boolean allowBack = false;

    /**
     * go back to the previous page
     *
     */
    private void goBack() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            sendEventManagerEvent("Menu", bundle);
        }
        else{
            getFragmentManager().popBackStack();
        }
    }

    public SubscriptionPrefectureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the down action of the back key, so goBack runs once per press; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK 
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
        // Fills the inherited fields titleBar, titleText, contentView and alertButton, which the
        // base class presumably uses after this call.
        titleBar = inflater.inflate(LayoutRes.actionbar_style_image, container, false);
        titleText = titleBar.findViewById(ViewIds.actionbar_title);
        ((DratetoTextView)titleText).setTextSize(DisplayUtil.dpToPx(activity, 20));
        ((DratetoTextView)titleText).setGravity(Gravity.CENTER);

         contentView = titleBar.findViewById(ViewIds.actionbar_left);
         contentView.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View view) {
                 goBack();
             }
         });
         ((DratetoActionBarButton)contentView).setText(layoutProperties.getProperty("BACK", ""));

         alertButton = titleBar.findViewById(ViewIds.actionbar_right);

         // The right button's layout params must be percent-layout params. Top and bottom margin
         // percents on the object returned by a() are set to zero, so the button gets no vertical
         // percent offset.
         androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutParams ll = (androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutParams)alertButton.getLayoutParams();
         ll.a().topMarginPercent = 0.0F;
         ll.a().bottomMarginPercent = 0.0F;
    }
}
