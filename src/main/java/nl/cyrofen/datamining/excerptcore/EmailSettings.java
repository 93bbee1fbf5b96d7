package nl.cyrofen.datamining.excerptcore;

import org.apache.ojb.broker.PersistenceBroker;

/**
 * <p>The interface to access the Excerpt Core E-mail Settings data.</p>
 * 
 */

public interface EmailSettings
{
	/**
	 * <p> Gets the E-mail content and SMTP mail host connection settings.</p>
	 *
	 * @return the Mail Host Settings
	 */
	public MailHostSettings getEmailSettings() throws ExcerptCoreException;
	
	/**
	 * <p> Sets the E-mail content and SMTP mail host connection settings.</p>
	 *
	 * @param emailSettings the Mail Host Settings to set
	 */
	public void setEmailSettings(MailHostSettings emailSettings) throws ExcerptCoreException;
	
	/**
	 * <p> Sets the E-mail content and SMTP mail host connection settings.</p>
	 *
	 * @param emailSettings - the Mail Host Settings to set
	 * @param broker - broker object
	 */
	public void setEmailSettings(MailHostSettings emailSettings, PersistenceBroker broker) throws ExcerptCoreException;
	
	/**
	 * <p> Gets an address to send delivery status E-mail.</p>
	 *
	 * @return the E-mail address
	 */
	public String getNotifyToAddress() throws ExcerptCoreException;

	/**
	 * <p> Sets an address to send delivery status E-mail.</p>
	 *
	 * @param notifyToAddress the E-mail address to set
	 */
	public void setNotifyToAddress(String notifyToAddress) throws ExcerptCoreException;
	
	/**
	 * <p> Sets an address to send delivery status E-mail.</p>
	 *
	 * @param notifyToAddress - the E-mail address to set
	 * @param broker - broker object
	 */
	public void setNotifyToAddress(String notifyToAddress, PersistenceBroker broker) throws ExcerptCoreException;
}
