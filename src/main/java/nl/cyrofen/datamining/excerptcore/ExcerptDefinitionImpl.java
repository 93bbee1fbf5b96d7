/*
 * A GemDb and report pair, as a task's excerpts and a stored excerpt name them.
 */
package nl.cyrofen.datamining.excerptcore;

public class ExcerptDefinitionImpl implements ExcerptDefinition
{
	private GemDb database;
	private ReportDefinition reportDefinition;

	public ExcerptDefinitionImpl(GemDb database, ReportDefinition reportDefinition)
	{
		this.database = database;
		this.reportDefinition = reportDefinition;
	}

	public GemDb getDatabase()
	{
		return database;
	}

	public ReportDefinition getReportDefinition()
	{
		return reportDefinition;
	}
}
