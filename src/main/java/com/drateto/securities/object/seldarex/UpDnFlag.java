/*
 * Maps each price-movement state to the one-character symbol that getValue returns, for example
 * LIMIT_UP to *.
 */
package com.drateto.securities.object.seldarex;

public enum UpDnFlag {
    UP("+"),
    DOWN("-"),
    LIMIT_UP("*"),
    LIMIT_DOWN("/"),
    UNCHANGED("="),
    NOT_OPENING("!");

    private String value;
    UpDnFlag(String value){this.value  = value;}
    public String getValue(){return this.value;}
}
