/*
 * Callback taking a code, string values and int flags and answering with a boolean.
 */
package com.drateto.variable.object;

public interface ResultHandler {
  boolean onResult(int code, String[] values, int[] flags);
}
