/*
 * Drives the settings activity the way a home screen does when it configures a widget. It checks
 * the result handed back to the host, the values and summaries the activity fills into its lists,
 * the redraw broadcast sent when it stops, the colour reset, and the background image picked
 * through a content request. Every test except the cancelled one goes through configure, which
 * first checks that the manifest routes the configure action to NFCpreference.
 */
package com.weldabex.widgets.nofrillcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.weldabex.util.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NFCpreferenceTest {
	/**
	 * All the tests read and write the same default shared preferences through this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the settings as the home screen does to configure a widget. */
	private ActivityController<NFCpreference> configure(int widgetId) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// This fails if the manifest stops resolving the configure action to this activity.
		assertEquals(NFCpreference.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// setup runs create, start and resume, so the listeners and summaries are in place when
		// the test reads them.
		return Robolectric.buildActivity(NFCpreference.class, intent).setup();
	}

	@Test
	public void answersTheHostWithTheWidgetIdAndFillsTheLists() {
		// The unknown value stored first must be replaced by "Setting" once the activity starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ontap", "Unknown").commit();
		ActivityController<NFCpreference> controller = configure(42);
		NFCpreference settings = controller.get();

		// The host needs RESULT_OK together with the same widget id to keep the widget it is
		// adding.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(42, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		ListPreference language = (ListPreference) settings.findPreference("language");
		// The language list must have more than one entry.
		assertTrue(language.getEntries().length > 1);
		ListPreference ontap = (ListPreference) settings.findPreference("ontap");
		assertEquals("Setting", ontap.getValue());
		assertEquals(ontap.getEntries()[0], ontap.getSummary());
		ListPreference extappl = (ListPreference) settings.findPreference("extappl");
		assertEquals("None", extappl.getEntries()[0]);
		assertEquals("none", extappl.getValue());
		ListPreference fontsize = (ListPreference) settings.findPreference("FONTSIZE");
		// The font size defaults to "0.9", whose entry sits at index 10.
		assertEquals("0.9", fontsize.getValue());
		assertEquals(fontsize.getEntries()[10], fontsize.getSummary());
		assertEquals("FF7F7FFF", settings.findPreference("SATURDAY_COL").getSummary());

		// Calling the listener directly shows that a change updates the summary to the matching
		// entry without a click.
		ontap.getOnPreferenceChangeListener().onPreferenceChange(ontap, "ShowDate");
		assertEquals(ontap.getEntries()[2], ontap.getSummary());

		// Pausing and stopping the activity must broadcast UPDATE_CALENDAR to the widget provider,
		// so the widget redraws with the new settings.
		controller.pause().stop();
		Intent redraw = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.weldabex.widgets.nofrillcalendar.UPDATE_CALENDAR", redraw.getAction());
		assertEquals(NoFrillsCalendar.class.getName(), redraw.getComponent().getClassName());
	}

	@Test
	public void withoutAWidgetIdItFinishesCancelled() {
		// Only create runs, and without a widget id the activity must finish cancelled right away.
		NFCpreference settings = Robolectric.buildActivity(NFCpreference.class).create().get();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}

	@Test
	public void resetColorSetsTheSixColorsBack() {
		NFCpreference settings = configure(1).get();
		((ColorPicker) settings.findPreference("BACK_COL")).setValue(0xFF123456);
		((ColorPicker) settings.findPreference("TODAY_COL")).setValue(0xFF123456);
		Preference reset = settings.findPreference("RESET_COLOR");
		reset.getOnPreferenceClickListener().onPreferenceClick(reset);
		// After the reset, BACK_COL is back at 0x0F333333, TODAY_COL at 0xFF000000, and the
		// untouched Saturday colour still shows its default summary.
		assertEquals(0x0F333333, PreferenceManager.getDefaultSharedPreferences(app).getInt("BACK_COL", 0));
		assertEquals(0xFF000000, PreferenceManager.getDefaultSharedPreferences(app).getInt("TODAY_COL", 0));
		assertEquals("FF7F7FFF", settings.findPreference("SATURDAY_COL").getSummary());
	}

	@Test
	public void backImageStoresThePickedImageAndUnticksOnFailure() {
		NFCpreference settings = configure(1).get();
		CheckBoxPreference backImage = (CheckBoxPreference) settings.findPreference("BACK_IMAGE");
		// Ticking the box asks for any image through ACTION_GET_CONTENT rather than storing
		// anything at once.
		backImage.performClick(settings.getPreferenceScreen());
		Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 2×2 PNG is written so that the picked data decodes to a bitmap.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://images/1");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// Delivering the picker's result makes the activity copy the image to nfcbgimg.png in its
		// files directory and keep the box ticked.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(new File(app.getFilesDir(), "nfcbgimg.png").length() > 0);
		assertTrue(backImage.isChecked());

		// as on a device, data that is no image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Uri broken = Uri.parse("content://images/2");
		shadowOf(app.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(new byte[] {1, 2, 3}));
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(broken));
		assertFalse(backImage.isChecked());
	}
}
