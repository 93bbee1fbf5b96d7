/*
 * Store of distribution tasks with lookup by task ID, schedule ID or title, listing, update and
 * two forms of removal. Every method except createTask declares ExcerptCoreException; updateTask
 * returns an int and both removals return a boolean.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Collection;

public interface DistributionTaskStore
{
	public DistributionTask createTask() ;
	public boolean removeTask(DistributionTask task) throws ExcerptCoreException;
	public boolean removeTaskAndNotify(DistributionTask task) throws ExcerptCoreException;
	public int updateTask(DistributionTask task) throws ExcerptCoreException;
	public DistributionTask getTaskByScheduleId(int scheduleId) throws ExcerptCoreException;
	public DistributionTask getTaskByTitle(String title) throws ExcerptCoreException;
	public DistributionTask getTask(int id) throws ExcerptCoreException;
	public Collection getAllTasks() throws ExcerptCoreException;
}
