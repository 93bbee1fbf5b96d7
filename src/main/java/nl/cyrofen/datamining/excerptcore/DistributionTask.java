package nl.cyrofen.datamining.excerptcore;

import java.util.Collection;

/**
 * <p> The description of distribution task: </p>
 * 
 */

public interface DistributionTask 
{
	/**
	 * <p> Returns the task ID. </p>
	 *
	 * @return the task ID.
	 */
	public int getId();
	
	/**
	 * <p> Returns the task title. </p>
	 *
	 * @return the task title.
	 */
	public String getTitle();
	
	/**
	 * <p> Sets the task title. </p>
	 *
	 * @param title the title to set.
	 */
	public void setTitle(String title);

	/**
	 * <p> Gets the report and DB pairs collection of the task. </p>
	 *
	 * @return the report and DB pairs collection of the task.
	 */	
	public Collection getExcerpts();
	
	/**
	 * <p> Sets the report and DB pairs collection for the task. </p>
	 *
	 * @param excerpts the report and DB pairs collection to set.
	 */
	public void setExcerpts(Collection excerpts);
	
	/**
	 * <p> Gets recipients of the task. </p>
	 *
	 * @return the collection of user instances that are recepients.
	 */
	public Collection getRecipients();
	
	/**
	 * <p> Sets the users assigned with the task. </p>
	 *
	 * @param recipients the collection of recipients to set.
	 */
	public void setRecipients(Collection recipients);
	
	/**
	 * <p> Gets the task schedule. </p>
	 *
	 * @return the task schedule object.
	 */
	public Schedule getSchedule();
	
	/**
	 * <p> Sets the task schedule. </p>
	 *
	 * @param schedule the schedule to set.
	 */
	public void setSchedule(Schedule schedule);
	
	/**
	 * <p> Returns the email body. </p>
	 *
	 * @return the body text.
	 */
	public String getBody();
	
	/**
	 * <p> Sets the email body. </p>
	 *
	 * @param body the body text.
	 */
	public void setBody(String body);
	
	/**
	 * <p> Gets the Excerpt attachment file format for email. </p>
	 *
	 * @return the excerpt format (one of ExcerptBase constants).
	 */
	public String getFormat();
	
	/**
	 * <p> Sets the excerpt format for email attachment. </p>
	 *
	 * @param format the excerpt format (one of ExcerptBase constants).
	 */
	public void setFormat(String format);
	
	/**
	 * <p> Gets the flag of the empty attachments sending. </p>
	 *
	 * @return sent empty attachments enabled or not.
	 */
	public boolean isEmptyEnabled();
	
	/**
	 * <p> Sets the flag of the empty attachments sending. </p>
	 *
	 * @param enabled the flag to enable sending empty attachments.
	 */
	public void setEmptyEnabled(boolean enabled);
}
