/*
 * Holds a single int array of values and nothing else.
 */
package com.drateto.variable.object;

public class PriceLevels {
  public int[] values;
}
