package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One ADCompanyTypeQuoteItem as the parsers fill it and the screens read it.
 */
public class ADCompanyTypeQuoteItem {
	public ArrayList<String> typeNames;
	public ArrayList<String> typeQuoteCodes;
}
