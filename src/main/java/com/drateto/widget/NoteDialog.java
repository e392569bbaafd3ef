package com.drateto.widget;

public class NoteDialog {
}
