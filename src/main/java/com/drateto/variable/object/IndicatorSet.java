package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * Indicator holder with sixty numbered float series. The meaning of each slot is fixed by the code
 * that fills it, and the arrays stay null until assigned.
 */
public class IndicatorSet {
    public String code;
    public String name;
    public String type;
    public String market;
    public boolean enabled;
    /**
     * count is not tied to the length of points or of any series; nothing here enforces that they
     * agree.
     */
    public int count;
    public ArrayList<IndicatorPoint> points;
    public float[] series01;
    public float[] series02;
    public float[] series03;
    public float[] series04;
    public float[] series05;
    public float[] series06;
    public float[] series07;
    public float[] series08;
    public float[] series09;
    public float[] series10;
    public float[] series11;
    public float[] series12;
    public float[] series13;
    public float[] series14;
    public float[] series15;
    public float[] series16;
    public float[] series17;
    public float[] series18;
    public float[] series19;
    public float[] series20;
    public float[] series21;
    public float[] series22;
    public float[] series23;
    public float[] series24;
    public float[] series25;
    public float[] series26;
    public float[] series27;
    public float[] series28;
    public float[] series29;
    public float[] series30;
    public float[] series31;
    public float[] series32;
    public float[] series33;
    public float[] series34;
    public float[] series35;
    public float[] series36;
    public float[] series37;
    public float[] series38;
    public float[] series39;
    public float[] series40;
    public float[] series41;
    public float[] series42;
    public float[] series43;
    public float[] series44;
    public float[] series45;
    public float[] series46;
    public float[] series47;
    public float[] series48;
    public float[] series49;
    public float[] series50;
    public float[] series51;
    public float[] series52;
    public float[] series53;
    public float[] series54;
    public float[] series55;
    public float[] series56;
    public float[] series57;
    public float[] series58;
    public float[] series59;
    public float[] series60;
}
