package com.drateto.widget;

public class CalculatingResultAdapter {
}
