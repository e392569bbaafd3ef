package com.drateto.widget;

public class MessageDialog {
}
