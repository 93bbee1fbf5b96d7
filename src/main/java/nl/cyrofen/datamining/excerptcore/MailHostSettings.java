/*
 * SMTP mail host and the sender addresses of the distribution mails.
 */
package nl.cyrofen.datamining.excerptcore;

/**
 * Has no setters. JdbcExcerptCore builds it from the four MAIL_SETTINGS columns in constructor
 * order and writes the four getters back in that same order. An editor replaces the whole object
 * through EaMailSettingsImpl.
 */
public class MailHostSettings
{
	private String mailHost;
	private String fromAddress;
	private String replyToAddress;
	private String fromName;

	public MailHostSettings(String mailHost, String fromAddress, String replyToAddress, String fromName)
	{
		this.mailHost = mailHost;
		this.fromAddress = fromAddress;
		this.replyToAddress = replyToAddress;
		this.fromName = fromName;
	}

	public String getMailHost()
	{
		return mailHost;
	}

	public String getFromAddress()
	{
		return fromAddress;
	}

	public String getReplyToAddress()
	{
		return replyToAddress;
	}

	public String getFromName()
	{
		return fromName;
	}
}
