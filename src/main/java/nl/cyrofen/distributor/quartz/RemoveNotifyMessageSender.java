/*
 * Sends the notice that a distribution task was removed. It reuses the parent's fields and bundle,
 * sets its own subject in the constructor and overrides prepareMessageBody with a shorter body:
 * header, task name, removal text, schedule, format, requested reports and users, without
 * generated reports, job times or delivery statuses. Sending still goes through the parent's
 * sendEmail, which reaches this override through dynamic dispatch.
 */
package nl.cyrofen.distributor.quartz;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.mail.MessagingException;

import nl.cyrofen.datamining.excerptcore.ExcerptBase;
import nl.cyrofen.datamining.excerptcore.Schedule;

public class RemoveNotifyMessageSender extends NotificationMessageSender implements NotificationSender {

       
	/**
	 * Hides the parent's schedule field and holds the parent's value, where a null argument is
	 * already replaced by a ScheduleImpl; this class's prepareMessageBody reads this field.
	 */
	Schedule schedule = null;
	
	public RemoveNotifyMessageSender(Schedule schedule, String mailTo, String ditName, String smtpHost, String from, String replyTo, String fromName) throws MessagingException {
		super(schedule, mailTo, ditName, smtpHost, from, replyTo, fromName);
		this.schedule = super.schedule;
		setHostServerName();
		// The subject is the first part of the "remove" text, a space and the task name, then its
		// second part.
		String subj = processString(lBundle.getString("remove"))[0];
		subj += " " + ditName;
		subj += processString(lBundle.getString("remove"))[1];	
		helper.setSubject(subj);
	}
	protected static void setHostServerName()
	{
		NotificationMessageSender.setHostServerName();
	}
	public void setTaskName(String name)
	{
		super.setTaskName(name);
	}
	public void setFormat(String format)
	{
		super.setFormat(format);
	}
	/**
	 * The body is built here and again inside super.sendEmail, which calls this override; the
	 * second build is what gets sent. A MessagingException from the first build is only logged,
	 * and its false result is ignored because the second call returns false to super.sendEmail as
	 * well.
	 */
	public boolean sendEmail() {

		try {
			prepareMessageBody();
		}catch(MessagingException mE)
		{
			log.error("Error sendinf removal notification e-mail",mE);
		}
		return super.sendEmail();
	}

	boolean prepareMessageBody() throws MessagingException {
		String mailMsg = processString(lBundle.getString("head"))[0];
		// insertiong product name
		mailMsg += branding;
		mailMsg += processString(lBundle.getString("head"))[1];
		// inserting host server name
		mailMsg += hostServerName + "\n\n";
		
		mailMsg += processString(lBundle.getString("ditask"))[0];
		mailMsg += " " + taskName + "\n\n";
		// Here the two parts of the removal text are joined with nothing between them, unlike in
		// the subject.
		String[] remove = processString(lBundle.getString("remove"));
		mailMsg += remove[0];
		mailMsg += remove[1];
		mailMsg += "\n\n";
		// day names and their bits in the weekly schedule
		String[] days = { lBundle.getString("sun"),
				lBundle.getString("mon"), lBundle.getString("tue"),
				lBundle.getString("wed"), lBundle.getString("thu"),
				lBundle.getString("fri"), lBundle.getString("sat") };
		int[] dayNumbers = { 0x40, 0x20, 0x10, 0x8, 0x4, 0x2, 0x1 };
		// showing schedule
		mailMsg += processString(lBundle.getString("schedule"))[0] + "\n";
		if(schedule.getRecurrence() == ExcerptBase.NEVER)
		{
			mailMsg += lBundle.getString("never");
			mailMsg += "\n\n";
		}else{
			DateFormat sdf = DateFormat.getDateTimeInstance();
			Calendar cal = schedule.getStartDate();
			String startTime = sdf.format(cal.getTime());
			// Computed only inside this branch, since the removal body shows no other times.
			String timeZone = " GMT" + new SimpleDateFormat("Z").format(cal.getTime());
			mailMsg += processString(lBundle.getString("time"))[0];
			mailMsg += startTime + timeZone;
			mailMsg += "\n";
			if (schedule.getRecurrence() == ExcerptBase.WEEKLY) {
	
				mailMsg += lBundle.getString("weekly")
				+ "\n";
				mailMsg += lBundle.getString("weekdays")
				+ "   ";
				for (int i = 0; i < 7; i++)
					if ((dayNumbers[i] & schedule.getDay()) != 0)
						mailMsg += days[i] + "  ";
	
				String[] everyWeeklySchedule = processString(lBundle.getString("every_weekly"));
				mailMsg += everyWeeklySchedule[0];
				mailMsg += schedule.getWeekMonth();
				mailMsg += everyWeeklySchedule[1] +"\n\n";
	
			} else if (schedule.getRecurrence() == ExcerptBase.DAILY) {
				mailMsg += lBundle.getString("daily")
				+ "\n";
				String[] everyDailySchedule = processString(lBundle.getString("every_daily"));
				mailMsg += everyDailySchedule[0];
				mailMsg += schedule.getDay();
				mailMsg += everyDailySchedule[1] + "\n\n";
	
			} else if (schedule.getRecurrence() == ExcerptBase.MONTHLY) {
				mailMsg += lBundle.getString("monthly")
				+ "\n";
				String[] everyMonthlySchedule = processString(lBundle.getString("every_monthly"));
				mailMsg += everyMonthlySchedule[0];
				mailMsg += schedule.getWeekMonth();
				mailMsg += everyMonthlySchedule[1] +"\n\n";
	
			} else {
				log.warn("Wrong recurrence setting in schedule to showed in Notification mail");
				return false;
			}
		}

		mailMsg += processString(lBundle.getString("format"))[0] + format+"\n\n";

		/* section with Requested Reports */
		mailMsg += processString(lBundle.getString("reqreports"))[0]+ "\n";

		for (Object o: requestedReports.keySet())
		{
			ReportData rData = (ReportData) requestedReports.get(o);
			String gemDbName = rData.getGemDbName();
			String name = rData.getReportTitle();
			mailMsg += "    " + gemDbName + ": " + name + "\n";
		}
		
		mailMsg += "\n\n";
		// section with recipients
		mailMsg+=processString(lBundle.getString("intrec"))[0];

		if(users.size() == 0)
			mailMsg+="   --";
		mailMsg+="\n\n";

		for(int i = 0; i < users.size(); i++)
		{
			mailMsg+=((UserData)users.get(i)).getUserName()+" ("+((UserData)users.get(i)).getUserAddress()+")"+"\n";

		}

		helper.setText(mailMsg, false);
		return true;
	}
	/**
	 * Delegates unchanged, so entries follow the parent's keying by source plus load time.
	 */
	public void addRequestedReports(String gemDBName, String name,
			String loadTime,boolean isEmpty) {
		super.addRequestedReports(gemDBName, name, loadTime, isEmpty);
		
	}
}
