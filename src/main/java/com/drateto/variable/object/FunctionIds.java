package com.drateto.variable.object;

/**
 * Function description fields; the static ids are mutable strings shared by every user.
 */
public class FunctionIds {

    public String funcId;
    public String funcName;
    public String funcType;
    public String funcParam;
    public String funcUrl;

    public static String ID_40 = "40";
    public static String ID_39 = "39";
    public static String ID_38 = "38";
    public static String ID_37 = "37";
    public static String ID_36 = "36";
    public static String ID_35 = "35";
    public static String ID_34 = "34";

    public static String EMPTY_ID = "funcionIdEmpty";

    /** The id of a column without a function (EMPTY_ID), left out of queries. */
    public static String excludedId = EMPTY_ID;
}
