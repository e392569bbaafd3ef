/*
 * Screen contract extending BaseView: show or hide loading, display one or two STKItem entries,
 * show a message, and supply a Fragment.
 */
package com.drateto.variable.object;

import androidx.fragment.app.Fragment;

public interface MainView extends BaseView {
    public void showLoading();
    public void hideLoading();

    public void showPair(final STKItem item1, final STKItem item2);

    public void showItem(final STKItem item);

    public void showMessage(String message);

    public Fragment createFragment();
}
