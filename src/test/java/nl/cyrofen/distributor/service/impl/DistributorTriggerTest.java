/*
 * Checks how DistributorTrigger computes fire times and validates schedules built in code. One
 * test passes a weekly schedule on two weekdays through the Vector form. It then checks that the
 * next fire time lies ahead, falls on one of those weekdays, and keeps the start's hour and
 * minute. Another test computes the fire time after a fixed search time for monthly and daily
 * schedules. The last test shows that out-of-range day and weekMonth values make a schedule
 * invalid, with no fire time.
 */
package nl.cyrofen.distributor.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import nl.cyrofen.datamining.excerptcore.ExcerptBase;
import nl.cyrofen.datamining.excerptcore.Schedule;
import nl.cyrofen.datamining.excerptcore.ScheduleImpl;

import org.junit.Test;

public class DistributorTriggerTest
{
	@Test
	public void weeklyScheduleFiresOnMaskedWeekdayAtStartTime()
	{
		Schedule weekly = new ScheduleImpl();
		weekly.setRecurrence(ExcerptBase.WEEKLY);
		weekly.setDay(0x20 | 0x4); // Monday and Thursday
		weekly.setWeekMonth(1);
		weekly.getStartDate().add(Calendar.HOUR_OF_DAY, 1);
		weekly.getStartDate().add(Calendar.DAY_OF_MONTH, -7); // a start in the future is the first fire time itself
		weekly.getStartDate().set(Calendar.SECOND, 0);
		Schedule copy = new ScheduleImpl();
		// The trigger gets a copy rebuilt from the Vector form, so the conversion is exercised as
		// well.
		copy.loadFromVector(weekly.toVector());

		DistributorTrigger trigger = new DistributorTrigger(1, copy);
		assertTrue(trigger.isScheduleValid());
		Calendar next = Calendar.getInstance();
		next.setTime(trigger.getNextFireTime());
		assertTrue(next.getTime().after(new Date()));
		int weekday = next.get(Calendar.DAY_OF_WEEK);
		assertTrue(weekday == Calendar.MONDAY || weekday == Calendar.THURSDAY);
		assertEquals(weekly.getStartDate().get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
		assertEquals(weekly.getStartDate().get(Calendar.MINUTE), next.get(Calendar.MINUTE));
	}

	@Test(timeout = 10000)
	public void fireTimeAfterASearchTimeIsTheScheduledDayStillAhead()
	{
		Schedule monthly = startedOnJanuary20(ExcerptBase.MONTHLY, 20); // the 20th of every month
		// Searching from the 5th at 12:00, the 20th of that same month is still ahead, so the
		// result is the 20th at 9:00, the start's hour.
		assertFiresAt(at(Calendar.MARCH, 20, 9), new DistributorTrigger(1, monthly).getFireTimeAfter(at(Calendar.MARCH, 5, 12)));
		Schedule daily = startedOnJanuary20(ExcerptBase.DAILY, 0); // a day count of 0 fires the next day
		// Searching from the 5th at 12:00 gives the 6th at 9:00, again the start's hour.
		assertFiresAt(at(Calendar.MARCH, 6, 9), new DistributorTrigger(1, daily).getFireTimeAfter(at(Calendar.MARCH, 5, 12)));
	}

	@Test(timeout = 10000)
	public void scheduleOutsideItsRangesIsInvalid()
	{
		Schedule daily = new ScheduleImpl();
		daily.setRecurrence(ExcerptBase.DAILY);
		daily.setDay(400);
		assertTrue(!new DistributorTrigger(1, daily).isScheduleValid());
		daily.setRecurrence(ExcerptBase.MONTHLY);
		daily.setDay(31);
		// Day 31 combined with every 13 months is expected to be rejected.
		daily.setWeekMonth(13);
		assertTrue(!new DistributorTrigger(1, daily).isScheduleValid());
		Schedule weekly = startedOnJanuary20(ExcerptBase.WEEKLY, 0x40); // Sundays, every 0 weeks
		weekly.setWeekMonth(0);
		DistributorTrigger trigger = new DistributorTrigger(1, weekly);
		assertTrue(!trigger.isScheduleValid());
		// An invalid schedule yields no fire time at all.
		assertEquals(null, trigger.getFireTimeAfter(at(Calendar.MARCH, 4, 12)));
	}

	private static Schedule startedOnJanuary20(int recurrence, int day)
	{
		Schedule schedule = new ScheduleImpl();
		schedule.setRecurrence(recurrence);
		schedule.setDay(day);
		schedule.getStartDate().setTime(at(Calendar.JANUARY, 20, 9));
		return schedule;
	}

	private static Date at(int month, int day, int hour)
	{
		Calendar time = Calendar.getInstance();
		// clear() removes the current seconds and milliseconds, so the built time is exact to the
		// hour.
		time.clear();
		time.set(2026, month, day, hour, 0);
		return time.getTime();
	}

	/**
	 * Fire times carry the milliseconds of the moment they were computed.
	 */
	private static void assertFiresAt(Date expected, Date fireTime)
	{
		// Dividing the epoch milliseconds by 1000 compares whole seconds, so the computed
		// milliseconds do not matter.
		assertEquals(expected.getTime() / 1000, fireTime.getTime() / 1000);
	}
}
