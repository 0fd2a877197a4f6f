package com.torbeto.ezuc.client.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;

/**
 * Age from a birthday.
 */
public class AgeUtil {

	private AgeUtil() {
	}

	/**
	 * The age in whole years today of someone born at the given time (milliseconds since the
	 * epoch, read in the local time zone); 0 for a birthday in the future.
	 */
	public static int getAge(long birthdayMillis) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate birthday = Instant.ofEpochMilli(birthdayMillis).atZone(zone).toLocalDate();
		LocalDate today = LocalDate.now(zone);
		if (birthday.isAfter(today)) {
			return 0;
		}
		return Period.between(birthday, today).getYears();
	}
}
