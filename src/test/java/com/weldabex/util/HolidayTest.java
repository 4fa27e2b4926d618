/*
 * Checks Holiday against known months. It covers Monday holidays, the equinox formula, substitute
 * days after a Sunday holiday, a day lying between two holidays, the move of the Emperor's
 * Birthday, and the names looked up in English and in Japanese resources.
 */
package com.weldabex.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class HolidayTest {

	@Test
	public void mondayAndEquinoxHolidaysFollowTheirRules() {
		// the second Monday of January, 0 being January as Calendar.MONTH gives it
		assertEquals(Arrays.asList(1, 12), Holiday.listHoliDays(2026, 0));
		// The formula gives 20.98 for March 2026, which is floored to the 20th.
		assertEquals(Arrays.asList(20), Holiday.listHoliDays(2026, Calendar.MARCH));
		// March 21 2027 is a Sunday, so the 22nd is its substitute
		assertEquals(Arrays.asList(21, 22), Holiday.listHoliDays(2027, Calendar.MARCH));
		// Sept 20 2027 is the third Monday and the 23rd is the equinox. The 21st and 22nd each
		// touch only one of them, so neither becomes a holiday.
		assertEquals(Arrays.asList(20, 23), Holiday.listHoliDays(2027, Calendar.SEPTEMBER));
	}

	@Test
	public void substituteAndCitizensHolidays() {
		// May 3 2026 is a Sunday: the holiday moves past May 4 and 5 to the 6th
		assertEquals(Arrays.asList(3, 4, 5, 6), Holiday.listHoliDays(2026, Calendar.MAY));
		// the 22nd lies between Respect for the Aged Day and the equinox
		assertEquals(Arrays.asList(21, 22, 23), Holiday.listHoliDays(2026, Calendar.SEPTEMBER));
	}

	@Test
	public void emperorsBirthdayMovedIn2020() {
		// Dec 23 2018 is a Sunday, so the 24th is added as its substitute.
		assertEquals(Arrays.asList(23, 24), Holiday.listHoliDays(2018, Calendar.DECEMBER));
		// From 2019 on December has no holiday, and February only gains one from 2020.
		assertEquals(Arrays.asList(), Holiday.listHoliDays(2019, Calendar.DECEMBER));
		assertEquals(Arrays.asList(11), Holiday.listHoliDays(2019, Calendar.FEBRUARY));
		// Feb 23 2020 is a Sunday, so the 24th follows as a substitute.
		assertEquals(Arrays.asList(11, 23, 24), Holiday.listHoliDays(2020, Calendar.FEBRUARY));
	}

	@Test
	public void queryHolidayNamesInEnglish() {
		// The application's default resources supply the English names.
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Culture Day", Holiday.queryHoliday(context, new GregorianCalendar(2026, Calendar.NOVEMBER, 3).getTime()));
		assertEquals("Substitute Holiday", Holiday.queryHoliday(context, new GregorianCalendar(2026, Calendar.MAY, 6).getTime()));
		assertEquals("", Holiday.queryHoliday(context, new GregorianCalendar(2026, Calendar.NOVEMBER, 4).getTime()));
	}

	@Test
	@Config(qualifiers = "ja")
	public void queryHolidayNamesInJapanese() {
		Context context = RuntimeEnvironment.getApplication();
		// The 22nd is the day between two holidays, so the NATIONAL_HOLIDAY string comes back from
		// the Japanese resources.
		assertEquals("国民の休日", Holiday.queryHoliday(context, new GregorianCalendar(2026, Calendar.SEPTEMBER, 22).getTime()));
	}
}
