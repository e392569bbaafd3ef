package com.drateto.widget;

public class ChartViewUtils {
}
