/*
 * Orders ColumnNames rows by one column picked by index. Columns 0, 1, 7, 15 and 17 compare as
 * text with String.compareTo. Column 12 compares the number before '%' and then the text after it.
 * Every other column from 2 to 16 compares as a float through compareNumeric. Setting descending
 * to 1 reverses the whole order.
 */
package app.expandable;

import java.util.Comparator;

public class StockComparator implements Comparator<ColumnNames> {
	
	/**
	 * Column index 0 to 17; any other value matches no case, so every pair compares as equal.
	 */
	private int sortColumn;
	/**
	 * Only 1 means descending; 0 or any other value keeps ascending order.
	 */
	private int descending;
	
	public StockComparator(int sortColumn, int descending) {
		this.sortColumn = sortColumn;
		this.descending = descending;
	}
	
	private int compareNumeric(String a, String b) {
		// Null or "--" become -Float.MAX_VALUE, so missing entries sort below every number.
		// Example: missing < "-1.5" < "0.5". Any other non-numeric text throws
		// NumberFormatException.
		float source = -Float.MAX_VALUE;
		float compare = -Float.MAX_VALUE;
		
		if (a != null && !a.equals("--"))
			source = Float.parseFloat(a);
		
		if (b != null && !b.equals("--"))
			compare = Float.parseFloat(b);
		
		// Two missing values both hold -Float.MAX_VALUE and so compare equal.
		if (source > compare)
			return 1;
		else if (source < compare)
			return -1;
		else 
			return 0;
	}

	@Override
	public int compare(ColumnNames a, ColumnNames b) {
		
		if (a == null || b == null)
			throw new NullPointerException("One of the compare object is null");
		
		int result = 0;
		
		switch (sortColumn) {
		// Text columns compare by character code, so "B" sorts before "a".
		case 0:
			result = a.getCode().compareTo(b.getCode());
			break;
		case 1:
			result = a.getName().compareTo(b.getName());
			break;
		case 2:
			result = compareNumeric(a.getVolume(), b.getVolume());
			break;
		case 3:
			result = compareNumeric(a.getBuyPrice(), b.getBuyPrice());
			break;
		case 4:
			result = compareNumeric(a.getSellPrice(), b.getSellPrice());
			break;
		case 5:
			result = compareNumeric(a.getOpenInterest(), b.getOpenInterest());
			break;
		case 6:
			result = compareNumeric(a.getTargetPrice(), b.getTargetPrice());
			break;
		case 7:
			result = a.getUnderlyingCode().compareTo(b.getUnderlyingCode());
			break;
		case 8:
			result = compareNumeric(a.getUnderlyingChange(), b.getUnderlyingChange());
			break;
		case 9:
			result = compareNumeric(a.getStrikePrice(), b.getStrikePrice());
			break;
		case 10:
			result = compareNumeric(a.getExerciseRatio(), b.getExerciseRatio());
			break;
		case 11:
			result = compareNumeric(a.getMoneyness(), b.getMoneyness());
			break;
		case 12:
			// compare the number before '%' first, then the text after it
			String a1, a2, b1, b2;
			
			// A value without '%' gives -1 here; the whole value is then the number and the text
			// is empty. Example: "3.5%x" compares 3.5 first, then "x".
			int i1 = a.getLeverage().indexOf("%");
			int i2 = b.getLeverage().indexOf("%");
			
			a1 = i1 < 0 ? a.getLeverage() : a.getLeverage().substring(0, i1);
			a2 = i1 < 0 ? "" : a.getLeverage().substring(i1+1);

			b1 = i2 < 0 ? b.getLeverage() : b.getLeverage().substring(0, i2);
			b2 = i2 < 0 ? "" : b.getLeverage().substring(i2+1);
			
			// Example: "2%b" against "2%a" ties on 2, so the text decides and "b" after "a" gives
			// 1.
			result = compareNumeric(a1, b1);
			
			if (result == 0)
				result = a2.compareTo(b2);

			break;
		case 13:
			result = compareNumeric(a.getImpliedVol(), b.getImpliedVol());
			break;
		case 14:
			result = compareNumeric(a.getRemainingDays(), b.getRemainingDays());
			break;
		case 15:
			result = a.getLastTradeDate().compareTo(b.getLastTradeDate());
			break;
		case 16:
			result = compareNumeric(a.getLimitPrice(), b.getLimitPrice());
			break;	
		case 17:
			result = a.getRemark().compareTo(b.getRemark());
			break;
		}
		
		// Negating flips the order: a pair that gave -1 now gives 1, so that row sorts after the
		// other.
		return (descending == 1) ? result * -1 : result;
	}
	
}
