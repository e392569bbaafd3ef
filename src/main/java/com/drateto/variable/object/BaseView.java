package com.drateto.variable.object;

/**
 * The base of the screens' view contracts (MainView and the others extend it): clearing and
 * refreshing the shown data, and the result of a request the screen made.
 */
public interface BaseView {
    public void onClear();

    public void onRefresh();

    public boolean onResult(int requestCode, String[] permissions, int[] grantResults);
}
