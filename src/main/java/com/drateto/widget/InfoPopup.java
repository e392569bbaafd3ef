package com.drateto.widget;

public class InfoPopup {
}
