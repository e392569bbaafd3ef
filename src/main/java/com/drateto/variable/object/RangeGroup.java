/*
 * Holds a list of IntRange start/end pairs alongside one int index.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class RangeGroup {
    public ArrayList<IntRange> ranges;
    public int index;

    public static class IntRange {
        public int start;
        public int end;
    }
}
