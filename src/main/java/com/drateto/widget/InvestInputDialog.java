package com.drateto.widget;

public class InvestInputDialog {
}
