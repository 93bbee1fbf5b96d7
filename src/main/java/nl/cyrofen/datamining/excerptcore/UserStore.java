/*
 * Reads the users that tasks can be sent to.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Collection;

public interface UserStore
{
	public Collection getAllUsers() throws ExcerptCoreException;
}
