/*
 * Test helper: an in-memory Derby database made from the shipped DDL with three users (bob marked
 * deleted), a GemDb and two reports entered by SQL, and a JdbcExcerptCore on it joined to a
 * distributor service over a RAM Quartz scheduler, as the application context joins them.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Properties;

import javax.sql.DataSource;

import nl.cyrofen.distributor.quartz.Core;
import nl.cyrofen.distributor.service.ExcerptDistributorService;
import nl.cyrofen.distributor.service.impl.ExcerptDistributorServiceImpl;
import nl.cyrofen.distributor.service.impl.SchemaSettingDataSourceProxy;

import org.quartz.impl.StdSchedulerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Each method takes a database name, so tests that use different names get separate in-memory
 * databases.
 */
public class TestDatabase
{
	public static String url(String name)
	{
		// create=true lets Derby make the database on first connection; later connections in the
		// same JVM with the same name reach that same database.
		return "jdbc:derby:memory:" + name + ";create=true";
	}

	public static DataSource create(String name)
	{
		DriverManagerDataSource target = new DriverManagerDataSource(url(name), "distributor", "distributor");
		// Runs the application DDL and then the Quartz tables for Derby, so the job-store tables
		// exist as well.
		DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource("distributor.sql"),
				new ClassPathResource("quartz-derby.sql")), target);
		JdbcTemplate sql = new JdbcTemplate(target);
		// Each row gives a name, an address and a flag; the second user has flag 1 and is the one
		// other tests treat as deleted.
		sql.update("INSERT INTO USERS VALUES ('ann', 'ann@localhost', 0), ('bob', 'bob@localhost', 1), ('cy', 'cy@localhost', 0)");
		sql.update("INSERT INTO GEMDBS VALUES ('sales', 0)");
		sql.update("INSERT INTO REPORTS VALUES ('r1', 'Revenue', 0), ('r2', 'Costs', 0)");
		// Callers get this proxy, set to schema DISTRIBUTOR, rather than the raw data source the
		// rows above were written through.
		SchemaSettingDataSourceProxy proxy = new SchemaSettingDataSourceProxy();
		proxy.setSchema("DISTRIBUTOR");
		proxy.setTargetDataSource(target);
		return proxy;
	}

	public static ExcerptCore createCore(String name)
	{
		// The credentials repeat the URL, the user and the schema of the data source.
		return new JdbcExcerptCore(create(name), new ExcerptCoreDbCredentials(url(name), "distributor",
				"DISTRIBUTOR"));
	}

	public static ExcerptDistributorService connect(ExcerptCore core, String excerptRoot) throws Exception
	{
		Properties quartz = new Properties();
		// Naming the scheduler after the database URL gives each test database its own scheduler,
		// since StdSchedulerFactory returns an existing scheduler with the same name.
		quartz.setProperty("org.quartz.scheduler.instanceName", core.getDbConnection().getUrl());
		quartz.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		quartz.setProperty("org.quartz.threadPool.threadCount", "1");
		ExcerptDistributorServiceImpl service = new ExcerptDistributorServiceImpl(
				new StdSchedulerFactory(quartz).getScheduler(), excerptRoot);
		// The service and the core point at each other: the service reaches the core through a
		// Core wrapper, and the core receives the service as its distributor.
		service.setDistributionCore(new Core(core));
		core.setDistributor(service);
		return service;
	}
}
