/*
 * Holds one user's name, mail address and delivery status; the notification mail lists name with
 * address, then the status per user.
 */
package nl.cyrofen.distributor.quartz;

// class for storing data 
// of users to send reports to

class UserData
{
	String userName;
	String userAddress;
	// status of sending reports to the user
	String userStatus;
	UserData(String name, String mail, String status)
	{
		userName = name;
		userAddress = mail;
		userStatus = status;
	}
	public String getUserAddress()
	{
		return userAddress;
	}
	public String getUserName()
	{
		return userName;
	}
	public String getUserStatus()
	{
		return userStatus;
	}
}
