/*
 * Remote interface of the Distributor: reads, creates and removes schedules, kept as Vectors of
 * plain serializable values (see Schedule.toVector), and removes a task with a notice mail.
 */
package nl.cyrofen.distributor.service;

import java.util.Vector;

public interface ExcerptDistributorService
{
	public Vector getSchedule(int id);

	public int createSchedule(Vector sched);

	public boolean removeSchedule(int id);

	public boolean removeTaskAndNotify(int id);
}
