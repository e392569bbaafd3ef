package com.drateto.widget;

public class SimpleListAdapter {
}
