/*
 * Shows the welcome layout and, on creation, immediately starts NFCpreference in a new task;
 * pressing the close button starts it again. Both launches pass R.id.nfctextView as the widget id
 * extra, a value that gets past NFCpreference's check against INVALID_APPWIDGET_ID.
 */
package com.weldabex.widgets.nofrillcalendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class NFCwelcome extends Activity implements View.OnClickListener {
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onClick(View v) {
		Log.v("","onClick");
		// The button is looked up again on each click and compared by reference, so only the close
		// button triggers the launch.
		Button closeButton = (Button) findViewById(R.id.closeButton);
		if (v == closeButton) {
			Intent settings = new Intent(this, NFCpreference.class);
			settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, R.id.nfctextView);
			startActivity(settings);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.nfcwelcome);

		Button closeButton = (Button) findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);			
        
		Intent settings = new Intent(this, NFCpreference.class);
		settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, R.id.nfctextView);
		startActivity(settings);
	}
}
