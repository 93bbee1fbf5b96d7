/*
 * Reads the report definitions that excerpts are made from.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Collection;

public interface ReportStore
{
	public Collection getAllReports() throws ExcerptCoreException;

	public ReportDefinition getReport(String id) throws ExcerptCoreException;
}
