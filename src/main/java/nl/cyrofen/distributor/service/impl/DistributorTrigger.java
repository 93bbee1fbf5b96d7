/*
 * Computes when a Quartz job for one distribution schedule should fire, for a schedule that recurs
 * every N days, on masked weekdays every N weeks, or on a day of every N months. The constructor
 * keeps the schedule in Vector form, records its start time of day and computes the first fire
 * time from now. getFireTimeAfter walks forward from the start time and rebuilds the schedule from
 * the Vector on each call. Quartz then drives the trigger: triggered moves nextFireTime into
 * previousFireTime and computes the next one, and updateAfterMisfire recomputes from the current
 * time.
 */
package nl.cyrofen.distributor.service.impl;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import nl.cyrofen.datamining.excerptcore.ExcerptBase;
import nl.cyrofen.datamining.excerptcore.Schedule;
import nl.cyrofen.datamining.excerptcore.ScheduleImpl;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

/**
 * DistributorTrigger class. Class to support in scheduling,
 * not to be used explicitly.
 *
 */


public class DistributorTrigger extends Trigger {

    /**
     * The schedule in Vector form; getSchedule rebuilds a Schedule from it on every call, and
     * while it is null getFireTimeAfter yields null and isScheduleValid yields false.
     */
    Vector vectorForSchedule;

    /**
     * Earliest fire time, taken from the schedule's start date; getFireTimeAfter begins its search
     * from it.
     */
    private Date startTime;
    /**
     * Set through setEndTime, which rejects a value earlier than startTime; null is accepted.
     */
    private Date endTime;

    /**
     * Time of the coming firing; nextDayInvolved reads it and starts its weekday search one day
     * later when the searched date falls on the same weekday.
     */
    private Date nextFireTime;
    private Date previousFireTime;

    private static final org.apache.log4j.Category
        log =
        org.apache.log4j.Category.getInstance( DistributorTrigger.class.getName() );

    private static final long serialVersionUID = -4306278551893160115L;

    /**
     * Maximum weekday as day mask
     */
    static final int MAX_WEEKDAY = 6;

    /**
     * Not valid mask
     */
    static final int MIN_MASK = -1;

    /**
     * Every week day
     */
    static final int EVERY_WEEKDAY = -1;

    /**
     * Maximum mask that can be occured
     */
    static final int MAX_MASK = 127;

    /**
     * Maximum month day
     */
    static final int MAX_MONTHDAY = 31;

    /**
     * Minimum month day
     */
    static final int MIN_MONTHDAY = 1;


    /**
     * Maximum day in a year
     */
    static final int MAX_DAY = 365;

    /**
     * Minimum day in a year
     */
    static final int MIN_DAY = -1;

    /**
     * Maximum week in a year
     */
    static final int MAX_WEEK = 52;

    /**
     * Minimum week in a year
     */
    static final int MIN_WEEK = 1;

    /**
     * Maximum month in a year
     */
    static final int MAX_MONTH = 12;

    /**
     * Minimum month in a year
     */
    static final int MIN_MONTH = 1;

    /**
     * Number of milliseconds in one day
     */
    static final long MILLIS_IN_DAY = 1000*60*60*24;

    /**
     * Number of days in one week
     */
    static final int DAYS_IN_WEEK = Calendar.SATURDAY - Calendar.SUNDAY + 1;

    /**
     * Strange constant in Date that should be used
     * for year calculation
     */
    static final int STRANGE_YEAR_SHIFT = 1900;

    /**
     * Each day can be determined by mask.
     * It is result of WEEK_DAYS[dayNumber] & givenDayMask
     * according to bitwells where dayNumber goes from Sunday to
     * Saturnday
     */
    static final int[] WEEK_DAYS = {0x40,0x20,0x10,0x8,0x4,0x2,0x1};

    /**
     * Name of the group for the new Trigger
     */
    static final String GROUP = "DISTRIBUTOR_TRIGGER_GROUP";

    /**
     * Week day constant. No week day
     */
    static final int NONE = 7;

    /**
     * Week day constant. Last week day
     */
    static final int LAST_WEEK_DAY = 6;

    /**
     * Schedule ID.
     */
    int schdlID;

    /**
     * Schedule start date
     */
    int startDate;

    /**
     * Schedule start date pure hours value
     */
    int startHours;

    /**
     * Schedule start date pure hours , minutes value
     */
    int startMinutes;

    /**
     * Schedule start date pure hours , minutes, seconds value
     */
    int startSeconds;

    /**
     * Creates DistributorTrigger, used internally
     * @param scheduleID is a unique integer ID
     * @param excerptSchedule is a Schedule with settings of scheduling
     */

	public DistributorTrigger(int scheduleID, Schedule excerptSchedule) {
        // The trigger is named after the schedule ID as a string and placed in GROUP, the pair
        // ExcerptDistributorServiceImpl uses to find it again.
        super(String.valueOf(scheduleID),GROUP);
        schdlID = scheduleID;
        setName(String.valueOf(schdlID));
        setGroup(GROUP);
        // Only the Vector form is kept; each later read of the schedule builds a new object from
        // it.
        vectorForSchedule = excerptSchedule.toVector();
        // Hour, minute and second of the start date become the time of day of every computed fire
        // time, applied through fireHoursMinSec.
        startHours = excerptSchedule.getStartDate().get(Calendar.HOUR_OF_DAY);
        startMinutes = excerptSchedule.getStartDate().get(Calendar.MINUTE);
        startSeconds = excerptSchedule.getStartDate().get(Calendar.SECOND);
        startTime = excerptSchedule.getStartDate().getTime();
        // Must come last, because getFireTimeAfter needs vectorForSchedule, startTime and the
        // start fields set above; nextFireTime is still null here, so nextDayInvolved skips no
        // weekday.
        nextFireTime = getFireTimeAfter(new Date());
    }

    /**
     * Methods checks is it possible to create such schedule
     * acording to given parameters. Returns true if it is possible
     * @return Returns true if it is possible
     * to create such schedule with given parameters.
     */

    public boolean isScheduleValid(){
        boolean Result = true;

        Schedule excerptSchedule= null;

        // A schedule that cannot be rebuilt from the Vector counts as invalid.
        try {
            excerptSchedule = getSchedule();
        }catch(Exception ex){
            log.warn("Error happened while checking Schedule settings",ex);
            return false;
         }

        // Recurrence 1 needs a day count from -1 to 365, where -1 means every weekday; 2 needs a
        // day mask from -1 to 127 and a week interval from 1 to 52; 3 needs a month day from 1 to
        // 31 and a month interval from 1 to 12. Any other recurrence, including 0, is rejected.
        switch (excerptSchedule.getRecurrence()){
            case ExcerptBase.DAILY: // every given number of days
                Result = (excerptSchedule.getDay() <=  MAX_DAY) &&
                         (excerptSchedule.getDay() >=  MIN_DAY);
                break;
            case ExcerptBase.WEEKLY: // weekly, by day mask
                Result = (excerptSchedule.getDay() <=  MAX_MASK) &&
                        (excerptSchedule.getDay() >=  MIN_MASK);

                if (Result)
                    Result = (excerptSchedule.getWeekMonth() <= MAX_WEEK) &&
                            (excerptSchedule.getWeekMonth() >= MIN_WEEK);

                break;
            case ExcerptBase.MONTHLY:
                Result = (excerptSchedule.getDay() <=  MAX_MONTHDAY) &&
                         (excerptSchedule.getDay() >=  MIN_MONTHDAY);

                if (Result)
                    Result = (excerptSchedule.getWeekMonth() <= MAX_MONTH) &&
                            (excerptSchedule.getWeekMonth() >= MIN_MONTH);
                break;
            default: Result = false;
            break;
        }
                return Result;
    	}

        /* Returns time of the next firing, after given time
         * @param afterTime is the date afterwhich for computing the final time
         * @return Date when this trigger must fire again
         */
         
        public Date getFireTimeAfter(Date afterTime){

	// A trigger whose job is named FAKE_JOB, or whose schedule is invalid, yields no further fire
	// times.
	if (!mayFireAgain() || !isScheduleValid()){ return null;}

	// The candidate starts at the schedule start and is replaced until it lies strictly after
	// afterTime; a start already later than afterTime is returned unchanged.
	Date candidate = getStartTime();

        Schedule excerptSchedule = null;

        try {
           excerptSchedule = getSchedule();
        } catch (Exception ex){
            log.warn("DistributorTrigger will never fire again",ex);
        return null;
        }

	// Local copy of the recurrence, so the every-weekday case can switch to weekly handling below
	// without changing the schedule.
	int recurrence = excerptSchedule.getRecurrence();

	while (!candidate.after(afterTime)){
	  // Every N days: if afterTime's time of day has reached the candidate's, the next firing is N
	  // days (at least one) after afterTime's date, otherwise on afterTime's own date, both at the
	  // start time of day. Example: start 09:00, day 3 and afterTime Monday 10:00 give Thursday
	  // 09:00, which ends the loop.
	  if (recurrence == ExcerptBase.DAILY){
	    if (excerptSchedule.getDay() != EVERY_WEEKDAY){
		if (tooLateToFire(afterTime,candidate))
             candidate = fireHoursMinSec(afterTime,Math.max(excerptSchedule.getDay(),1));
        else
        candidate = fireHoursMinSec(afterTime,0);
	    continue;
	    }
	    // every week day is handled as a weekly schedule
	    recurrence = ExcerptBase.WEEKLY;
	  }

          Calendar calendar = Calendar.getInstance();
          // Lenient mode lets the month arithmetic below roll over into the next year.
          calendar.setLenient(true);

	  if (recurrence == ExcerptBase.WEEKLY) {
              int dayMask = excerptSchedule.getDay();
              int weekInterval = 0;
              // Every weekday becomes the mask 0x20|0x10|0x8|0x4|0x2, the bits of WEEK_DAYS
              // indexes 1 to 5, which DAY_OF_WEEK - 1 maps to Monday through Friday, with a weekly
              // interval of 1.
              if (dayMask == EVERY_WEEKDAY){
                  dayMask = 0x3e;
                  excerptSchedule.setWeekMonth(1);
              }
              // Index 0 to 6, Sunday first, of the first masked weekday from afterTime's weekday
              // on, or NONE when no masked day is left this week.
              int nextDay = nextDayInvolved(dayMask,afterTime);
              calendar.setTime(afterTime);
		int dayOffset = nextDay - (calendar.get(Calendar.DAY_OF_WEEK) - 1);
              if (dayOffset == 0){//when afterTime could be fired on that week
                  // afterTime falls on a masked day, so the trigger fires today at the start time
                  // if afterTime's time of day is still before the candidate's; this returns at
                  // once instead of looping.
                  if (!tooLateToFire(afterTime,candidate)){
                      return fireHoursMinSec(afterTime,0);
                  }else{  //afterTime too late to fire
                      // Too late today: search again from tomorrow, unless today is Saturday, the
                      // last index, in which case no day is left this week.
                      nextDay = NONE;
			Calendar nextDate = Calendar.getInstance();
                      nextDate.setTime(afterTime);
			if (nextDate.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY){
                        nextDate.add(Calendar.DAY_OF_WEEK,1);
                        nextDay = nextDayInvolved(dayMask,nextDate.getTime());
                    }
                }
              }

              // No masked day remains this week, so the firing moves to the first masked day of
              // the week that lies weekMonth weeks ahead. Example: afterTime on a Wednesday (index
              // 3), first masked day Monday (index 1), interval 2 give 2*7 - 3 + 1 = 12 days
              // later, a Monday.
              if (nextDay == NONE){//then change week (=month) to next
                  weekInterval = excerptSchedule.getWeekMonth();
                  nextDay = firstDayInvolved(dayMask);
                  int daysToAdd = weekInterval * DAYS_IN_WEEK - (calendar.get(Calendar.DAY_OF_WEEK) - 1) + nextDay;
                  candidate = fireHoursMinSec(afterTime,daysToAdd);
              }else{
			// Days from afterTime's weekday forward to the masked day found in this week.
			int daysToAdd = nextDay - (calendar.get(Calendar.DAY_OF_WEEK) - 1);
			candidate = fireHoursMinSec(afterTime,daysToAdd);
              }
              continue;
          }
          // Monthly handling; any recurrence other than 1 or 2 reaches this point.
          calendar.setTimeInMillis(afterTime.getTime());
	      // Fires today when the day of month equals the schedule's day and afterTime's time of
	      // day is before the start date's.
	      if ((calendar.get(Calendar.DAY_OF_MONTH) == excerptSchedule.getDay()) && (!tooLateToFire(afterTime,excerptSchedule.getStartDate().getTime()))){
              candidate = fireHoursMinSec(afterTime,0);
              continue;
          }

          //time to change Date month, unless this month's firing day is still ahead
          int today = calendar.get(Calendar.DAY_OF_MONTH);
          calendar.set(Calendar.DAY_OF_MONTH,1);
          // Day 1 is set first so that adding months cannot overflow a short month; lenient mode
          // carries month 13 and beyond into the next year.
          if (today >= Math.min(excerptSchedule.getStartDate().get(Calendar.DAY_OF_MONTH),calendar.getActualMaximum(Calendar.DAY_OF_MONTH)))
              calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH) + excerptSchedule.getWeekMonth());
          // The start date's day of month is used when the target month has it, otherwise the
          // month's last day. Example: a monthly schedule started on the 31st fires on the 28th or
          // 29th in February.
          if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) >= excerptSchedule.getStartDate().get(Calendar.DAY_OF_MONTH)){
              calendar.set(Calendar.DAY_OF_MONTH,excerptSchedule.getStartDate().get(Calendar.DAY_OF_MONTH));
          }else{
              calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
          }

          // The time of day is reapplied from the start fields, and the loop ends once this date
          // is after afterTime.
          candidate = fireHoursMinSec(calendar.getTime(),0);
      }
      return candidate;
    }

    /**
     * Return the date/time of the earliest time scheduled
     * for this trigger to fire.
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Set the date/time when the earliest time scheduled
     * for this trigger to fire.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Return the date/time of the latest time scheduled
     * for this trigger to fire.
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Set the date/time when the latest time scheduled
     * for this trigger to fire.
     * @param endTime is a Date, when this trigger to be finished
     */
     
    public void setEndTime(Date endTime) {
        Date sTime = getStartTime();
        // Either time may be null; only an end strictly before the start is rejected, and the
        // stored end time then stays as it was.
        if (sTime != null && endTime != null && sTime.after(endTime)) {
            throw new IllegalArgumentException(
                    "End time cannot be before start time");
        }

        this.endTime = endTime;
    }

    /* Method checks misfiring settings
       @param misfireInstruction is the setting of misfiring
       @return True if misfiring setting is valid
       @see  Trigger
     */

    protected boolean validateMisfireInstruction(int misfireInstruction) {
        // Only Quartz's smart-policy misfire instruction is accepted, so any other value fails
        // validation.
        if (misfireInstruction != Trigger.MISFIRE_INSTRUCTION_SMART_POLICY) {
            return false;
       	}
       	return true;
    }

    /**
     *  Method implemented for updating setting after misfiring
     *  @see Trigger for details
     */
     
    public void updateAfterMisfire(org.quartz.Calendar cal) {
    log.warn("Schedule with ID: "+schdlID+" is misfired. Will be fired next time");
    // Under the smart policy the next firing is recomputed from now, and candidates the Quartz
    // calendar excludes are skipped one at a time; the result may be null. Any other instruction
    // leaves nextFireTime unchanged.
    if (getMisfireInstruction() == Trigger.MISFIRE_INSTRUCTION_SMART_POLICY) {
        Date newFireTime = getFireTimeAfter(new Date());
        while (newFireTime != null && cal != null && !cal.isTimeIncluded(newFireTime.getTime())) {
            newFireTime = getFireTimeAfter(newFireTime);
        }

        setNextFireTime(newFireTime);
    }
}

    public void triggered(org.quartz.Calendar cal) {
        // Order matters: the old value is saved first, and while getFireTimeAfter runs
        // nextFireTime still holds the time just fired, so the weekly search begins on the day
        // after it.
        previousFireTime = nextFireTime;
        nextFireTime = getFireTimeAfter(nextFireTime);
    }

    public void updateWithNewCalendar(org.quartz.Calendar cal, long misfireThreshold) {
    }

    public Date computeFirstFireTime(org.quartz.Calendar cal) {
        // Returns the time computed in the constructor from the creation moment; cal is not
        // consulted.
        return nextFireTime;
    }

    public int executionComplete(JobExecutionContext context, JobExecutionException result) {
        // Checks run in this order, so a trigger that may not fire again is deleted even when the
        // job asked for re-execution; with a null result nothing changes.
        if (!mayFireAgain()) {
            return Trigger.INSTRUCTION_DELETE_TRIGGER;
        }

        if (result != null && result.refireImmediately()) {
            return Trigger.INSTRUCTION_RE_EXECUTE_JOB;
        }

        if (result != null && result.unscheduleFiringTrigger()) {
            return Trigger.INSTRUCTION_SET_TRIGGER_COMPLETE;
        }

        if (result != null && result.unscheduleAllTriggers()) {
            return Trigger.INSTRUCTION_SET_ALL_JOB_TRIGGERS_COMPLETE;
        }

        return Trigger.INSTRUCTION_NOOP;
    }

    /**
     * Not sure if this should be added - seems its doesn't fit the
     * fit the behaviour of this class anymore.
     */

    public Date getNextFireTime() {
        return nextFireTime;
    }

    public Date getPreviousFireTime() {
        return previousFireTime;
    }

    /**
     * Not sure if this should be added - seems its doesn't fit the
     * fit the behaviour of this class anymore.
     */

    public void setNextFireTime(Date nextFireTime) {
        this.nextFireTime = nextFireTime;
    }

    /**
     * Not sure if this should be added - seems its doesn't fit the
     * fit the behaviour of this class anymore.
     */

    public void setPreviousFireTime(Date previousFireTime) {
        this.previousFireTime = previousFireTime;
    }

    /**
     * Method validates trigger after firing
     * @return True if valid
     */
     
    public boolean mayFireAgain() {
       String jobName = getJobName();

       // A trigger without a job name may fire; only the job name FAKE_JOB stops it.
       return ( jobName == null ) ? true : !jobName.equals("FAKE_JOB") ;
     }

    /**
     * Method validates trigger after firing
     * Used for proper scheduling
     */
     
    public void validate() throws SchedulerException {
        super.validate();
    }

    /**
     * Method calculates first day involved
     * @param mask is mask of days
     * @return First day number
     */

    int firstDayInvolved(int mask){
        // Scans WEEK_DAYS from Sunday and returns the lowest index whose bit is in mask, or NONE
        // for a mask with no such bit, such as 0. Example: mask 0x5 matches index 4 (0x4) first.
        int X;
        for (X = 0 ; X < DAYS_IN_WEEK ; X++){
            if ((WEEK_DAYS[X] & mask) != 0)
                break;
        }
        return (X == DAYS_IN_WEEK) ? NONE : X;
    }

    /**
     * Method calculate next involved day
     * in given day mask and starting from given date
     * @param dayMask is mask with days
     * @param toDate is starting date to calculate
     * @return Next involved day according to the given mask
     */


    int nextDayInvolved(int dayMask,Date toDate){
        // Starts at toDate's weekday index and returns the first index whose bit is in dayMask;
        // the loop stops at DAYS_IN_WEEK, which equals NONE (7), so no match yields NONE.
        Calendar d = Calendar.getInstance();
        d.setTime(toDate);
        int fd = d.get(Calendar.DAY_OF_WEEK) - 1,X;
        int nfd = NONE;
	    if (nextFireTime != null){
              d.setTime(nextFireTime);
              nfd = d.get(Calendar.DAY_OF_WEEK) - 1;
        }

        // When toDate falls on the weekday of nextFireTime the search begins the next day; from
        // Saturday that start is 7, so the result is NONE.
        if (fd == nfd)
            fd++;
        for (X=fd;X<DAYS_IN_WEEK;X++){
            if ((WEEK_DAYS[X] & dayMask) != 0){
		      break;
            }
        }
        return X;
    }

    /* Method for comparing times
     * @param  time1 First date to compare
     * @param  time2 Second date to compare
     * @return True if time1 is not earlier than time2 according to hours, minutes
     * and seconds
     */

    boolean tooLateToFire(Date time1,Date time2){
        Calendar TimeOne = Calendar.getInstance();
        Calendar TimeTwo = Calendar.getInstance();
		// Both times are placed on the same fixed calendar date with no milliseconds, so only hour,
		// minute and second decide. Example: time1 14:30:00 and time2 09:00:00 give true, and
		// equal times also give true.
		TimeOne.clear();
		TimeTwo.clear();
		TimeOne.set(0,0,0,time1.getHours(),time1.getMinutes(),time1.getSeconds());
        TimeTwo.set(0,0,0,time2.getHours(),time2.getMinutes(),time2.getSeconds());
        return TimeOne.getTime().getTime() >= TimeTwo.getTime().getTime();
    }

    /**
     * Method make date with hours, minutes and seconds, defined as in Trigger.
     * @param  onDate Date for making date with hours, minutes and seconds
     * @param daysToAdd Number of days to add
     * @return instance of Date.
     */
    Date fireHoursMinSec(Date onDate,int daysToAdd){
        Calendar sDate = Calendar.getInstance();
        // Date.getYear counts from 1900, hence the shift; the time of day comes from the schedule
        // start, not from onDate.
        sDate.set(onDate.getYear()+STRANGE_YEAR_SHIFT,onDate.getMonth(),onDate.getDate(),startHours,startMinutes,startSeconds);
	    // Days are added as calendar days, so a daylight saving change keeps the start time of day.
	    sDate.add(Calendar.DAY_OF_MONTH,daysToAdd);
        return sDate.getTime();
    }

    /**
     * Method sets given schedule to the trigger
     * @param sch is the new schedule
     */
    public void setSchedule(Schedule sch){
        // Only the Vector is replaced; nextFireTime is not recomputed here.
        vectorForSchedule = sch.toVector();
    }

    /**
     * Get the schedule in this trigger
     * @return Schedule corresponding to the trigger
     */
    Schedule getSchedule() throws Exception {
        // Reached only when no schedule Vector is stored; callers here turn the exception into
        // false or null.
        if (vectorForSchedule == null){
            throw new Exception("DistributorTrigger is not completely initialized");
        }
        // A new ScheduleImpl is built and filled from the Vector on each call.
        Schedule excerptSchedule = new ScheduleImpl();

        excerptSchedule.loadFromVector(vectorForSchedule);

        return excerptSchedule;
    }

    /**
     * To be implemented if trigger will be serialized
     * @return always null
     */

    public Date getFinalFireTime(){
        return null;
    }
}
