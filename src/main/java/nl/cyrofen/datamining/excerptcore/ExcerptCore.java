/*
 * Entry point to the excerpt subsystem: hands out the task, excerpt, user, GemDb and report
 * stores, the email settings and DB credentials, accepts a distributor service, and reports
 * whether PDF is available.
 */
package nl.cyrofen.datamining.excerptcore;

import nl.cyrofen.distributor.service.ExcerptDistributorService;

public interface ExcerptCore 
{
	public void setDistributor(ExcerptDistributorService dsService);
	public DistributionTaskStore getDistributionTaskStore();
	public ExcerptStore getExcerptStore();
	public EmailSettings getEmailSettings();
	public UserStore getUserStore();
	public GemDbStore getGemDbStore();
	public ReportStore getReportStore();
	public ExcerptCoreDbCredentials getDbConnection();
	public boolean isPdfAvailable();
	public void initIview(String path);
}
