/*
 * A Spinner that tracks whether its dropdown is open and reports opening and dismissal to a single
 * SpinnerEventsListener. performClick marks it open before the popup shows, and the next time the
 * spinner's window regains focus, the dropdown is treated as closed. Selecting the position that
 * is already selected still reaches the OnItemSelectedListener.
 */
package com.drateto.trade.order;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomGetPriceSpinner extends Spinner {
    private CustomGetPriceSpinner.SpinnerEventsListener listener;
    private boolean isOpen = false;

    public CustomGetPriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SpinnerEventsListener {
        void onDropdownOpened();
        void onDropdownDismissed();
    }

    public boolean isDropdownOpen() {
        return isOpen;
    }

    public void dismissDropdown() {
        isOpen = false;
        if (listener != null) {
            listener.onDropdownDismissed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns to the spinner's window when the dropdown popup closes, so dismissal is
        // detected here.
        if (isDropdownOpen() && hasFocus) {
            dismissDropdown();
        }
    }

    @Override
    public boolean performClick() {
        isOpen = true;
        if (listener != null) {
            listener.onDropdownOpened();
        }
        return super.performClick();
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // The old position is read before super changes the selection. Spinner does not report
        // reselecting the current position, so the listener is called directly here, and a
        // listener must already be set.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    public void setSpinnerEventsListener(CustomGetPriceSpinner.SpinnerEventsListener listener) {
        this.listener = listener;
    }
}
