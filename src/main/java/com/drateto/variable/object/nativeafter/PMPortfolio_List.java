package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * The holdings of a portfolio.
 */
public class PMPortfolio_List {
	public ArrayList<PMPortfolioItem> list;
}
