/*
 * A plain view whose background is set to the colour passed to setColor.
 */
package com.weldabex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour picker's preview: it shows the colour that it is given.
 */
public class NFCcolorView extends View {

	public NFCcolorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		setBackgroundColor(color);
	}
}
