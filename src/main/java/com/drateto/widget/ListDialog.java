package com.drateto.widget;

public class ListDialog {
}
