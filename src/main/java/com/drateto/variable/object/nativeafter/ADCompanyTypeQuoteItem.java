package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One row of a company's related quotes (category, industry, cluster, concept): the market name
 * shown on a group's first row and up to two quote names and codes.
 */
public class ADCompanyTypeQuoteItem {
	public String marketName;
	public ArrayList<String> typeNames;
	public ArrayList<String> typeQuoteCodes;

	public ADCompanyTypeQuoteItem() {
	}

	public ADCompanyTypeQuoteItem(String marketName) {
		this.marketName = marketName;
	}
}
