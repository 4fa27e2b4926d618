/*
 * Checks the colour dialog of a ColorPicker preference inside the real settings activity. It opens
 * the Saturday colour, moves a slider and accepts, then reopens the dialog, changes another slider
 * and cancels, checking the sliders, the value label, the preview and the stored preference at
 * each step.
 */
package com.weldabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldabex.widgets.nofrillcalendar.NFCpreference;
import com.weldabex.widgets.nofrillcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	@Test
	public void dialogShowsMovesAndStoresTheColor() {
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
		// Without a widget id the settings activity finishes at once, so the intent has to carry
		// one.
		NFCpreference settings = Robolectric.buildActivity(NFCpreference.class, intent).setup().get();
		ColorPicker saturday = (ColorPicker) settings.findPreference("SATURDAY_COL");

		saturday.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) saturday.getDialog();
		SeekBar red = (SeekBar) dialog.findViewById(R.id.SeekBarRed);
		SeekBar blue = (SeekBar) dialog.findViewById(R.id.SeekBarBlue);
		// The sliders start from the stored value or the default FF7F7FFF, one slider per byte:
		// red 0x7F and blue 0xFF.
		assertEquals(0x7F, red.getProgress());
		assertEquals(0xFF, blue.getProgress());
		assertEquals("127", ((TextView) dialog.findViewById(R.id.RedValue)).getText().toString());

		red.setProgress(0x10);
		assertEquals("16", ((TextView) dialog.findViewById(R.id.RedValue)).getText().toString());
		// The preview is built as alpha FF, red 0x10, green 0x7F and blue 0xFF, which gives
		// 0xFF107FFF.
		assertEquals(0xFF107FFF, ((ColorDrawable) dialog.findViewById(R.id.ColorView).getBackground()).getColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the handling of the button click before the stored
		// preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF107FFF, PreferenceManager.getDefaultSharedPreferences(settings).getInt("SATURDAY_COL", 0));
		// The summary shows the stored value as eight uppercase hex digits.
		assertEquals("FF107FFF", saturday.getSummary());

		saturday.performClick(settings.getPreferenceScreen());
		dialog = (AlertDialog) saturday.getDialog();
		// The reopened dialog starts from the saved value and not from the default.
		assertEquals(0x10, ((SeekBar) dialog.findViewById(R.id.SeekBarRed)).getProgress());
		((SeekBar) dialog.findViewById(R.id.SeekBarGreen)).setProgress(0);
		// Cancelling must drop the green change, so the stored colour stays 0xFF107FFF.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF107FFF, PreferenceManager.getDefaultSharedPreferences(settings).getInt("SATURDAY_COL", 0));
		assertFalse(dialog.isShowing());
	}
}
