/*
 * Exercises the JDBC-backed DistributionTaskStore with a distributor service attached. The
 * round-trip test saves a task with all three users, two excerpts and a weekly schedule, then
 * reads it back by title and by schedule ID. It changes the schedule and saves again, which yields
 * a new schedule ID and drops the old one from the distributor. Removal clears both the task and
 * its schedule. The other test shows that an invalid schedule makes updateTask return -1 and store
 * nothing, and that an unset notice address reads as null.
 */
package nl.cyrofen.datamining.excerptcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import nl.cyrofen.distributor.service.ExcerptDistributorService;

import org.junit.Test;

public class JdbcExcerptCoreTest
{
	@Test
	public void taskRoundTripKeepsRecipientsExcerptsAndSchedule() throws Exception
	{
		ExcerptCore core = TestDatabase.createCore("core");
		ExcerptDistributorService distributor = TestDatabase.connect(core, "target");
		DistributionTaskStore store = core.getDistributionTaskStore();
		DistributionTask task = store.createTask();
		task.setTitle("Weekly sales");
		task.setRecipients(core.getUserStore().getAllUsers());
		GemDb sales = core.getGemDbStore().getGemDb("sales");
		task.setExcerpts(Arrays.asList(new ExcerptDefinitionImpl(sales, core.getReportStore().getReport("r1")),
				new ExcerptDefinitionImpl(sales, core.getReportStore().getReport("r2"))));
		task.getSchedule().setRecurrence(ExcerptBase.WEEKLY);
		task.getSchedule().setDay(2);
		task.getSchedule().getStartDate().add(Calendar.DAY_OF_MONTH, 1);
		int first = store.updateTask(task);
		// The first schedule in a fresh database gets ID 1.
		assertEquals(1, first);

		DistributionTask saved = store.getTaskByTitle("Weekly sales");
		assertEquals(saved.getId(), store.getTaskByScheduleId(first).getId());
		List recipients = new ArrayList(saved.getRecipients());
		assertEquals(3, recipients.size());
		// The deleted user is expected at index 1, the second row TestDatabase inserts, so saving
		// keeps deleted users as recipients.
		assertTrue(((User) recipients.get(1)).isDeleted());
		assertEquals(2, saved.getExcerpts().size());
		assertEquals(ExcerptBase.WEEKLY, saved.getSchedule().getRecurrence());
		assertEquals(2, saved.getSchedule().getDay());

		saved.getSchedule().setDay(4);
		// Saving an already saved task gives a new schedule ID, and the old schedule must then be
		// absent from the distributor.
		int second = store.updateTask(saved);
		assertEquals(4, store.getTaskByScheduleId(second).getSchedule().getDay());
		assertNull(distributor.getSchedule(first));

		assertTrue(store.removeTask(saved));
		assertNull(store.getTaskByTitle("Weekly sales"));
		assertNull(distributor.getSchedule(second));
	}

	@Test
	public void invalidScheduleSavesNothingAndUnsetNoticeAddressIsNull() throws Exception
	{
		ExcerptCore core = TestDatabase.createCore("invalid");
		TestDatabase.connect(core, "target");
		DistributionTaskStore store = core.getDistributionTaskStore();
		DistributionTask task = store.createTask();
		task.setTitle("Bad");
		task.getSchedule().setRecurrence(ExcerptBase.DAILY);
		task.getSchedule().setDay(400);
		// -1 is the failure result of updateTask here, and the line below confirms that no task
		// row was written.
		assertEquals(-1, store.updateTask(task));
		assertNull(store.getTaskByTitle("Bad"));
		assertNull(core.getEmailSettings().getNotifyToAddress());
	}
}
