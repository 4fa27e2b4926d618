/*
 * Settings screen for one calendar widget instance. It loads the preference layout and fills the
 * language, external-app and font-size lists at runtime, and it keeps each list's summary showing
 * its chosen entry. onCreate needs a widget id in the launching intent, or it finishes at once
 * with RESULT_CANCELED; otherwise it ends by returning RESULT_OK with that id. Ticking the
 * background-image box opens an image picker, and onActivityResult saves the picked image as a PNG
 * in the app's files directory. Each time the screen stops, a broadcast tells NoFrillsCalendar to
 * redraw.
 */
package com.weldabex.widgets.nofrillcalendar;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import com.weldabex.util.ColorPicker;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NFCpreference extends PreferenceActivity {
	/**
	 * Action carried by the explicit broadcast that onStop sends to NoFrillsCalendar.
	 */
	private static final String UPDATE_CALENDAR = "com.weldabex.widgets.nofrillcalendar.UPDATE_CALENDAR";
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries the extra, and onCreate bails
	 * out in that case.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Scratch reference reused for each colour preference in turn, both in onCreate and in the
     * reset listener; it holds no lasting state.
     */
    private ColorPicker colorpicker;

	/**
	 * Request code 0 is the one the background-image listener passes to startActivityForResult, so
	 * only that picker's result is handled; a cancelled pick leaves the stored file as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // If an image was picked, store it as the background image
	    if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// If the stream is not a decodable image, decodeStream returns null and the
				// compress call below throws, which lands in the catch and unticks the box.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				
				// A fixed file name is used, so each new pick overwrites the previous background
				// image.
				FileOutputStream out = new FileOutputStream(getFilesDir().getAbsolutePath()+"/nfcbgimg.png");
				try {
					bitmap.compress (CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// The image could not be stored, so turn the background image off.
			    ((CheckBoxPreference)getPreferenceScreen().findPreference("BACK_IMAGE")).setChecked(false);
			}
	    }
	}

	@SuppressLint("DefaultLocale") @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
		// The result is set to cancelled first so that the host treats any early exit, including
		// the bail-out below, as a failed configuration.
		setResult(RESULT_CANCELED);

		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

	    // Make sure we load the preferences
		addPreferencesFromResource(R.xml.nfcpref);
		
		///// Locale
		ListPreference lp = (ListPreference)getPreferenceScreen().findPreference("language");
		Locale[] locale = Locale.getAvailableLocales();		
		ArrayList<CharSequence> entriesL = new ArrayList<CharSequence>();
		ArrayList<CharSequence> entryValuesL = new ArrayList<CharSequence>();
		// Builds one entry per language code: the first locale seen for a code supplies the
		// display name, and later locales with that code are skipped, e.g. if en_US comes before
		// en_GB, only en_US's display name is listed, with value "en".
		for(int i=0; i<locale.length; i++) {
			if (!entryValuesL.contains(locale[i].getLanguage())){
				entriesL.add(locale[i].getDisplayName());
				entryValuesL.add(locale[i].getLanguage());
			}
		}	
		CharSequence entries[]      = entriesL.toArray(new CharSequence[0]);
		CharSequence entryValues[]  = entryValuesL.toArray(new CharSequence[0]);
		lp.setEntries(entries);
		lp.setEntryValues(entryValues);
		if (lp.getValue()!=null) {
			Locale l = new Locale(lp.getValue());
			if (l != null && l.getDisplayName().length()>0) {
				lp.setSummary(l.getDisplayName());
			}
		}
		// Returning true lets the ListPreference persist the new language after its summary is
		// updated.
		lp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pp, Object newValue) {
				Locale l = new Locale((String)newValue);
				if (l != null && l.getDisplayName().length() > 0) {
					((ListPreference)pp).setSummary(l.getDisplayName());
				}
				return true;
			}
		});
	
		// When tap on the widget
		ListPreference onp = (ListPreference)getPreferenceScreen().findPreference("ontap");
		// A stored tap action that is missing, or no longer among the entries, is replaced by the
		// first entry, and setValueIndex saves that fallback.
		if (onp.getValue()!=null) {
			if (onp.findIndexOfValue(onp.getValue())>=0) {
				onp.setSummary(onp.getEntries()[onp.findIndexOfValue(onp.getValue())]);
			} else {
				onp.setSummary(onp.getEntries()[0]);
				onp.setValueIndex(0);
			}
		} else {
			onp.setSummary(onp.getEntries()[0]);
			onp.setValueIndex(0);
		}
		// The summary is found by the new value's index, and the new value is one of this list's
		// own entry values.
		onp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pp, Object newValue) {
				((ListPreference)pp).setSummary(
						((ListPreference)pp).getEntries()[((ListPreference)pp).findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		// When tap on the right side of the widget
		onp = (ListPreference)getPreferenceScreen().findPreference("ontapr");
		if (onp.getValue()!=null) {
			if (onp.findIndexOfValue(onp.getValue())>=0) {
				onp.setSummary(onp.getEntries()[onp.findIndexOfValue(onp.getValue())]);
			} else {
				onp.setSummary(onp.getEntries()[0]);
				onp.setValueIndex(0);
			}
		} else {
			onp.setSummary(onp.getEntries()[0]);
			onp.setValueIndex(0);
		}
		onp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pp, Object newValue) {
				((ListPreference)pp).setSummary(
						((ListPreference)pp).getEntries()[((ListPreference)pp).findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		
		// External Application
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PackageManager pm = getPackageManager();
		List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);
		ArrayList<CharSequence> ExtApplEntries = new ArrayList<CharSequence>();
		ArrayList<CharSequence> ExtApplEntryValues = new ArrayList<CharSequence>();
		// Entry 0 is the "none" choice, and it is selected and saved when no value is stored yet.
		ExtApplEntries.add(getString(R.string.None));
		ExtApplEntryValues.add(getString(R.string.NoneValue));
		for (int i = 0; i < packages.size(); i++) {
			ResolveInfo p = packages.get(i);
			ExtApplEntries.add(p.loadLabel(pm));
			// Each value joins the package name and the activity class name with one space, e.g.
			// "pkg.app pkg.app.Main".
			ExtApplEntryValues.add(p.activityInfo.applicationInfo.packageName + " " + p.activityInfo.name);
		}	
		entries =     ExtApplEntries.toArray(new CharSequence[0]);
		entryValues = ExtApplEntryValues.toArray(new CharSequence[0]);
		
		ListPreference ExtAppl = (ListPreference)getPreferenceScreen().findPreference("extappl");
		ExtAppl.setEntries(entries);
		ExtAppl.setEntryValues(entryValues);
		if (ExtAppl.getValue()!=null) {
			ExtAppl.setSummary(ExtAppl.getEntry());
		} else {
			ExtAppl.setSummary(getString(R.string.None));
			ExtAppl.setValueIndex(0);
		}
		ExtAppl.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pp, Object newValue) {
				((ListPreference)pp).setSummary(
						((ListPreference)pp).getEntries()[((ListPreference)pp).findIndexOfValue(newValue.toString())]);
				return true;
			}
		});

		// FontSize		
		ListPreference fs = (ListPreference)getPreferenceScreen().findPreference("FONTSIZE");
		// Index 10 is the default font size entry, so the FontSize entries array needs at least 11
		// items or these lines throw ArrayIndexOutOfBoundsException.
		if (fs.getValue()!=null) {
			if (fs.findIndexOfValue(fs.getValue())>=0) {
				fs.setSummary(fs.getEntries()[fs.findIndexOfValue(fs.getValue())]);
			} else {
				fs.setSummary(fs.getEntries()[10]);
				fs.setValueIndex(10);
			}
		} else {
			fs.setSummary(fs.getEntries()[10]);
			fs.setValueIndex(10);
		}
		fs.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pp, Object newValue) {
				((ListPreference)pp).setSummary(
						((ListPreference)pp).getEntries()[((ListPreference)pp).findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		
		// Reset Color
		findPreference("RESET_COLOR").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				colorpicker = (ColorPicker)findPreference("SUN_HOLIDAY_COL");
				colorpicker.setValue(0xFFFF7F7F);
				colorpicker = (ColorPicker)findPreference("SATURDAY_COL");
				colorpicker.setValue(0xFF7F7FFF);
				colorpicker = (ColorPicker)findPreference("WEEKDAY_COL");
				colorpicker.setValue(0xFFCCCCCC);
				colorpicker = (ColorPicker)findPreference("TODAY_COL");
				colorpicker.setValue(0xFF000000);
				colorpicker = (ColorPicker)findPreference("OTHERDAY_COL");
				colorpicker.setValue(0xFF777777);
				colorpicker = (ColorPicker)findPreference("BACK_COL");
				colorpicker.setValue(0x0F333333);
				return true;
			}
		});
		
		// Back Image
		Preference bi = getPreferenceScreen().findPreference("BACK_IMAGE");
		// The box has already toggled when the click listener runs, so isChecked gives the new
		// state.
		if(bi != null){
			bi.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
		        public boolean onPreferenceClick(Preference pp) {
					// Only ticking the box starts the picker; unticking it leaves the saved image
					// file in place.
					if (((CheckBoxPreference)pp).isChecked()) {
						Intent photoPickerIntent = new Intent();
				        photoPickerIntent.setType("image/*");
				        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
				        startActivityForResult(photoPickerIntent, 0);
					}
		            return true;
				}
			});
		}
		// Colors
		colorpicker = (ColorPicker)findPreference("SUN_HOLIDAY_COL");
		colorpicker.setSummary(Integer.toHexString(colorpicker.getValue()).toUpperCase(Locale.ENGLISH));
		colorpicker = (ColorPicker)findPreference("SATURDAY_COL");
		colorpicker.setSummary(Integer.toHexString(colorpicker.getValue()).toUpperCase(Locale.ENGLISH));
		colorpicker = (ColorPicker)findPreference("WEEKDAY_COL");
		colorpicker.setSummary(Integer.toHexString(colorpicker.getValue()).toUpperCase(Locale.ENGLISH));
		colorpicker = (ColorPicker)findPreference("TODAY_COL");
		colorpicker.setSummary(Integer.toHexString(colorpicker.getValue()).toUpperCase(Locale.ENGLISH));
		colorpicker = (ColorPicker)findPreference("OTHERDAY_COL");
		colorpicker.setSummary(Integer.toHexString(colorpicker.getValue()).toUpperCase(Locale.ENGLISH));
		colorpicker = (ColorPicker)findPreference("BACK_COL");
		colorpicker.setSummary(Integer.toHexString(colorpicker.getValue()).toUpperCase(Locale.ENGLISH));
		
	    // Set the result to OK and hand the widget id back to the widget host.
	    Intent resultValue = new Intent();
	    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    setResult(RESULT_OK, resultValue);
	}

	/**
	 * onStop runs whenever the screen leaves view, including when the image picker covers it, so a
	 * refresh is sent even if nothing changed.
	 */
	@Override
	protected void onStop() {
        // The intent names NoFrillsCalendar by class, so only that component receives the
        // UPDATE_CALENDAR action.
        Intent intent = new Intent(NFCpreference.this,NoFrillsCalendar.class);
        intent.setAction(UPDATE_CALENDAR);
        NFCpreference.this.sendBroadcast(intent);
		super.onStop();
	}

}
