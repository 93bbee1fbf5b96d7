/*
 * Runs DistributorJob directly against a seeded core and a GreenMail SMTP server, with excerpt and
 * assignment files laid out under a temporary root. Each test first calls placeTask, which saves a
 * daily task with two recipients and two excerpts and writes the matching files. run then builds a
 * Quartz context whose job is named after the saved schedule ID and executes the job once. The
 * tests cover which attachments each recipient gets, when the notice mail is sent, cleanup of
 * assignment and excerpt files, and the removal notice.
 */
package nl.cyrofen.distributor.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import nl.cyrofen.datamining.excerptcore.DistributionTask;
import nl.cyrofen.datamining.excerptcore.DistributionTaskStore;
import nl.cyrofen.datamining.excerptcore.ExcerptBase;
import nl.cyrofen.datamining.excerptcore.ExcerptCore;
import nl.cyrofen.datamining.excerptcore.ExcerptDefinitionImpl;
import nl.cyrofen.datamining.excerptcore.GemDb;
import nl.cyrofen.datamining.excerptcore.TestDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.SimpleTrigger;
import org.quartz.spi.TriggerFiredBundle;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * DistributorJob runs against GreenMail on SMTP port 25 of localhost, the host of the shipped
 * mail settings.
 */
public class DistributorJobTest
{
	/**
	 * Base names of the two excerpts; each has a data file and a .props file with the same stem.
	 */
	private static final String PDF = "sales_r1_20261224060000";
	private static final String CSV = "sales_r2_20261224060000";

	@Rule
	public GreenMailRule mail = new GreenMailRule(new ServerSetup(25, null, ServerSetup.PROTOCOL_SMTP));

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/**
	 * These are set by placeTask and read by run and the assertions, so every test calls placeTask
	 * first.
	 */
	private ExcerptCore core;
	private DistributionTaskStore store;
	private int scheduleId;

	@Test
	public void runMailsRecipientsTheirExcerptsAndNotifies() throws Exception
	{
		DistributionTask task = placeTask("job", false);
		// Setting a notice address makes the job send a third mail, to that address.
		core.getEmailSettings().setNotifyToAddress("admin@localhost");
		run();

		// Two recipient mails plus one notice.
		assertEquals(3, mail.getReceivedMessages().length);
		for (String recipient : new String[] {"ann@localhost", "cy@localhost"})
		{
			MimeMessage excerpts = receivedBy(recipient);
			assertTrue(GreenMailUtil.getBody(excerpts).contains("Sales figures"));
			// Only the PDF is attached, because with empty excerpts disabled the empty CSV is left
			// out.
			assertEquals(Arrays.asList("pdf"), attachments(excerpts));
		}
		String notice = GreenMailUtil.getBody(receivedBy("admin@localhost"));
		// The notice names both reports and a recipient address.
		assertTrue(notice, notice.contains("Revenue") && notice.contains("Costs") && notice.contains("cy@localhost"));
		// After the run, both the first user's assignment entries and all excerpt files are gone.
		assertEquals(0, new File(root.getRoot(), "distribute/" + task.getId() + "/ann").list().length);
		assertEquals(0, new File(root.getRoot(), ExcerptBase.EXCERPT_DIR).list().length);
	}

	@Test
	public void emptyExcerptGoesOnlyWhenEnabledAndNoNoticeWithoutAddress() throws Exception
	{
		placeTask("empty", true);
		run();

		// No notice address is set here, so only the two recipient mails arrive.
		assertEquals(2, mail.getReceivedMessages().length);
		// With empty excerpts enabled, both files are attached, the PDF first and then the CSV.
		assertEquals(Arrays.asList("pdf", "csv"), attachments(receivedBy("ann@localhost")));
	}

	@Test
	public void excerptWhoseFileIsMissingIsNotAttachedUnderAnotherName() throws Exception
	{
		placeTask("missing", true);
		// Only the PDF data file is deleted and its .props stays, so the job must skip that
		// excerpt rather than attach another file in its place.
		new File(root.getRoot(), ExcerptBase.EXCERPT_DIR + "/" + PDF + ".pdf").delete();
		run();

		assertEquals(2, mail.getReceivedMessages().length);
		assertEquals(Arrays.asList("csv"), attachments(receivedBy("ann@localhost")));
	}

	@Test
	public void removeTaskAndNotifyMailsRecipientsAndReports() throws Exception
	{
		DistributionTask task = placeTask("remove", false);
		core.getEmailSettings().setNotifyToAddress("admin@localhost");

		// removeTaskAndNotify deletes the task and sends the notice itself, without the job being
		// run.
		assertTrue(store.removeTaskAndNotify(task));
		assertEquals(null, store.getTaskByTitle("Sales"));
		String notice = GreenMailUtil.getBody(receivedBy("admin@localhost"));
		assertTrue(notice, notice.contains("ann@localhost") && notice.contains("Revenue"));
	}

	@Test
	public void removalNoticeWithoutScheduleIsSent() throws Exception
	{
		// The first argument is null, and the sender must still build and send the notice from the
		// address and host values alone.
		RemoveNotifyMessageSender sender = new RemoveNotifyMessageSender(null, "admin@localhost", "Sales",
				"localhost", "reports@localhost", "help@localhost", "Reports");
		sender.setTaskName("Sales");
		assertTrue(sender.sendEmail());
		assertTrue(GreenMailUtil.getBody(receivedBy("admin@localhost")).contains("Sales"));
	}

	/**
	 * Saves a daily task for ann and cy with two excerpts of sales, r1 a PDF with content and r2
	 * an empty CSV, both assigned to both recipients.
	 */
	private DistributionTask placeTask(String database, boolean emptyEnabled) throws Exception
	{
		// Each test passes its own database name, so tasks and schedule IDs start fresh.
		core = TestDatabase.createCore(database);
		TestDatabase.connect(core, root.getRoot().getPath());
		store = core.getDistributionTaskStore();
		DistributionTask task = store.createTask();
		task.setTitle("Sales");
		task.setBody("Sales figures");
		task.setEmptyEnabled(emptyEnabled);
		List recipients = new ArrayList(core.getUserStore().getAllUsers());
		// Index 1 is the user that TestDatabase inserts as deleted.
		recipients.remove(1); // bob, deleted
		task.setRecipients(recipients);
		GemDb sales = core.getGemDbStore().getGemDb("sales");
		task.setExcerpts(Arrays.asList(new ExcerptDefinitionImpl(sales, core.getReportStore().getReport("r1")),
				new ExcerptDefinitionImpl(sales, core.getReportStore().getReport("r2"))));
		task.getSchedule().setRecurrence(ExcerptBase.DAILY);
		// updateTask returns the schedule ID, and the task is reloaded by that ID to get the
		// stored task ID used in the assignment paths.
		scheduleId = store.updateTask(task);
		task = store.getTaskByScheduleId(scheduleId);
		write(PDF + ".pdf", "%PDF-1.4 sales");
		// Each props file gives a status, a format, an empty flag and the source GemDb and report;
		// the r2 excerpt is flagged empty and its data file has no bytes.
		write(PDF + ".props", "status=success\nformat=pdf\nempty=false\ngemdb=sales\nreport=r1\n");
		write(CSV + ".csv", "");
		write(CSV + ".props", "status=success\nformat=csv\nempty=true\ngemdb=sales\nreport=r2\n");
		for (String user : new String[] {"ann", "cy"})
			for (String excerpt : new String[] {PDF, CSV})
				write("../distribute/" + task.getId() + "/" + user + "/" + excerpt, "");
		return task;
	}

	private void write(String name, String content) throws IOException
	{
		// Names are resolved under the excerpt directory, and callers use ../ to reach other
		// trees.
		File file = new File(root.getRoot(), ExcerptBase.EXCERPT_DIR + "/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(content.getBytes("UTF-8"));
		}
	}

	/**
	 * Runs the job as Quartz does for the task's schedule: the job is named after the schedule ID.
	 */
	private void run() throws Exception
	{
		DistributorJob job = new DistributorJob();
		job.setDistributionCore(new Core(core));
		// The schedule ID, as a string, becomes the job name in group DISTRIBUTOR_JOB_GROUP.
		JobDetail detail = new JobDetail(String.valueOf(scheduleId), "DISTRIBUTOR_JOB_GROUP", DistributorJob.class);
		// The context has no scheduler and a bare SimpleTrigger, so only the job detail and the
		// job instance carry data.
		job.execute(new JobExecutionContext(null, new TriggerFiredBundle(detail, new SimpleTrigger(), null, false,
				null, null, null, null), job));
	}

	private MimeMessage receivedBy(String address) throws Exception
	{
		for (MimeMessage message : mail.getReceivedMessages())
			if (message.getAllRecipients()[0].toString().equals(address))
				return message;
		throw new AssertionError("no mail to " + address);
	}

	/**
	 * The extensions of the message's attached files, in order.
	 */
	private static List<String> attachments(MimeMessage message) throws Exception
	{
		List<String> extensions = new ArrayList<>();
		Multipart parts = (Multipart) message.getContent();
		for (int i = 0; i < parts.getCount(); i++)
		{
			BodyPart part = parts.getBodyPart(i);
			// Parts without a file name, such as the body text, are skipped.
			if (part.getFileName() != null)
				extensions.add(part.getFileName().substring(part.getFileName().lastIndexOf('.') + 1));
		}
		return extensions;
	}
}
