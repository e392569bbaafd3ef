/*
 * Parses a text reply into a header code, an item count and a WarrantTable of ColumnNames rows.
 * The constructor parses at once: the first line gives the header code, and the text is then split
 * into CRLF lines. The first of those lines gives the item count, and each later line, split on
 * underscores, becomes one row. A line with fewer than 20 fields is skipped, while an unparsable
 * count throws out of parse and so out of the constructor. Results are read back through
 * getItemCount and getItems.
 */
package app.events;

import com.drateto.variable.utility.AppConfigHelper;

import app.expandable.ColumnNames;
import app.expandable.WarrantTable;

public class ProductListParser
{

	/**
	 * Positions of fields within an underscore-split line. Several positions share a value; the
	 * mapping is set by the ones that parseItems reads.
	 */
	private final int fieldIndex01 = 0;
	private final int fieldIndex02 = 1;

	private final int fieldIndex03 = 0;
	private final int fieldIndex04 = 1;
	private final int fieldIndex05 = 2;
	private final int fieldIndex06 = 3;
	private final int fieldIndex07 = 4;
	private final int fieldIndex08 = 5;
	private final int fieldIndex09 = 6;
	private final int fieldIndex10 = 7;
	private final int fieldIndex11 = 8;
	private final int fieldIndex12 = 9;
	private final int fieldIndex13 = 10;
	private final int fieldIndex14 = 11;
	private final int fieldIndex15 = 12;
	private final int fieldIndex16 = 13;
	private final int fieldIndex17 = 14;
	private final int fieldIndex18 = 15;
	private final int fieldIndex19 = 16;
	private final int fieldIndex20 = 17;
	private final int fieldIndex21 = 18;
	private final int fieldIndex22 = 19;
	private final int fieldIndex23 = 20;
	private final int fieldIndex24 = 21;
	private final int fieldIndex25 = 20;

	/**
	 * Set from the first line on each parse.
	 */
	private int headerCode;

	private int itemCount;

	private WarrantTable items;

	private String rawText;

	/**
	 * Parsing happens here, so an unparsable first line makes construction throw.
	 */
	public ProductListParser(String text)
	{
		parse(text);
	}

	private int parseHeaderCode(String text)
	{
		// The text is split on bare newlines, so with CRLF endings the first line keeps a trailing
		// carriage return.
		String[] lines = text.split("\n");

		try
		{
			int code = Integer.parseInt(lines[0]);
			return code;
		}
		catch (Exception e)
		{
			// Drops the last character and tries again, which turns "12\r" into 12. A line that is
			// still bad, or empty, throws out of parse.
			int code = Integer.parseInt(lines[0].substring(0, lines[0]
			        .length() - 1));
			return code;
		}
	}

	private WarrantTable parseItems(String text)
	{
		// Split on CRLF, so text that uses only bare newlines stays one line and the count parse
		// below fails.
		String[] lines = text.split("\r\n");

		String[] columns = null;

		// The count comes from the first line, not from the number of rows kept; with CRLF input
		// it is the same number as the header code.
		setItemCount(Integer.parseInt(lines[0]));

		WarrantTable items = new WarrantTable();
		ColumnNames item;
		for (int i = 1; i < lines.length; i++)
		{
			columns = lines[i].split("_");

			// Requiring 20 fields keeps index 19, the highest one read below, in range; a shorter
			// line is dropped without error.
			if (columns != null && columns.length >= 20)
			{
				item = new ColumnNames();
				item.setColumn0(columns[fieldIndex01]);
				item.setColumn1(columns[fieldIndex02]);
				// The display code is field 1 passed through joinPair.
				item.setDisplayCode(joinPair(columns[fieldIndex02]));
				// Fields 2 through 19 go to column2 through column19, in order.
				item.setColumn2(columns[fieldIndex05]);
				item.setColumn3(columns[fieldIndex06]);
				item.setColumn4(columns[fieldIndex07]);
				item.setColumn5(columns[fieldIndex08]);
				item.setColumn6(columns[fieldIndex09]);
				item.setColumn7(columns[fieldIndex10]);
				item.setColumn8(columns[fieldIndex11]);
				item.setColumn9(columns[fieldIndex12]);
				item.setColumn10(columns[fieldIndex13]);
				item.setColumn11(columns[fieldIndex14]);
				item.setColumn12(columns[fieldIndex15]);
				item.setColumn13(columns[fieldIndex16]);
				item.setColumn14(columns[fieldIndex17]);
				item.setColumn15(columns[fieldIndex18]);
				item.setColumn16(columns[fieldIndex19]);
				item.setColumn17(columns[fieldIndex20]);
				item.setColumn18(columns[fieldIndex21]);
				item.setColumn19(columns[fieldIndex22]);

				items.add(item);
			}
		}
		return items;
	}

	private void setHeaderCode(int headerCode)
	{
		this.headerCode = headerCode;
	}

	/**
	 * Joins the first two pieces from splitByWidth with a newline; if the result is null, the
	 * input is returned unchanged.
	 */
	private String joinPair(String column1)
	{
		String[] columns = AppConfigHelper.splitByWidth(column1);
		if (columns != null)
		{
			return columns[0] + "\n" + columns[1];
		}
		else
		{
			return column1;
		}
	}

	private void setItems(WarrantTable items)
	{
		this.items = items;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	public WarrantTable getItems()
	{
		return items;
	}

	/**
	 * Keeps the raw text, then fills the header code and the item table; calling it again replaces
	 * both.
	 */
	public void parse(String text)
	{
		rawText = text;

		setHeaderCode(parseHeaderCode(text));

		setItems(parseItems(text));
	}

	/**
	 * Also set from the first line inside parseItems, so each parse overwrites any value set here.
	 */
	public void setItemCount(int itemCount)
	{
		this.itemCount = itemCount;
	}
}
