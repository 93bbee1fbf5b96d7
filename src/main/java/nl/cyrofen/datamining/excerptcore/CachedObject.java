/*
 * Lets a cached object report whether it is marked as deleted.
 */
package nl.cyrofen.datamining.excerptcore;

public interface CachedObject {
	public boolean isDeleted();
}
