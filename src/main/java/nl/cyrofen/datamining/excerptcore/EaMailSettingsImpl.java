/*
 * The mail host settings and notification address an editor works on.
 */
package nl.cyrofen.datamining.excerptcore;

/**
 * A plain holder with no checks. DistributionEditorAdapterImpl.getEmailSettings fills it from the
 * core's EmailSettings, and the editor changes it through the setters. saveGlobal then writes both
 * values back to the core before it saves the tasks.
 */
public class EaMailSettingsImpl implements EaMailSettings
{
	private MailHostSettings hostSettings;
	private String notificationAddress;

	public EaMailSettingsImpl(MailHostSettings hostSettings, String notificationAddress)
	{
		this.hostSettings = hostSettings;
		this.notificationAddress = notificationAddress;
	}

	public MailHostSettings getHostSettings()
	{
		return hostSettings;
	}

	public void setHostSettings(MailHostSettings hostSettings)
	{
		this.hostSettings = hostSettings;
	}

	public String getNotificationAddress()
	{
		return notificationAddress;
	}

	public void setNotificationAddress(String notificationAddress)
	{
		this.notificationAddress = notificationAddress;
	}
}
