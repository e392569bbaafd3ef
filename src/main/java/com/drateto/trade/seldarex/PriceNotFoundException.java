package com.drateto.trade.seldarex;

/**
 * Thrown when a price cannot be placed on the speed-order price ladder: the no-price marker, a
 * price outside the limit range, or a bound that stops the ladder from growing further.
 */
public class PriceNotFoundException extends Exception {

    public PriceNotFoundException(String price) {
        super("Price not found: " + price);
    }
}
