/*
 * Turns one intraday series into three parallel TrendPoint lists with one entry per time slot, and
 * records extremes and totals for them. The JSON constructor puts v/bv/sv into buyRecords and
 * cnt/bcnt/scnt into sellRecords; ratioRecords gets their per-field quotients, and each list is
 * then summed. The byte constructor reads all three triples straight from comma-separated lines.
 * For each list it tracks the largest of the three values and the range of buyVolume minus
 * sellVolume.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.drateto.variable.utility.AppConfigHelper;

public class VolumeSeries {
  private static final String recordSeparator = String.valueOf((char)3);
  
  private static final String fieldSeparator = String.valueOf((char)2);
  
  public int count;
  
  public double gapValue;
  
  public ArrayList<TrendPoint> buyRecords;
  
  public ArrayList<TrendPoint> sellRecords;
  
  public ArrayList<TrendPoint> ratioRecords;
  
  /**
   * Largest d seen. It starts at 0 and is only raised, and only the JSON constructor sets it.
   */
  public double maxValue = 0.0D;
  
  /**
   * -1 means no value yet: the first d replaces it and later ones only lower it. With d values 5,
   * 3 and 8 the pair ends at max 8 and min 3.
   */
  public double minValue = -1.0D;
  
  /**
   * The three peaks start at 0 and are only raised, so they stay 0 when every value is negative.
   */
  public double peakValue;
  
  /**
   * Each Diff pair is seeded from the first slot processed, then widened by every later buyVolume
   * minus sellVolume.
   */
  public double maxBuySellDiff;
  
  public double minBuySellDiff;
  
  public double peakCount;
  
  public double maxCountDiff;
  
  public double minCountDiff;
  
  public double peakRatio;
  
  public double maxRatioDiff;
  
  public double minRatioDiff;
  
  /**
   * The sums stay 0 after the byte constructor, which does not total the lists.
   */
  public double buyVolumeSum = 0.0D;
  
  public double sellVolumeSum = 0.0D;
  
  public double totalVolumeSum = 0.0D;
  
  public double buyCountSum = 0.0D;
  
  public double sellCountSum = 0.0D;
  
  public double totalCountSum = 0.0D;
  
  public double buyRatioSum = 0.0D;
  
  public double sellRatioSum = 0.0D;
  
  public double totalRatioSum = 0.0D;
  
  public double kValue;
  
  public double closeValue;
  
  public String[] labels;
  
  public double reservedY = 0.0D;
  
  public double reservedZ = 0.0D;
  
  public double reservedA = 0.0D;
  
  public double reservedB = 0.0D;
  
  public double reservedC = 0.0D;
  
  public double reservedD = 0.0D;
  
  public double reservedE = 0.0D;
  
  public double reservedF = 0.0D;
  
  public double reservedG = 0.0D;
  
  /**
   * Expects {"root":{"cnts":..., "jb":[...]}}. Any JSONException is printed and swallowed, leaving
   * count 0 and null lists.
   */
  public VolumeSeries(String conn) {
    try {
      JSONObject root = (new JSONObject(conn)).getJSONObject("root");
      if (root.has("cnts")) {
        // cnts, not the jb length, decides how many entries are read. A larger count makes
        // nodes.get throw JSONException, a smaller one reads only the first entries, and a
        // non-numeric value throws NumberFormatException, which this handler does not catch.
        this.count = Integer.parseInt(root.getString("cnts").trim());
      } else {
        this.count = 0;
      } 
      // Without a jb key the lists stay null even when count is positive.
      if (root.has("jb")) {
        JSONArray nodes = root.getJSONArray("jb");
        this.buyRecords = new ArrayList<TrendPoint>();
        this.sellRecords = new ArrayList<TrendPoint>();
        this.ratioRecords = new ArrayList<TrendPoint>();
        int i;
        // Walks jb from index count-1 down to 0, so list position 0 holds the last array entry.
        // The first pass has i == count-1, which is why the min/max seeds below test that index.
        for (i = this.count - 1; i >= 0; i--) {
          double cRatio;
          double vRatio;
          double closeDiff, val;
          TrendPoint holdBase = new TrendPoint();
          TrendPoint closeBase = new TrendPoint();
          TrendPoint diffBase = new TrendPoint();
          if (((JSONObject) nodes.get(i)).has("t")) {
            // Characters 0-1 of t give the hour and 3-4 the minute, so "09:30" yields 9 and 30; a
            // shorter t throws StringIndexOutOfBoundsException.
            holdBase.hour = closeBase.hour = diffBase.hour = Double.parseDouble(((JSONObject) nodes.get(i)).getString("t").trim().substring(0, 2));
            holdBase.minute = closeBase.minute = diffBase.minute = Double.parseDouble(((JSONObject) nodes.get(i)).getString("t").trim().substring(3, 5));
          } 
          // A missing key leaves that TrendPoint value at 0.
          if (((JSONObject) nodes.get(i)).has("v"))
            holdBase.buyAmount = Double.parseDouble(((JSONObject) nodes.get(i)).getString("v").trim()); 
          if (((JSONObject) nodes.get(i)).has("bv"))
            holdBase.buyVolume = Double.parseDouble(((JSONObject) nodes.get(i)).getString("bv").trim()); 
          if (((JSONObject) nodes.get(i)).has("sv"))
            holdBase.sellVolume = Double.parseDouble(((JSONObject) nodes.get(i)).getString("sv").trim()); 
          if (((JSONObject) nodes.get(i)).has("d"))
            holdBase.dayValue = Double.parseDouble(((JSONObject) nodes.get(i)).getString("d").trim()); 
          if (this.maxValue < holdBase.dayValue)
            this.maxValue = holdBase.dayValue; 
          if (this.minValue > holdBase.dayValue || this.minValue == -1.0D)
            this.minValue = holdBase.dayValue; 
          double max = Math.max(holdBase.buyAmount, Math.max(holdBase.buyVolume, holdBase.sellVolume));
          if (max > this.peakValue)
            this.peakValue = max; 
          // val is reused: here it holds the raw buyVolume minus sellVolume, and later the sv
          // quotient.
          val = holdBase.buyVolume - holdBase.sellVolume;
          holdBase.diffValue = val;
          if (i == this.count - 1) {
            this.maxBuySellDiff = val;
            this.minBuySellDiff = val;
          } 
          if (val > this.maxBuySellDiff)
            this.maxBuySellDiff = val; 
          if (val < this.minBuySellDiff)
            this.minBuySellDiff = val; 
          this.buyRecords.add(holdBase);
          if (((JSONObject) nodes.get(i)).has("cnt"))
            closeBase.buyAmount = Double.parseDouble(((JSONObject) nodes.get(i)).getString("cnt").trim()); 
          if (((JSONObject) nodes.get(i)).has("bcnt"))
            closeBase.buyVolume = Double.parseDouble(((JSONObject) nodes.get(i)).getString("bcnt").trim()); 
          if (((JSONObject) nodes.get(i)).has("scnt"))
            closeBase.sellVolume = Double.parseDouble(((JSONObject) nodes.get(i)).getString("scnt").trim()); 
          if (((JSONObject) nodes.get(i)).has("d"))
            closeBase.dayValue = Double.parseDouble(((JSONObject) nodes.get(i)).getString("d").trim()); 
          double points = Math.max(closeBase.buyAmount, Math.max(closeBase.buyVolume, closeBase.sellVolume));
          if (points > this.peakCount)
            this.peakCount = points; 
          closeDiff = closeBase.buyVolume - closeBase.sellVolume;
          closeBase.diffValue = closeDiff;
          if (i == this.count - 1) {
            this.maxCountDiff = closeDiff;
            this.minCountDiff = closeDiff;
          } 
          if (closeDiff > this.maxCountDiff)
            this.maxCountDiff = closeDiff; 
          if (closeDiff < this.minCountDiff)
            this.minCountDiff = closeDiff; 
          this.sellRecords.add(closeBase);
          // Quotients of the first record over the second. In double arithmetic a zero divisor
          // gives Infinity or NaN rather than an exception.
          cRatio = holdBase.buyAmount / closeBase.buyAmount;
          vRatio = holdBase.buyVolume / closeBase.buyVolume;
          val = holdBase.sellVolume / closeBase.sellVolume;
          // Truncates toward zero to two decimals: 1.236 becomes 1.23 and -0.456 becomes -0.45.
          // Infinity casts to Integer.MAX_VALUE, giving 21474836.47, and NaN casts to 0.
          diffBase.buyAmount = (int)(cRatio * 100.0D) / 100.0D;
          diffBase.buyVolume = (int)(vRatio * 100.0D) / 100.0D;
          diffBase.sellVolume = (int)(val * 100.0D) / 100.0D;
          if (((JSONObject) nodes.get(i)).has("d"))
            diffBase.dayValue = Double.parseDouble(((JSONObject) nodes.get(i)).getString("d").trim()); 
          double peak = Math.max(diffBase.buyAmount, Math.max(diffBase.buyVolume, diffBase.sellVolume));
          if (peak > this.peakRatio)
            this.peakRatio = peak; 
          // closeDiff is reused here for the difference between the two ratio values.
          closeDiff = diffBase.buyVolume - diffBase.sellVolume;
          diffBase.diffValue = closeDiff;
          if (i == this.count - 1) {
            this.maxRatioDiff = closeDiff;
            this.minRatioDiff = closeDiff;
          } 
          if (closeDiff > this.maxRatioDiff)
            this.maxRatioDiff = closeDiff; 
          if (closeDiff < this.minRatioDiff)
            this.minRatioDiff = closeDiff; 
          this.ratioRecords.add(diffBase);
        } 
        // All three lists have the same size because each pass adds to all of them. Ratio sums are
        // re-truncated to two decimals after every addition; the volume and count sums are plain
        // running totals.
        for (i = 0; i < this.ratioRecords.size(); i++) {
          this.buyRatioSum = (int)((this.buyRatioSum + this.ratioRecords.get(i).buyVolume) * 100.0D) / 100.0D;
          this.sellRatioSum = (int)((this.sellRatioSum + this.ratioRecords.get(i).sellVolume) * 100.0D) / 100.0D;
          this.totalRatioSum = (int)((this.totalRatioSum + this.ratioRecords.get(i).buyAmount) * 100.0D) / 100.0D;
          this.buyVolumeSum += this.buyRecords.get(i).buyVolume;
          this.sellVolumeSum += this.buyRecords.get(i).sellVolume;
          this.totalVolumeSum += this.buyRecords.get(i).buyAmount;
          this.buyCountSum += this.sellRecords.get(i).buyVolume;
          this.sellCountSum += this.sellRecords.get(i).sellVolume;
          this.totalCountSum += this.sellRecords.get(i).buyAmount;
        } 
      } 
    } catch (JSONException e) {
      // Extremes and sums keep whatever they reached before the exception; only count and the
      // lists are reset.
      e.printStackTrace();
      this.count = 0;
      this.buyRecords = null;
      this.sellRecords = null;
      this.ratioRecords = null;
    } 
  }
  
  public VolumeSeries(byte[] conn) {
    // Each line is one slot in order and needs at least ten comma-separated fields: HHMM, then
    // three values each for buyRecords, sellRecords and ratioRecords, the last taken as given. No
    // dayValue, maxValue, minValue or sums are set, parse errors are not caught, and null or empty
    // input leaves count 0 and the lists null.
    if (conn != null && conn.length > 0) {
      String bytes = AppConfigHelper.bytesToString(conn);
      // String.split drops trailing empty strings, so a final newline adds no slot.
      String[] component = bytes.split("\n");
      this.count = component.length;
      this.buyRecords = new ArrayList<TrendPoint>();
      this.sellRecords = new ArrayList<TrendPoint>();
      this.ratioRecords = new ArrayList<TrendPoint>();
      for (int i = 0; i < this.count; i++) {
        TrendPoint buyPoint = new TrendPoint();
        TrendPoint sellPoint = new TrendPoint();
        TrendPoint holdPoint = new TrendPoint();
        String[] elements = component[i].split(",");
        // The time has no separator here: "0930" gives hour 9 and minute 30.
        buyPoint.hour = sellPoint.hour = holdPoint.hour = Double.parseDouble(elements[0].substring(0, 2));
        buyPoint.minute = sellPoint.minute = holdPoint.minute = Double.parseDouble(elements[0].substring(2, 4));
        // For the line "0930,100,60,40,10,6,4,10,10,10", buyPoint gets 100, 60 and 40, a diffValue
        // of 20 and a peakValue of at least 100.
        buyPoint.buyAmount = Double.parseDouble(elements[1]);
        buyPoint.buyVolume = Double.parseDouble(elements[2]);
        buyPoint.sellVolume = Double.parseDouble(elements[3]);
        double max = Math.max(buyPoint.buyAmount, Math.max(buyPoint.buyVolume, buyPoint.sellVolume));
        if (max > this.peakValue)
          this.peakValue = max; 
        sellPoint.buyAmount = Double.parseDouble(elements[4]);
        sellPoint.buyVolume = Double.parseDouble(elements[5]);
        sellPoint.sellVolume = Double.parseDouble(elements[6]);
        max = Math.max(sellPoint.buyAmount, Math.max(sellPoint.buyVolume, sellPoint.sellVolume));
        if (max > this.peakCount)
          this.peakCount = max; 
        holdPoint.buyAmount = Double.parseDouble(elements[7]);
        holdPoint.buyVolume = Double.parseDouble(elements[8]);
        holdPoint.sellVolume = Double.parseDouble(elements[9]);
        max = Math.max(holdPoint.buyAmount, Math.max(holdPoint.buyVolume, holdPoint.sellVolume));
        if (max > this.peakRatio)
          this.peakRatio = max; 
        double val = buyPoint.buyVolume - buyPoint.sellVolume;
        buyPoint.diffValue = val;
        // Seeds come from i == 0, the first line, since this constructor walks forward.
        if (i == 0) {
          this.maxBuySellDiff = val;
          this.minBuySellDiff = val;
        } 
        if (val > this.maxBuySellDiff)
          this.maxBuySellDiff = val; 
        if (val < this.minBuySellDiff)
          this.minBuySellDiff = val; 
        this.buyRecords.add(buyPoint);
        val = sellPoint.buyVolume - sellPoint.sellVolume;
        sellPoint.diffValue = val;
        if (i == 0) {
          this.maxCountDiff = val;
          this.minCountDiff = val;
        } 
        if (val > this.maxCountDiff)
          this.maxCountDiff = val; 
        if (val < this.minCountDiff)
          this.minCountDiff = val; 
        this.sellRecords.add(sellPoint);
        val = holdPoint.buyVolume - holdPoint.sellVolume;
        holdPoint.diffValue = val;
        if (i == 0) {
          this.maxRatioDiff = val;
          this.minRatioDiff = val;
        } 
        if (val > this.maxRatioDiff)
          this.maxRatioDiff = val; 
        if (val < this.minRatioDiff)
          this.minRatioDiff = val; 
        this.ratioRecords.add(holdPoint);
      } 
    } 
  }
}
