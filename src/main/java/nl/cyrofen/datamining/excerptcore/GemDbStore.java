/*
 * Reads the GemDb databases that excerpts are made from.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Collection;

public interface GemDbStore
{
	public Collection getAllGemDbs() throws ExcerptCoreException;

	public GemDb getGemDb(String name) throws ExcerptCoreException;
}
