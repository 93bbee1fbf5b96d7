/*
 * Starts the shipped Spring application context on a seeded in-memory database, passing the JDBC
 * driver, the URL and the excerpt root as system properties. It then uses the distributor service
 * through the remote Vector form. It checks the schedule IDs createSchedule hands out, the -1 it
 * returns for invalid or malformed schedules, and removal. Finally it checks that a schedule is
 * still there after the context is closed and started again.
 */
package nl.cyrofen.distributor.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import nl.cyrofen.datamining.excerptcore.ExcerptBase;
import nl.cyrofen.datamining.excerptcore.ScheduleImpl;
import nl.cyrofen.datamining.excerptcore.TestDatabase;
import nl.cyrofen.distributor.service.ExcerptDistributorService;

import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class ApplicationContextTest
{
	private static final String CONTEXT = "src/main/webapp/WEB-INF/applicationContext.xml";

	@Test
	public void serviceKeepsSchedulesInTheJobStoreAcrossARestart() throws Exception
	{
		// The database is created and seeded before the context starts, so the context finds its
		// tables.
		TestDatabase.create("context");
		System.setProperty("jdbc.driver", "org.apache.derby.jdbc.EmbeddedDriver");
		System.setProperty("jdbc.url", TestDatabase.url("context"));
		System.setProperty("excerpt.root", "target/excerpts");
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(CONTEXT);
		ExcerptDistributorService service = (ExcerptDistributorService) context.getBean("distributorService");

		// Schedule 0 comes back as a template whose recurrence is NEVER.
		Vector template = service.getSchedule(0);
		assertEquals(new Integer(ExcerptBase.NEVER), template.get(1));
		ScheduleImpl daily = new ScheduleImpl();
		daily.setRecurrence(ExcerptBase.DAILY);
		assertEquals(1, service.createSchedule(daily.toVector()));
		daily.setDay(2);
		assertEquals(2, service.createSchedule(daily.toVector()));
		daily.setDay(400);
		assertEquals(-1, service.createSchedule(daily.toVector()));
		Vector broken = daily.toVector();
		broken.set(2, "2"); // a day that does not load
		assertEquals(-1, service.createSchedule(broken));
		// Sending the template back gives 0 rather than a new ID.
		assertEquals(0, service.createSchedule(template));
		assertEquals(new Integer(ExcerptBase.DAILY), service.getSchedule(1).get(1));
		assertTrue(service.removeSchedule(1));
		// Removing the same ID a second time reports false.
		assertFalse(service.removeSchedule(1));
		context.close();

		context = new FileSystemXmlApplicationContext(CONTEXT);
		service = (ExcerptDistributorService) context.getBean("distributorService");
		// Schedule 2 was created with day 2 and still has it after the restart, read at index 2 of
		// the Vector form.
		assertEquals(new Integer(2), service.getSchedule(2).get(2));
		context.close();
	}
}
