package net.taldatec.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the local time zone.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * Midnight at the start of the date's day.
	 */
	public static Date stripTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * The date moved by days calendar days (negative moves back).
	 */
	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}
}
