/*
 * DiagramNC variant that answers false to getIsNormalDiagramNC and isVolumeVisible. Construction
 * passes straight to the parent.
 */
package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DiagramBigNC extends DiagramNC {
	private final String tag = "DiagramBigNC";
	private final boolean enabled = false;

	public DiagramBigNC(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	@Override
	public boolean getIsNormalDiagramNC() {
		return false;
	}

	@Override
	public boolean isVolumeVisible() {
		return false;
	}
}
