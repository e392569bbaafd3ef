package com.drateto.widget;

public class HeaderView {
}
