/*
 * Holds one report's data for the mail. The nine-argument constructor fills a generated report;
 * the three-argument one fills a requested report, leaving load time, status and user null.
 */
package nl.cyrofen.distributor.quartz;

import java.util.Date;

class ReportData
{
	String gemDbName;
	String statusMessage;
	String reportTitle;
	boolean isEmpty;
	/**
	 * Stored, but getStatus returns statusMessage instead.
	 */
	int status;
	boolean empty = false;
	boolean scoped = false;
	String userName;
	String userAddress;
	Date loadTime;
	boolean isFileAvailable;
	String error;
	
	
	ReportData(String gemDb, Date loadTime, String reportTitle, int status, String statusMessage, boolean empty, boolean scoped, String userName, String userAddress)
	{
		this.gemDbName = gemDb;
		this.reportTitle = reportTitle;
		this.status = status;
		this.statusMessage = statusMessage;
		this.empty = empty;
		this.scoped = scoped;
		this.userName = userName;
		this.userAddress = userAddress;
		this.loadTime = loadTime;
		

	}
	
	ReportData(String gemDbName, String reportTitle, boolean isEmpty)
	{
		this.gemDbName = gemDbName;
		this.reportTitle = reportTitle;
		this.isEmpty = isEmpty;
	}
	public String getGemDbName()
	{
		return gemDbName;
	}
	public String getReportTitle()
	{
		return reportTitle;
	}
	public Date getLoadTime()
	{
		return loadTime;
	}
	public String getUserName()
	{	
		return userName;
	}
	public String getStatus()
	{	
		return statusMessage;
	}
	public String getUserAddress()
	{
		return userAddress;
		
	}
	/**
	 * isEmpty() and getEmpty() read different flags, each set by only one constructor.
	 */
	public boolean isEmpty()
	{
		return isEmpty;
	}
	public boolean getEmpty()
	{
		return empty;
	}
}
