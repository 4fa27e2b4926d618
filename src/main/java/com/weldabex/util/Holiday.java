/*
 * Works out which days are Japanese national holidays and names them. nationalHoliday maps one
 * date to a string resource id for fixed dates, nth-Monday holidays and the two equinoxes, or 0
 * otherwise. holiday builds on it by checking neighbouring dates for substitute days and for days
 * that lie between two holidays. listHoliDays scans a whole month through holiday, and
 * queryHoliday turns the id into text from the context's resources.
 */
package com.weldabex.util;

import android.content.Context;

import com.weldabex.widgets.nofrillcalendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Japanese national holidays, by the rules in force from 2007.
 */
public class Holiday {

	/**
	 * Returns the days of the month that are holidays. month is Calendar.MONTH, 0 being January.
	 */
	public static ArrayList<Integer> listHoliDays(int year, int month) {
		ArrayList<Integer> days = new ArrayList<Integer>();
		// getActualMaximum gives the real length of the month, so February yields 28 or 29
		// depending on the year.
		int maxdate = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DATE);
		for (int day = 1; day <= maxdate; day++) {
			// A new calendar is built for each day because holiday moves the calendar it is given
			// one day forward.
			if (holiday(new GregorianCalendar(year, month, day)) != 0)
				days.add(day);
		}
		return days;
	}

	/**
	 * Returns the holiday's name in the resources' current language, or "" on other days.
	 */
	public static String queryHoliday(Context context, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int name = holiday(c);
		return name == 0 ? "" : context.getString(name);
	}

	// The string id of the holiday on that day, or 0.
	private static int holiday(Calendar c) {
		int name = nationalHoliday(c);
		if (name != 0)
			return name;
		// The clone lets the walk backwards leave c untouched until it is moved to the next day
		// below.
		Calendar before = (Calendar) c.clone();
		before.add(Calendar.DATE, -1);
		// This is read before the loop, because the loop moves before further back.
		boolean afterHoliday = nationalHoliday(before) != 0;
		// A holiday on a Sunday moves to the next day that is no holiday.
		while (nationalHoliday(before) != 0) {
			// The loop walks back over a run of holidays. For May 6 2026 it passes May 5 and 4 and
			// stops at May 3, a Sunday, so the 6th is a substitute day. If the run has no Sunday,
			// the loop ends at the first ordinary day.
			if (before.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				return R.string.FURIKAE;
			before.add(Calendar.DATE, -1);
		}
		// A day between two holidays is a holiday too.
		c.add(Calendar.DATE, 1);
		// For Sept 22 2026 the day before is the third Monday and the day after is the equinox, so
		// the 22nd counts as a holiday.
		if (afterHoliday && nationalHoliday(c) != 0)
			return R.string.NATIONAL_HOLIDAY;
		return 0;
	}

	private static int nationalHoliday(Calendar c) {
		int year = c.get(Calendar.YEAR);
		int day = c.get(Calendar.DATE);
		// For example, day 12 gives week 11 / 7 + 1 = 2, which makes a Monday on the 12th the
		// second Monday.
		boolean monday = c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
		// 1 for the month's first such weekday, 2 for the second, and so on
		int week = (day - 1) / 7 + 1;

		switch (c.get(Calendar.MONTH)) {
		case Calendar.JANUARY:
			if (day == 1)
				return R.string.NEWYEAR_DAY;
			if (monday && week == 2)
				return R.string.COMING_OF_AGE_DAY;
			break;
		case Calendar.FEBRUARY:
			if (day == 11)
				return R.string.NATIONAL_FOUNDATION_DAY;
			if (day == 23 && year >= 2020)
				return R.string.TENNO_BIRTHDAY;
			break;
		case Calendar.MARCH:
			if (day == equinox(year, 20.8431))
				return R.string.SPRING_EQUINOX_DAY;
			break;
		case Calendar.APRIL:
			if (day == 29)
				return R.string.SHOUWA_DAY;
			break;
		case Calendar.MAY:
			if (day == 3)
				return R.string.KENPOUKINEN_DAY;
			if (day == 4)
				return R.string.MIDORI_DAY;
			if (day == 5)
				return R.string.KODOMO_DAY;
			break;
		case Calendar.JULY:
			if (monday && week == 3)
				return R.string.SEA_DAY;
			break;
		case Calendar.SEPTEMBER:
			if (monday && week == 3)
				return R.string.RESPECT_FOR_AGE_DAY;
			if (day == equinox(year, 23.2488))
				return R.string.AUTUMN_EQUINOX_DAY;
			break;
		case Calendar.OCTOBER:
			if (monday && week == 2)
				return R.string.HEALTH_SPORTS_DAY;
			break;
		case Calendar.NOVEMBER:
			if (day == 3)
				return R.string.CULTURE_DAY;
			if (day == 23)
				return R.string.LABOR_THANKS_DAY;
			break;
		case Calendar.DECEMBER:
			if (day == 23 && year <= 2018)
				return R.string.TENNO_BIRTHDAY;
			break;
		}
		return 0;
	}

	// The day of the equinox in March (base 20.8431) or September (base 23.2488).
	private static int equinox(int year, double base) {
		// (year - 1980) / 4 is integer division. For 2026 the sum is 20.8431 + 0.242194 × 46 − 11
		// = 20.98, floored to March 20; for 2027 it is 21.23, which gives March 21.
		return (int) Math.floor(base + 0.242194 * (year - 1980) - (year - 1980) / 4);
	}
}
