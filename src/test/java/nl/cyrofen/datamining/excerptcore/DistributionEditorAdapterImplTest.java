/*
 * Drives DistributionEditorAdapterImpl over a seeded in-memory core that is joined to a live
 * distributor service. The first test walks a task through the editor's lifecycle. It lists users,
 * formats, GemDbs and reports, builds a task, and saves it with mail settings in one saveGlobal
 * call. It then reads the task back by title, copies it, deletes it, and checks that the
 * distributor no longer holds its schedule. The second test shows how failures reach the editor:
 * an out-of-range schedule and a task without a title both end as EditorAdapterException, the
 * latter wrapping an ExcerptCoreException.
 */
package nl.cyrofen.datamining.excerptcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import nl.cyrofen.distributor.service.ExcerptDistributorService;

import org.junit.Test;

public class DistributionEditorAdapterImplTest
{
	@Test
	public void editorCreatesSavesAndDeletesTaskAndChangesMailSettings() throws Exception
	{
		ExcerptCore core = TestDatabase.createCore("editor");
		ExcerptDistributorService distributor = TestDatabase.connect(core, "target");
		DistributionEditorAdapter editor = new DistributionEditorAdapterImpl(core);
		assertEquals(2, editor.getAvailableUsers().size()); // bob is deleted
		assertEquals(Arrays.asList(ExcerptBase.PDF_FORMAT, ExcerptBase.CSV_FORMAT), editor.getAvailableFormats());

		DistributionTask task = editor.newTask();
		task.setTitle("Weekly sales");
		// The first available user is expected back as the only recipient after saving.
		task.setRecipients(Collections.singletonList(editor.getAvailableUsers().iterator().next()));
		task.setExcerpts(Collections.singletonList(new ExcerptDefinitionImpl(
				(GemDb) editor.getAvailableGemDbs().iterator().next(),
				(ReportDefinition) editor.getAvailableReports().iterator().next())));
		task.getSchedule().setRecurrence(ExcerptBase.WEEKLY);
		// 0x20 is Monday in the weekday mask, and the same value must survive both saving and
		// copying.
		task.getSchedule().setDay(0x20);
		EaMailSettings settings = editor.getEmailSettings();
		settings.setHostSettings(new MailHostSettings("localhost", "reports@localhost", "help@localhost",
				"Reports"));
		settings.setNotificationAddress("admin@localhost");
		// saveGlobal stores the settings and the task list in one call, so the reads below check
		// both.
		editor.saveGlobal(settings, Collections.singletonList(task));

		DistributionTask saved = editor.getTaskByTitle("Weekly sales");
		assertEquals("ann", ((User) saved.getRecipients().iterator().next()).getName());
		assertEquals(0x20, saved.getSchedule().getDay());
		assertEquals(1, editor.getAllTasks().size());
		assertEquals("reports@localhost", editor.getEmailSettings().getHostSettings().getFromAddress());
		assertEquals("admin@localhost", editor.getEmailSettings().getNotificationAddress());
		// A copy keeps the excerpts and the schedule but reports ID 0 instead of the saved task's
		// ID.
		DistributionTask copy = editor.copyTask(saved);
		assertEquals(0, copy.getId());
		assertEquals(saved.getExcerpts().size(), copy.getExcerpts().size());
		assertEquals(0x20, copy.getSchedule().getDay());

		// The schedule ID is read before deletion so that the distributor can be asked afterwards
		// whether the schedule is gone.
		int scheduleId = ((DistributionTaskImpl) saved).getScheduleId();
		editor.deleteTask(saved);
		assertNull(editor.getTaskById(saved.getId()));
		assertNull(distributor.getSchedule(scheduleId));
	}

	@Test
	public void invalidScheduleAndCoreFailureReachEditorAsException() throws Exception
	{
		ExcerptCore core = TestDatabase.createCore("editorFailures");
		TestDatabase.connect(core, "target");
		DistributionEditorAdapter editor = new DistributionEditorAdapterImpl(core);
		DistributionTask task = editor.newTask();
		task.setTitle("Bad");
		task.getSchedule().setRecurrence(ExcerptBase.DAILY);
		task.getSchedule().setDay(400);
		try
		{
			editor.saveTask(task);
			fail();
		}
		catch (EditorAdapterException e)
		{
			// A failed save must leave no task behind under its title.
			assertNull(editor.getTaskByTitle("Bad"));
		}

		// Once the schedule is valid again, the missing title is the only fault left, and the
		// editor must pass on the core's exception as the cause.
		task.getSchedule().setDay(1);
		task.setTitle(null);
		try
		{
			editor.saveTask(task);
			fail();
		}
		catch (EditorAdapterException e)
		{
			assertTrue(e.getCause() instanceof ExcerptCoreException);
		}
	}
}
