/*
 * Builds and sends the mail that reports on one distribution run. Callers first feed it through
 * the NotificationSender methods (requested reports, users with their delivery status, task name,
 * format, end time), while generated reports sit in the parent's generatedReports list. sendEmail
 * then calls prepareMessageBody, which assembles the localized text from the "notification"
 * bundle, and sends the parent's message. The start time shown in the mail is the moment this
 * object was constructed.
 */
package nl.cyrofen.distributor.quartz;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.mail.MessagingException;

import nl.cyrofen.datamining.excerptcore.ExcerptBase;
import nl.cyrofen.datamining.excerptcore.Schedule;
import nl.cyrofen.datamining.excerptcore.ScheduleImpl;

class NotificationMessageSender extends MessageSender implements NotificationSender {

	/**
	 * Set in the constructor, so the reported job start is when this sender was created.
	 */
	Date startJobTime;
	boolean noAttachments = false;
	/**
	 * Must be set through setEndJobTime before sendEmail: formatting a null end time throws, and
	 * sendEmail then returns false.
	 */
	Date endJobTime;
	/**
	 * Keyed by data source name concatenated with load time, as built in addRequestedReports.
	 */
	HashMap requestedReports = new HashMap();
	Vector users = new Vector();
	Vector recipients = new Vector();
	Schedule schedule = null;
	String taskName;
	String format;
	boolean wereDeleted = false;
	public NotificationMessageSender(Schedule schedule, String mailTo, String ditName, String smtpHost, String from, String replyTo, String fromName) throws MessagingException {
		super(ditName, replyTo, from, fromName, smtpHost);
		lBundle = new LanguageBundle("notification");
		
		branding = new LanguageBundle("branding").getString("productname");
		startJobTime = new Date();
		helper.setTo(mailTo);
		this.schedule = schedule;
		// A null schedule is replaced by a default ScheduleImpl, so prepareMessageBody can read it
		// without a null check.
		if(this.schedule == null)
			this.schedule = new ScheduleImpl();
	}
	
	public void addRequestedReports(String gemDBName, String name, String loadTime, boolean isEmpty)
	{
		// The key leaves out the report name, so a second report with the same data source and
		// load time replaces the first.
		requestedReports.put(gemDBName + loadTime, new ReportData(gemDBName, name, false));
	}
	
	public void addUsers(String userName, String mail, String status)
	{
		users.add(new UserData(userName, mail, status));
	}
	public Vector getRequestedReports()
	{
		// Copies the map values into a new Vector in the map's iteration order, which HashMap does
		// not define.
		Object[] requestedReportsKey = requestedReports.keySet().toArray();
		Vector requestedReportsData = new Vector();
		for(int i = 0; i < requestedReportsKey.length; i++)
		{
			requestedReportsData.add(requestedReports.get(requestedReportsKey[i]));
		}
		return requestedReportsData;
	}

	/**
	 * Returns false without setting the body when the recurrence code is not 1, 2 or 3; otherwise
	 * it sets the body and returns true. Where a value is inserted into a bundle text, element 0
	 * of processString's result comes before it and element 1 after it.
	 */
	boolean prepareMessageBody() throws MessagingException {
		String mailMsg = processString(lBundle.getString("head"))[0];
		// insertiong product name
		mailMsg += branding;
		mailMsg += processString(lBundle.getString("head"))[1];
		// inserting host server name
		mailMsg += hostServerName + "\n\n";

		// task name
		mailMsg += processString(lBundle.getString("ditask"))[0];
		mailMsg += " " + taskName + "\n\n";
		// day names and their bits in the weekly schedule
		String[] days = { lBundle.getString("sun"),
				lBundle.getString("mon"), lBundle.getString("tue"),
				lBundle.getString("wed"), lBundle.getString("thu"),
				lBundle.getString("fri"), lBundle.getString("sat") };
		// Masks matched to days by index, Sunday 0x40 down to Saturday 0x1; for getDay() of 0x22
		// only Monday (0x20) and Friday (0x2) are listed.
		int[] dayNumbers = { 0x40, 0x20, 0x10, 0x8, 0x4, 0x2, 0x1 };
		// showing schedule
		mailMsg += processString(lBundle.getString("schedule"))[0] + "\n";
		DateFormat sdf = DateFormat.getDateTimeInstance();
		Calendar cal = schedule.getStartDate();
		String startTime = sdf.format(cal.getTime());
		// Offset of the default zone at the schedule start in hours and minutes, e.g. " GMT+0100"
		// or " GMT-0330"; this one suffix is reused for every time in the mail.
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
			// For daily recurrence getDay() is printed as the interval, while the weekly and
			// monthly branches print getWeekMonth().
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
		
		mailMsg += processString(lBundle.getString("format"))[0] + format+"\n\n";

		// When empty attachments are not enabled, the "nonempty" note is added.
		if(!isEmptyAttEnabled)
		{
			mailMsg += processString(lBundle.getString("nonempty"))[0]+"\n\n";
		}
		/* section with Requested Reports */
		mailMsg += processString(lBundle.getString("reqreports"))[0]+ "\n";

		for (Object o: requestedReports.keySet())
		{
			ReportData rData = (ReportData) requestedReports.get(o);
			String gemDbName = rData.getGemDbName();
			String name = rData.getReportTitle();
			mailMsg += "    " + gemDbName + ": " + name + "\n";
		}
		
		if(wereDeleted)
		{
			
			mailMsg += "\n" + processString(lBundle.getString("delResources"))[0];
		}
		mailMsg += "\n\n";
		// section with recipients
		mailMsg+=processString(lBundle.getString("intrec"))[0];

		// "--" marks an empty user list.
		if(users.size() == 0)
			mailMsg+="   --";
		mailMsg+="\n\n";
        
		for(int i = 0; i < users.size(); i++)
		{
			mailMsg+=""+((UserData)users.get(i)).getUserName()+" ("+((UserData)users.get(i)).getUserAddress()+")"+"\n";
		
		}
		mailMsg+="\n"+"\n";
		mailMsg += processString(lBundle.getString("reportsGenerated"))[0];
		if(generatedReports.size() != 0)
			mailMsg += "\n\n";
		else
			mailMsg += " --"+"\n\n";
		// generated reports grouped by data source and load time
		HashMap groups = new HashMap();
		// groups keeps one report per data source and load time (the last added wins) and only
		// supplies group headers; reports adds the title to the key, so reports sharing source, load
		// time and title also collapse to the last one.
		for(int i = 0; i < generatedReports.size(); i++)
		{
			groups.put(((ReportData)generatedReports.get(i)).getGemDbName()+((ReportData)generatedReports.get(i)).getLoadTime(), generatedReports.get(i));
		}
        HashMap reports = new HashMap();
		for(int i = 0; i < generatedReports.size(); i++)
		{
			reports.put(((ReportData)generatedReports.get(i)).getGemDbName()+(((ReportData)generatedReports.get(i)).getLoadTime())+((ReportData)generatedReports.get(i)).getReportTitle(), generatedReports.get(i));
		
		}
		for(Object groupKey: groups.keySet())
		{
			Date d = ((ReportData)groups.get(groupKey)).getLoadTime();
			// sdf is replaced here and stays in use below for the job start and end times.
			sdf = DateFormat.getDateTimeInstance();
			String gmtAndTime = sdf.format(d) + timeZone;
			mailMsg +=processString(lBundle.getString("repGemTime"))[0]+((ReportData)groups.get(groupKey)).getGemDbName()+processString(lBundle.getString("repGemTime"))[1] + gmtAndTime +"\n\n";
			
			// Each group scans all of reports and prints the reports whose source and load time match
			// the group's report.
			for(Object reportKey:reports.keySet())
			{
				ReportData report = (ReportData)reports.get(reportKey);
				if(report.getGemDbName().equals(((ReportData)groups.get(groupKey)).getGemDbName()) && report.getLoadTime().equals(((ReportData)groups.get(groupKey)).getLoadTime()))
				{
					mailMsg += "    "+processString(lBundle.getString("report"))[0]+report.getReportTitle()+"\n";
					if(report.scoped)
						mailMsg += "    "+processString(lBundle.getString("scoped"))[0]+report.getUserName()+"\n";
					mailMsg += "    "+processString(lBundle.getString("status"))[0]+report.getStatus();
					if(report.getEmpty())
						mailMsg += "  -  "+lBundle.getString("empty");
					mailMsg += "\n\n";
				}
			}
		}

		mailMsg += "\n" + processString(lBundle.getString("start"))[0] + sdf.format(startJobTime)+timeZone;
		mailMsg += "\n" + processString(lBundle.getString("end"))[0] + sdf.format(endJobTime)+timeZone;
		mailMsg += "\n"+"\n";
		mailMsg+=processString(lBundle.getString("emailsSent"))[0];
		if(users.size() == 0)
			mailMsg += "  "+"--";
		mailMsg += "   "+"\n"+"\n";
		for(int i = 0; i < users.size(); i++)
		{
			mailMsg += ((UserData)users.get(i)).getUserName()+":   ";
			// The status "noAttachments" is replaced by its localized text; any other status is
			// printed as given.
			if(((UserData)users.get(i)).getUserStatus().equals("noAttachments")) 
				mailMsg += lBundle.getString("noAttachments");
			else
				mailMsg += ((UserData)users.get(i)).getUserStatus();
			mailMsg += "\n";
		}

		helper.setText(mailMsg, false);
		return true;
	}
	Date getEndJobTime() {
		return endJobTime;
	}
	public void setEndJobTime(Date endTime) { endJobTime = endTime; }
	
	/**
	 * Any exception from building or sending is logged and turned into false, so callers see only
	 * the result flag.
	 */
	public boolean sendEmail()
	{
		try {
			boolean ableToSend = prepareMessageBody();
			if(!ableToSend)
			{
				return ableToSend;
			}
			else
			{
				sender.send(msg);
				log.info("Notification message successfully sent");
				return true;
			}
		}catch (Exception e) {
			log.warn("Exception occures while sending message: ", e);
			return false;
		}

	}
	public void setTaskName(String name)
	{
		taskName = name;
	}
	public void setFormat(String format)
	{
		this.format = format;
	}
	/**
	 * Adds the "delResources" note to the body; nothing here clears it again.
	 */
	public void setWereDeleted()
	{
		wereDeleted = true;
	}
	public void setNoAttachments()
	{
		noAttachments = true;
	}
	public void setEmptyAttEnabled(boolean enabled)
	{
		super.setEmptyAttEnabled(enabled);
	}
}
