package com.drateto.variable.object;

/**
 * The base of the screens' view contracts (MainView and the others extend it).
 */
public interface BaseView {
}
