package com.drateto.widget;

public class NoteWidget {
}
