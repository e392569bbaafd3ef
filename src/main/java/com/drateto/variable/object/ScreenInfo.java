/*
 * Plain data for a screen: code, name, market and options, font size, width, height, alignment,
 * length limit, separator, item strings and kind-labelled fields.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ScreenInfo {
    public String code;
    public String name;
    public String[] options;
    public String market;
    public int fontSize;
    public int width;
    public int height;
    public int align;
    public ArrayList<ScreenField> fields;
    public int maxLength;
    public char separator;
    public ArrayList<String> items;

    public static class ScreenField {
        public char kind;
        public String label;
    }
}
