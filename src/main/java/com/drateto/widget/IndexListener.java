package com.drateto.widget;

/**
 * Callback that delivers the index the user selected.
 */
public interface IndexListener {
        public void onIndexSelected(int index);
    }
