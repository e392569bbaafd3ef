/*
 * DiagramNC variant whose getIsNormalDiagramNC, getIsShowTime and isVolumeVisible overrides all
 * return a constant false. Construction passes unchanged to the parent.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DiagramSmallNC extends DiagramNC {
	private final String tag = "DiagramSmallNC";
	private final boolean enabled = false;

	public DiagramSmallNC(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	@Override
	public boolean getIsNormalDiagramNC() {
		return false;
	}

	@Override
	public boolean getIsShowTime() {
		return false;
	}

	@Override
	public boolean isVolumeVisible() {
		return false;
	}
}
