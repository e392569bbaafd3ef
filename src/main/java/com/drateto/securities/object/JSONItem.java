package com.drateto.securities.object;

import java.io.Serializable;

/**
 * One row of a JSON table telegram (WebJsonParser): for each column its text, cell type, text
 * colour, background colour and the command a tap on the cell runs.
 */
public class JSONItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String[] text;
	public String[] type;
	public String[] color;
	public String[] bgcolor;
	public String[] command;

	public JSONItem(int columns) {
		text = new String[columns];
		type = new String[columns];
		color = new String[columns];
		bgcolor = new String[columns];
		command = new String[columns];
	}
}
