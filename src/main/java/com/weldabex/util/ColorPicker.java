/*
 * A dialog preference that lets the user build an ARGB color with four seek bars and stores it as
 * an int in the default shared preferences under the preference key. The constructor reads an
 * optional hex default from the XML attributes and sets the dialog layout. Binding the dialog
 * loads the stored color into the bars, labels and preview. Each bar change repaints the preview,
 * and a positive close packs the four bars into one int, commits it and shows it as uppercase hex
 * in the summary.
 */
package com.weldabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldabex.widgets.nofrillcalendar.R;

import java.math.BigInteger;
import java.util.Locale;

/**
 * This class enables the user to select a custom color, including an alpha value for transparency.
 */
public class ColorPicker extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private static final String androidns="http://schemas.android.com/apk/res/android";

	/**
	 * Static, so all instances share the preferences object assigned by the most recent
	 * constructor.
	 */
	private static SharedPreferences sp;
	private SeekBar alphaSeekBar;
	private SeekBar redSeekBar;
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;
	private TextView alphaValue;
	private TextView redValue;
	private TextView greenValue;
	private TextView blueValue;
	private NFCcolorView nfcColorView;
	private int defaultColor=0;

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		String dc = attrs.getAttributeValue(androidns, "defaultValue");
		if (dc!=null) {
			// Parsed as base-16 through BigInteger so values with a high alpha fit, e.g.
			// "FF0000FF" keeps its low 32 bits as the negative int for opaque blue; non-hex text
			// throws NumberFormatException.
			defaultColor = new BigInteger(dc, 16).intValue();
		}

		sp = PreferenceManager.getDefaultSharedPreferences(context);
		setDialogLayoutResource(R.layout.colorpicker);
	}

	/**
	 * Returns the integer value of this preference.
	 * @return	the integer value
	 */
	public int getValue() {
		// Without a stored entry this returns defaultColor, which stays 0 (fully transparent
		// black) when no defaultValue attribute was given.
		return sp.getInt(getKey(), defaultColor);
	}

	/**
	 * Binds the dialog's views and shows the stored color.
	 */
	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);

		alphaSeekBar=(SeekBar)v.findViewById(R.id.SeekBarAlpha);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		alphaValue=(TextView)v.findViewById(R.id.AlphaValue);

        redSeekBar=(SeekBar)v.findViewById(R.id.SeekBarRed);
        redSeekBar.setOnSeekBarChangeListener(this);
		redValue=(TextView)v.findViewById(R.id.RedValue);

		greenSeekBar=(SeekBar)v.findViewById(R.id.SeekBarGreen);
		greenSeekBar.setOnSeekBarChangeListener(this);
		greenValue=(TextView)v.findViewById(R.id.GreenValue);

		blueSeekBar=(SeekBar)v.findViewById(R.id.SeekBarBlue);
		blueSeekBar.setOnSeekBarChangeListener(this);
		blueValue=(TextView)v.findViewById(R.id.BlueValue);

		nfcColorView=(NFCcolorView)v.findViewById(R.id.ColorView);

		// Each setProgress below may fire onProgressChanged while other bars still hold old
		// values, so the final setColor call makes the preview match the stored color.
		int color=getValue();

        //set the SeekBar values
        alphaSeekBar.setProgress(Color.alpha(color));
        redSeekBar.setProgress(Color.red(color));
		greenSeekBar.setProgress(Color.green(color));
		blueSeekBar.setProgress(Color.blue(color));

		//set the TextView valuees
		alphaValue.setText(Integer.toString(Color.alpha(color)));
		redValue.setText(Integer.toString(Color.red(color)));
		greenValue.setText(Integer.toString(Color.green(color)));
		blueValue.setText(Integer.toString(Color.blue(color)));

        //updateTheView
		nfcColorView.setColor(Color.argb(Color.alpha(color),Color.red(color),Color.green(color),Color.blue(color)));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// On cancel nothing is written; bar moves only changed the preview.
		if (positiveResult) {

			SharedPreferences.Editor editor = sp.edit();
			// Color.argb packs the bars as alpha<<24 | red<<16 | green<<8 | blue, e.g. 128,255,0,0
			// gives 0x80FF0000.
			int color = Color.argb(alphaSeekBar.getProgress(), redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress());
			editor.putInt(getKey(), color);
			editor.commit();
			// toHexString drops leading zeros, so 0x0A112233 shows as "A112233".
			setSummary(Integer.toHexString(color).toUpperCase(Locale.JAPAN));

		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newInt, boolean fromTouch) {
        // The listener is shared by all four bars, so the preview is rebuilt from every bar, not
        // just the one that moved.
        nfcColorView.setColor(Color.argb(alphaSeekBar.getProgress(), redSeekBar.getProgress(), greenSeekBar.getProgress(), blueSeekBar.getProgress()));
		if (seek==alphaSeekBar) {
			alphaValue.setText(Integer.toString(seek.getProgress()));
		}
		if (seek==redSeekBar) {
			redValue.setText(Integer.toString(seek.getProgress()));
		}
		if (seek==greenSeekBar) {
			greenValue.setText(Integer.toString(seek.getProgress()));
		}

		if (seek==blueSeekBar) {
			blueValue.setText(Integer.toString(seek.getProgress()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {

    }

	/**
	 * Writes the value directly, bypassing the dialog, and does not touch the seek bars.
	 */
	public void setValue(int value) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(getKey(), value);
		editor.commit();
		setSummary(Integer.toHexString(value).toUpperCase(Locale.JAPAN));
	}

}
