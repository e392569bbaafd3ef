package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * A parsed table: title, status, the number of lines and the rows.
 */
public class TableData {
	public String title;
	public int status;
	public int lineCount;
	public String rowCount;
	public String altRowCount;
	public ArrayList<RowItem> rows;
}
