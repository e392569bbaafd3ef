package com.drateto.securities.object;

import java.io.Serializable;

/**
 * The items of an overseas (EO) or options market. EoItemListParser fills count and the tag
 * arrays from the item-list telegram; the order pages build lists from the sub catalog under
 * their own field names. Each allocating method sizes every array to its count.
 */
public class EoItemList implements Serializable {
	private static final long serialVersionUID = 1L;

	public int count;
	public int itemCount;
	public int a;

	public String typeText;
	public String displayNames;
	public String nameList;
	public String joined;
	public String labelText;
	public String b;

	public String[] tag1Values;
	public String[] itemTypes;
	public String[] tag3Values;
	public String[] codes;
	public String[] names;
	public String[] ids;
	public String[] rangeCodes;
	public String[] monthCodes;
	public String[] entryCodes;
	public String[] codeValues;
	public String[] queryCodes;
	public String[] extras;
	public String[] types;
	public String[] c;
	public String[] d;
	public String[] e;
	public String[] f;

	/** Sizes the arrays to count, for the parser. */
	public void initArrays() {
		alloc(count);
	}

	/** Sizes the arrays to count. */
	public void allocate() {
		alloc(count);
	}

	/** Sizes the arrays to itemCount. */
	public void init() {
		alloc(itemCount);
	}

	/** Sizes the arrays to a. */
	public void a() {
		alloc(a);
	}

	private void alloc(int n) {
		tag1Values = new String[n];
		itemTypes = new String[n];
		tag3Values = new String[n];
		codes = new String[n];
		names = new String[n];
		ids = new String[n];
		rangeCodes = new String[n];
		monthCodes = new String[n];
		entryCodes = new String[n];
		codeValues = new String[n];
		queryCodes = new String[n];
		extras = new String[n];
		types = new String[n];
		c = new String[n];
		d = new String[n];
		e = new String[n];
		f = new String[n];
	}
}
