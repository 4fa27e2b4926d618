/*
 * Drives the home-screen widget end to end under Robolectric. Each test places a widget, writes
 * preferences, lets the widget's update service or a broadcast draw it, and reads the result back
 * from the shadow widget manager. Two shadows replace parts of the platform: one sends
 * provider-wide updates to the placed widget, and the other lets an intent that names only an
 * action start a service. Colour spans in the drawn text show which day numbers carry which
 * colour.
 */
package com.weldabex.widgets.nofrillcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.weldabex.util.Holiday;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Both shadows must be registered here, or the widget's updates never reach getViewFor and its
 * service start is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NoFrillsCalendarTest.ShadowWidgetManager.class, NoFrillsCalendarTest.ShadowHostContext.class})
public class NoFrillsCalendarTest {
	// This must match the action that the widget and the settings activity send, or the broadcasts
	// here reach no receiver.
	private static final String UPDATE_CALENDAR = "com.weldabex.widgets.nofrillcalendar.UPDATE_CALENDAR";

	/** The home screen's part: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The provider updates by component, and this forwards that update to every id the
			// shadow knows, so widget() sees each redraw.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** As Android does, a service intent of an app that targets SDK 20 or less may name just an action. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ShadowHostContext extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
			// Only apps that target SDK 21 or later get the platform's check; below that the
			// intent passes unchecked.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	private Application app;
	private ShadowAppWidgetManager widgets;
	private int widgetId;

	@Before
	public void placeWidget() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Placing the widget starts its update service, which the tests then run with
		// runStartedService.
		widgetId = widgets.createWidget(NoFrillsCalendar.class, R.layout.nfcwidget);
	}

	private void pref(String key, Object value) {
		// Only booleans and strings are handled; any other type fails the String cast.
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
	}

	/** Runs the service that was last started, as Android would. */
	private NoFrillsCalendar.NoFrillsCalendarWidgetService runStartedService() {
		// The intent is taken off the shadow's list of started services, so each call consumes one
		// start.
		Intent started = shadowOf(app).getNextStartedService();
		// An intent that names only an action is resolved through the manifest, as Android would
		// resolve it.
		String service = started.getComponent() != null ? started.getComponent().getClassName()
				: app.getPackageManager().resolveService(started, 0).serviceInfo.name;
		// Any other started service fails the test here instead of running.
		assertEquals(NoFrillsCalendar.NoFrillsCalendarWidgetService.class.getName(), service);
		return Robolectric.buildService(NoFrillsCalendar.NoFrillsCalendarWidgetService.class, started).create().startCommand(0, 1).get();
	}

	private Intent updateCalendarIntent() {
		return new Intent(app, NoFrillsCalendar.class).setAction(UPDATE_CALENDAR);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// The broadcast is only handled once the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View widget() {
		return widgets.getViewFor(widgetId);
	}

	private String text(int id) {
		return ((TextView) widget().findViewById(id)).getText().toString();
	}

	private void tap(int button) {
		widget().findViewById(button).performClick();
		runStartedService();
	}

	// Gives the year, a space, and the English month name, moved by the given number of months.
	// For example, monthName(1) in December names January of the next year.
	private static String monthName(int months) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return c.get(Calendar.YEAR) + " " + new DateFormatSymbols(new Locale("en")).getMonths()[c.get(Calendar.MONTH)];
	}

	/** The numbers that are drawn in the colour, as text or as background. */
	private Set<String> numbersIn(int color) {
		Spanned text = (Spanned) ((TextView) widget().findViewById(R.id.nfctextView)).getText();
		Set<String> numbers = new HashSet<String>();
		for (Object span : text.getSpans(0, text.length(), Object.class)) {
			if (span instanceof ForegroundColorSpan && ((ForegroundColorSpan) span).getForegroundColor() == color
					|| span instanceof BackgroundColorSpan && ((BackgroundColorSpan) span).getBackgroundColor() == color) {
				// The span's text is trimmed and kept only if it is all digits, which skips
				// headers and padding.
				String cell = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim();
				if (cell.matches("\\d+"))
					numbers.add(cell);
			}
		}
		return numbers;
	}

	@Test
	public void placedWidgetDrawsThisMonthAndSetsTheAlarm() {
		// Runs the service that placing the widget started, which draws the first view.
		runStartedService();

		Spanned text = (Spanned) ((TextView) widget().findViewById(R.id.nfctextView)).getText();
		String shown = text.toString();
		assertTrue(shown, shown.contains("Sun Mon Tue Wed Thu Fri Sat"));
		Calendar today = Calendar.getInstance();
		// The word boundaries keep a day such as 3 from matching inside 13 or 23.
		for (int day = 1; day <= today.getActualMaximum(Calendar.DATE); day++)
			assertTrue(shown, shown.matches("(?s).*\\b" + day + "\\b.*"));
		BackgroundColorSpan[] highlight = text.getSpans(0, text.length(), BackgroundColorSpan.class);
		// Exactly one background span may exist, and it must cover today's number.
		assertEquals(1, highlight.length);
		assertEquals(Integer.toString(today.get(Calendar.DATE)),
				shown.substring(text.getSpanStart(highlight[0]), text.getSpanEnd(highlight[0])).trim());
		Calendar before = Calendar.getInstance();
		before.set(Calendar.DATE, 1);
		boolean startsOnSunday = before.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		before.add(Calendar.DATE, -1);
		// The last day of the previous month appears in grey 0xFF777777 unless the month starts on
		// a Sunday, which leaves no earlier cell in the first row.
		assertEquals(!startsOnSunday, numbersIn(0xFF777777).contains(Integer.toString(before.get(Calendar.DATE))));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(UPDATE_CALENDAR, shadowOf(alarm.operation).getSavedIntent().getAction());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// HOUR is the 12-hour field, so both it and MINUTE being 0 accepts an alarm at midnight or
		// at noon.
		assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.HOUR));
	}

	@Test
	public void displayOptionsChangeTheNextDraw() throws Exception {
		// The preferences are written before the service runs, because the next draw reads them.
		pref("STARTS_ON_MONDAY", true);
		pref("SHOW_YEAR_MONTH", true);
		runStartedService();
		assertTrue(text(R.id.nfctextView).contains("Mon Tue Wed Thu Fri Sat Sun"));
		assertTrue(text(R.id.nfctextView).contains(monthName(0)));
		// With no image chosen, the background is a plain colour drawable.
		assertTrue(((ImageView) widget().findViewById(R.id.nfcImageView)).getBackground() instanceof ColorDrawable);

		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(app.getFilesDir() + "/nfcbgimg.png");
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pref("BACK_IMAGE", true);
		broadcast(updateCalendarIntent());
		// Once BACK_IMAGE is set and the file exists, the image is drawn instead of the colour.
		assertTrue(((ImageView) widget().findViewById(R.id.nfcImageView)).getDrawable() instanceof BitmapDrawable);

		// once the image file is gone, the chosen background colour shows again
		new File(app.getFilesDir() + "/nfcbgimg.png").delete();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("BACK_COL", 0xFF336699).commit();
		broadcast(updateCalendarIntent());
		assertEquals(0xFF336699, ((ColorDrawable) ((ImageView) widget().findViewById(R.id.nfcImageView)).getBackground()).getColor());
	}

	@Test
	public void tapsDoTheChosenActions() {
		pref("SHOW_YEAR_MONTH", true);
		// "ontap" sets the action for button1 and "ontapr" sets the action for button2.
		pref("ontap", "ShowNextMonth");
		pref("ontapr", "ShowDate");
		runStartedService();

		tap(R.id.button1);
		assertTrue(text(R.id.nfctextView).contains(monthName(1)));
		// A second tap on the next-month action returns to the current month.
		tap(R.id.button1);
		assertTrue(text(R.id.nfctextView).contains(monthName(0)));

		tap(R.id.button2);
		Calendar today = Calendar.getInstance();
		String weekday = new DateFormatSymbols(new Locale("en")).getWeekdays()[today.get(Calendar.DAY_OF_WEEK)];
		// The date view ends with the day of the month and the weekday on the next line, and it
		// has no week header.
		assertTrue(text(R.id.nfctextView).endsWith(today.get(Calendar.DATE) + "\n" + weekday));
		assertFalse(text(R.id.nfctextView).contains("Mon Tue"));

		pref("ontap", "Setting");
		tap(R.id.button1);
		assertEquals(NFCpreference.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		pref("ontapr", "SpecificApplication");
		// The value holds a package and an activity class separated by one space, which together
		// give the component to start.
		pref("extappl", "com.example.notes com.example.notes.Main");
		tap(R.id.button2);
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void japaneseHolidaysAreRedAndNamedInTheDateView() {
		Calendar shown = Calendar.getInstance();
		// With NEXT_MONTH set, the drawn month is the next one, so shown moves with it.
		if (Holiday.listHoliDays(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH)).isEmpty()) {
			// June, August and December have none; the month after each has some
			pref("NEXT_MONTH", true);
			shown.add(Calendar.MONTH, 1);
		}
		pref("JAPAN_HOLIDAY", true);
		runStartedService();
		// 0xFFFF7F7F is the colour the test expects for holidays, whether it is drawn as text or
		// as background.
		Set<String> red = numbersIn(0xFFFF7F7F);
		for (int day : Holiday.listHoliDays(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH)))
			assertTrue(day + " in " + red, red.contains(Integer.toString(day)));

		// the name below the day: a holiday's, or else the weekday's; in Japanese, both end in 日
		pref("NEXT_MONTH", false);
		pref("DATE_ONLY", true);
		pref("language", "ja");
		broadcast(updateCalendarIntent());
		// The test passes whether today is a holiday or not, because it only checks the last
		// character.
		assertTrue(text(R.id.nfctextView), text(R.id.nfctextView).endsWith("日"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheDateBesideTheCalendar() {
		pref("landscapesidebyside", true);
		runStartedService();
		LinearLayout main = (LinearLayout) widget().findViewById(R.id.landscapeMainLayout);
		// Side by side, the layout's weight sum is 2, which gives room to the date column; without
		// it the sum is 1 and the column text is empty.
		assertEquals(2.0f, main.getWeightSum(), 0);
		Calendar today = Calendar.getInstance();
		assertEquals(monthName(0), text(R.id.nfctextViewLandRightH));
		assertEquals(Integer.toString(today.get(Calendar.DATE)), text(R.id.nfctextViewLandRight));
		assertEquals(new DateFormatSymbols(new Locale("en")).getWeekdays()[today.get(Calendar.DAY_OF_WEEK)],
				text(R.id.nfctextViewLandRightB));
		// The calendar itself is still drawn next to the date column.
		assertTrue(text(R.id.nfctextView).contains("Sun Mon"));

		pref("landscapesidebyside", false);
		broadcast(updateCalendarIntent());
		assertEquals(1.0f, main.getWeightSum(), 0);
		assertEquals("", text(R.id.nfctextViewLandRight));
	}

	@Test
	public void broadcastsRedrawTheWidget() {
		// The broadcast alone redraws the widget, without waiting for the service.
		broadcast(updateCalendarIntent());
		assertTrue(text(R.id.nfctextView).contains("Sun Mon"));

		// The service is kept so that the test can call its configuration and destroy callbacks
		// directly.
		NoFrillsCalendar.NoFrillsCalendarWidgetService service = runStartedService();
		pref("STARTS_ON_MONDAY", true);
		// The running service must receive DATE_CHANGED and redraw with the new week start.
		broadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		assertTrue(text(R.id.nfctextView).contains("Mon Tue"));

		pref("SHOW_YEAR_MONTH", true);
		service.onConfigurationChanged(app.getResources().getConfiguration());
		assertTrue(text(R.id.nfctextView).contains(monthName(0)));
		// the service listens once, however often it starts, and stops listening when it ends
		Intent dateChanged = new Intent(Intent.ACTION_DATE_CHANGED);
		assertEquals(1, shadowOf(app).getReceiversForIntent(dateChanged).size());
		service.onDestroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(dateChanged));

		// Unlocking the screen must start the update service again, and runStartedService fails if
		// it does not.
		broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		runStartedService();
	}
}
