package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One Logger as the parsers fill it and the screens read it.
 */
public class Logger {
	public ArrayList<IconRes> items;
	public String message;
	public String code;
}
