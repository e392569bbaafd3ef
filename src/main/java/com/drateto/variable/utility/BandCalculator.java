/*
 * Computes channel lines for four window slots, indexed 0 to 3, and writes them into arrays on a
 * BandData or IndicatorSet passed in by the caller; the class itself keeps no state.
 * computeAllPeriods rebuilds the grid lines of a BandData in one pass per window size (20, 60,
 * 120, 240), reading the first entries of its kLineList. Every update method is incremental
 * instead: each call parses one string value, folds it into running top and bottom extremes, then
 * recomputes the lines derived from them, so results build up across calls. The daySize argument
 * picks the first slot a value reaches, and that value then also reaches every longer slot, which
 * makes the order of calls matter. formatVolume and formatLargeNumber turn a number into a short
 * display string.
 */
package com.drateto.variable.utility;

import android.app.Activity;

import com.drateto.variable.object.BandData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 各種 K 線指標軌道（上下軌）的計算工具類別
 * 依各週期（20、60、120、240）更新軌道的最大／最小值，並計算中線與等分線
 *
 */
public class BandCalculator {

    /**
     * 計算指定週期的上下格線、中線與上下1/4線，以最高價、最低價、收盤價為依據決定最大/最小值。
     *
     * @param daySize 日期週期（如 20, 60 等）
     * @param mData   包含軌道資料與歷史價格的 BandData 物件
     */
    private static void computeSummary(int daySize, BandData mData) {
        // Each of the three arrays holds one price series taken from the first daySize bars of
        // kLineList. Slots past the end of the list are set to 0, so the sort below always works
        // on exactly daySize entries however short the list is.
        float[] arrayHigh = new float[daySize];
        float[] arrayLow = new float[daySize];
        float[] arrayClose = new float[daySize];

        // Read once so the loop can tell real bars from padding; with 5 bars and daySize 20,
        // indexes 0 to 4 are parsed and 5 to 19 are filled with 0.
        int kLineCount = mData.kLineList.size();
        for (int i = 0; i < daySize; i++) {
            try {
                if (i >= kLineCount) {
                    arrayHigh[i] = 0f;
                    arrayLow[i] = 0f;
                    arrayClose[i] = 0f;
                } else {
                    // 將字串轉換為 float 類型，去除可能的千分位符號
                    arrayHigh[i] = Float.parseFloat(mData.kLineList.get(i).high.replace(",", ""));
                    // Each field goes through the comma strip before parsing, so "1,234.5" reads
                    // as 1234.5; a null field throws inside the try and is handled like a parse
                    // error.
                    arrayLow[i] = Float.parseFloat(mData.kLineList.get(i).low.replace(",", ""));
                    arrayClose[i] = Float.parseFloat(mData.kLineList.get(i).close.replace(",", ""));
                }
            } catch (Exception e) {
                // A bar whose high, low or close fails to parse zeroes all three of its slots,
                // including any parsed before the failure, so the three arrays never hold a
                // half-filled bar at the same index.
                e.printStackTrace();
                arrayHigh[i] = 0f;
                arrayLow[i] = 0f;
                arrayClose[i] = 0f;
            }
        }

        // 冒泡排序（遞減）
        for (int i = 0; i < daySize - 1; i++) {
            // The three arrays are sorted independently in the same passes. After sorting, index 0
            // holds each series' maximum and index daySize-1 its minimum, but the three values at
            // one index no longer come from the same bar.
            for (int j = 0; j < daySize - i - 1; j++) {
                // Swapping when the right neighbour is larger pushes smaller values to the right;
                // after outer pass i the last i+1 slots are final, which is why the inner bound
                // shrinks by i each pass.
                if (arrayHigh[j + 1] > arrayHigh[j]) {
                    float temp = arrayHigh[j + 1];
                    arrayHigh[j + 1] = arrayHigh[j];
                    arrayHigh[j] = temp;
                }

                if (arrayLow[j + 1] > arrayLow[j]) {
                    float temp = arrayLow[j + 1];
                    arrayLow[j + 1] = arrayLow[j];
                    arrayLow[j] = temp;
                }

                if (arrayClose[j + 1] > arrayClose[j]) {
                    float temp = arrayClose[j + 1];
                    arrayClose[j + 1] = arrayClose[j];
                    arrayClose[j] = temp;
                }
            }
        }

        // 依週期決定存入陣列的索引位置
        int indexArray = 0;
        // Maps the window size to its slot in the grid arrays. Any daySize other than 20, 60 or
        // 120 lands in slot 3, so the 240 call writes there; the grid arrays need at least four
        // entries.
        if (daySize == 20) {
            indexArray = 0;
        } else if (daySize == 60) {
            indexArray = 1;
        } else if (daySize == 120) {
            indexArray = 2;
        } else {
            indexArray = 3;
        }

        // 計算上格線
        if ((arrayHigh[0] > arrayLow[0]) && (arrayHigh[0] > arrayClose[0])) {
            // The top line is the largest of the three series maxima; high is taken when it is
            // strictly above both low and close, e.g. maxima 105 for high, 100 for low and 103 for
            // close give 105.
            mData.gridTop[indexArray] = arrayHigh[0];
        } else if ((arrayLow[0] > arrayHigh[0]) && (arrayLow[0] > arrayClose[0])) {
            // Low is taken only when its maximum is strictly above both the high and close maxima.
            mData.gridTop[indexArray] = arrayLow[0];
        } else {
            // Reached whenever neither the high nor the low maximum is strictly greater than both
            // of the others.
            mData.gridTop[indexArray] = arrayClose[0];
        }

        // 計算下格線
        if ((arrayHigh[daySize - 1] < arrayLow[daySize - 1]) && (arrayHigh[daySize - 1] < arrayClose[daySize - 1])) {
            // Mirrors the top-line choice using the last sorted slot, which holds each series'
            // minimum; high is taken only when its minimum is strictly below both the low and
            // close minima.
            mData.gridBottom[indexArray] = arrayHigh[daySize - 1];
        } else if ((arrayLow[daySize - 1] < arrayHigh[daySize - 1]) && (arrayLow[daySize - 1] < arrayClose[daySize - 1])) {
            // e.g. minima 92 for high, 90 for low and 91 for close pick the low series' 90 as the
            // bottom line.
            mData.gridBottom[indexArray] = arrayLow[daySize - 1];
        } else {
            // With fewer than daySize bars the padded zeros sort to the end and become all three
            // minima for positive prices, so this branch stores 0. From top and bottom the code
            // then derives the middle and the two quarter lines, e.g. top 100 and bottom 60 give
            // middle 80, upper quarter 90 and lower quarter 70.
            mData.gridBottom[indexArray] = arrayClose[daySize - 1];
        }

        // 中格線 = (上格線 + 下格線) / 2
        mData.gridMiddle[indexArray] = (mData.gridTop[indexArray] + mData.gridBottom[indexArray]) / 2;
        // 上1/4線 = (上格線 + 中格線) / 2
        mData.gridUpper[indexArray] = (mData.gridTop[indexArray] + mData.gridMiddle[indexArray]) / 2;
        // 下1/4線 = (下格線 + 中格線) / 2
        mData.gridLower[indexArray] = (mData.gridBottom[indexArray] + mData.gridMiddle[indexArray]) / 2;
    }

    /**
     * 計算多個週期（20、60、120、240）的頻道資料
     *
     * @param mData 原始資料
     */
    public static void computeAllPeriods(BandData mData) {
        // Each call reads the same kLineList with a longer window and fills only its own slot: 20
        // goes to slot 0, 60 to slot 1, 120 to slot 2 and 240 to slot 3. The calls share no
        // intermediate state, so their order does not change the result.
        computeSummary(20, mData);
        computeSummary(60, mData);
        computeSummary(120, mData);
        // 240 reaches slot 3 through the fallback branch of the index mapping.
        computeSummary(240, mData);
    }

    /**
     * 更新區間通道資料（上格線、上1/4線、中線、下1/4線、下格線）
     *
     * @param mData   原始資料
     * @param high    本筆數值
     * @param daySize 日期週期
     */
    public static void updateHighLowAverage(BandData mData, String high, int daySize) {
        // Unparsable or null text is logged and counted as 0, so a bad value takes part in the
        // extremes exactly like a real zero.
        float highV;
        try {
            highV = Float.parseFloat(high);
        } catch (Exception e) {
            e.printStackTrace();
            highV = 0.0f;
        }

        // Below 20 the value updates slots 0 to 3, from 20 to 59 slots 1 to 3, from 60 to 119
        // slots 2 and 3, and from 120 up slot 3 only. Because a new extreme overwrites every
        // longer slot outright, values must arrive in increasing daySize: if slot 3 already holds
        // a top of 200 from a daySize-150 value and a daySize-5 value of 120 then beats slot 0,
        // slot 3 drops to 120.
        if (daySize < 20) {
            // 上格線
            if (mData.highLevels[0] <= highV) {
                // The <= test lets a value equal to the current top still rewrite slots 1 to 3,
                // pulling them to that same level.
                mData.highLevels[0] = highV;
                mData.highLevels[1] = highV;
                mData.highLevels[2] = highV;
                mData.highLevels[3] = highV;
            }

            // 下格線（尚未設定時為 0）
            if (mData.lowLevels[0] >= highV || mData.lowLevels[0] == 0) {
                // Because 0 marks an unset bottom, a stored bottom of exactly 0 is replaced by the
                // next value even when that value is higher: bottom 0 followed by 7 gives bottom
                // 7.
                mData.lowLevels[0] = highV;
                mData.lowLevels[1] = highV;
                mData.lowLevels[2] = highV;
                mData.lowLevels[3] = highV;
            }

            // 中線與上下1/4線
            mData.mid[0] = (mData.highLevels[0] + mData.lowLevels[0]) / 2;
            // All four slots are recomputed on every call in this branch, since any of them may
            // just have been overwritten; e.g. top 50 and bottom 30 give mid 40, midHigh 45 and
            // midLow 35.
            mData.midHigh[0] = (mData.highLevels[0] + mData.mid[0]) / 2;
            mData.midLow[0] = (mData.lowLevels[0] + mData.mid[0]) / 2;
            mData.mid[1] = (mData.highLevels[1] + mData.lowLevels[1]) / 2;
            mData.midHigh[1] = (mData.highLevels[1] + mData.mid[1]) / 2;
            mData.midLow[1] = (mData.lowLevels[1] + mData.mid[1]) / 2;
            mData.mid[2] = (mData.highLevels[2] + mData.lowLevels[2]) / 2;
            mData.midHigh[2] = (mData.highLevels[2] + mData.mid[2]) / 2;
            mData.midLow[2] = (mData.lowLevels[2] + mData.mid[2]) / 2;
            mData.mid[3] = (mData.highLevels[3] + mData.lowLevels[3]) / 2;
            mData.midHigh[3] = (mData.highLevels[3] + mData.mid[3]) / 2;
            mData.midLow[3] = (mData.lowLevels[3] + mData.mid[3]) / 2;
        } else if (daySize >= 20 && daySize < 60) {
            // 上格線
            if (mData.highLevels[1] <= highV) {
                // Same rule one level up: slot 0 is not touched, so values with daySize 20 to 59
                // never affect the shortest window.
                mData.highLevels[1] = highV;
                mData.highLevels[2] = highV;
                mData.highLevels[3] = highV;
            }

            // 下格線（尚未設定時為 0）
            if (mData.lowLevels[1] >= highV || mData.lowLevels[1] == 0) {
                // Zero still counts as unset here, checked on slot 1 rather than slot 0.
                mData.lowLevels[1] = highV;
                mData.lowLevels[2] = highV;
                mData.lowLevels[3] = highV;
            }

            // 中線與上下1/4線
            mData.mid[1] = (mData.highLevels[1] + mData.lowLevels[1]) / 2;
            // Only slots 1 to 3 are recomputed, matching the slots this branch can change; slot 0
            // keeps its earlier lines.
            mData.midHigh[1] = (mData.highLevels[1] + mData.mid[1]) / 2;
            mData.midLow[1] = (mData.lowLevels[1] + mData.mid[1]) / 2;
            mData.mid[2] = (mData.highLevels[2] + mData.lowLevels[2]) / 2;
            mData.midHigh[2] = (mData.highLevels[2] + mData.mid[2]) / 2;
            mData.midLow[2] = (mData.lowLevels[2] + mData.mid[2]) / 2;
            mData.mid[3] = (mData.highLevels[3] + mData.lowLevels[3]) / 2;
            mData.midHigh[3] = (mData.highLevels[3] + mData.mid[3]) / 2;
            mData.midLow[3] = (mData.lowLevels[3] + mData.mid[3]) / 2;
        } else if (daySize >= 60 && daySize < 120) {
            // 上格線
            if (mData.highLevels[2] <= highV) {
                // Values with daySize 60 to 119 reach slots 2 and 3 only.
                mData.highLevels[2] = highV;
                mData.highLevels[3] = highV;
            }

            // 下格線（尚未設定時為 0）
            if (mData.lowLevels[2] >= highV || mData.lowLevels[2] == 0) {
                // Slot 2's bottom decides, and the new value is copied into slot 3 as well.
                mData.lowLevels[2] = highV;
                mData.lowLevels[3] = highV;
            }

            // 中線與上下1/4線
            mData.mid[2] = (mData.highLevels[2] + mData.lowLevels[2]) / 2;
            // Slots 0 and 1 are left as they were.
            mData.midHigh[2] = (mData.highLevels[2] + mData.mid[2]) / 2;
            mData.midLow[2] = (mData.lowLevels[2] + mData.mid[2]) / 2;
            mData.mid[3] = (mData.highLevels[3] + mData.lowLevels[3]) / 2;
            mData.midHigh[3] = (mData.highLevels[3] + mData.mid[3]) / 2;
            mData.midLow[3] = (mData.lowLevels[3] + mData.mid[3]) / 2;
        } else {
            // 上格線
            if (mData.highLevels[3] <= highV) {
                // From daySize 120 upward only the longest slot moves, whatever the exact size.
                mData.highLevels[3] = highV;
            }

            // 下格線（尚未設定時為 0）
            if (mData.lowLevels[3] >= highV || mData.lowLevels[3] == 0) {
                // A zero bottom in slot 3 is replaced by this value, as in the other branches.
                mData.lowLevels[3] = highV;
            }

            // 中線與上下1/4線
            mData.mid[3] = (mData.highLevels[3] + mData.lowLevels[3]) / 2;
            // Only slot 3's middle and quarter lines change here.
            mData.midHigh[3] = (mData.highLevels[3] + mData.mid[3]) / 2;
            mData.midLow[3] = (mData.lowLevels[3] + mData.mid[3]) / 2;
        }
    }

    /**
     * 更新極值通道資料（僅通道上下格線）
     *
     * @param mData   原始資料
     * @param max     本筆數值
     * @param daySize 日期週期
     */
    public static void updateTopBottom(BandData mData, String max, int daySize) {
        float maxV;
        try {
            // Same fallback as the other update methods: invalid or null text becomes 0 after the
            // stack trace is printed.
            maxV = Float.parseFloat(max);
        } catch (Exception e) {
            e.printStackTrace();
            maxV = 0.0f;
        }

        // Same daySize buckets and same overwrite of longer slots as updateHighLowAverage, but
        // there is no zero-means-unset check, so spread only rises and negSpread only falls from
        // whatever values BandData holds before the first call. Unlike updateHighLowAverage, no
        // middle or quarter lines are derived here; only the two extremes are kept.
        if (daySize < 20) {
            // 上格線
            if (mData.spread[0] <= maxV) {
                // spread keeps the running maximum; with spread starting at 0 and values 4, 9, 6
                // all given daySize below 20, slots 0 to 3 end at 9.
                mData.spread[0] = maxV;
                mData.spread[1] = maxV;
                mData.spread[2] = maxV;
                mData.spread[3] = maxV;
            }

            // 下格線
            if (mData.negSpread[0] >= maxV) {
                // negSpread keeps the running minimum; starting at 0, values 4, 9 and 6 never move
                // it, while a value of -3 would set all four slots to -3.
                mData.negSpread[0] = maxV;
                mData.negSpread[1] = maxV;
                mData.negSpread[2] = maxV;
                mData.negSpread[3] = maxV;
            }
        } else if (daySize >= 20 && daySize < 60) {
            // 上格線
            if (mData.spread[1] <= maxV) {
                // daySize 20 to 59 compares against slot 1 and copies into slots 2 and 3.
                mData.spread[1] = maxV;
                mData.spread[2] = maxV;
                mData.spread[3] = maxV;
            }

            // 下格線
            if (mData.negSpread[1] >= maxV) {
                // The bottom follows the same slot range as the top in each branch.
                mData.negSpread[1] = maxV;
                mData.negSpread[2] = maxV;
                mData.negSpread[3] = maxV;
            }
        } else if (daySize >= 60 && daySize < 120) {
            // 上格線
            if (mData.spread[2] <= maxV) {
                // daySize 60 to 119 touches slots 2 and 3 only.
                mData.spread[2] = maxV;
                mData.spread[3] = maxV;
            }

            // 下格線
            if (mData.negSpread[2] >= maxV) {
                mData.negSpread[2] = maxV;
                mData.negSpread[3] = maxV;
            }
        } else {
            // 上格線
            if (mData.spread[3] <= maxV) {
                // From daySize 120 upward only slot 3 is compared and written.
                mData.spread[3] = maxV;
            }

            // 下格線
            if (mData.negSpread[3] >= maxV) {
                // Last bucket: slot 3's minimum alone.
                mData.negSpread[3] = maxV;
            }
        }
    }

    /**
     * 更新頂底軌（峰谷法），根據數值是否創新高或新低來更新
     *
     * @param mIndicatorSet 指標資料結構
     * @param max 本筆數值
     * @param daySize 日期
     */
    public static void updatePeakTrough(com.drateto.variable.object.IndicatorSet mIndicatorSet, String max, int daySize) {
        if (mIndicatorSet.peakTroughTop == null) { // 未初始化，要做新陣列
            // Only peakTroughTop is checked, so all five arrays are expected to be created
            // together. New float arrays start at 0, which becomes the starting top and bottom;
            // periodCount must be at least 4 because slots 0 to 3 are written below.
            mIndicatorSet.peakTroughTop = new float[mIndicatorSet.periodCount];
            mIndicatorSet.peakTroughUpper = new float[mIndicatorSet.periodCount];
            mIndicatorSet.peakTroughBottom = new float[mIndicatorSet.periodCount];
            mIndicatorSet.peakTroughLower = new float[mIndicatorSet.periodCount];
            mIndicatorSet.peakTroughMiddle = new float[mIndicatorSet.periodCount];
        }

        float maxV;
        try {
            // Invalid or null text becomes 0 and is then compared like any other value.
            maxV = Float.parseFloat(max);
        } catch (Exception e) {
            e.printStackTrace();
            maxV = 0.0f;
        }

        // From the zero start the top follows only values at or above 0 and the bottom only values
        // at or below 0: values 5, 3, 8 leave top 8 and bottom 0. Values are expected in
        // increasing daySize, since a new extreme overwrites every longer slot.
        if (daySize < 20) {
            // 上格線
            if (mIndicatorSet.peakTroughTop[0] <= maxV) {
                // A new high copies into every slot from 0 up, replacing whatever the longer slots
                // held.
                mIndicatorSet.peakTroughTop[0] = maxV;
                mIndicatorSet.peakTroughTop[1] = maxV;
                mIndicatorSet.peakTroughTop[2] = maxV;
                mIndicatorSet.peakTroughTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.peakTroughBottom[0] >= maxV) {
                // A new low copies into every slot from 0 up in the same way.
                mIndicatorSet.peakTroughBottom[0] = maxV;
                mIndicatorSet.peakTroughBottom[1] = maxV;
                mIndicatorSet.peakTroughBottom[2] = maxV;
                mIndicatorSet.peakTroughBottom[3] = maxV;
            }
        } else if (daySize >= 20 && daySize < 60) {
            // 上格線
            if (mIndicatorSet.peakTroughTop[1] <= maxV) {
                // daySize 20 to 59 starts at slot 1.
                mIndicatorSet.peakTroughTop[1] = maxV;
                mIndicatorSet.peakTroughTop[2] = maxV;
                mIndicatorSet.peakTroughTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.peakTroughBottom[1] >= maxV) {
                mIndicatorSet.peakTroughBottom[1] = maxV;
                mIndicatorSet.peakTroughBottom[2] = maxV;
                mIndicatorSet.peakTroughBottom[3] = maxV;
            }
        } else if (daySize >= 60 && daySize < 120) {
            // 上格線
            if (mIndicatorSet.peakTroughTop[2] <= maxV) {
                // daySize 60 to 119 starts at slot 2.
                mIndicatorSet.peakTroughTop[2] = maxV;
                mIndicatorSet.peakTroughTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.peakTroughBottom[2] >= maxV) {
                mIndicatorSet.peakTroughBottom[2] = maxV;
                mIndicatorSet.peakTroughBottom[3] = maxV;
            }
        } else {
            // 上格線
            if (mIndicatorSet.peakTroughTop[3] <= maxV) {
                // From daySize 120 upward only slot 3 is compared.
                mIndicatorSet.peakTroughTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.peakTroughBottom[3] >= maxV) {
                // No middle or quarter lines are computed in this method; only top and bottom
                // change.
                mIndicatorSet.peakTroughBottom[3] = maxV;
            }
        }
    }

    /**
     * 更新半半軌（上格線、上半線、中線、下半線、下格線）
     *
     * @param mIndicatorSet 指標資料結構
     * @param max 第一個數值
     * @param min 第二個數值
     * @param daySize 日期
     */
    public static void updateHalfSpread(com.drateto.variable.object.IndicatorSet mIndicatorSet, String max, String min, int daySize) {
        if (mIndicatorSet.halfSpreadTop == null) { // 未初始化，要做新陣列
            // Created once on first use, keyed on halfSpreadTop alone; the arrays then carry the
            // running state between calls, start at 0, and need periodCount of at least 4.
            mIndicatorSet.halfSpreadTop = new float[mIndicatorSet.periodCount];
            mIndicatorSet.halfSpreadUpper = new float[mIndicatorSet.periodCount];
            mIndicatorSet.halfSpreadBottom = new float[mIndicatorSet.periodCount];
            mIndicatorSet.halfSpreadLower = new float[mIndicatorSet.periodCount];
            mIndicatorSet.halfSpreadMiddle = new float[mIndicatorSet.periodCount];
        }

        float maxV;
        try {
            // The first value; invalid or null text becomes 0.
            maxV = Float.parseFloat(max);
        } catch (Exception e) {
            e.printStackTrace();
            maxV = 0.0f;
        }
        float minV;
        try {
            // max and min parse independently, so one of them failing becomes 0 without affecting
            // the other.
            minV = Float.parseFloat(min);
        } catch (Exception e) {
            e.printStackTrace();
            minV = 0.0f;
        }

        // Each call offers the larger of the two values to the top and the smaller to the bottom,
        // so argument order does not matter: max "2" with min "7" gives a top candidate of 7 and a
        // bottom candidate of 2.
        if (daySize < 20) {
            // 上格線
            if (mIndicatorSet.halfSpreadTop[0] <= (maxV <= minV ? minV : maxV)) {
                // The ternary is evaluated again for each slot and yields the same larger value
                // every time.
                mIndicatorSet.halfSpreadTop[0] = (maxV <= minV ? minV : maxV);
                mIndicatorSet.halfSpreadTop[1] = (maxV <= minV ? minV : maxV);
                mIndicatorSet.halfSpreadTop[2] = (maxV <= minV ? minV : maxV);
                mIndicatorSet.halfSpreadTop[3] = (maxV <= minV ? minV : maxV);
            }

            // 下格線
            if (mIndicatorSet.halfSpreadBottom[0] >= (maxV <= minV ? maxV : minV)) {
                // Starting from the allocated zeros, the bottom moves only when the smaller value
                // is at or below the current bottom.
                mIndicatorSet.halfSpreadBottom[0] = (maxV <= minV ? maxV : minV);
                mIndicatorSet.halfSpreadBottom[1] = (maxV <= minV ? maxV : minV);
                mIndicatorSet.halfSpreadBottom[2] = (maxV <= minV ? maxV : minV);
                mIndicatorSet.halfSpreadBottom[3] = (maxV <= minV ? maxV : minV);
            }
        } else if (daySize >= 20 && daySize < 60) {
            // 上格線
            if (mIndicatorSet.halfSpreadTop[1] <= (maxV <= minV ? minV : maxV)) {
                // daySize 20 to 59 compares the larger value against slot 1.
                mIndicatorSet.halfSpreadTop[1] = (maxV <= minV ? minV : maxV);
                mIndicatorSet.halfSpreadTop[2] = (maxV <= minV ? minV : maxV);
                mIndicatorSet.halfSpreadTop[3] = (maxV <= minV ? minV : maxV);
            }

            // 下格線
            if (mIndicatorSet.halfSpreadBottom[1] >= (maxV <= minV ? maxV : minV)) {
                // The smaller value is checked against slot 1's bottom.
                mIndicatorSet.halfSpreadBottom[1] = (maxV <= minV ? maxV : minV);
                mIndicatorSet.halfSpreadBottom[2] = (maxV <= minV ? maxV : minV);
                mIndicatorSet.halfSpreadBottom[3] = (maxV <= minV ? maxV : minV);
            }
        } else if (daySize >= 60 && daySize < 120) {
            // 上格線
            if (mIndicatorSet.halfSpreadTop[2] <= (maxV <= minV ? minV : maxV)) {
                // daySize 60 to 119 reaches slots 2 and 3.
                mIndicatorSet.halfSpreadTop[2] = (maxV <= minV ? minV : maxV);
                mIndicatorSet.halfSpreadTop[3] = (maxV <= minV ? minV : maxV);
            }

            // 下格線
            if (mIndicatorSet.halfSpreadBottom[2] >= (maxV <= minV ? maxV : minV)) {
                // Same range for the bottom.
                mIndicatorSet.halfSpreadBottom[2] = (maxV <= minV ? maxV : minV);
                mIndicatorSet.halfSpreadBottom[3] = (maxV <= minV ? maxV : minV);
            }
        } else {
            // 上格線
            if (mIndicatorSet.halfSpreadTop[3] <= (maxV <= minV ? minV : maxV)) {
                // From daySize 120 upward only slot 3 is compared.
                mIndicatorSet.halfSpreadTop[3] = (maxV <= minV ? minV : maxV);
            }

            // 下格線
            if (mIndicatorSet.halfSpreadBottom[3] >= (maxV <= minV ? maxV : minV)) {
                // Slot 3's bottom takes the smaller of the two values.
                mIndicatorSet.halfSpreadBottom[3] = (maxV <= minV ? maxV : minV);
            }
        }

        // 上半線 = 上格線 / 2
        mIndicatorSet.halfSpreadUpper[0] = mIndicatorSet.halfSpreadTop[0] / 2;
        // The derived lines are rebuilt for all four slots on every call, not only those this
        // daySize touched. The upper half line is half the top rather than a midpoint with the
        // bottom, so top 8 gives 4.
        mIndicatorSet.halfSpreadUpper[1] = mIndicatorSet.halfSpreadTop[1] / 2;
        mIndicatorSet.halfSpreadUpper[2] = mIndicatorSet.halfSpreadTop[2] / 2;
        mIndicatorSet.halfSpreadUpper[3] = mIndicatorSet.halfSpreadTop[3] / 2;

        // 中線固定為 0；下格線不為負時改用上格線的相反數
        mIndicatorSet.halfSpreadMiddle[0] = 0;
        // Middle is fixed at 0, so these lines are laid out around zero rather than around the
        // midpoint of the observed values.
        mIndicatorSet.halfSpreadMiddle[1] = 0;
        mIndicatorSet.halfSpreadMiddle[2] = 0;
        mIndicatorSet.halfSpreadMiddle[3] = 0;
        // A bottom still at or above 0 is mirrored from the top, so top 8 with bottom 0 becomes
        // -8, while a bottom already negative, such as -3, stays. This write persists, so the next
        // call compares against the mirrored value: a later smaller value of -5 leaves the -8
        // bottom untouched.
        if (mIndicatorSet.halfSpreadBottom[0] >= 0) mIndicatorSet.halfSpreadBottom[0] = -mIndicatorSet.halfSpreadTop[0];
        if (mIndicatorSet.halfSpreadBottom[1] >= 0) mIndicatorSet.halfSpreadBottom[1] = -mIndicatorSet.halfSpreadTop[1];
        if (mIndicatorSet.halfSpreadBottom[2] >= 0) mIndicatorSet.halfSpreadBottom[2] = -mIndicatorSet.halfSpreadTop[2];
        if (mIndicatorSet.halfSpreadBottom[3] >= 0) mIndicatorSet.halfSpreadBottom[3] = -mIndicatorSet.halfSpreadTop[3];

        // 下半線 = 下格線 / 2
        mIndicatorSet.halfSpreadLower[0] = mIndicatorSet.halfSpreadBottom[0] / 2;
        // The lower half line is half the bottom: -8 gives -4 and -3 gives -1.5.
        mIndicatorSet.halfSpreadLower[1] = mIndicatorSet.halfSpreadBottom[1] / 2;
        mIndicatorSet.halfSpreadLower[2] = mIndicatorSet.halfSpreadBottom[2] / 2;
        mIndicatorSet.halfSpreadLower[3] = mIndicatorSet.halfSpreadBottom[3] / 2;
    }

    /**
     * 更新兩組四分軌（上格線、上 1/2、中、下 1/2、下格線）
     *
     * @param mIndicatorSet 指標資料結構
     * @param max 第一組數值
     * @param min 第二組數值
     * @param daySize 日期
     */
    public static void updateQuartileBands(com.drateto.variable.object.IndicatorSet mIndicatorSet, String max, String min, int daySize) {
        if (mIndicatorSet.quartileMaxTop == null) { // 未初始化，要做新陣列
            // Both groups, ten arrays in all, are created together on the first call, keyed on
            // quartileMaxTop alone; they start at 0 and need periodCount of at least 4.
            mIndicatorSet.quartileMaxTop = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMaxUpper = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMaxBottom = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMaxLower = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMaxMiddle = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMinTop = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMinUpper = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMinBottom = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMinLower = new float[mIndicatorSet.periodCount];
            mIndicatorSet.quartileMinMiddle = new float[mIndicatorSet.periodCount];
        }

        float maxV;
        try {
            // The value for the max group; invalid or null text becomes 0.
            maxV = Float.parseFloat(max);
        } catch (Exception e) {
            e.printStackTrace();
            maxV = 0.0f;
        }
        float minV;
        try {
            // The value for the min group, parsed on its own so a failure here does not affect the
            // max value.
            minV = Float.parseFloat(min);
        } catch (Exception e) {
            e.printStackTrace();
            minV = 0.0f;
        }

        // Two independent bands: the max value feeds only the quartileMax arrays and the min value
        // only the quartileMin arrays, each with the usual daySize buckets, the usual overwrite of
        // longer slots and the zero start.
        if (daySize < 20) {
            // 上格線
            if (mIndicatorSet.quartileMaxTop[0] <= maxV) {
                // The max group's top rises to this value in slots 0 to 3.
                mIndicatorSet.quartileMaxTop[0] = maxV;
                mIndicatorSet.quartileMaxTop[1] = maxV;
                mIndicatorSet.quartileMaxTop[2] = maxV;
                mIndicatorSet.quartileMaxTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.quartileMaxBottom[0] >= maxV) {
                // The max group's bottom falls to this value when it is at or below the stored
                // bottom.
                mIndicatorSet.quartileMaxBottom[0] = maxV;
                mIndicatorSet.quartileMaxBottom[1] = maxV;
                mIndicatorSet.quartileMaxBottom[2] = maxV;
                mIndicatorSet.quartileMaxBottom[3] = maxV;
            }

            // The min group's top is the same running maximum, applied to the min series.
            if (mIndicatorSet.quartileMinTop[0] <= minV) {
                mIndicatorSet.quartileMinTop[0] = minV;
                mIndicatorSet.quartileMinTop[1] = minV;
                mIndicatorSet.quartileMinTop[2] = minV;
                mIndicatorSet.quartileMinTop[3] = minV;
            }

            // The min group's bottom keeps the running minimum of the min series.
            if (mIndicatorSet.quartileMinBottom[0] >= minV) {
                mIndicatorSet.quartileMinBottom[0] = minV;
                mIndicatorSet.quartileMinBottom[1] = minV;
                mIndicatorSet.quartileMinBottom[2] = minV;
                mIndicatorSet.quartileMinBottom[3] = minV;
            }
        } else if (daySize >= 20 && daySize < 60) {
            // 上格線
            if (mIndicatorSet.quartileMaxTop[1] <= maxV) {
                // daySize 20 to 59 starts at slot 1 for both groups.
                mIndicatorSet.quartileMaxTop[1] = maxV;
                mIndicatorSet.quartileMaxTop[2] = maxV;
                mIndicatorSet.quartileMaxTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.quartileMaxBottom[1] >= maxV) {
                mIndicatorSet.quartileMaxBottom[1] = maxV;
                mIndicatorSet.quartileMaxBottom[2] = maxV;
                mIndicatorSet.quartileMaxBottom[3] = maxV;
            }

            // The min group follows the same slot range as the max group.
            if (mIndicatorSet.quartileMinTop[1] <= minV) {
                mIndicatorSet.quartileMinTop[1] = minV;
                mIndicatorSet.quartileMinTop[2] = minV;
                mIndicatorSet.quartileMinTop[3] = minV;
            }

            if (mIndicatorSet.quartileMinBottom[1] >= minV) {
                mIndicatorSet.quartileMinBottom[1] = minV;
                mIndicatorSet.quartileMinBottom[2] = minV;
                mIndicatorSet.quartileMinBottom[3] = minV;
            }
        } else if (daySize >= 60 && daySize < 120) {
            // 上格線
            if (mIndicatorSet.quartileMaxTop[2] <= maxV) {
                // daySize 60 to 119 touches slots 2 and 3 in both groups.
                mIndicatorSet.quartileMaxTop[2] = maxV;
                mIndicatorSet.quartileMaxTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.quartileMaxBottom[2] >= maxV) {
                mIndicatorSet.quartileMaxBottom[2] = maxV;
                mIndicatorSet.quartileMaxBottom[3] = maxV;
            }

            if (mIndicatorSet.quartileMinTop[2] <= minV) {
                mIndicatorSet.quartileMinTop[2] = minV;
                mIndicatorSet.quartileMinTop[3] = minV;
            }

            if (mIndicatorSet.quartileMinBottom[2] >= minV) {
                mIndicatorSet.quartileMinBottom[2] = minV;
                mIndicatorSet.quartileMinBottom[3] = minV;
            }
        } else {
            // 上格線
            if (mIndicatorSet.quartileMaxTop[3] <= maxV) {
                // From daySize 120 upward only slot 3 is compared, for each of the four extremes.
                mIndicatorSet.quartileMaxTop[3] = maxV;
            }

            // 下格線
            if (mIndicatorSet.quartileMaxBottom[3] >= maxV) {
                mIndicatorSet.quartileMaxBottom[3] = maxV;
            }

            if (mIndicatorSet.quartileMinTop[3] <= minV) {
                mIndicatorSet.quartileMinTop[3] = minV;
            }

            if (mIndicatorSet.quartileMinBottom[3] >= minV) {
                mIndicatorSet.quartileMinBottom[3] = minV;
            }
        }

        // 中線是上、下格線平均
        mIndicatorSet.quartileMaxMiddle[0] = (mIndicatorSet.quartileMaxBottom[0] + mIndicatorSet.quartileMaxTop[0]) / 2;
        // Derived lines use the same midpoint scheme for all four slots on every call; e.g. top 12
        // and bottom -4 give middle 4, upper 8 and lower 0.
        mIndicatorSet.quartileMaxMiddle[1] = (mIndicatorSet.quartileMaxBottom[1] + mIndicatorSet.quartileMaxTop[1]) / 2;
        mIndicatorSet.quartileMaxMiddle[2] = (mIndicatorSet.quartileMaxBottom[2] + mIndicatorSet.quartileMaxTop[2]) / 2;
        mIndicatorSet.quartileMaxMiddle[3] = (mIndicatorSet.quartileMaxBottom[3] + mIndicatorSet.quartileMaxTop[3]) / 2;

        // 上 1/2線 在中線與上格線間
        mIndicatorSet.quartileMaxUpper[0] = (mIndicatorSet.quartileMaxMiddle[0] + mIndicatorSet.quartileMaxTop[0]) / 2;
        // The upper line is the midpoint of middle and top, three quarters of the way up the band.
        mIndicatorSet.quartileMaxUpper[1] = (mIndicatorSet.quartileMaxMiddle[1] + mIndicatorSet.quartileMaxTop[1]) / 2;
        mIndicatorSet.quartileMaxUpper[2] = (mIndicatorSet.quartileMaxMiddle[2] + mIndicatorSet.quartileMaxTop[2]) / 2;
        mIndicatorSet.quartileMaxUpper[3] = (mIndicatorSet.quartileMaxMiddle[3] + mIndicatorSet.quartileMaxTop[3]) / 2;

        // 下 1/2線 在中線與下格線間
        mIndicatorSet.quartileMaxLower[0] = (mIndicatorSet.quartileMaxMiddle[0] + mIndicatorSet.quartileMaxBottom[0]) / 2;
        // The lower line is the midpoint of middle and bottom, one quarter of the way up.
        mIndicatorSet.quartileMaxLower[1] = (mIndicatorSet.quartileMaxMiddle[1] + mIndicatorSet.quartileMaxBottom[1]) / 2;
        mIndicatorSet.quartileMaxLower[2] = (mIndicatorSet.quartileMaxMiddle[2] + mIndicatorSet.quartileMaxBottom[2]) / 2;
        mIndicatorSet.quartileMaxLower[3] = (mIndicatorSet.quartileMaxMiddle[3] + mIndicatorSet.quartileMaxBottom[3]) / 2;

        // 第二組的中線與上下 1/2線
        mIndicatorSet.quartileMinMiddle[0] = (mIndicatorSet.quartileMinTop[0] + mIndicatorSet.quartileMinBottom[0]) / 2;
        // The min group is derived the same way from its own top and bottom, with no input from
        // the max group.
        mIndicatorSet.quartileMinMiddle[1] = (mIndicatorSet.quartileMinTop[1] + mIndicatorSet.quartileMinBottom[1]) / 2;
        mIndicatorSet.quartileMinMiddle[2] = (mIndicatorSet.quartileMinTop[2] + mIndicatorSet.quartileMinBottom[2]) / 2;
        mIndicatorSet.quartileMinMiddle[3] = (mIndicatorSet.quartileMinTop[3] + mIndicatorSet.quartileMinBottom[3]) / 2;

        // The upper line of the min group sits between its middle and top.
        mIndicatorSet.quartileMinUpper[0] = (mIndicatorSet.quartileMinMiddle[0] + mIndicatorSet.quartileMinTop[0]) / 2;
        mIndicatorSet.quartileMinUpper[1] = (mIndicatorSet.quartileMinMiddle[1] + mIndicatorSet.quartileMinTop[1]) / 2;
        mIndicatorSet.quartileMinUpper[2] = (mIndicatorSet.quartileMinMiddle[2] + mIndicatorSet.quartileMinTop[2]) / 2;
        mIndicatorSet.quartileMinUpper[3] = (mIndicatorSet.quartileMinMiddle[3] + mIndicatorSet.quartileMinTop[3]) / 2;

        // The lower line of the min group sits between its middle and bottom.
        mIndicatorSet.quartileMinLower[0] = (mIndicatorSet.quartileMinMiddle[0] + mIndicatorSet.quartileMinBottom[0]) / 2;
        mIndicatorSet.quartileMinLower[1] = (mIndicatorSet.quartileMinMiddle[1] + mIndicatorSet.quartileMinBottom[1]) / 2;
        mIndicatorSet.quartileMinLower[2] = (mIndicatorSet.quartileMinMiddle[2] + mIndicatorSet.quartileMinBottom[2]) / 2;
        mIndicatorSet.quartileMinLower[3] = (mIndicatorSet.quartileMinMiddle[3] + mIndicatorSet.quartileMinBottom[3]) / 2;
    }

    /**
     * 更新 J0 區段的上下限與中線及其等分線資料
     *
     * @param mData    原始價格或指標資料
     * @param mHigh    本筆數值
     * @param mDaySize 日期週期（如 20, 60 等）
     */
    public static void updateJ0Bands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.j0BandTop == null) { // 未初始化，要做新陣列
            // The five arrays are created lazily on first use and then carry the running state
            // between calls; they start at 0 and periodCount must be at least 4.
            mData.j0BandTop = new float[mData.periodCount];
            mData.j0BandUpper = new float[mData.periodCount];
            mData.j0BandBottom = new float[mData.periodCount];
            mData.j0BandLower = new float[mData.periodCount];
            mData.j0BandMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Invalid or null text becomes 0 and still takes part in the comparisons.
            float_mHigh = Float.parseFloat(mHigh);
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }

        // Same bucket scheme and overwrite of longer slots as the other update methods; from the
        // zero start, the top tracks the largest value at or above 0 and the bottom the smallest
        // at or below 0.
        if (mDaySize < 20) {
            // 上格線
            if (mData.j0BandTop[0] <= float_mHigh) {
                // A new top copies into slots 0 to 3, replacing any larger value a longer slot
                // held.
                mData.j0BandTop[0] = float_mHigh;
                mData.j0BandTop[1] = float_mHigh;
                mData.j0BandTop[2] = float_mHigh;
                mData.j0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.j0BandBottom[0] >= float_mHigh) {
                // A new bottom copies into slots 0 to 3 in the same way.
                mData.j0BandBottom[0] = float_mHigh;
                mData.j0BandBottom[1] = float_mHigh;
                mData.j0BandBottom[2] = float_mHigh;
                mData.j0BandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.j0BandTop[1] <= float_mHigh) {
                mData.j0BandTop[1] = float_mHigh;
                mData.j0BandTop[2] = float_mHigh;
                mData.j0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.j0BandBottom[1] >= float_mHigh) {
                mData.j0BandBottom[1] = float_mHigh;
                mData.j0BandBottom[2] = float_mHigh;
                mData.j0BandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.j0BandTop[2] <= float_mHigh) {
                mData.j0BandTop[2] = float_mHigh;
                mData.j0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.j0BandBottom[2] >= float_mHigh) {
                mData.j0BandBottom[2] = float_mHigh;
                mData.j0BandBottom[3] = float_mHigh;
            }
        } else {
            // 上格線
            if (mData.j0BandTop[3] <= float_mHigh) {
                mData.j0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.j0BandBottom[3] >= float_mHigh) {
                mData.j0BandBottom[3] = float_mHigh;
            }
        }

        // 中線是上、下格線平均
        mData.j0BandMiddle[0] = (mData.j0BandBottom[0] + mData.j0BandTop[0]) / 2;
        // The middle and half lines are midpoints recomputed for all four slots on every call;
        // e.g. top 6 and bottom -2 give middle 2, upper 4 and lower 0.
        mData.j0BandMiddle[1] = (mData.j0BandBottom[1] + mData.j0BandTop[1]) / 2;
        mData.j0BandMiddle[2] = (mData.j0BandBottom[2] + mData.j0BandTop[2]) / 2;
        mData.j0BandMiddle[3] = (mData.j0BandBottom[3] + mData.j0BandTop[3]) / 2;

        // 上 1/2線 在中線與上格線間
        mData.j0BandUpper[0] = (mData.j0BandMiddle[0] + mData.j0BandTop[0]) / 2;
        // Upper is computed from the middle just written, so the middle must be updated first.
        mData.j0BandUpper[1] = (mData.j0BandMiddle[1] + mData.j0BandTop[1]) / 2;
        mData.j0BandUpper[2] = (mData.j0BandMiddle[2] + mData.j0BandTop[2]) / 2;
        mData.j0BandUpper[3] = (mData.j0BandMiddle[3] + mData.j0BandTop[3]) / 2;

        // 下 1/2線 在中線與下格線間
        mData.j0BandLower[0] = (mData.j0BandMiddle[0] + mData.j0BandBottom[0]) / 2;
        // Lower likewise depends on the fresh middle.
        mData.j0BandLower[1] = (mData.j0BandMiddle[1] + mData.j0BandBottom[1]) / 2;
        mData.j0BandLower[2] = (mData.j0BandMiddle[2] + mData.j0BandBottom[2]) / 2;
        mData.j0BandLower[3] = (mData.j0BandMiddle[3] + mData.j0BandBottom[3]) / 2;
    }

    /**
     * 更新 FH 區段的上下限與中線及其等分線資料
     *
     * @param mData    原始價格或指標資料
     * @param mHigh    本筆數值
     * @param mDaySize 日期週期（如 20, 60 等）
     */
    public static void updateFHBands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.fhBandTop == null) { // 未初始化，要做新陣列
            // Same lazy creation as the other bands, keyed on fhBandTop alone.
            mData.fhBandTop = new float[mData.periodCount];
            mData.fhBandUpper = new float[mData.periodCount];
            mData.fhBandBottom = new float[mData.periodCount];
            mData.fhBandLower = new float[mData.periodCount];
            mData.fhBandMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Invalid or null text becomes 0.
            float_mHigh = Float.parseFloat(mHigh);
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }
        // Same buckets: below 20 reaches slots 0 to 3, 20 to 59 slots 1 to 3, 60 to 119 slots 2
        // and 3, otherwise slot 3.
        if (mDaySize < 20) {
            // 上格線
            if (mData.fhBandTop[0] <= float_mHigh) {
                mData.fhBandTop[0] = float_mHigh;
                mData.fhBandTop[1] = float_mHigh;
                mData.fhBandTop[2] = float_mHigh;
                mData.fhBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.fhBandBottom[0] >= float_mHigh) {
                mData.fhBandBottom[0] = float_mHigh;
                mData.fhBandBottom[1] = float_mHigh;
                mData.fhBandBottom[2] = float_mHigh;
                mData.fhBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.fhBandTop[1] <= float_mHigh) {
                mData.fhBandTop[1] = float_mHigh;
                mData.fhBandTop[2] = float_mHigh;
                mData.fhBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.fhBandBottom[1] >= float_mHigh) {
                mData.fhBandBottom[1] = float_mHigh;
                mData.fhBandBottom[2] = float_mHigh;
                mData.fhBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.fhBandTop[2] <= float_mHigh) {
                mData.fhBandTop[2] = float_mHigh;
                mData.fhBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.fhBandBottom[2] >= float_mHigh) {
                mData.fhBandBottom[2] = float_mHigh;
                mData.fhBandBottom[3] = float_mHigh;
            }
        } else {
            // 上格線
            if (mData.fhBandTop[3] <= float_mHigh) {
                mData.fhBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.fhBandBottom[3] >= float_mHigh) {
                mData.fhBandBottom[3] = float_mHigh;
            }
        }

        // 中線是上、下格線平均
        mData.fhBandMiddle[0] = (mData.fhBandBottom[0] + mData.fhBandTop[0]) / 2;
        // Midpoint of bottom and top for each slot, e.g. top 10 and bottom 0 give 5.
        mData.fhBandMiddle[1] = (mData.fhBandBottom[1] + mData.fhBandTop[1]) / 2;
        mData.fhBandMiddle[2] = (mData.fhBandBottom[2] + mData.fhBandTop[2]) / 2;
        mData.fhBandMiddle[3] = (mData.fhBandBottom[3] + mData.fhBandTop[3]) / 2;

        // 上 1/2線 在中線與上格線間
        mData.fhBandUpper[0] = (mData.fhBandMiddle[0] + mData.fhBandTop[0]) / 2;
        // Three-quarter line between middle and top, 7.5 in that example.
        mData.fhBandUpper[1] = (mData.fhBandMiddle[1] + mData.fhBandTop[1]) / 2;
        mData.fhBandUpper[2] = (mData.fhBandMiddle[2] + mData.fhBandTop[2]) / 2;
        mData.fhBandUpper[3] = (mData.fhBandMiddle[3] + mData.fhBandTop[3]) / 2;

        // 下 1/2線 在中線與下格線間
        mData.fhBandLower[0] = (mData.fhBandMiddle[0] + mData.fhBandBottom[0]) / 2;
        // One-quarter line between middle and bottom, 2.5 in that example.
        mData.fhBandLower[1] = (mData.fhBandMiddle[1] + mData.fhBandBottom[1]) / 2;
        mData.fhBandLower[2] = (mData.fhBandMiddle[2] + mData.fhBandBottom[2]) / 2;
        mData.fhBandLower[3] = (mData.fhBandMiddle[3] + mData.fhBandBottom[3]) / 2;
    }

    /**
     * 更新 AB 區段的上下限與中線及其等分線資料
     *
     * @param mData    原始價格或指標資料
     * @param mHigh    本筆數值
     * @param mDaySize 日期週期（如 20, 60 等）
     */
    public static void updateABBands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.abBandTop == null) { // 未初始化，要做新陣列
            // Lazy creation keyed on abBandTop; the zeros it leaves are the starting extremes.
            mData.abBandTop = new float[mData.periodCount];
            mData.abBandUpper = new float[mData.periodCount];
            mData.abBandBottom = new float[mData.periodCount];
            mData.abBandLower = new float[mData.periodCount];
            mData.abBandMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Invalid or null text becomes 0.
            float_mHigh = Float.parseFloat(mHigh);
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }
        // Same buckets and overwrite of longer slots; values are expected in increasing daySize.
        if (mDaySize < 20) {
            // 上格線
            if (mData.abBandTop[0] <= float_mHigh) {
                mData.abBandTop[0] = float_mHigh;
                mData.abBandTop[1] = float_mHigh;
                mData.abBandTop[2] = float_mHigh;
                mData.abBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.abBandBottom[0] >= float_mHigh) {
                mData.abBandBottom[0] = float_mHigh;
                mData.abBandBottom[1] = float_mHigh;
                mData.abBandBottom[2] = float_mHigh;
                mData.abBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.abBandTop[1] <= float_mHigh) {
                mData.abBandTop[1] = float_mHigh;
                mData.abBandTop[2] = float_mHigh;
                mData.abBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.abBandBottom[1] >= float_mHigh) {
                mData.abBandBottom[1] = float_mHigh;
                mData.abBandBottom[2] = float_mHigh;
                mData.abBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.abBandTop[2] <= float_mHigh) {
                mData.abBandTop[2] = float_mHigh;
                mData.abBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.abBandBottom[2] >= float_mHigh) {
                mData.abBandBottom[2] = float_mHigh;
                mData.abBandBottom[3] = float_mHigh;
            }
        } else {
            // 上格線
            if (mData.abBandTop[3] <= float_mHigh) {
                mData.abBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.abBandBottom[3] >= float_mHigh) {
                mData.abBandBottom[3] = float_mHigh;
            }
        }

        // 中線是上、下格線平均
        mData.abBandMiddle[0] = (mData.abBandBottom[0] + mData.abBandTop[0]) / 2;
        // Middle is recomputed for every slot on each call, whichever slots changed.
        mData.abBandMiddle[1] = (mData.abBandBottom[1] + mData.abBandTop[1]) / 2;
        mData.abBandMiddle[2] = (mData.abBandBottom[2] + mData.abBandTop[2]) / 2;
        mData.abBandMiddle[3] = (mData.abBandBottom[3] + mData.abBandTop[3]) / 2;

        // 上 1/2線 在中線與上格線間
        mData.abBandUpper[0] = (mData.abBandMiddle[0] + mData.abBandTop[0]) / 2;
        // Upper depends on the middle written just above.
        mData.abBandUpper[1] = (mData.abBandMiddle[1] + mData.abBandTop[1]) / 2;
        mData.abBandUpper[2] = (mData.abBandMiddle[2] + mData.abBandTop[2]) / 2;
        mData.abBandUpper[3] = (mData.abBandMiddle[3] + mData.abBandTop[3]) / 2;

        // 下 1/2線 在中線與下格線間
        mData.abBandLower[0] = (mData.abBandMiddle[0] + mData.abBandBottom[0]) / 2;
        // Lower depends on the same middle.
        mData.abBandLower[1] = (mData.abBandMiddle[1] + mData.abBandBottom[1]) / 2;
        mData.abBandLower[2] = (mData.abBandMiddle[2] + mData.abBandBottom[2]) / 2;
        mData.abBandLower[3] = (mData.abBandMiddle[3] + mData.abBandBottom[3]) / 2;
    }

    /**
     * 更新%軌（percent band）資料
     * - 區分上格線、上1/2線、中線、下1/2線、下格線
     * - 根據歷史百分比更新極大極小值，並計算各線段數值（取到小數第二位）
     *
     * @param mData    原始價格或指標資料（含對應陣列）
     * @param mHigh    本筆百分比數值（字串型式需轉換，可含 %）
     * @param mDaySize 日期週期（如20, 60等），決定是否更新各線段
     */
    public static void updatePercentBands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.percentTop == null) { // 未初始化，要做新陣列
            // Lazy creation keyed on percentTop; all five arrays start at 0.
            mData.percentTop = new float[mData.periodCount];
            mData.percentUpper = new float[mData.periodCount];
            mData.percentBottom = new float[mData.periodCount];
            mData.percentLower = new float[mData.periodCount];
            mData.percentMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Every % sign is removed before parsing, so "12.5%" reads as 12.5; null input throws
            // inside the try and becomes 0.
            float_mHigh = Float.parseFloat(mHigh.replace("%", ""));
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }
        // The pattern "#.##" keeps at most two decimals, drops trailing zeros and adds no
        // grouping, and the US symbols fix '.' as the separator, so the formatted text parses back
        // with Float.parseFloat whatever the device locale.
        NumberFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // data is the rounded text of this value, e.g. 12.3456 becomes "12.35" and 3.10 becomes
        // "3.1"; it is formatted once and reused for every slot below.
        String data = df.format(float_mHigh);

        if (mDaySize < 20) {
            // 上格線
            if (mData.percentTop[0] <= float_mHigh) {
                // The comparison uses the unrounded value while the stored value is the rounded
                // one, so a top stored as 12.34 (from 12.344) is rewritten by a later 12.342,
                // which rounds to the same 12.34.
                mData.percentTop[0] = Float.parseFloat(data);
                mData.percentTop[1] = Float.parseFloat(data);
                mData.percentTop[2] = Float.parseFloat(data);
                mData.percentTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.percentBottom[0] >= float_mHigh) {
                // The bottom follows the same rounded-store rule.
                mData.percentBottom[0] = Float.parseFloat(data);
                mData.percentBottom[1] = Float.parseFloat(data);
                mData.percentBottom[2] = Float.parseFloat(data);
                mData.percentBottom[3] = Float.parseFloat(data);
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.percentTop[1] <= float_mHigh) {
                // daySize 20 to 59 starts at slot 1.
                mData.percentTop[1] = Float.parseFloat(data);
                mData.percentTop[2] = Float.parseFloat(data);
                mData.percentTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.percentBottom[1] >= float_mHigh) {
                mData.percentBottom[1] = Float.parseFloat(data);
                mData.percentBottom[2] = Float.parseFloat(data);
                mData.percentBottom[3] = Float.parseFloat(data);
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.percentTop[2] <= float_mHigh) {
                // daySize 60 to 119 starts at slot 2.
                mData.percentTop[2] = Float.parseFloat(data);
                mData.percentTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.percentBottom[2] >= float_mHigh) {
                mData.percentBottom[2] = Float.parseFloat(data);
                mData.percentBottom[3] = Float.parseFloat(data);
            }
        } else {
            // 上格線
            if (mData.percentTop[3] <= float_mHigh) {
                // From daySize 120 upward only slot 3 is compared.
                mData.percentTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.percentBottom[3] >= float_mHigh) {
                mData.percentBottom[3] = Float.parseFloat(data);
            }
        }

        // 中線是上、下格線平均
        mData.percentMiddle[0] = Float.parseFloat(df.format((mData.percentBottom[0] + mData.percentTop[0]) / 2));
        // Each derived line is rounded the same way, and upper and lower are built from the
        // already rounded middle; e.g. top 3 and bottom 0 give middle 1.5, upper 2.25 and lower
        // 0.75.
        mData.percentMiddle[1] = Float.parseFloat(df.format((mData.percentBottom[1] + mData.percentTop[1]) / 2));
        mData.percentMiddle[2] = Float.parseFloat(df.format((mData.percentBottom[2] + mData.percentTop[2]) / 2));
        mData.percentMiddle[3] = Float.parseFloat(df.format((mData.percentBottom[3] + mData.percentTop[3]) / 2));

        // 上1/2線 在中線與上格線間
        mData.percentUpper[0] = Float.parseFloat(df.format((mData.percentMiddle[0] + mData.percentTop[0]) / 2));
        // Rounded midpoint of middle and top for each slot.
        mData.percentUpper[1] = Float.parseFloat(df.format((mData.percentMiddle[1] + mData.percentTop[1]) / 2));
        mData.percentUpper[2] = Float.parseFloat(df.format((mData.percentMiddle[2] + mData.percentTop[2]) / 2));
        mData.percentUpper[3] = Float.parseFloat(df.format((mData.percentMiddle[3] + mData.percentTop[3]) / 2));

        // 下1/2線 在中線與下格線間
        mData.percentLower[0] = Float.parseFloat(df.format((mData.percentMiddle[0] + mData.percentBottom[0]) / 2));
        // Rounded midpoint of middle and bottom for each slot.
        mData.percentLower[1] = Float.parseFloat(df.format((mData.percentMiddle[1] + mData.percentBottom[1]) / 2));
        mData.percentLower[2] = Float.parseFloat(df.format((mData.percentMiddle[2] + mData.percentBottom[2]) / 2));
        mData.percentLower[3] = Float.parseFloat(df.format((mData.percentMiddle[3] + mData.percentBottom[3]) / 2));
    }

    /**
     * 更新 UW 區段的上下限與中線及其等分線資料
     *
     * @param mData    原始價格或指標資料
     * @param mHigh    本筆數值
     * @param mDaySize 日期週期（如 20, 60 等）
     */
    public static void updateUWBands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.uwBandTop == null) { // 未初始化，要做新陣列
            // Lazy creation keyed on uwBandTop; later calls reuse the same arrays and their
            // running extremes.
            mData.uwBandTop = new float[mData.periodCount];
            mData.uwBandUpper = new float[mData.periodCount];
            mData.uwBandBottom = new float[mData.periodCount];
            mData.uwBandLower = new float[mData.periodCount];
            mData.uwBandMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Invalid or null text becomes 0.
            float_mHigh = Float.parseFloat(mHigh);
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }

        // Same buckets and zero start as the other bands: the top moves only for values at or
        // above it, the bottom only for values at or below it.
        if (mDaySize < 20) {
            // 上格線
            if (mData.uwBandTop[0] <= float_mHigh) {
                mData.uwBandTop[0] = float_mHigh;
                mData.uwBandTop[1] = float_mHigh;
                mData.uwBandTop[2] = float_mHigh;
                mData.uwBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.uwBandBottom[0] >= float_mHigh) {
                mData.uwBandBottom[0] = float_mHigh;
                mData.uwBandBottom[1] = float_mHigh;
                mData.uwBandBottom[2] = float_mHigh;
                mData.uwBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.uwBandTop[1] <= float_mHigh) {
                mData.uwBandTop[1] = float_mHigh;
                mData.uwBandTop[2] = float_mHigh;
                mData.uwBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.uwBandBottom[1] >= float_mHigh) {
                mData.uwBandBottom[1] = float_mHigh;
                mData.uwBandBottom[2] = float_mHigh;
                mData.uwBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.uwBandTop[2] <= float_mHigh) {
                mData.uwBandTop[2] = float_mHigh;
                mData.uwBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.uwBandBottom[2] >= float_mHigh) {
                mData.uwBandBottom[2] = float_mHigh;
                mData.uwBandBottom[3] = float_mHigh;
            }
        } else {
            // 上格線
            if (mData.uwBandTop[3] <= float_mHigh) {
                mData.uwBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.uwBandBottom[3] >= float_mHigh) {
                mData.uwBandBottom[3] = float_mHigh;
            }
        }

        // 中線是上、下格線平均
        mData.uwBandMiddle[0] = (mData.uwBandBottom[0] + mData.uwBandTop[0]) / 2;
        // Middle of each slot, e.g. top 4 and bottom -4 give 0.
        mData.uwBandMiddle[1] = (mData.uwBandBottom[1] + mData.uwBandTop[1]) / 2;
        mData.uwBandMiddle[2] = (mData.uwBandBottom[2] + mData.uwBandTop[2]) / 2;
        mData.uwBandMiddle[3] = (mData.uwBandBottom[3] + mData.uwBandTop[3]) / 2;

        // 上 1/2線 在中線與上格線間
        mData.uwBandUpper[0] = (mData.uwBandMiddle[0] + mData.uwBandTop[0]) / 2;
        // Upper half between middle and top, 2 in that example.
        mData.uwBandUpper[1] = (mData.uwBandMiddle[1] + mData.uwBandTop[1]) / 2;
        mData.uwBandUpper[2] = (mData.uwBandMiddle[2] + mData.uwBandTop[2]) / 2;
        mData.uwBandUpper[3] = (mData.uwBandMiddle[3] + mData.uwBandTop[3]) / 2;

        // 下 1/2線 在中線與下格線間
        mData.uwBandLower[0] = (mData.uwBandMiddle[0] + mData.uwBandBottom[0]) / 2;
        // Lower half between middle and bottom, -2 in that example.
        mData.uwBandLower[1] = (mData.uwBandMiddle[1] + mData.uwBandBottom[1]) / 2;
        mData.uwBandLower[2] = (mData.uwBandMiddle[2] + mData.uwBandBottom[2]) / 2;
        mData.uwBandLower[3] = (mData.uwBandMiddle[3] + mData.uwBandBottom[3]) / 2;
    }

    /**
     * 更新 LNP 區段的上下限與中線及其等分線資料（取到小數第二位）
     *
     * @param mData    原始價格或指標資料
     * @param mHigh    本筆數值（字串型式需轉換）
     * @param mDaySize 日期週期（如 20, 60 等）
     */
    public static void updateLNPBands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.lnpBandTop == null) { // 未初始化，要做新陣列
            // Lazy creation keyed on lnpBandTop; periodCount must be at least 4.
            mData.lnpBandTop = new float[mData.periodCount];
            mData.lnpBandUpper = new float[mData.periodCount];
            mData.lnpBandBottom = new float[mData.periodCount];
            mData.lnpBandLower = new float[mData.periodCount];
            mData.lnpBandMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Unlike the percent band, no % is stripped; invalid or null text becomes 0.
            float_mHigh = Float.parseFloat(mHigh);
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }
        // Same two-decimal rounding with US symbols as the percent band, so stored extremes and
        // derived lines all carry at most two decimals.
        NumberFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String data = df.format(float_mHigh);

        // Comparisons use the unrounded value, while the rounded text is what gets stored.
        if (mDaySize < 20) {
            // 上格線
            if (mData.lnpBandTop[0] <= float_mHigh) {
                // The same formatted string is parsed again for each slot and yields the same
                // float.
                mData.lnpBandTop[0] = Float.parseFloat(data);
                mData.lnpBandTop[1] = Float.parseFloat(data);
                mData.lnpBandTop[2] = Float.parseFloat(data);
                mData.lnpBandTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.lnpBandBottom[0] >= float_mHigh) {
                mData.lnpBandBottom[0] = Float.parseFloat(data);
                mData.lnpBandBottom[1] = Float.parseFloat(data);
                mData.lnpBandBottom[2] = Float.parseFloat(data);
                mData.lnpBandBottom[3] = Float.parseFloat(data);
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.lnpBandTop[1] <= float_mHigh) {
                mData.lnpBandTop[1] = Float.parseFloat(data);
                mData.lnpBandTop[2] = Float.parseFloat(data);
                mData.lnpBandTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.lnpBandBottom[1] >= float_mHigh) {
                mData.lnpBandBottom[1] = Float.parseFloat(data);
                mData.lnpBandBottom[2] = Float.parseFloat(data);
                mData.lnpBandBottom[3] = Float.parseFloat(data);
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.lnpBandTop[2] <= float_mHigh) {
                mData.lnpBandTop[2] = Float.parseFloat(data);
                mData.lnpBandTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.lnpBandBottom[2] >= float_mHigh) {
                mData.lnpBandBottom[2] = Float.parseFloat(data);
                mData.lnpBandBottom[3] = Float.parseFloat(data);
            }
        } else {
            // 上格線
            if (mData.lnpBandTop[3] <= float_mHigh) {
                mData.lnpBandTop[3] = Float.parseFloat(data);
            }

            // 下格線
            if (mData.lnpBandBottom[3] >= float_mHigh) {
                mData.lnpBandBottom[3] = Float.parseFloat(data);
            }
        }

        // 中線是上、下格線平均
        mData.lnpBandMiddle[0] = Float.parseFloat(df.format((mData.lnpBandBottom[0] + mData.lnpBandTop[0]) / 2));
        // The middle is rounded after averaging, e.g. top 2.5 and bottom 0 give 1.25.
        mData.lnpBandMiddle[1] = Float.parseFloat(df.format((mData.lnpBandBottom[1] + mData.lnpBandTop[1]) / 2));
        mData.lnpBandMiddle[2] = Float.parseFloat(df.format((mData.lnpBandBottom[2] + mData.lnpBandTop[2]) / 2));
        mData.lnpBandMiddle[3] = Float.parseFloat(df.format((mData.lnpBandBottom[3] + mData.lnpBandTop[3]) / 2));

        // 上.5線 在中線與上格線間
        mData.lnpBandUpper[0] = Float.parseFloat(df.format((mData.lnpBandMiddle[0] + mData.lnpBandTop[0]) / 2));
        // Upper is the rounded midpoint of the already rounded middle and the top.
        mData.lnpBandUpper[1] = Float.parseFloat(df.format((mData.lnpBandMiddle[1] + mData.lnpBandTop[1]) / 2));
        mData.lnpBandUpper[2] = Float.parseFloat(df.format((mData.lnpBandMiddle[2] + mData.lnpBandTop[2]) / 2));
        mData.lnpBandUpper[3] = Float.parseFloat(df.format((mData.lnpBandMiddle[3] + mData.lnpBandTop[3]) / 2));

        // 下.5線 在中線與下格線間
        mData.lnpBandLower[0] = Float.parseFloat(df.format((mData.lnpBandMiddle[0] + mData.lnpBandBottom[0]) / 2));
        // Lower is the rounded midpoint of the rounded middle and the bottom.
        mData.lnpBandLower[1] = Float.parseFloat(df.format((mData.lnpBandMiddle[1] + mData.lnpBandBottom[1]) / 2));
        mData.lnpBandLower[2] = Float.parseFloat(df.format((mData.lnpBandMiddle[2] + mData.lnpBandBottom[2]) / 2));
        mData.lnpBandLower[3] = Float.parseFloat(df.format((mData.lnpBandMiddle[3] + mData.lnpBandBottom[3]) / 2));
    }

    /**
     * 更新 E0 區段的上下限與中線及其等分線資料
     *
     * @param mData    原始價格或指標資料
     * @param mHigh    本筆數值
     * @param mDaySize 日期週期（如 20, 60 等）
     */
    public static void updateE0Bands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.e0BandTop == null) { // 未初始化，要做新陣列
            // Lazy creation keyed on e0BandTop; the zeros are the starting top and bottom.
            mData.e0BandTop = new float[mData.periodCount];
            mData.e0BandUpper = new float[mData.periodCount];
            mData.e0BandBottom = new float[mData.periodCount];
            mData.e0BandLower = new float[mData.periodCount];
            mData.e0BandMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Invalid or null text becomes 0.
            float_mHigh = Float.parseFloat(mHigh);
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }
        // Same buckets and overwrite of longer slots; values are expected in increasing daySize.
        if (mDaySize < 20) {
            // 上格線
            if (mData.e0BandTop[0] <= float_mHigh) {
                mData.e0BandTop[0] = float_mHigh;
                mData.e0BandTop[1] = float_mHigh;
                mData.e0BandTop[2] = float_mHigh;
                mData.e0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.e0BandBottom[0] >= float_mHigh) {
                mData.e0BandBottom[0] = float_mHigh;
                mData.e0BandBottom[1] = float_mHigh;
                mData.e0BandBottom[2] = float_mHigh;
                mData.e0BandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.e0BandTop[1] <= float_mHigh) {
                mData.e0BandTop[1] = float_mHigh;
                mData.e0BandTop[2] = float_mHigh;
                mData.e0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.e0BandBottom[1] >= float_mHigh) {
                mData.e0BandBottom[1] = float_mHigh;
                mData.e0BandBottom[2] = float_mHigh;
                mData.e0BandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.e0BandTop[2] <= float_mHigh) {
                mData.e0BandTop[2] = float_mHigh;
                mData.e0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.e0BandBottom[2] >= float_mHigh) {
                mData.e0BandBottom[2] = float_mHigh;
                mData.e0BandBottom[3] = float_mHigh;
            }
        } else {
            // 上格線
            if (mData.e0BandTop[3] <= float_mHigh) {
                mData.e0BandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.e0BandBottom[3] >= float_mHigh) {
                mData.e0BandBottom[3] = float_mHigh;
            }
        }

        // 中線是上、下格線平均
        mData.e0BandMiddle[0] = (mData.e0BandBottom[0] + mData.e0BandTop[0]) / 2;
        // Middle recomputed for every slot on each call.
        mData.e0BandMiddle[1] = (mData.e0BandBottom[1] + mData.e0BandTop[1]) / 2;
        mData.e0BandMiddle[2] = (mData.e0BandBottom[2] + mData.e0BandTop[2]) / 2;
        mData.e0BandMiddle[3] = (mData.e0BandBottom[3] + mData.e0BandTop[3]) / 2;

        // 上 1/2線 在中線與上格線間
        mData.e0BandUpper[0] = (mData.e0BandMiddle[0] + mData.e0BandTop[0]) / 2;
        // Upper uses the middle written just above.
        mData.e0BandUpper[1] = (mData.e0BandMiddle[1] + mData.e0BandTop[1]) / 2;
        mData.e0BandUpper[2] = (mData.e0BandMiddle[2] + mData.e0BandTop[2]) / 2;
        mData.e0BandUpper[3] = (mData.e0BandMiddle[3] + mData.e0BandTop[3]) / 2;

        // 下 1/2線 在中線與下格線間
        mData.e0BandLower[0] = (mData.e0BandMiddle[0] + mData.e0BandBottom[0]) / 2;
        // Lower uses the same middle.
        mData.e0BandLower[1] = (mData.e0BandMiddle[1] + mData.e0BandBottom[1]) / 2;
        mData.e0BandLower[2] = (mData.e0BandMiddle[2] + mData.e0BandBottom[2]) / 2;
        mData.e0BandLower[3] = (mData.e0BandMiddle[3] + mData.e0BandBottom[3]) / 2;
    }

    /**
     * 更新 VX 區段的上下限與中線及其等分線資料
     *
     * @param mData    原始價格或指標資料
     * @param mHigh    本筆數值
     * @param mDaySize 日期週期（如 20, 60 等）
     */
    public static void updateVXBands(com.drateto.variable.object.IndicatorSet mData, String mHigh, int mDaySize) {
        if (mData.vxBandTop == null) { // 未初始化，要做新陣列
            // Lazy creation keyed on vxBandTop; the arrays then carry the running extremes between
            // calls.
            mData.vxBandTop = new float[mData.periodCount];
            mData.vxBandUpper = new float[mData.periodCount];
            mData.vxBandBottom = new float[mData.periodCount];
            mData.vxBandLower = new float[mData.periodCount];
            mData.vxBandMiddle = new float[mData.periodCount];
        }

        float float_mHigh;
        try {
            // Invalid or null text becomes 0.
            float_mHigh = Float.parseFloat(mHigh);
        } catch (Exception e) {
            e.printStackTrace();
            float_mHigh = 0.0f;
        }

        // Same buckets as every other update method in this class.
        if (mDaySize < 20) {
            // 上格線
            if (mData.vxBandTop[0] <= float_mHigh) {
                mData.vxBandTop[0] = float_mHigh;
                mData.vxBandTop[1] = float_mHigh;
                mData.vxBandTop[2] = float_mHigh;
                mData.vxBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.vxBandBottom[0] >= float_mHigh) {
                mData.vxBandBottom[0] = float_mHigh;
                mData.vxBandBottom[1] = float_mHigh;
                mData.vxBandBottom[2] = float_mHigh;
                mData.vxBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 20 && mDaySize < 60) {
            // 上格線
            if (mData.vxBandTop[1] <= float_mHigh) {
                mData.vxBandTop[1] = float_mHigh;
                mData.vxBandTop[2] = float_mHigh;
                mData.vxBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.vxBandBottom[1] >= float_mHigh) {
                mData.vxBandBottom[1] = float_mHigh;
                mData.vxBandBottom[2] = float_mHigh;
                mData.vxBandBottom[3] = float_mHigh;
            }
        } else if (mDaySize >= 60 && mDaySize < 120) {
            // 上格線
            if (mData.vxBandTop[2] <= float_mHigh) {
                mData.vxBandTop[2] = float_mHigh;
                mData.vxBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.vxBandBottom[2] >= float_mHigh) {
                mData.vxBandBottom[2] = float_mHigh;
                mData.vxBandBottom[3] = float_mHigh;
            }
        } else {
            // 上格線
            if (mData.vxBandTop[3] <= float_mHigh) {
                mData.vxBandTop[3] = float_mHigh;
            }

            // 下格線
            if (mData.vxBandBottom[3] >= float_mHigh) {
                mData.vxBandBottom[3] = float_mHigh;
            }
        }

        // 中線是上、下格線平均
        mData.vxBandMiddle[0] = (mData.vxBandBottom[0] + mData.vxBandTop[0]) / 2;
        // Middle recomputed for all four slots, e.g. top 9 and bottom 1 give 5.
        mData.vxBandMiddle[1] = (mData.vxBandBottom[1] + mData.vxBandTop[1]) / 2;
        mData.vxBandMiddle[2] = (mData.vxBandBottom[2] + mData.vxBandTop[2]) / 2;
        mData.vxBandMiddle[3] = (mData.vxBandBottom[3] + mData.vxBandTop[3]) / 2;

        // 上 1/2線 在中線與上格線間
        mData.vxBandUpper[0] = (mData.vxBandMiddle[0] + mData.vxBandTop[0]) / 2;
        // Upper between middle and top, 7 in that example.
        mData.vxBandUpper[1] = (mData.vxBandMiddle[1] + mData.vxBandTop[1]) / 2;
        mData.vxBandUpper[2] = (mData.vxBandMiddle[2] + mData.vxBandTop[2]) / 2;
        mData.vxBandUpper[3] = (mData.vxBandMiddle[3] + mData.vxBandTop[3]) / 2;

        // 下 1/2線 在中線與下格線間
        mData.vxBandLower[0] = (mData.vxBandMiddle[0] + mData.vxBandBottom[0]) / 2;
        // Lower between middle and bottom, 3 in that example.
        mData.vxBandLower[1] = (mData.vxBandMiddle[1] + mData.vxBandBottom[1]) / 2;
        mData.vxBandLower[2] = (mData.vxBandMiddle[2] + mData.vxBandBottom[2]) / 2;
        mData.vxBandLower[3] = (mData.vxBandMiddle[3] + mData.vxBandBottom[3]) / 2;
    }

    // 長數字處理
    public static String formatVolume(Activity activity, float fValue) {
        // Zero and any failure during formatting both yield "-", the same placeholder
        // formatLargeNumber returns for empty input.
        String volume;
        // Only exact zero is caught here; a small nonzero value such as 0.001 still goes through
        // formatting.
        if (fValue != 0) {
            // new BigDecimal(fValue) widens the float to double and keeps its exact binary value,
            // so 0.1f becomes "0.100000001490116119384765625" and 12345678f becomes "12345678";
            // toPlainString avoids exponent notation, so formatLargeNumber sees every digit.
            try {
                //轉換成 String 類型，且不使用科學符號
                volume = formatLargeNumber(activity, new BigDecimal(fValue).toPlainString().replaceAll(",", ""));
            } catch (Exception e) {
                // Any exception from the conversion or from formatLargeNumber is printed and
                // replaced by "-".
                e.printStackTrace();
                volume = "-";
            }
        } else {
            volume = "-";
        }
        return volume;
    }

    public static String formatLargeNumber(Activity activity, String data) {
        // Only null, the empty string and the exact text "0" map to "-"; "0.0" or "00" fall
        // through to the length rules.
        if ((data == null) || data.equals("") || data.equals("0")) {
            return "-";
        }

        // 放入 StringBuilder
        StringBuilder sbData;
        // sbDataAfter stays null when there is no '.', and the branches below use that null to
        // choose zero padding instead of copying fraction digits.
        StringBuilder sbDataAfter = null; // 因為小數後面有可能沒有資料
        if (data.contains(".")) {
            // Index 0 of the split is the integer part and index 1 the fraction; a leading minus
            // sign stays in the integer part and counts toward its length, so "-5" takes the
            // two-digit branch.
            sbData = new StringBuilder(data.split("\\.")[0]); // 取小數點前的字串
            sbDataAfter = new StringBuilder(data.split("\\.")[1]); // 取小數點後的字串
        } else {
            sbData = new StringBuilder(data);
        }

        // Branches are chosen by the integer part's character count, and fraction digits are
        // truncated, never rounded.
        if (sbData.toString().length() < 2) { // 1 位數
            if (sbDataAfter != null) {
                if (sbDataAfter.toString().length() < 2) {
                    // One fraction digit is padded with a zero: "5.3" gives "5.30".
                    return sbData.append(".").append(sbDataAfter.substring(0, 1).toString()).append("0").toString();
                } else {
                    // "5.678" gives "5.67", cut rather than rounded.
                    return sbData.append(".").append(sbDataAfter.substring(0, 2).toString()).toString();
                }
            } else {
                // "7" gives "7.00".
                return sbData.append(".").append("00").toString();
            }
        } else if (sbData.toString().length() >= 2 && sbData.toString().length() < 3) { // 2 位數
            if (sbDataAfter != null) {
                // Two integer digits keep one decimal: "42.78" gives "42.7".
                return sbData.append(".").append(sbDataAfter.substring(0, 1).toString()).toString();
            } else {
                // "42" gives "42.0".
                return sbData.append(".").append("0").toString();
            }
        } else if (sbData.toString().length() >= 3 && sbData.toString().length() < 5) { // 3 ~ 4 位數
            // Three or four integer digits drop the fraction entirely: "1234.56" gives "1234".
            return sbData.toString();
        } else if (sbData.toString().length() >= 5 && sbData.toString().length() < 6) { // 5 位數
            // Five digits are shown as the first digit, a '.', the next two digits and the text
            // stored under the MILLION message key, so "12345" gives "1.23" plus that text; the
            // remaining digits are cut.
            return sbData.substring(0, 1).toString() + "." + sbData.substring(1, 3).toString() + AppConfigHelper.getMessages(activity).getProperty("MILLION");
        } else if (sbData.toString().length() >= 6 && sbData.toString().length() < 7) { // 6 位數
            // Six digits: "123456" gives "12.3" plus the MILLION text.
            return sbData.substring(0, 2).toString() + "." + sbData.substring(2, 3).toString() + AppConfigHelper.getMessages(activity).getProperty("MILLION");
        } else if (sbData.toString().length() >= 7 && sbData.toString().length() < 8) { // 7 位數
            // Seven digits: "1234567" gives "123" plus the MILLION text.
            return sbData.substring(0, 3).toString() + AppConfigHelper.getMessages(activity).getProperty("MILLION");
        } else if (sbData.toString().length() >= 8 && sbData.toString().length() < 10) { // 8 ~ 9 位數
            if (sbDataAfter == null) {
                // Eight or nine digits keep two decimals, padding with "00" when there is no
                // fraction: "12345678" gives "12345678.00".
                return sbData.append(".").append("00").toString();
            }
            // "12345678.456" gives "12345678.45".
            return sbData.append(".").append(sbDataAfter.substring(0, 2).toString()).toString();
        } else if (sbData.toString().length() >= 10 && sbData.toString().length() < 11) { // 10 位數
            if (sbDataAfter == null) {
                // Ten digits keep one decimal: "1234567890" gives "1234567890.0".
                return sbData.append(".").append("0").toString();
            }
            // "1234567890.75" gives "1234567890.7".
            return sbData.append(".").append(sbDataAfter.substring(0, 1).toString()).toString();
        } else if (sbData.toString().length() >= 11 && sbData.toString().length() < 12) { // 11 位數
            // Eleven digits return the integer part alone, without any fraction.
            return sbData.toString();
        } else {
            // Twelve or more digits likewise return only the integer part.
            return sbData.toString();
        }
    }
}
