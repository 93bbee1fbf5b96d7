/*
 * Runs one distribution task when Quartz fires its schedule. It finds the task by the schedule ID
 * named in the job detail, then for each recipient gathers their excerpts, mails those that
 * qualify as attachments, removes the excerpt assignments and closes the opened streams. A
 * notification sender gathers per-user and per-report results along the way and is sent once at
 * the end, after the excerpt store is cleaned. The static Core supplies the stores and mail
 * settings and must be set through setDistributionCore before the first run.
 */
package nl.cyrofen.distributor.quartz;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import nl.cyrofen.datamining.excerptcore.DistributionTask;
import nl.cyrofen.datamining.excerptcore.DistributionTaskStore;
import nl.cyrofen.datamining.excerptcore.EmailSettings;
import nl.cyrofen.datamining.excerptcore.Excerpt;
import nl.cyrofen.datamining.excerptcore.ExcerptCoreException;
import nl.cyrofen.datamining.excerptcore.ExcerptDefinition;
import nl.cyrofen.datamining.excerptcore.ExcerptStore;
import nl.cyrofen.datamining.excerptcore.MailHostSettings;
import nl.cyrofen.datamining.excerptcore.User;

import org.apache.log4j.Category;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class DistributorJob implements StatefulJob
{

	/**
	 * Static, so every job instance Quartz creates sees the core set once; if it is still null,
	 * the first store lookup throws a NullPointerException, which the outer catch only logs.
	 */
	private static Core distributionCore = null;

	public void execute(JobExecutionContext context)
			throws JobExecutionException
	{
		Category log = Category.getInstance(DistributorJob.class.getName());
		try
		{
			DistributionTaskStore dts = distributionCore.getTaskStore();
			ExcerptStore es = distributionCore.getExcerptStore();
			EmailSettings tes = distributionCore.getCore().getEmailSettings();
			MailHostSettings mhSettings = tes.getEmailSettings();
			String notifyTo = tes.getNotifyToAddress();
			
			// Runs on every execution before the task lookup, even when no task is found.
			es.cleanAssignments(dts);
			
			int taskId = -1;
			Calendar creationTime = null;
			
			// without a job context, proceed with the task of schedule ID 0
			if(context == null)
				taskId = 0;
			else
			{
				// The job detail name carries the schedule ID as decimal text, so "42" selects
				// schedule 42; a non-numeric name throws NumberFormatException, which the outer
				// catch logs.
				taskId = Integer.parseInt(context.getJobDetail().getName());
				creationTime = (Calendar)context.getJobDetail().getJobDataMap().get("creationTime");
			}
			
			DistributionTask task = dts.getTaskByScheduleId(taskId);
			if (task == null)
			{
				log.warn("Task for schedule ID " + taskId + " doesn't exist");
				
				// a schedule older than 5 minutes that points to a non-existent task gets deleted; one
				// without a creation time stays
				if(creationTime != null && Calendar.getInstance().getTimeInMillis() - creationTime.getTimeInMillis() > 300000)
				{
					log.warn("Schedule with ID " + taskId + " will be deleted");
					context.getTrigger().setJobName("FAKE_JOB");
				}
				
				// Returns without mailing anyone, cleaning the store or sending a notification.
				return;
			}
			else
				log.info("Start of Distributor task " + task.getId());

			NotificationSender ns = null;
			ExcerptsMessageSender ms = null;
			
			// With no notification address a NullMessageSender stands in, so the rest of the
			// method calls ns without checking which kind it holds.
			if (notifyTo == null || notifyTo.length() == 0)
			{
				ns = new NullMessageSender(); 
			}
			else
			{
				ns = new NotificationMessageSender(task.getSchedule(), notifyTo, task.getTitle(), 
											   mhSettings.getMailHost(), mhSettings.getFromAddress(),
											   mhSettings.getReplyToAddress(), mhSettings.getFromName());
				ns.setEmptyAttEnabled(task.isEmptyEnabled());
				// Each requested report is registered before any recipient is processed, whether
				// or not an excerpt exists for it.
				for (Iterator itReps = task.getExcerpts().iterator(); itReps.hasNext();)
				{
					ExcerptDefinition reportDef = (ExcerptDefinition)itReps.next();
					ns.addRequestedReports(reportDef.getDatabase().getName(), 
										reportDef.getReportDefinition().getName(),
										reportDef.getReportDefinition().getId(),
										false);
				}
			}
			
			MessageSender.setHostServerName();

			for (Iterator itUser = task.getRecipients().iterator(); itUser.hasNext();)
			{
				User user = (User) itUser.next();

				// A new sender for each user keeps one recipient's reports and no-file flag out of
				// the next recipient's mail.
				ms = new ExcerptsMessageSender(task.getTitle(), task.getBody(),
															mhSettings.getMailHost(), mhSettings
																	.getFromAddress(), mhSettings
																	.getReplyToAddress(),
																	mhSettings.getFromName(),
																	task.isEmptyEnabled());
				// A deleted user still has their excerpts walked and assignments removed below,
				// but is sent no mail.
				if (user.isDeleted())
				{
					ns.setWereDeleted();
				}
				
				Collection excerpts = es.getExcerpts(task, user);
				
				// Filled together for each excerpt that passes the check below; the name, load
				// time, format, database, stream and status lists are handed to sendEmail.
				Vector formatList = new Vector();
				Vector streamList = new Vector();
				Vector databaseNameList = new Vector();
				Vector reportNameList = new Vector();
				Vector reportIdList = new Vector();
				Vector loadTimeList = new Vector();
				Vector statusList = new Vector();
				
				// Stays true unless at least one excerpt passes the check below; while it is true
				// no mail is sent and the user is recorded as noAttachments.
				boolean noFiles = true;
				for (Iterator itExcerpt = excerpts.iterator(); itExcerpt.hasNext();)
				{
					ms.setNoFile(false);

					Excerpt excerpt = (Excerpt) itExcerpt.next();
					
					if(excerpt.getExcerptDefinition().getReportDefinition().isDeleted() ||
							excerpt.getExcerptDefinition().getDatabase().isDeleted())
						ns.setWereDeleted();
					
					// Every fetched excerpt is recorded for the user's mail, including empty ones
					// that are not attached.
					ms.addGeneratedReports(excerpt.getExcerptDefinition().getDatabase().getName(),
										excerpt.getLoadTime(), 
										excerpt.getExcerptDefinition().getReportDefinition().getName(),
										excerpt.getStatus().getStatus(),
										excerpt.getStatus().getMessage(),
										excerpt.isEmpty(),
										excerpt.isScoping(),
										user.getName(),
										user.getAddress());
					
					// An excerpt is attached when it has content or the task allows empty
					// attachments; an empty excerpt in a task with empty sending disabled is
					// recorded above but is neither attached nor added to the notification.
					if (!excerpt.isEmpty() || task.isEmptyEnabled())
					{
						ns.addGeneratedReports(excerpt.getExcerptDefinition().getDatabase().getName(),
									excerpt.getLoadTime(), 
									excerpt.getExcerptDefinition().getReportDefinition().getName(),
									excerpt.getStatus().getStatus(),
									excerpt.getStatus().getMessage(),
									excerpt.isEmpty(),
									excerpt.isScoping(),
									user.getName(),
									user.getAddress());
						
						InputStream inputStream;
						try
						{
							inputStream = excerpt.getInputStream();
						}
						catch (ExcerptCoreException e)
						{							
							// the missing file is reported in the notification e-mail
							log.warn("Failed to get stream from excerpt file, this will be reported in notification e-mail...", e);
							// The excerpt is still added to the name, status and other lists, with
							// a null stream that is not attached.
							ms.setNoFile(true);
							inputStream = null;
						}
						streamList.add(inputStream);
						
						reportNameList.add(excerpt.getExcerptDefinition().getReportDefinition().getName());
						statusList.add(Integer.valueOf(excerpt.getStatus().getStatus()));
						
						formatList.add(excerpt.getFormat());
						databaseNameList.add(excerpt.getExcerptDefinition().getDatabase().getName());
						loadTimeList.add(excerpt.getLoadTime());
						reportIdList.add(excerpt.getExcerptDefinition().getReportDefinition().getId());
						noFiles = false;
					}
				}

				// Deleted users are recorded with an empty address and the status Deleted instead
				// of a send result.
				if (user.isDeleted())
					ns.addUsers(user.getName(), "", "Deleted");
				else
				{
					String msgSent = "noAttachments";
					if(!noFiles)
						msgSent = ms.sendEmail(user.getAddress(), reportNameList, loadTimeList, formatList,
							databaseNameList, streamList, statusList);
					ns.addUsers(user.getName(), user.getAddress(), msgSent);
				}

				// Assignments are removed for every fetched excerpt, attached or not, whatever the
				// send result.
				for (Iterator itGenerated = excerpts.iterator(); itGenerated.hasNext();)
				{
					Excerpt excerpt = (Excerpt) itGenerated.next();
					es.removeAssignment(excerpt, task, user);
				}
				
				// The streams that opened successfully are closed after sending.
				for (Iterator streams = streamList.iterator(); streams.hasNext();)
				{
					InputStream inputStream = (InputStream) streams.next();
					if (inputStream != null)
						inputStream.close();
				}

			}

			ns.setEndJobTime(new Date());
			ns.setTaskName(task.getTitle());
			ns.setFormat(task.getFormat());			
			
			// A failing cleanStore is logged at info level and does not stop the notification from
			// being sent.
			try
			{
				es.cleanStore();
			}
			catch(Exception e)
			{
				log.info("Post-processing of Excerpt Store failed, the Excerpt Store directory may be locked. Continue...", e);
			}
			
			ns.sendEmail();
			
			log.info("Finish of Distributor task " + task.getId());
		}
		catch (Exception e)
		{
			// Any exception ends the run here with a warning; JobExecutionException is never
			// thrown, so Quartz is not told of the failure.
			log.warn("Error in Distributor job: ", e);
		}
	}

	/**
	 * An instance method that sets the static field, so one call configures every later execution.
	 */
	public void setDistributionCore(Core core)
	{
		DistributorJob.distributionCore = core;
	}

}
