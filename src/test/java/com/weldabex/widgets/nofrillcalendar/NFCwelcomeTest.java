/*
 * Checks that the launcher entry opens NFCwelcome and that this screen hands over to the settings
 * activity twice: once on start and again from its close button. Both started intents must carry a
 * valid widget id.
 */
package com.weldabex.widgets.nofrillcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NFCwelcomeTest {

	@Test
	public void launcherOpensTheSettingsAtOnceAndFromTheCloseButton() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so this fails if another activity becomes the
		// launcher entry.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(NFCwelcome.class.getName(), launch.getComponent().getClassName());

		NFCwelcome welcome = Robolectric.buildActivity(NFCwelcome.class, launch).setup().get();
		ShadowActivity shadow = shadowOf(welcome);
		// Starting the welcome screen already opens the settings.
		assertSettingsStarted(shadow.getNextStartedActivity());

		Button close = (Button) welcome.findViewById(R.id.closeButton);
		assertEquals("Close", close.getText().toString());
		close.performClick();
		assertSettingsStarted(shadow.getNextStartedActivity());
	}

	/**
	 * Asserts that the intent targets NFCpreference and carries a real widget id, since without
	 * one the settings activity finishes cancelled.
	 */
	private static void assertSettingsStarted(Intent started) {
		assertEquals(NFCpreference.class.getName(), started.getComponent().getClassName());
		assertNotEquals(AppWidgetManager.INVALID_APPWIDGET_ID,
				started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
	}
}
