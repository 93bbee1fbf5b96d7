/*
 * A distribution task kept in fields, as the tasks table and its recipient and excerpt tables
 * hold it. A new task has ID 0 (not saved yet), schedule ID 0 (no schedule) and a schedule that
 * never recurs; the schedule ID is the one the distributor handed out when the task was saved.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.ArrayList;
import java.util.Collection;

public class DistributionTaskImpl implements DistributionTask
{
	private int id;
	private int scheduleId;
	private String title = "";
	private Collection excerpts = new ArrayList();
	private Collection recipients = new ArrayList();
	private Schedule schedule = new ScheduleImpl();
	private String body = "";
	private String format = ExcerptBase.PDF_FORMAT;
	private boolean emptyEnabled = ExcerptBase.DEFAULT_EMPTY;

	public int getId()
	{
		return id;
	}

	void setId(int id)
	{
		this.id = id;
	}

	int getScheduleId()
	{
		return scheduleId;
	}

	void setScheduleId(int scheduleId)
	{
		this.scheduleId = scheduleId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Collection getExcerpts()
	{
		return excerpts;
	}

	public void setExcerpts(Collection excerpts)
	{
		this.excerpts = excerpts;
	}

	public Collection getRecipients()
	{
		return recipients;
	}

	public void setRecipients(Collection recipients)
	{
		this.recipients = recipients;
	}

	public Schedule getSchedule()
	{
		return schedule;
	}

	public void setSchedule(Schedule schedule)
	{
		this.schedule = schedule;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public boolean isEmptyEnabled()
	{
		return emptyEnabled;
	}

	public void setEmptyEnabled(boolean enabled)
	{
		this.emptyEnabled = enabled;
	}
}
