package com.drateto.variable.object;

import android.os.Bundle;
import java.util.ArrayList;

/**
 * Parsed records: title, status, totals and the rows, with the names and codes of each group.
 */
public class RecordGroup {
	public String title;
	public int status;
	public int total;
	public String rowCount;
	public String note;
	public String remark;
	public ArrayList<RowItem> items;
	public Bundle namesByGroup;
	public Bundle codesByGroup;
	public ArrayList<String> groups;
}
