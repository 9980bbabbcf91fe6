package meltera.rt;

import java.util.Calendar;

public class XTimer {
	/**
	 * field of the current date and time: 0 year, 1 month (1-12), 2 day, 3 weekday (1 Monday - 7 Sunday),
	 * 4 hour, 5 minute, 6 second, 7 millisecond
	 */
	public static int GetSystemTime(int field) {
		Calendar c = Calendar.getInstance();
		switch (field) {
		case 0:
			return c.get(Calendar.YEAR);
		case 1:
			return c.get(Calendar.MONTH) + 1;
		case 2:
			return c.get(Calendar.DAY_OF_MONTH);
		case 3:
			return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		case 4:
			return c.get(Calendar.HOUR_OF_DAY);
		case 5:
			return c.get(Calendar.MINUTE);
		case 6:
			return c.get(Calendar.SECOND);
		case 7:
			return c.get(Calendar.MILLISECOND);
		}
		return 0;
	}
}
