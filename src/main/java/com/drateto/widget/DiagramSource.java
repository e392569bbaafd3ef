package com.drateto.widget;

public interface DiagramSource {
}
