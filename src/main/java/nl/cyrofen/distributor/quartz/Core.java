/*
 * Wraps an ExcerptCore and fetches its task store and excerpt store once, in the constructor; the
 * getters then return those cached references and the core itself. A null core makes the
 * constructor fail with a NullPointerException.
 */
package nl.cyrofen.distributor.quartz;

import nl.cyrofen.datamining.excerptcore.DistributionTaskStore;
import nl.cyrofen.datamining.excerptcore.ExcerptCore;
import nl.cyrofen.datamining.excerptcore.ExcerptStore;

public class Core
{
	private DistributionTaskStore taskStore;
	private ExcerptStore excerptStore;
	private ExcerptCore core;
	
	public Core(ExcerptCore core)
	{
		this.core = core;
		this.taskStore = core.getDistributionTaskStore();
		this.excerptStore = core.getExcerptStore();
	}
	/**
	 * @return the taskStore
	 */
	public DistributionTaskStore getTaskStore()
	{
		return taskStore;
	}
	/**
	 * @return the excerptStore
	 */
	public ExcerptStore getExcerptStore()
	{
		return excerptStore;
	}
	/**
	 * @return the core
	 */
	public ExcerptCore getCore()
	{
		return core;
	}
}
