/*
 * Contract through which a distribution job feeds a notification mail: requested reports, users,
 * generated reports, task details and end time are added first, then sendEmail builds and sends
 * it, returning false on failure.
 */
package nl.cyrofen.distributor.quartz;

import java.util.Date;
import java.util.Vector;

interface NotificationSender {


    public void addRequestedReports(String gemDBName, String name, String loadTime, boolean isEmpty);
    
    public void addUsers(String userName, String email, String status);

    public void setEndJobTime(Date endJobTime);

    public void addGeneratedReports(String gemDBName, Date loadTime, String name, int status, String statusMessage, boolean isEmpty, boolean isScoped, String recName, String recEmail);

    public boolean sendEmail();
    
    public void setEmptyAttEnabled(boolean enabled);
    
    public Vector getRequestedReports();

    public void setTaskName(String name);
    
    public void setFormat(String format);
    
    public void setWereDeleted();
    
    public void setNoAttachments();

}
