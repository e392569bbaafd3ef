/*
 * Spinner adapter that shows a string array in the platform's simple spinner layouts and styles
 * each row from fields set beforehand. The setters only store values, and getView and
 * getDropDownView read them on every bind, so a change reaches only rows bound after it. Until
 * set, colour and size are 0, which gives fully transparent text at a 0 px size.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ColorSpinnerAdapter extends ArrayAdapter<String> {
	private int textSize;
	private int textColor;
	private int gravity;
	private Context context;
	private String[] items;

	public ColorSpinnerAdapter(Context context, String[] items) {
		super(context, 0, items);

		this.context = context;
		this.items = items;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		
		// A recycled view already holds a layout with text1, so inflating happens only when none
		// is passed in.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}

		TextView textview = (TextView)v.findViewById(android.R.id.text1);
		textview.setText(items[position]);
		textview.setTextColor(textColor);
		// The size is taken as raw pixels, not scaled by density or the user's font scale.
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		

		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		}

		TextView textview = (TextView)v.findViewById(android.R.id.text1);
		textview.setText(items[position]);
		textview.setTextColor(textColor);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Gravity is applied only to the closed view; dropdown rows keep the layout's own.
		textview.setGravity(gravity);
		

		return v;
	}
		
}
