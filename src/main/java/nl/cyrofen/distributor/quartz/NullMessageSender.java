/*
 * Implements the notification contract with methods that ignore their arguments, so callers can
 * make the same calls when no mail should go out; sendEmail always returns false.
 */
package nl.cyrofen.distributor.quartz;

import java.util.Date;
import java.util.Vector;

class NullMessageSender extends MessageSender implements NotificationSender {

	public void addRequestedReports(String gemDBName, String name,
			String loadTime,boolean isEmpty) {

	}
	public void addRequestedReports(String reportName, String dsName, String loadTime) {
	
		
	}

	/**
	 * Returns null, not an empty Vector, so code that iterates the result must check for null
	 * first.
	 */
	public Vector getRequestedReports() {
		return null;
	}

	public void setEndJobTime(Date endTime) {

	}

	public NullMessageSender() {

	}

	public void addUsers(String name, String email, String status) {

	}

	public void addRecipients(String recipientName, String recipientAddress) {

	}

	public void addGeneratedReports(String gemDBName, Date loadTime, String name, int status, boolean isEmpty, boolean isScoped, String recName, String recEmail)
	{

	}

	/**
	 * False tells the caller that no mail was sent.
	 */
	public boolean sendEmail() {
		return false;
	}
	public void setTaskName(String name)
	{
		
	}
	public void setFormat(String format)
	{
		
	}
	public void setWereDeleted()
	{
		
	}
	public void setNoAttachments()
	{
		
	}
	public void setEmptyAttEnabled(boolean enabled)
	{
	
	}

}
