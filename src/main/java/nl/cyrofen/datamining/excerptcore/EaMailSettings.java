/*
 * Mail host settings paired with a notification address, each readable and replaceable through a
 * getter and setter pair.
 */
package nl.cyrofen.datamining.excerptcore;

public interface EaMailSettings {

	public abstract MailHostSettings getHostSettings();

	public abstract void setHostSettings(MailHostSettings hostSettings);

	public abstract String getNotificationAddress();

	public abstract void setNotificationAddress(String notificationAddress);
}
