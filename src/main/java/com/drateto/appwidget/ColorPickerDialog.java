/*
 * Shows a dialog for choosing a widget theme and color. The caller sets the theme, color and
 * listener before the dialog is shown, and onCreate builds every view from those values once.
 * Picking the light or dark radio button replaces the color's RGB with white or black but keeps
 * its alpha, and the seek bar changes only the alpha; each change redraws the preview. OK hands
 * the final theme and color to the listener and dismisses, while Cancel only dismisses.
 */
package com.drateto.appwidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateto.function.ViewIds;
import com.drateto.function.LayoutRes;

public class ColorPickerDialog extends Dialog {

	// Interface

	public interface OnColorSelectedListener {
		public void onColorSelected(int theme, int color);
	}

	// Members

	// 0 = light theme, 1 = dark theme
	private int mTheme;
	/**
	 * ARGB color being edited; its alpha byte is what the seek bar shows and changes.
	 */
	private int mColor;
	private OnColorSelectedListener mListener;
	private Context mContext;

	// Methods

	public ColorPickerDialog(Context context) {
		super(context);

		mContext = context;
	}

	/**
	 * Shows mColor as eight hex digits, e.g. 0x80FFFFFF gives "#80FFFFFF", and paints the swatch.
	 * mutate() keeps this color change off other views that share the same background drawable.
	 * The stroke is white on the dark theme and black on the light one, so the swatch edge stays
	 * visible.
	 */
	private void updateColorPreview() {
		String text = String.format("#%08X", mColor);
		((TextView)findViewById(ViewIds.color_text)).setText(text);

		TextView tv = (TextView)findViewById(ViewIds.color_rect);
		GradientDrawable bg = (GradientDrawable)tv.getBackground().mutate();
		bg.setColor(mColor);
		bg.setAlpha(0xFF);
		bg.setStroke(2, (mTheme == 1) ? Color.WHITE : Color.BLACK);
		bg.invalidateSelf();
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setListener(OnColorSelectedListener listener) {
		mListener = listener;
	}

	public void setTheme(int theme) {
		mTheme = theme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutRes.appwidget_color_dialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		updateColorPreview();

		// The buttons are checked before the group listener is attached, so this initial state
		// does not overwrite mColor.
		if (mTheme == 0) {
			((RadioButton)findViewById(ViewIds.color_theme_white)).setChecked(true);
			((RadioButton)findViewById(ViewIds.color_theme_black)).setChecked(false);
		} else {
			((RadioButton)findViewById(ViewIds.color_theme_white)).setChecked(false);
			((RadioButton)findViewById(ViewIds.color_theme_black)).setChecked(true);
		}

		RadioGroup rg = (RadioGroup)findViewById(ViewIds.color_theme);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checked) {
				if (checked == ViewIds.color_theme_white) {
					mTheme = 0;
					mColor = Color.argb(Color.alpha(mColor), 0xFF, 0xFF, 0xFF);

				} else {
					mTheme = 1;
					mColor = Color.argb(Color.alpha(mColor), 0, 0, 0);
				}

				updateColorPreview();
			}
		});

		((SeekBar)findViewById(ViewIds.color_alpha)).setProgress(Color.alpha(mColor));
		((SeekBar)findViewById(ViewIds.color_alpha)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// progress is the new alpha. The bar was set to the current alpha before this
				// listener was attached, so opening the dialog leaves mColor unchanged.
				mColor = Color.argb(progress, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
				updateColorPreview();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		((Button)findViewById(ViewIds.okButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is optional; without one, OK just closes the dialog.
				if (mListener != null)
					mListener.onColorSelected(mTheme, mColor);

				dismiss();
			}
		});

		((Button)findViewById(ViewIds.cancelButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
