/*
 * A GemDb database that excerpts are made from, as the gemdbs table holds it.
 */
package nl.cyrofen.datamining.excerptcore;

public class GemDb implements CachedObject
{
	private String name;
	private boolean deleted;

	public GemDb(String name, boolean deleted)
	{
		this.name = name;
		this.deleted = deleted;
	}

	public String getName()
	{
		return name;
	}

	public boolean isDeleted()
	{
		return deleted;
	}
}
