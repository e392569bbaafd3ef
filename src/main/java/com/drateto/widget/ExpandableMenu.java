package com.drateto.widget;

public class ExpandableMenu {
}
