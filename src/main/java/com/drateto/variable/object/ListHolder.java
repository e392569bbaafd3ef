/*
 * Named list of strings; values starts as an empty list.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class ListHolder {
    public String name;
    public ArrayList<String> values = new ArrayList<>();
}
