/*
 * Store of generated excerpts and of their pending assignments to task recipients.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Collection;

public interface ExcerptStore
{
	public Collection getExcerpts(DistributionTask task, User user) throws ExcerptCoreException;

	public void removeAssignment(Excerpt excerpt, DistributionTask task, User user) throws ExcerptCoreException;

	public void cleanAssignments(DistributionTaskStore taskStore) throws ExcerptCoreException;

	public void cleanStore() throws ExcerptCoreException;
}
