package com.quamelix.visor.utils;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Provide several common methods to handling date and times.
 */
public class LGDateUtils {

	/**
	 * Returns a Calendar from a long.
	 * 
	 * @param theLong
	 *            the long date.
	 * @return the Calendar representing the long date.
	 */
	public static Calendar getCalendarFromLong(long theLong) {
		Date fecha = new Date(theLong);
		// Uses the device default time zone, so the day fields can differ from UTC for the same
		// instant.
		Calendar cal = new GregorianCalendar();
		cal.setTime(fecha);
		return cal;
	}

	/**
	 * Formats a Calendar as a PDF timestamp (yyyyMMdd).
	 * 
	 * @param cal
	 *            the Date in Calendar format to be converted.
	 * @return the formatted date, or an empty String if cal is null.
	 */
	public static String getFechaPDFTimestamp(Calendar cal) {
		// Built per call because SimpleDateFormat is not thread-safe; month and day are
		// zero-padded to two digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

		return cal == null ? "" : sdf.format(cal.getTime());
	}

	/**
	 * Formats a long date as a PDF timestamp (yyyyMMdd).
	 * 
	 * @param theDate
	 *            the Date in long format to be converted.
	 * @return the formatted date.
	 */
	public static String getFechaPDFTimestamp(long theDate) {
		Calendar cal = getCalendarFromLong(theDate);
		return getFechaPDFTimestamp(cal);
	}

	/**
	 * Calendar.MONTH is zero-based, so R.array.meses must list twelve names starting with January.
	 * The day is not zero-padded; null gives an empty string.
	 */
	public static String getFechaLarga(Calendar theCalendar) {
		String[] meses = LGApplication.getAppContext().getResources()
				.getStringArray(R.array.meses);
		return theCalendar == null ? "" : theCalendar.get(Calendar.DAY_OF_MONTH)
				+ " " + meses[theCalendar.get(Calendar.MONTH)] + " "
				+ theCalendar.get(Calendar.YEAR);
	}

	public static String getFechaLarga(long theDate) {
		Calendar cal = getCalendarFromLong(theDate);
		return LGDateUtils.getFechaLarga(cal);
	}

	/**
	 * Formats a date to a spanish large format.
	 * 
	 * @param dateMil
	 *            the date in long format.
	 * @return a spanish format date in the pattern dd/MM/yyyy HH:mm:ss.
	 */
	public static String getFormatedLargeDate(long dateMil) {
		Calendar cal = getCalendarFromLong(dateMil);

		return LGDateUtils.getFormatedLargeDate(cal.getTime());
	}

	/**
	 * Formats a date to a spanish large format.
	 * 
	 * @param theDate
	 *            the date to be formatted.
	 * @return a spanish format date in the pattern dd/MM/yyyy HH:mm:ss.
	 */
	public static String getFormatedLargeDate(Date theDate) {
		// HH is the 24-hour clock, so afternoon times show as 13 to 23.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		return sdf.format(theDate);
	}
}
