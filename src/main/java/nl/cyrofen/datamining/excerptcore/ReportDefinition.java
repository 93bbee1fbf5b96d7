/*
 * A report definition that excerpts are made from, as the reports table holds it.
 */
package nl.cyrofen.datamining.excerptcore;

public class ReportDefinition implements CachedObject
{
	private String id;
	private String name;
	private boolean deleted;

	public ReportDefinition(String id, String name, boolean deleted)
	{
		this.id = id;
		this.name = name;
		this.deleted = deleted;
	}

	public String getId()
	{
		return id;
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
