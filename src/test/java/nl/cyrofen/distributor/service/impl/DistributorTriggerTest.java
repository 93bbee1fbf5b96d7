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

	@Test
	public void scheduleOutsideItsRangesIsInvalid()
	{
		Schedule daily = new ScheduleImpl();
		daily.setRecurrence(ExcerptBase.DAILY);
		daily.setDay(400);
		assertTrue(!new DistributorTrigger(1, daily).isScheduleValid());
		daily.setRecurrence(ExcerptBase.MONTHLY);
		daily.setDay(31);
		daily.setWeekMonth(13);
		assertTrue(!new DistributorTrigger(1, daily).isScheduleValid());
	}
}
