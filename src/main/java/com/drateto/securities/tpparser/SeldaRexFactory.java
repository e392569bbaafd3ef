/*
 * Maps a telegram function ID to a new instance of its SeldaRexBaseParser subclass;
 * JsonTelegramParser calls it as a fallback.
 */
package com.drateto.securities.tpparser;

import android.text.TextUtils;

import app.welbeto.CurrencyCheckParser;
import app.welbeto.CurrencyOrderParser;
import app.welbeto.MarginCloseParser;
import app.welbeto.MarginOrderParser;
import app.welbeto.MarginTypeParser;
import app.welbeto.NullAccountParser;
import app.welbeto.NullOrderParser;
import app.welbeto.NullQuoteParser;
import app.welbeto.OrderHistoryParser;
import app.welbeto.ShortOrderParser;
import app.welbeto.ShortSellParser;
import app.welbeto.SimpleOrderParser;
import app.welbeto.StockOrderParser;

import com.drateto.securities.tpparser.seldarex.OrderTable;
import com.drateto.securities.tpparser.seldarex.SeldaRexBaseParser;
import com.drateto.securities.tpparser.seldarex.SeldaRexReportParser;
import com.drateto.securities.tpparser.seldarex.SeldaRexSummaryParser;

public class SeldaRexFactory {

	/**
	 * Returns a fresh parser on every call, or null when funcID is null, empty or not one of the
	 * listed codes. Matching is exact and case-sensitive, so "e3084" yields null.
	 */
	public static SeldaRexBaseParser create(String funcID) {
		if (TextUtils.isEmpty(funcID)) return null;

		// Stays null when no case matches, since the switch has no default.
		SeldaRexBaseParser parser = null;

		// Codes with the same digits but a different leading letter map to different parsers: for
		// example, E3085 gives OrderTable while F3085 gives SeldaRexReportParser.
		switch (funcID) {
			case "E3084":
				parser = new SimpleOrderParser();
				break;
			case "E3087":
				parser = new CurrencyOrderParser();
				break;
			case "F3087":
				parser = new CurrencyCheckParser();
				break;
			case "E2001":
				parser = new NullOrderParser();
				break;
			case "F2001":
				parser = new NullQuoteParser();
				break;
			case "S2001":
				parser = new NullAccountParser();
				break;
			case "E3085":
				parser = new OrderTable();
				break;
			case "S3085":
				parser = new SeldaRexSummaryParser();
				break;
			case "F3085":
				parser = new SeldaRexReportParser();
				break;
			case "E3083":
				parser = new StockOrderParser();
				break;
			case "F3184":
				parser = new ShortSellParser();
				break;
			case "S3083":
				parser = new MarginOrderParser();
				break;
			case "S3086":
				parser = new MarginCloseParser();
				break;
			case "S3087":
				parser = new MarginTypeParser();
				break;
			case "F3084":
				parser = new ShortOrderParser();
				break;
			case "F3083":
				parser = new OrderHistoryParser();
				break;
		}

		return parser;
	}
}
