/*
 * Renders a home-screen calendar widget. It shows either the shown month as a grid or a single
 * large date with its weekday or holiday name, built as one styled text span and pushed through
 * RemoteViews. The provider schedules an alarm and starts the nested service. The service runs tap
 * actions, wires the two buttons back to itself, renders, and registers a shared static receiver
 * that re-renders on date, time-zone and alarm broadcasts. Colors, the background bitmap and the
 * dateOnly and nextMonth toggles live in static fields that setColors and each render refill from
 * default SharedPreferences.
 */
package com.weldabex.widgets.nofrillcalendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.weldabex.util.Holiday;

import java.io.File;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NoFrillsCalendar extends AppWidgetProvider {

	/**
	 * Custom action of the alarm set by scheduleUpdate; the provider's onReceive and the
	 * runtime-registered receiver both treat it as a request to redraw.
	 */
	private static final String UPDATE_CALENDAR = "com.weldabex.widgets.nofrillcalendar.UPDATE_CALENDAR";
	/**
	 * Actions of the service PendingIntents attached to the two buttons; onStart matches them to
	 * pick which tap preference key to run.
	 */
	private static final String WIDGET_LEFT_CLICKED = "com.weldabex.widgets.nofrillcalendar.WIDGET_LEFT_CLICKED";
	private static final String WIDGET_RIGHT_CLICKED = "com.weldabex.widgets.nofrillcalendar.WIDGET_RIGHT_CLICKED";
	
	private static final int LEFT_CLICK =0;
	private static final int RIGHT_CLICK =1;
	/**
	 * Preference keys for what a left or right tap does, indexed by LEFT_CLICK and RIGHT_CLICK.
	 */
	private static final String[] tap = {"ontap","ontapr"};

	/**
	 * Display colors shared by every render; setColors overwrites all six from preferences, so
	 * these initial values apply only until it first runs.
	 */
	private static int BLUE = 0x0FF7F7FF;
	private static int RED = 0xFFff7f7f;
	private static int DKGRAY = 0xFF777777;
	private static int LTGRAY = 0xFFCCCCCC;
	private static int TODAYCOLOR = 0xFF000000;
	/**
	 * Composited background last handed to the widget; it is recycled before the next one is
	 * created.
	 */
	private static Bitmap bitmap=null;
	/**
	 * User image decoded by setColors; null when the file is absent or decoding fails.
	 */
	private static Bitmap bg_bitmap=null;
	private static int BACKCOLOR = 0x0F333333;
	/**
	 * True until setColors has run once, so the first render loads colors even if no caller did.
	 */
	private static boolean initflag = true;
	/**
	 * Mirrors of the DATE_ONLY and NEXT_MONTH preferences; generateCalendarSpan reloads both from
	 * preferences on every render, so tapAction must persist each toggle.
	 */
	private static boolean dateOnly = false;
	private static boolean nextMonth = false;

	/**
	 * Shared span instances, set again over the whole builder on each render.
	 */
	private static StyleSpan sBoldStyleSpan = new StyleSpan(Typeface.BOLD);
	private static TypefaceSpan sTypefaceSpan = new TypefaceSpan("monospace");
	private static AlignmentSpan.Standard sCenterAlignmentSpan =
		new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
	
	/**
	 * Registered by the service and also called directly for UPDATE_CALENDAR; it reloads colors
	 * and the background image, renders into a fresh RemoteViews and updates every instance of
	 * this provider's widget.
	 */
	private static BroadcastReceiver dateChangedReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			Log.v("dateChangedReceiver", intent.getAction());

			ComponentName thisWidget = new ComponentName(context,NoFrillsCalendar.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.nfcwidget);
			setColors(context);
			generateCalendarSpan(context,views);

			manager.updateAppWidget(thisWidget,views);
		}
	};
	
	@Override
	public void onReceive(Context context, Intent intent){
		// The alarm intent targets this class explicitly, so its UPDATE_CALENDAR broadcast arrives
		// here and is delegated to the shared receiver.
		if (intent.getAction().equals(UPDATE_CALENDAR))
			dateChangedReceiver.onReceive(context, intent);
		// On unlock the service is started again, which redraws the widget; an already running
		// instance skips re-registering its receiver.
		if(intent.getAction().equals(Intent.ACTION_USER_PRESENT) ){
			Intent sIntent = new Intent(context,NoFrillsCalendarWidgetService.class);
			
			context.getApplicationContext().startService(sIntent);
		}
		// Lets AppWidgetProvider dispatch the standard widget broadcasts, including the one that
		// reaches onUpdate.
		super.onReceive(context,intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Intent intent = new Intent(context, NFCpreference.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, R.id.nfctextView);
        PendingIntent.getActivity(context, 0, intent, 0);

        // Arms the next timed redraw, then starts the service, whose onStart does the rendering
        // and click wiring.
        scheduleUpdate(context);
        context.startService(new Intent(context, NoFrillsCalendarWidgetService.class));

	}

	
	
	
	/**
	 * Owns click handling and the runtime registration of dateChangedReceiver; it cannot be bound.
	 */
	public static class NoFrillsCalendarWidgetService extends Service{
		/**
		 * Prevents registering the static receiver twice on one instance and tells onDestroy
		 * whether to unregister.
		 */
		private boolean receiverRegistered = false;

		/**
		 * Runs the action chosen in preferences for the tapped side; onStart calls it before
		 * rendering so a toggled flag shows in the same redraw.
		 */
		private void tapAction(String tapKey){

			// Preferenceのデータ取得
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			// Values other than the four handled below do nothing.
			String nextAction=pref.getString(tapKey, "Setting");
			Boolean landscapesidebyside = pref.getBoolean("landscapesidebyside", false);
			Resources r = getResources();
			Configuration config = r.getConfiguration();
			SharedPreferences.Editor editor = pref.edit();
			
			//Preference Editor
			if (nextAction.equals("Setting")){
				// NEW_TASK is required because a service, not an activity, starts it.
				Intent intent = new Intent(this, NFCpreference.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, R.id.nfctextView);
				startActivity(intent);
				
			}
			if (nextAction.equals("ShowNextMonth")){
				if (nextMonth == true ){
					nextMonth = false;
				}else{
					nextMonth = true;
				}
				// Committing matters: generateCalendarSpan reads NEXT_MONTH back over the static
				// field, so an unsaved toggle would be undone by the next render.
				editor.putBoolean("NEXT_MONTH",nextMonth);
				editor.commit();
			}
			if (nextAction.equals("ShowDate")){
				// The toggle is ignored in side-by-side landscape, where the grid and the large
				// date are shown together anyway.
				if (config.orientation != Configuration.ORIENTATION_LANDSCAPE ||
						config.orientation == Configuration.ORIENTATION_LANDSCAPE && !landscapesidebyside)
				{
					if (dateOnly == true){
						dateOnly = false;
					}else{
						dateOnly = true;
					}
					editor.putBoolean("DATE_ONLY",dateOnly);
					editor.commit();
				}
			}
			if (nextAction.equals("SpecificApplication")){
				// Expects the package and class separated by the first space, e.g. "a.b a.b.Main"
				// gives package "a.b" and class "a.b.Main"; a value with no space makes indexOf
				// return -1 and substring throw.
				String extappl=pref.getString("extappl", "none");
				Log.i("componentname",extappl);
				if (!extappl.equals("none")){
					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = new ComponentName(extappl.substring(0,extappl.indexOf(' ')),extappl.substring(extappl.indexOf(' ')+1));
					intent.setComponent(cn);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}


		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			Log.v("Service","onConfigurationChanged");
			// Re-renders for the new orientation; the null intent makes onStart skip tap handling.
			onStart(null,0);
			super.onConfigurationChanged(newConfig);
		}

		@Override
		public void onCreate() {
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			if (receiverRegistered)
				unregisterReceiver(dateChangedReceiver);
			super.onDestroy();
		}
		@Override
		public void onStart(Intent intent, int startId){
			ComponentName thisWidget = new ComponentName(this,NoFrillsCalendar.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(this);

			RemoteViews views = new RemoteViews(getPackageName(), R.layout.nfcwidget);
			// Only the service's own button PendingIntents carry these actions; plain starts and
			// configuration changes just redraw.
			if (intent != null && intent.getAction() != null){
				if (intent.getAction().equals(WIDGET_LEFT_CLICKED) ){
					tapAction(tap[LEFT_CLICK]);
	            }
				if (intent.getAction().equals(WIDGET_RIGHT_CLICKED) ){
					tapAction(tap[RIGHT_CLICK]);

	            }
			}

			// Both PendingIntents use request code 0 but different actions, so the system keeps
			// them apart; FLAG_UPDATE_CURRENT reuses an existing one.
			Intent lclickintent = new Intent();
	        lclickintent.setAction(WIDGET_LEFT_CLICKED);
	        PendingIntent pleftclickintent = PendingIntent.getService(this, 0, lclickintent, PendingIntent.FLAG_UPDATE_CURRENT);
			Intent rclickintent = new Intent();
	        rclickintent.setAction(WIDGET_RIGHT_CLICKED);
	        PendingIntent prightclickintent = PendingIntent.getService(this, 0, rclickintent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.button1, pleftclickintent);
	        views.setOnClickPendingIntent(R.id.button2, prightclickintent);

			generateCalendarSpan(this,views);

			manager.updateAppWidget(thisWidget,views);
			
			// Keeps the widget in step with date and time-zone changes and with the alarm
			// broadcast while the service lives.
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_DATE_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			filter.addAction(UPDATE_CALENDAR);
			
			// Registers once per instance; later starts only redraw.
			if (!receiverRegistered)
				registerReceiver(dateChangedReceiver,filter);
			receiverRegistered = true;
		}
		
		/**
		 * The default implementation calls onStart, where all the work happens.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId){
			return super.onStartCommand(intent, flags, startId);
		}

		
	}
	/**
	 * Builds the whole widget text as one SpannableStringBuilder and sets text, background and the
	 * landscape side pane on views; the caller pushes views to AppWidgetManager.
	 */
	public static void generateCalendarSpan(Context context, RemoteViews views){

		if (initflag)
			setColors(context);

		Resources resources = context.getResources();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		Boolean showyearmonth = pref.getBoolean("SHOW_YEAR_MONTH", false);
		Boolean japanholiday = pref.getBoolean("JAPAN_HOLIDAY", false);
		Boolean boldfont = pref.getBoolean("BOLD_STYLE", false);
		String langkey=pref.getString("language","en");
		Boolean forcesystemlocale = pref.getBoolean("forcesystemlocale", false);
		Boolean landscapesidebyside = pref.getBoolean("landscapesidebyside", false);

		// FONTSIZE is stored as a string; a non-numeric value makes parseFloat throw.
		float fFontSize = Float.parseFloat(pref.getString("FONTSIZE", "0.9"));
		boolean twocharweek = pref.getBoolean("TWO_CHARS_HEADER", false);

		boolean islandscape=false;

		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			islandscape=true;

		Log.v("landscape",Boolean.toString(islandscape));

		
		// Side-by-side landscape sets the main layout's weight sum to 2 instead of 1; the
		// right-hand text views filled at the end are used only in that mode.
		if (islandscape){
			if (!landscapesidebyside){
				views.setFloat(R.id.landscapeMainLayout,"setWeightSum",(float) 1.0);
				views.setTextViewText(R.id.nfctextView, resources.getString(R.string.hello));
			}else{
				views.setFloat(R.id.landscapeMainLayout,"setWeightSum",(float) 2.0);
			}
		}

		Boolean startonmonday = pref.getBoolean("STARTS_ON_MONDAY", false);
		Boolean backimage = pref.getBoolean("BACK_IMAGE", false);
		dateOnly = pref.getBoolean("DATE_ONLY", false);
		nextMonth = pref.getBoolean("NEXT_MONTH", false);
		
		
		Locale locale;
		String jaNenforJapan="";
		// langkey is used as a language code unless it is one of the two names handled below; any
		// locale whose language is ja gets the year suffix.
		locale=new Locale(langkey);

		if (langkey.equals("Japanese")){
			locale=Locale.JAPAN;
			jaNenforJapan=resources.getString(R.string.JP_nen);
		}

		if (langkey.equals("English")){
			locale=Locale.ENGLISH;
		}
		if (locale.getLanguage().equals("ja")){
			jaNenforJapan=resources.getString(R.string.JP_nen);
		}
		DateFormatSymbols symbol = new DateFormatSymbols(locale);
		// Both weekday arrays are indexed by Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday,
		// with an empty entry at 0.
		String[] weekday = new DateFormatSymbols(locale).getShortWeekdays();
		String[] fullWeekdays = new DateFormatSymbols(locale).getWeekdays(); 
		String[] month = symbol.getMonths();

		if ( twocharweek ){
			for(int cnt=0;cnt<weekday.length;cnt++){
				if ( weekday[cnt].length()>2 ){
					weekday[cnt]=weekday[cnt].substring(0,2);
				}
			}
		}
		// Outside Japanese each short name is padded or cut to exactly three characters so columns
		// line up in the monospace face: "Mo" becomes "Mo " and "Mon" stays.
		if ( !locale.getLanguage().equals("ja")){
			for(int cnt=0;cnt<weekday.length;cnt++){
				weekday[cnt] = new StringBuffer(weekday[cnt]).append("   ").substring(0,3);
			}
		}

		Calendar c=Calendar.getInstance();
		// Next-month mode moves the view forward one month, except in date-only mode; Calendar
		// clamps the day, so January 31 becomes February 28 or 29.
		if (nextMonth && !dateOnly)
			c.add(Calendar.MONTH, 1);
		
		int curMonth=c.get(Calendar.MONTH);
		int curYear=c.get(Calendar.YEAR);
		int curDay=c.get(Calendar.DATE);
		// Weekday of the possibly shifted date, used for the caption and the large date's color.
		int zeller=c.get(Calendar.DAY_OF_WEEK);

		String rtext;
		// The year and month line appears in portrait, or in non-side-by-side landscape only with
		// date-only on; side-by-side landscape shows it in the right pane instead.
		if (showyearmonth && (!landscapesidebyside || !islandscape) && (!islandscape || islandscape && dateOnly)){
			rtext="\n"+Integer.toString(curYear)+jaNenforJapan+ " " +month[curMonth]+"\n";
		}else{
			rtext="\n";
		}

		c.clear();
		c.set(curYear,curMonth,1);
		int tmpweek=c.get(Calendar.DAY_OF_WEEK);

		// Stepping back a day gives the previous month's last date; forward a day, a month, then
		// back a day gives this month's last date. For February 2023: lastdate 31, maxdate 28.
		c.add(Calendar.DATE, -1);
		int lastdate=c.get(Calendar.DATE);
		c.add(Calendar.DATE,1);
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DATE,-1);
		int maxdate=c.get(Calendar.DATE);

		int x=0;
		// Column of the 1st with Sunday as column 0; tmpweek 4 (Wednesday) gives 3.
		int y=tmpweek-1;

		// Six rows of seven always suffice: the 1st sits at column 6 at most, so 31 days end by
		// cell 37 of 42. Positive cells are this month's days, negative ones the previous or next
		// month's.
		int mcal[][]=new int[6][7];

		// Monday start shifts columns left by one and wraps Sunday to column 6; the Wednesday
		// example becomes column 2.
		if (startonmonday){
			if (y==0)
				y=6;
			else
				y--;
		}

		// previous month's days are stored as negative numbers
		if (y > 0 ){
			// Fills the cells before the 1st backward from the previous month's last date; with
			// column 3 and lastdate 31, columns 0 to 2 get -29, -30, -31.
			for (int i = y - 1; i >= 0; i--){
				mcal[x][i]=-1*lastdate;
				lastdate--;
			}
		}
		// Lays out this month row by row; afterwards x and y point to the first free cell.
		for (int i = 1;i<=maxdate;i++){
			mcal[x][y]=i;
			if (y == 6){
				x++;
				y=0;
			}
			else
				y++;
		}
		// Remaining cells get the next month's days as -1, -2 and so on until all six rows are
		// full.
		int lno=-1;
		while(x < 6){
			mcal[x][y]=lno;
			lno--;
			if (++y == 7){
				y=0;
				x++;
			}
		}


		// Holidays are looked up by day number, for the month in Calendar's 0-based numbering.
		ArrayList<Integer> holidays=Holiday.listHoliDays(curYear,curMonth);
		// The weekday name is the default caption; the holiday query replaces it only when the
		// large date or side pane is shown, the holiday option is on and the day is listed.
		String holidayText=fullWeekdays[zeller];
		if ((dateOnly || landscapesidebyside) && japanholiday && holidays.contains(curDay)) {
			Locale locOld = resources.getConfiguration().locale;
			
			// Switches the resources' configuration locale to the chosen one around the query and
			// restores the previous locale right after; with forcesystemlocale the query runs
			// under the current configuration.
			if (!forcesystemlocale ){
				Configuration conf = new Configuration();
				conf.locale = locale;
				resources.updateConfiguration(conf, resources.getDisplayMetrics());
				
				holidayText=Holiday.queryHoliday(context,Calendar.getInstance().getTime());
				
				conf.locale = locOld;
				resources.updateConfiguration(conf, resources.getDisplayMetrics());
			}else
				holidayText=Holiday.queryHoliday(context,Calendar.getInstance().getTime());

		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(rtext);

		// The first character is the leading newline, and it is shrunk to make a small top margin.
		ssb.setSpan(new RelativeSizeSpan((float) 0.18), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The year and month line is centered and drawn in the weekday color.
		if (showyearmonth){
			ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(LTGRAY), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		float fwday,fwnum,fsize;
		// From here cstart tracks ssb.length() before each appended piece, so each span covers
		// just that piece; the grid loop advances it by hand and relies on this.
		int cstart=rtext.length();

		// Relative sizes for a weekday's first character, its remaining characters and the
		// spacers; Japanese and Korean use their own values and one more leading space.
		fwday=(float) 0.985;
		fsize=(float) 0.7;
		fwnum=(float) 0.636;

		ssb.append(" ");
		cstart=cstart+1;

		if (locale.getLanguage().equals("ja") || locale.getLanguage().equals("ko")){
			fwday=(float) 0.96;
			fwnum=(float) 0.735;
			fsize=(float) 0.705;

			ssb.append(" ");
			cstart=cstart+1;
		}

		ssb.setSpan(new RelativeSizeSpan(fwnum), rtext.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Header and grid are drawn unless only the date is wanted; side-by-side landscape always
		// draws them.
		if (!dateOnly || islandscape && landscapesidebyside){
			for(int wday=1;wday<=7;wday++){
				// With a Monday start idx runs 2 to 7 then 1, so the header reads Monday to
				// Sunday.
				int idx=wday;
				if (startonmonday){
					idx++;
					if (idx > 7)
						idx=1;
				}

				ssb.append(weekday[idx]);

				// A one-character name gets a trailing space so the header cell keeps a
				// two-character body.
				if (weekday[idx].length() == 1)
					ssb.append(" ");

				ssb.setSpan(new RelativeSizeSpan(fwday), cstart, cstart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new RelativeSizeSpan(fsize), cstart + 1 , ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Sunday's header is red and Saturday's blue, whichever column they land in.
				if ((wday == 1 && !startonmonday) || (wday == 7 && startonmonday))
					ssb.setSpan(new ForegroundColorSpan(RED), cstart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				else if ((wday == 7 && !startonmonday) || (wday == 6 && startonmonday))
					ssb.setSpan(new ForegroundColorSpan(BLUE), cstart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				else
					ssb.setSpan(new ForegroundColorSpan(LTGRAY), cstart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				int clen=ssb.length();

				ssb.append(" ");

				ssb.setSpan(new RelativeSizeSpan(fwnum), clen, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				cstart=ssb.length();
			}

			ssb.append("\n");
			cstart++;
		}

		if (!dateOnly || islandscape && landscapesidebyside){
			rows:
			for(x=0;x<mcal.length;x++){
				for(y=0;y < mcal[x].length;y++){
					int value=mcal[x][y];
					// a row starting with next month's days is not shown
					if ( y == 0 && value <= 0 && x > 0){
						break rows;
					}
					// Each cell is three characters: two spaces before one digit, one before two.
					// The absolute value is drawn in DKGRAY.
					if (value <0 ){
						if (value > -10 )
							ssb.append("  ").append(Integer.toString(value*-1));
						else
							ssb.append(" ").append(Integer.toString(value*-1));

						ssb.setSpan(new ForegroundColorSpan(DKGRAY), cstart , ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						cstart=cstart+3;
					}else{
						if (value < 10 )
							ssb.append("  ").append(Integer.toString(value));
						else
							ssb.append(" ").append(Integer.toString(value));
						// Today's highlight starts one character in, so "  7" shades " 7" and "
						// 17" shades "17"; next-month mode skips it because the shown month is not
						// today's.
						if (value == curDay && !nextMonth){
							BackgroundColorSpan bgs;
							// Column 0 (6 with a Monday start) is Sunday and column 6 (5)
							// Saturday; listed holidays take the Sunday color.
							if ( ( y == 0 && !startonmonday) || ( y == 6 && startonmonday) || ( japanholiday && holidays.contains(value)))
								bgs= new BackgroundColorSpan(RED);
							else if ((y == 6 && !startonmonday) || (y == 5 && startonmonday))
								bgs= new BackgroundColorSpan(BLUE);
							else
								bgs= new BackgroundColorSpan(LTGRAY);
							ssb.setSpan(bgs, cstart + 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(new ForegroundColorSpan(TODAYCOLOR), cstart + 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							if ((y == 0 && !startonmonday) || (y == 6 && startonmonday) || ( japanholiday && holidays.contains(value)))
								ssb.setSpan(new ForegroundColorSpan(RED),cstart,ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							else if ((y == 6 && !startonmonday) || (y == 5 && startonmonday))
								ssb.setSpan(new ForegroundColorSpan(BLUE),cstart,ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							else
								ssb.setSpan(new ForegroundColorSpan(LTGRAY), cstart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						cstart=cstart+3;
					}
				}
				// A newline follows only when the next row starts with a day of this month, so
				// cstart skips the trailing space and newline; otherwise the next row breaks out
				// before cstart is used.
				ssb.append(" ");
				if (x < mcal.length - 1 && mcal[x + 1][0] > 0){
					ssb.append("\n");
					cstart=cstart+2;
				}
			}
			// RelativeSizeSpans multiply, so landscape with the default 0.9 draws at about 0.83 of
			// the base size.
			ssb.setSpan(new RelativeSizeSpan(fFontSize), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (islandscape)
				ssb.setSpan(new RelativeSizeSpan((float) 0.925), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}else{
				// Date-only layout: the day number at four times size, then the caption on its own
				// line.
				ssb.append(Integer.toString(curDay));
				ssb.setSpan(new RelativeSizeSpan(4), cstart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(LTGRAY), cstart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ForegroundColorSpan fcolor;
				if (japanholiday && holidays.contains(curDay) || zeller == Calendar.SUNDAY){
					fcolor = new ForegroundColorSpan(RED);
				}else if(zeller == Calendar.SATURDAY ){
					fcolor = new ForegroundColorSpan(BLUE);
				}else{
					fcolor = new ForegroundColorSpan(LTGRAY);
				}

				ssb.append("\n").append(holidayText);

				RelativeSizeSpan rsize;
				if ( holidayText.length()<10 )
					rsize = new RelativeSizeSpan((float) 1.2);
				else
					rsize = new RelativeSizeSpan((float) 0.8);

				// Size and color start just after the day digits, one or two characters past
				// cstart, covering the newline and caption; captions under ten characters are
				// enlarged.
				ssb.setSpan(rsize, cstart+((curDay < 10)?1:2), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				ssb.setSpan(fcolor, cstart+((curDay < 10)?1:2), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		ssb.setSpan(sCenterAlignmentSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (boldfont)
			ssb.setSpan(sBoldStyleSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(sTypefaceSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A background image is composited into a 300x200 bitmap (800x200 in landscape), recycling
		// the previous composite; without an image, BACKCOLOR is set on the image view.
		if (backimage  && bg_bitmap != null){
			int width = 300;
			if (islandscape)
				width = 800;
			
			if ( bitmap != null)
				bitmap.recycle();
			
			bitmap = Bitmap.createBitmap(width, 200 , Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			// drawBitmap applies the paint's alpha, so BACKCOLOR's alpha sets how faint the image
			// appears.
			paint.setColor(BACKCOLOR);

		     canvas.drawBitmap(bg_bitmap,
	                new Rect(0, 0, bg_bitmap.getWidth(),bg_bitmap.getHeight()),
	                new RectF(0, 0, width, 200),
	                paint);
			views.setImageViewBitmap(R.id.nfcImageView, bitmap );
		}else
			views.setInt(R.id.nfcImageView, "setBackgroundColor", BACKCOLOR);

		views.setTextViewText(R.id.nfctextView, ssb);

		// Side-by-side landscape fills the right pane with year and month, the day number and the
		// caption colored like the large date; otherwise the pane is emptied so an earlier
		// side-by-side render does not linger.
		if (islandscape){
			if (landscapesidebyside){
				views.setFloat(R.id.nfctextViewLandRightH, "setTextSize", 10.0f);
				views.setFloat(R.id.nfctextViewLandRightB, "setTextSize", 10.0f);

				views.setInt(R.id.nfctextViewLandRightH, "setTextColor", LTGRAY);
				views.setInt(R.id.nfctextViewLandRight, "setTextColor", LTGRAY);

				if (japanholiday && holidays.contains(curDay) || zeller == Calendar.SUNDAY)
					views.setInt(R.id.nfctextViewLandRightB, "setTextColor", RED);
				else if(zeller == Calendar.SATURDAY)
					views.setInt(R.id.nfctextViewLandRightB, "setTextColor", BLUE);
				else
					views.setInt(R.id.nfctextViewLandRightB, "setTextColor", LTGRAY);

				views.setTextViewText(R.id.nfctextViewLandRightH, Integer.toString(curYear)+jaNenforJapan+ " " +month[curMonth]);
	
				views.setTextViewText(R.id.nfctextViewLandRight, Integer.toString(curDay));
				views.setTextViewText(R.id.nfctextViewLandRightB, holidayText);
			}else{
				views.setTextViewText(R.id.nfctextViewLandRightH, "");
				views.setTextViewText(R.id.nfctextViewLandRight, "");
				views.setTextViewText(R.id.nfctextViewLandRightB, "");
			}
		}

		// Each render reschedules, so the alarm chain continues after every redraw.
		scheduleUpdate(context);

	}

	///////////////////////////////////////////スケジュール処理
	private static void scheduleUpdate(Context context){

		// FLAG_CANCEL_CURRENT cancels the earlier PendingIntent, so only the newest
		// UPDATE_CALENDAR alarm can fire.
		Intent intent = new Intent(context, NoFrillsCalendar.class);
		intent.setAction(UPDATE_CALENDAR);

		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pintent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar c=Calendar.getInstance();
		// HOUR is the 0-11 field of the current half day; setting 12 rolls over, giving noon when
		// called in the morning and the next midnight in the afternoon. At 15:40 the alarm is set
		// for 00:00 the next day.
		c.set(Calendar.HOUR,12);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);

		// RTC does not wake the device; the broadcast arrives once it is awake.
		mgr.set(AlarmManager.RTC,c.getTimeInMillis(), pintent);
	}

	/**
	 * Reloads all colors and the background image; it runs before each receiver-driven render, and
	 * through initflag before the first render.
	 */
	public static void setColors(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		RED = pref.getInt("SUN_HOLIDAY_COL", 0xFFff7f7f);
		BLUE = pref.getInt("SATURDAY_COL", 0xFF7f7fff);
		LTGRAY = pref.getInt("WEEKDAY_COL", 0xFFCCCCCC);
		TODAYCOLOR = pref.getInt("TODAY_COL", 0xFF000000);
		DKGRAY = pref.getInt("OTHERDAY_COL", 0xFF777777);
		BACKCOLOR = pref.getInt("BACK_COL", 0x0F333333);

		initflag=false;

		// The old image is recycled before the replacement is decoded from the app's files
		// directory; any failure leaves bg_bitmap null, so the plain background color is used.
		if (bg_bitmap != null){
			bg_bitmap.recycle();
			bg_bitmap = null;
		}

		try{
			File file = new File(context.getFilesDir().getAbsolutePath()+"/nfcbgimg.png");
			if (file.exists())
				bg_bitmap = BitmapFactory.decodeFile(context.getFilesDir().getAbsolutePath()+"/nfcbgimg.png");
		}catch(Exception e){
			
		}
	
	}
}
