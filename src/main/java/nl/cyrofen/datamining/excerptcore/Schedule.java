/*
 * Schedule of a distribution task. The recurrence is one of ExcerptBase NEVER, DAILY, WEEKLY and
 * MONTHLY. Daily: day is every n days, -1 every weekday. Weekly: day is a weekday mask (Sunday
 * 0x40 down to Saturday 0x1) and weekMonth every n weeks. Monthly: day is the day of month and
 * weekMonth every n months. toVector and loadFromVector give the form remote callers use.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Calendar;
import java.util.Vector;

public interface Schedule
{
	public int getRecurrence();

	public void setRecurrence(int recurrence);

	public int getDay();

	public void setDay(int day);

	public int getWeekMonth();

	public void setWeekMonth(int weekMonth);

	public Calendar getStartDate();

	public Vector toVector();

	public void loadFromVector(Vector vector);
}
