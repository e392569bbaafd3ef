/*
 * Final class with no members or constructors declared.
 */
package com.drateto.trade.widget;

public final class WidgetHelper {
}
