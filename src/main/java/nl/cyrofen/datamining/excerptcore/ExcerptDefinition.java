/*
 * Pairs a GemDb database with a report definition to define an excerpt.
 */
package nl.cyrofen.datamining.excerptcore;

public interface ExcerptDefinition
{
	public GemDb getDatabase();
	public ReportDefinition getReportDefinition();
}
