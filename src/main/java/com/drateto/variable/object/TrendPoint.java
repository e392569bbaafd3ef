package com.drateto.variable.object;

/**
 * One chart sample; which fields hold volumes, counts or ratios depends on the list that owns it.
 */
public class TrendPoint {
  public double hour;
  public double minute;
  public double buyAmount;
  public double buyVolume;
  public double sellVolume;
  public double dayValue;
  public double diffValue;
}
