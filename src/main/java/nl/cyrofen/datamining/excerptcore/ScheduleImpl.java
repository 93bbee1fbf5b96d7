/*
 * Schedule kept in fields; a new one starts now, never recurs, and counts day and weekMonth from
 * one. Its Vector form is [start date (Date), recurrence, day, weekMonth (Integers)].
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ScheduleImpl implements Schedule
{
	private Calendar startDate = Calendar.getInstance();
	private int recurrence = ExcerptBase.NEVER;
	private int day = 1;
	private int weekMonth = 1;

	public int getRecurrence()
	{
		return recurrence;
	}

	public void setRecurrence(int recurrence)
	{
		this.recurrence = recurrence;
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	public int getWeekMonth()
	{
		return weekMonth;
	}

	public void setWeekMonth(int weekMonth)
	{
		this.weekMonth = weekMonth;
	}

	public Calendar getStartDate()
	{
		return startDate;
	}

	public Vector toVector()
	{
		Vector vector = new Vector();
		vector.add(startDate.getTime());
		vector.add(new Integer(recurrence));
		vector.add(new Integer(day));
		vector.add(new Integer(weekMonth));
		return vector;
	}

	public void loadFromVector(Vector vector)
	{
		startDate.setTime((Date) vector.get(0));
		recurrence = ((Integer) vector.get(1)).intValue();
		day = ((Integer) vector.get(2)).intValue();
		weekMonth = ((Integer) vector.get(3)).intValue();
	}
}
