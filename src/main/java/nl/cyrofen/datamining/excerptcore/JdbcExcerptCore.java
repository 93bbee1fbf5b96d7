/*
 * ExcerptCore over JDBC: it is its own task, user, GemDb and report store, and an inner class
 * holds the email settings; they read and write the tables of distributor.sql through a
 * JdbcTemplate. A task's schedule lives in the distributor service alone: the task row keeps the
 * schedule ID that createSchedule handed out, and a loaded task reads its schedule back with
 * getSchedule. Every database failure reaches the caller as an ExcerptCoreException.
 */
package nl.cyrofen.datamining.excerptcore;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

import nl.cyrofen.distributor.service.ExcerptDistributorService;

import org.apache.ojb.broker.PersistenceBroker;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Each store call runs one or more SQL statements through the shared JdbcTemplate, and the static
 * RowMappers read the columns in the order the SELECT constants list them. Loading a task takes
 * the TASKS row first; fillTask then adds the recipients and excerpts by join and asks the
 * distributor for the schedule. updateTask goes the other way and rewrites the child rows.
 * setDistributor has to be called before any task is loaded, saved or removed, since those paths
 * call the distributor. The excerpt store is a FileExcerptStore handed this core, so excerpt
 * lookups come back here for GemDbs and reports.
 */
public class JdbcExcerptCore implements ExcerptCore, DistributionTaskStore, UserStore, GemDbStore, ReportStore
{
	/**
	 * The column order here fixes the indexes the TASK mapper reads, from 1 for ID to 6 for
	 * SCHEDULE_ID.
	 */
	private static final String TASK_COLUMNS = "SELECT ID, TITLE, BODY, FORMAT, EMPTY_ENABLED, SCHEDULE_ID FROM TASKS";
	private static final String USER_COLUMNS = "SELECT NAME, ADDRESS, DELETED FROM USERS";
	private static final String GEMDB_COLUMNS = "SELECT NAME, DELETED FROM GEMDBS";
	private static final String REPORT_COLUMNS = "SELECT ID, NAME, DELETED FROM REPORTS";

	/**
	 * Deleted flags are stored as integers; any non-zero value counts as deleted.
	 */
	private static final RowMapper USER = (rs, row) -> new User(rs.getString(1), rs.getString(2), rs.getInt(3) != 0);
	private static final RowMapper GEMDB = (rs, row) -> new GemDb(rs.getString(1), rs.getInt(2) != 0);
	private static final RowMapper REPORT = (rs, row) -> new ReportDefinition(rs.getString(1), rs.getString(2),
			rs.getInt(3) != 0);
	/**
	 * Reads the five columns of fillTask's excerpt join: the GemDb name and flag, then the report
	 * ID, name and flag.
	 */
	private static final RowMapper EXCERPT = (rs, row) -> new ExcerptDefinitionImpl(
			new GemDb(rs.getString(1), rs.getInt(2) != 0),
			new ReportDefinition(rs.getString(3), rs.getString(4), rs.getInt(5) != 0));
	/**
	 * Leaves recipients, excerpts and schedule at their defaults; fillTask sets them.
	 */
	private static final RowMapper TASK = (rs, row) -> {
		DistributionTaskImpl task = new DistributionTaskImpl();
		task.setId(rs.getInt(1));
		task.setTitle(rs.getString(2));
		task.setBody(rs.getString(3));
		task.setFormat(rs.getString(4));
		task.setEmptyEnabled(rs.getInt(5) != 0);
		task.setScheduleId(rs.getInt(6));
		return task;
	};
	private static final RowMapper MAIL_HOST = (rs, row) -> new MailHostSettings(rs.getString(1), rs.getString(2),
			rs.getString(3), rs.getString(4));

	private JdbcTemplate jdbcTemplate;
	private ExcerptCoreDbCredentials dbConnection;
	private ExcerptDistributorService distributor;
	private ExcerptStore excerptStore;
	/**
	 * Uses this core's template, so the mail settings go to the same database as the tasks.
	 */
	private EmailSettings emailSettings = new JdbcEmailSettings();

	public JdbcExcerptCore(DataSource dataSource, ExcerptCoreDbCredentials dbConnection)
	{
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		this.dbConnection = dbConnection;
		// Hands over this before the constructor ends; the FileExcerptStore constructor only keeps
		// the reference, so the store first uses it on later calls.
		this.excerptStore = new FileExcerptStore(this);
	}

	public void setDistributor(ExcerptDistributorService dsService)
	{
		distributor = dsService;
	}

	public DistributionTaskStore getDistributionTaskStore()
	{
		return this;
	}

	public ExcerptStore getExcerptStore()
	{
		return excerptStore;
	}

	public EmailSettings getEmailSettings()
	{
		return emailSettings;
	}

	public UserStore getUserStore()
	{
		return this;
	}

	public GemDbStore getGemDbStore()
	{
		return this;
	}

	public ReportStore getReportStore()
	{
		return this;
	}

	public ExcerptCoreDbCredentials getDbConnection()
	{
		return dbConnection;
	}

	/**
	 * The excerpts are made elsewhere; this back end attaches PDF files as they are.
	 */
	public boolean isPdfAvailable()
	{
		return true;
	}

	public void initIview(String path)
	{
		// The root goes to ExcerptBase rather than to this core; FileExcerpt and FileExcerptStore
		// read it back through getRootDir.
		ExcerptBase.setRootDir(path);
	}

	public Collection getAllUsers() throws ExcerptCoreException
	{
		return query(USER_COLUMNS + " ORDER BY NAME", USER);
	}

	public Collection getAllGemDbs() throws ExcerptCoreException
	{
		return query(GEMDB_COLUMNS + " ORDER BY NAME", GEMDB);
	}

	public GemDb getGemDb(String name) throws ExcerptCoreException
	{
		// Only the first row is used; the result is null when no row has that name.
		return (GemDb) first(query(GEMDB_COLUMNS + " WHERE NAME = ?", GEMDB, name));
	}

	public Collection getAllReports() throws ExcerptCoreException
	{
		return query(REPORT_COLUMNS + " ORDER BY NAME", REPORT);
	}

	public ReportDefinition getReport(String id) throws ExcerptCoreException
	{
		return (ReportDefinition) first(query(REPORT_COLUMNS + " WHERE ID = ?", REPORT, id));
	}

	public DistributionTask createTask()
	{
		// Nothing is written here; the task gets an ID only when updateTask inserts it.
		return new DistributionTaskImpl();
	}

	public DistributionTask getTask(int id) throws ExcerptCoreException
	{
		// Gives null for an unknown ID, which FileExcerptStore.cleanAssignments takes as a removed
		// task and then deletes its assignment directory.
		return loadTask(" WHERE ID = ?", new Integer(id));
	}

	public DistributionTask getTaskByTitle(String title) throws ExcerptCoreException
	{
		return loadTask(" WHERE TITLE = ?", title);
	}

	public DistributionTask getTaskByScheduleId(int scheduleId) throws ExcerptCoreException
	{
		// Matches the SCHEDULE_ID that updateTask wrote when it last saved the task.
		return loadTask(" WHERE SCHEDULE_ID = ?", new Integer(scheduleId));
	}

	public Collection getAllTasks() throws ExcerptCoreException
	{
		// Costs two more queries and one distributor call per task, all in fillTask.
		List tasks = query(TASK_COLUMNS + " ORDER BY TITLE", TASK);
		for (Iterator it = tasks.iterator(); it.hasNext();)
			fillTask((DistributionTaskImpl) it.next());
		return tasks;
	}

	/**
	 * The new schedule is created first: an invalid one gives -1, and then neither the task nor
	 * its old schedule is touched. Otherwise the old schedule is removed and the task saved with
	 * its recipients and excerpts under the new schedule ID, which is returned.
	 */
	public int updateTask(DistributionTask task) throws ExcerptCoreException
	{
		DistributionTaskImpl taskImpl = (DistributionTaskImpl) task;
		// Example: a task saved with schedule 7 whose new schedule gets 9 ends with schedule 7
		// removed and SCHEDULE_ID set to 9. If createSchedule gives -1 instead, schedule 7 stays.
		int scheduleId = distributor.createSchedule(task.getSchedule().toVector());
		if (scheduleId == -1)
			return -1;
		// A never-saved task holds schedule ID 0, so the distributor is also asked to remove
		// schedule 0.
		distributor.removeSchedule(taskImpl.getScheduleId());
		taskImpl.setScheduleId(scheduleId);

		// Ordered to fit both statements: the INSERT binds the first five values, the UPDATE binds
		// all six with the ID last.
		Object[] values = new Object[] { task.getTitle(), task.getBody(), task.getFormat(),
				new Integer(task.isEmptyEnabled() ? 1 : 0), new Integer(scheduleId), new Integer(task.getId()) };
		// ID 0 marks a task that has never been saved.
		if (task.getId() == 0)
		{
			KeyHolder key = new GeneratedKeyHolder();
			try
			{
				jdbcTemplate.update(con -> {
					PreparedStatement ps = con.prepareStatement("INSERT INTO TASKS (TITLE, BODY, FORMAT, "
							+ "EMPTY_ENABLED, SCHEDULE_ID) VALUES (?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
					for (int i = 0; i < 5; i++)
						ps.setObject(i + 1, values[i]);
					return ps;
				}, key);
			}
			catch (DataAccessException e)
			{
				throw new ExcerptCoreException(e);
			}
			// The generated key becomes the task's ID, so a second save of the same object updates
			// the row instead of inserting it again.
			taskImpl.setId(key.getKey().intValue());
		}
		else
		{
			update(jdbcTemplate, "UPDATE TASKS SET TITLE = ?, BODY = ?, FORMAT = ?, EMPTY_ENABLED = ?, "
					+ "SCHEDULE_ID = ? WHERE ID = ?", values);
			// Recipients and excerpts are replaced as a whole: the old rows go here, then every
			// current one is inserted below.
			deleteParts(task.getId());
		}

		Integer id = new Integer(task.getId());
		// Each recipient and each excerpt is a separate INSERT, keyed by user name, and by GemDb
		// name with report ID.
		for (Iterator it = task.getRecipients().iterator(); it.hasNext();)
			update(jdbcTemplate, "INSERT INTO TASK_RECIPIENTS (TASK_ID, USER_NAME) VALUES (?, ?)", id,
					((User) it.next()).getName());
		for (Iterator it = task.getExcerpts().iterator(); it.hasNext();)
		{
			ExcerptDefinition excerpt = (ExcerptDefinition) it.next();
			update(jdbcTemplate, "INSERT INTO TASK_EXCERPTS (TASK_ID, GEMDB_NAME, REPORT_ID) VALUES (?, ?, ?)",
					id, excerpt.getDatabase().getName(), excerpt.getReportDefinition().getId());
		}
		return scheduleId;
	}

	public boolean removeTask(DistributionTask task) throws ExcerptCoreException
	{
		// Child rows go before the task row; the schedule is removed even when no task row
		// matched.
		deleteParts(task.getId());
		boolean removed = update(jdbcTemplate, "DELETE FROM TASKS WHERE ID = ?", new Integer(task.getId())) > 0;
		distributor.removeSchedule(((DistributionTaskImpl) task).getScheduleId());
		return removed;
	}

	/**
	 * The distributor removes the task through this store and mails the removal notice.
	 */
	public boolean removeTaskAndNotify(DistributionTask task) throws ExcerptCoreException
	{
		// Only the ID is passed, so changes to this object that were never saved play no part.
		return distributor.removeTaskAndNotify(task.getId());
	}

	/**
	 * The mail settings row; an inner class, since its getEmailSettings returns the row while the
	 * core's returns this store.
	 */
	private class JdbcEmailSettings implements EmailSettings
	{
		public MailHostSettings getEmailSettings() throws ExcerptCoreException
		{
			// The getter takes the first MAIL_SETTINGS row, or null when the table is empty, while
			// the setters update every row.
			return (MailHostSettings) first(query(
					"SELECT MAIL_HOST, FROM_ADDRESS, REPLY_TO_ADDRESS, FROM_NAME FROM MAIL_SETTINGS", MAIL_HOST));
		}

		public void setEmailSettings(MailHostSettings emailSettings) throws ExcerptCoreException
		{
			writeEmailSettings(jdbcTemplate, emailSettings);
		}

		/**
		 * Same update, but on the connection of the broker's transaction rather than on the core's
		 * data source.
		 */
		public void setEmailSettings(MailHostSettings emailSettings, PersistenceBroker broker)
				throws ExcerptCoreException
		{
			writeEmailSettings(brokerTemplate(broker), emailSettings);
		}

		/**
		 * An empty address counts as none, so no notice is sent.
		 */
		public String getNotifyToAddress() throws ExcerptCoreException
		{
			String address = (String) first(query("SELECT NOTIFY_TO_ADDRESS FROM MAIL_SETTINGS",
					(rs, row) -> rs.getString(1)));
			return address == null || address.length() == 0 ? null : address;
		}

		public void setNotifyToAddress(String notifyToAddress) throws ExcerptCoreException
		{
			update(jdbcTemplate, "UPDATE MAIL_SETTINGS SET NOTIFY_TO_ADDRESS = ?", notifyToAddress);
		}

		public void setNotifyToAddress(String notifyToAddress, PersistenceBroker broker) throws ExcerptCoreException
		{
			update(brokerTemplate(broker), "UPDATE MAIL_SETTINGS SET NOTIFY_TO_ADDRESS = ?", notifyToAddress);
		}
	}

	private DistributionTask loadTask(String where, Object value) throws ExcerptCoreException
	{
		// Only the first matching row is used, so when several tasks share a title, the first one
		// the database returns is loaded.
		DistributionTaskImpl task = (DistributionTaskImpl) first(query(TASK_COLUMNS + where, TASK, value));
		if (task != null)
			fillTask(task);
		return task;
	}

	private void fillTask(DistributionTaskImpl task) throws ExcerptCoreException
	{
		Integer id = new Integer(task.getId());
		task.setRecipients(query("SELECT U.NAME, U.ADDRESS, U.DELETED FROM USERS U JOIN TASK_RECIPIENTS R "
				+ "ON R.USER_NAME = U.NAME WHERE R.TASK_ID = ? ORDER BY U.NAME", USER, id));
		task.setExcerpts(query("SELECT G.NAME, G.DELETED, P.ID, P.NAME, P.DELETED FROM TASK_EXCERPTS E "
				+ "JOIN GEMDBS G ON G.NAME = E.GEMDB_NAME JOIN REPORTS P ON P.ID = E.REPORT_ID "
				+ "WHERE E.TASK_ID = ? ORDER BY G.NAME, P.NAME", EXCERPT, id));
		Schedule schedule = new ScheduleImpl();
		// When the distributor returns null for the ID, the new ScheduleImpl is kept as it is.
		Vector vector = distributor.getSchedule(task.getScheduleId());
		if (vector != null)
			schedule.loadFromVector(vector);
		task.setSchedule(schedule);
	}

	private void deleteParts(int taskId) throws ExcerptCoreException
	{
		// Shared by updateTask and removeTask; both run it before they rewrite or delete the TASKS
		// row.
		update(jdbcTemplate, "DELETE FROM TASK_RECIPIENTS WHERE TASK_ID = ?", new Integer(taskId));
		update(jdbcTemplate, "DELETE FROM TASK_EXCERPTS WHERE TASK_ID = ?", new Integer(taskId));
	}

	private void writeEmailSettings(JdbcTemplate template, MailHostSettings settings) throws ExcerptCoreException
	{
		update(template, "UPDATE MAIL_SETTINGS SET MAIL_HOST = ?, FROM_ADDRESS = ?, REPLY_TO_ADDRESS = ?, "
				+ "FROM_NAME = ?", settings.getMailHost(), settings.getFromAddress(), settings.getReplyToAddress(),
				settings.getFromName());
	}

	/**
	 * Writes through the connection of the broker's transaction, which the broker keeps open.
	 */
	private JdbcTemplate brokerTemplate(PersistenceBroker broker) throws ExcerptCoreException
	{
		try
		{
			// A new template is made on each call; any exception from the broker, checked or not,
			// becomes an ExcerptCoreException.
			return new JdbcTemplate(new SingleConnectionDataSource(broker.serviceConnectionManager().getConnection(),
					true));
		}
		catch (Exception e)
		{
			throw new ExcerptCoreException(e);
		}
	}

	/**
	 * Converts Spring's unchecked DataAccessException into the checked ExcerptCoreException, so
	 * every caller has to declare or handle it.
	 */
	private List query(String sql, RowMapper mapper, Object... values) throws ExcerptCoreException
	{
		try
		{
			return jdbcTemplate.query(sql, mapper, values);
		}
		catch (DataAccessException e)
		{
			throw new ExcerptCoreException(e);
		}
	}

	/**
	 * Static and given a template, so the broker-bound writes use it too; it returns the count of
	 * changed rows, which removeTask tests.
	 */
	private static int update(JdbcTemplate template, String sql, Object... values) throws ExcerptCoreException
	{
		try
		{
			return template.update(sql, values);
		}
		catch (DataAccessException e)
		{
			throw new ExcerptCoreException(e);
		}
	}

	private static Object first(List list)
	{
		// Null for an empty result; the lookup methods pass it on to mean "not found".
		return list.isEmpty() ? null : list.get(0);
	}
}
