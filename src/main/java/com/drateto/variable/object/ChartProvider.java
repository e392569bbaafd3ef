package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * A subscription list as the quote server answers it (JSON rc, mid, list): the result code, the
 * market and its entries.
 */
public class ChartProvider {
    public String resultCode;
    public String marketId;
    public ArrayList<DialogHost> items;
}
