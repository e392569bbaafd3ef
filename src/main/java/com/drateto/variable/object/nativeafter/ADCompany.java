package com.drateto.variable.object.nativeafter;

import java.util.ArrayList;

/**
 * One ADCompany as the parsers fill it and the screens read it.
 */
public class ADCompany {
	public ArrayList<ADCompanyTypeQuoteItem> item_type_quote;
	public ArrayList<String> item_company;
	public ArrayList<String> item_communication;
}
