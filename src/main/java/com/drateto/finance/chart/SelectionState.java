/*
 * Holds a mutable range, step and count together with a selected index; a new instance starts with
 * nothing selected.
 */
package com.drateto.finance.chart;

public class SelectionState {

	public int startPos = 0;

	public int endPos = 0;

	public int step = 1;

	public int count = 1;

	public SelectionState() {
	}

	/**
	 * -1 表示未選取
	 */
	public int index = -1;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean hasIndex() {
		return index != -1;
	}
}
