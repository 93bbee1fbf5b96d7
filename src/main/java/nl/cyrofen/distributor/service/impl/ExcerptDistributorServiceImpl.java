/*
 * Service that creates, reads and removes distribution schedules in a Quartz scheduler and removes
 * distribution tasks with an e-mail notice. Each schedule is a DistributorTrigger named by a
 * numeric ID in DistributorTrigger.GROUP, paired with a DistributorJob of the same name in
 * JOB_GROUP, and new IDs are one above the largest existing trigger name. The scheduler is static
 * and set by the two-argument constructor, and setDistributionCore must supply the Core before the
 * task methods run, since they reach the task store and e-mail settings through it.
 */
package nl.cyrofen.distributor.service.impl;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.MessagingException;

import nl.cyrofen.datamining.excerptcore.DistributionTask;
import nl.cyrofen.datamining.excerptcore.DistributionTaskStore;
import nl.cyrofen.datamining.excerptcore.EmailSettings;
import nl.cyrofen.datamining.excerptcore.ExcerptCoreException;
import nl.cyrofen.datamining.excerptcore.ExcerptDefinition;
import nl.cyrofen.datamining.excerptcore.MailHostSettings;
import nl.cyrofen.datamining.excerptcore.ReportDefinition;
import nl.cyrofen.datamining.excerptcore.ExcerptBase;
import nl.cyrofen.datamining.excerptcore.Schedule;
import nl.cyrofen.datamining.excerptcore.ScheduleImpl;
import nl.cyrofen.datamining.excerptcore.User;
import nl.cyrofen.distributor.quartz.Core;
import nl.cyrofen.distributor.quartz.DistributorJob;
import nl.cyrofen.distributor.quartz.RemoveNotifyMessageSender;
import nl.cyrofen.distributor.service.ExcerptDistributorService;

import org.apache.log4j.Level;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Implementation of remote interface of Distributor.
 * Implements dozens needed and controlling remote methods. Also performs connection
 * with Tasks that are currently executing.
 * This Expects that the Distributor Core has been initialized already
 *
 */

public class ExcerptDistributorServiceImpl implements ExcerptDistributorService {
    
    /**
     * Job group; each job shares its name, the schedule ID, with its trigger.
     */
    static final String JOB_GROUP = "DISTRIBUTOR_JOB_GROUP";
    
    /**
     * Static, so every instance uses the scheduler passed to the most recent two-argument
     * constructor; null until one has run.
     */
    static Scheduler scheduler;
     
    /**
     * Null until setDistributionCore runs; removeTaskAndNotify and sendRemoveNotification
     * dereference it.
     */
    Core distributionCore;
    
    /**
     * Passed to initIview in setDistributionCore; stays null with the no-argument constructor.
     */
    private String d_pathToIni;
    
    private static final org.apache.log4j.Category
        log =
        org.apache.log4j.Category.getInstance( ExcerptDistributorServiceImpl.class.getName() );
    
    public ExcerptDistributorServiceImpl(Scheduler _scheduler,String pathToIni) throws SchedulerException{
        // The category is shared by name with RDSchedulerFactoryBean, which sets it to INFO, so
        // whichever constructor runs last decides the level.
        log.setLevel(Level.DEBUG);
       scheduler =  _scheduler;
       d_pathToIni = pathToIni;
    }
    
    public ExcerptDistributorServiceImpl(){
        
    }
    
   /**
     * Locate an existing DistributorTrigger identified by the given id
     * @param id identification of Trigger which corresponds to the Schedule ID
     * @return An existing DistributorTrigger object with corresponding Schedule
     * identified by the given ID
     * @see Trigger
    **/
    private DistributorTrigger findTrigger(int id) throws SchedulerException {
       DistributorTrigger trigger = null;
       try{
          // Any failure, including a trigger of another type under that name, is printed and
          // becomes null, so callers cannot tell a lookup error from an unknown ID.
          trigger = (DistributorTrigger )scheduler.getTrigger(String.valueOf(id),DistributorTrigger.GROUP);
       } catch(Exception ex){
           ex.printStackTrace();
       }
       return trigger;
   }
    
    /**
     * Generate a new unique ID for Trigger, according to current Triggers in Scheduler
     * @return A new unique Trigger ID as int
     * @see Trigger
    **/    
    private int GenerateID(){
       // IDs are one above the largest numeric trigger name in the group: names 3 and 7 give 8,
       // and an empty group gives 1. A non-numeric name or a scheduler error returns -1. The
       // highest ID can be handed out again after its schedule is removed.
       int maxID = 0;
       int i = 0;
       try{
           String[] triggerNames = scheduler.getTriggerNames(DistributorTrigger.GROUP);
           for (i=0;i<triggerNames.length;i++){
               int curID = Integer.parseInt(triggerNames[i]);
               if(curID>maxID)
                   maxID = curID;
           }
       }catch (Exception ex){
           log.warn("Error while generating schedule id",ex);
           return -1;
       }
       return maxID + 1;
   }
    
    /**
     * Get the schedule identified by the given ID
     * @param id
     * @return If given id is 0 then method creates the initial state of the schedule and returns it.
     * Otherwise schedule with such id as vector is returned. If there was
     * error null returned
     * @see ExcerptDistributorService for details
    **/
    
    public Vector getSchedule(int id) {
        Schedule sch;
        // ID 0 asks for an empty template: a fresh schedule with recurrence 0, the value
        // createSchedule treats as no schedule.
        if (id == 0){
            sch = new ScheduleImpl();
            sch.setRecurrence(ExcerptBase.NEVER);
            return sch.toVector();
        }else {
            try{
                DistributorTrigger trigger = findTrigger(id);
                
                // An unknown ID gives null, as does any failure caught below.
                if(trigger != null)
                    return trigger.getSchedule().toVector();
                else return null;
                
            } catch(Exception ex){
                log.warn("Error in remote getSchedule method",ex);                                
            }
        }
        return null;
    }
    
    /**
     * Create a new schedule with given arguments specifiet as vector
     * Used for remote method calling, so serializable parameters used
     * @param sched is the Vector with schedule settings which corresponds to nl.cyrofen.datamining.excerptcore.Schedule
     * @return An unique integer ID for it is returned
     * @see ExcerptDistributorService
     * @see nl.cyrofen.datamining.excerptcore.Schedule
    **/
    
    public synchronized int createSchedule(Vector sched) {
        // element 1 holds the recurrence, 0 means no schedule
        if (((Integer)sched.get(1)).intValue() == ExcerptBase.NEVER)
            return 0;
        Schedule excerptSchedule = new ScheduleImpl();        
        try{
            excerptSchedule.loadFromVector(sched);
        }catch(Exception ex){
            log.error("gor error retrieving schedule from Vector in remote method",ex);          
            return -1;
        }
        
        
        // Seconds of the start date are cleared before the trigger is built from this schedule.
        excerptSchedule.getStartDate().set(Calendar.SECOND,0);
        // Synchronized on this object, so two calls through the same instance cannot compute the
        // same ID before one of them is scheduled.
        int ID = GenerateID();
        
	    // -1 is also the failure value returned to the remote caller.
	    if (ID == -1) return -1;
	
        String StrID = String.valueOf(ID);
        
        try{
            
            // A job may still exist under a reused ID; it is deleted so the new job can be stored
            // under that name.
            if( scheduler.getJobDetail(StrID, JOB_GROUP)!= null){
                scheduler.deleteJob(StrID,JOB_GROUP);
            }
            JobDetail jobDetail = new JobDetail(StrID,JOB_GROUP,DistributorJob.class);          
            jobDetail.getJobDataMap().put("creationTime", Calendar.getInstance());
            DistributorTrigger dt = new DistributorTrigger(ID,excerptSchedule);
            // An invalid schedule returns -1 before anything is stored, because the job and
            // trigger are only added together on the next line.
            if(!dt.isScheduleValid()) return -1;           
            scheduler.scheduleJob(jobDetail, dt);
            
            
            
        }catch (SchedulerException ex){
            log.warn("Error while creating new schedule",ex);
            return -1;
        }
        return ID;
    }
    
    /**
     * Remove schedule identified by given id
     * @param id
     * @return true if schedule was removed,false otherwise
    **/
    
    public synchronized boolean removeSchedule(int id){
        // ID 0 stands for no schedule, so there is nothing to remove.
        if (id == 0) return true;
        boolean Result = false;
        try{
			// Returns false when no trigger has that name, or after a logged scheduler error.
			Result = scheduler.unscheduleJob(String.valueOf(id),DistributorTrigger.GROUP);
        }catch(SchedulerException ex){
            log.warn("Error in remote removeSchedule method",ex);
        }
        return Result;
    }
    
   public boolean removeTaskAndNotify(int id) {

    DistributionTask task = null;
    Schedule sched = null;        
    
    log.debug("In remote method removeTaskAndNotify,about to obtain a DistributionTask");
    
    try{
        DistributionTaskStore TaskStore = distributionCore.getTaskStore();

        task = TaskStore.getTask(id);
        
       	log.debug("In remote method removeTaskAndNotify,have just obtained the  DistributionTask on given ID "+task.getId());
                
        // The schedule is read before the task is removed, so the notice can still describe it.
        sched = task.getSchedule();
        
        TaskStore.removeTask(task);

       	log.debug("In remote method removeTaskAndNotify,have just removed the DistributionTask");
        
       	// The notice's result is not checked; true is returned once the task has been removed.
       	sendRemoveNotification(sched, task);
        
        return true;
    }catch (ExcerptCoreException ex){        
        log.error("In remote method removeTaskAndNotify: error obtaining Excerpt Core objects: ", ex);
        return false;
    }
}

   boolean sendRemoveNotification(Schedule sched,DistributionTask task){
    // Stays false when a core or mail exception is caught below.
    boolean Result = false;
    boolean checkBox = false;
    
    try{
        EmailSettings emailSettings = distributionCore.getCore().getEmailSettings();
        String notifyAddress = emailSettings.getNotifyToAddress();
        
        // No notify address means notices are switched off, which still counts as success.
        if(notifyAddress == null){
            log.info("Notification address is empty, no notification e-mail will be sent.");
            // It is not an error, just notification is turned off
            return true;
        }
        
       MailHostSettings mailSettings = emailSettings.getEmailSettings();
       
       RemoveNotifyMessageSender messageSender = new RemoveNotifyMessageSender(
        sched,
        notifyAddress,
        task.getTitle(),
        mailSettings.getMailHost(),
        mailSettings.getFromAddress(),
        mailSettings.getReplyToAddress(),
        mailSettings.getFromName());
       
       messageSender.setTaskName(task.getTitle());
       
       messageSender.setFormat( task.getFormat() );
       
       // Every recipient is listed, and a single deleted user is enough to call setWereDeleted.
       for (Iterator iUsers = task.getRecipients().iterator(); iUsers.hasNext(); ){
           User u = (User)iUsers.next();
           if(u.isDeleted()) 
            messageSender.setWereDeleted();
           
           messageSender.addUsers( u.getName() , u.getAddress(), null );
       }
       
       // Each excerpt adds its database name, report name and report ID, always with checkBox
       // false.
       for (Iterator iExcerpts = task.getExcerpts().iterator();
           iExcerpts.hasNext(); ){
           ExcerptDefinition excerpt = (ExcerptDefinition)iExcerpts.next();
           
           ReportDefinition report = excerpt.getReportDefinition();
           
           messageSender.addRequestedReports( 
            excerpt.getDatabase().getName() , report.getName(),
            report.getId(), checkBox);
       }
       
       Result = messageSender.sendEmail();
       
    } catch(ExcerptCoreException ex){
        log.error("Failed to call Excerpt Core method(s) while sending remove notification message");
    } catch(MessagingException ex){
        log.error("Failed to create e-mail object while sending remove notification message");
    }
       
    return Result;
   }
    
    /**
     * Sets a reference to Core that is executing the tasks
     * @param core is source of needed information
    **/
    
    public void setDistributionCore(Core core){
        // initIview receives the ini path given to the two-argument constructor, which is null
        // with the no-argument one.
        distributionCore = core;
        // Only after calling this method remote methods can be called
        // So call the method mentioned at this point.
        distributionCore.getCore().initIview(d_pathToIni);
    }

}
