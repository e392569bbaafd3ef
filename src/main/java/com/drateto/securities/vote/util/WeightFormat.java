package com.drateto.securities.vote.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Shows a number of votes with thousands separators, for example "1234567" as "1,234,567".
 * Text that is not a number is returned as it is.
 */
public class WeightFormat {
	public static String getNewFormat(String votes) {
		if (votes == null || votes.trim().length() == 0) {
			return "";
		}
		try {
			return new DecimalFormat("#,##0.##").format(new BigDecimal(votes.trim().replace(",", "")));
		} catch (NumberFormatException e) {
			return votes;
		}
	}
}
