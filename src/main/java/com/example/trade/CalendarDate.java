/*
 * Wraps a GregorianCalendar built from a yyyy-MM-dd string or from Unix seconds, comparing and
 * hashing by the exact instant and printing it as yyyy-MM-dd HH:mm:ss.
 */
package com.example.trade;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public final class CalendarDate {
    public final GregorianCalendar calendar = new GregorianCalendar();

	public CalendarDate(String dateString) {
		super();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = df.parse(dateString);
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public CalendarDate(long seconds) {
		super();
		// Seconds are scaled to the milliseconds Date expects, e.g. 60 becomes 60000.
		calendar.setTime(new Date(seconds * 1000));
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqualObjects = (o != null) && (o instanceof CalendarDate);
		if (!isEqualObjects) {
			return false;
		} else {
			CalendarDate rhs = (CalendarDate) o;
			return calendar.getTime().equals(rhs.calendar.getTime());
		}
	}

	@Override
	public int hashCode() {
		return calendar.getTime().hashCode();
	}

	@Override
	public String toString() {
		String fmt = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(fmt);

        return sdf.format(calendar.getTime());
	}
}
