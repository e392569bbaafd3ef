package com.drateto.widget;

public class MenuDialog {
}
