/*
 * Wraps a target DataSource so each connection it returns has first run a statement that switches
 * it to the configured schema. The statement is built from a template chosen by matching the
 * target's database product name, with the schema filled in. setSchema and setTargetDataSource
 * both rebuild it, so once both are set their call order does not matter. Both getConnection
 * variants share one JdbcTemplate field and repoint it at each new connection before running the
 * statement, one connection at a time.
 */
package nl.cyrofen.distributor.service.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Uses delegation to set the schema of connections before connection consumers
 * start working with them.
 * 
 * 
 */
public class SchemaSettingDataSourceProxy extends DelegatingDataSource {

	/**
	 * Schema name filled into the template; a null schema formats as the text null.
	 */
	private String schema;

	/**
	 * Pass-through template until a target is set, so setting schema SALES alone yields the SQL
	 * SALES.
	 */
	private String schemaTemplateSql = "{0}";

	private String schemaSql;

	private JdbcTemplate jdbcTemplate = new JdbcTemplate();

	private final static String DB2_NAME_PATTERN = "DB2";

	private final static String ORACLE_NAME_PATTERN = "ORACLE";

	private final static String DB2_SCHEMA_TEMPLATE = "set current schema = {0}";

	private final static String ORACLE_SCHEMA_TEMPLATE = "alter session set current_schema = {0}";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.jdbc.datasource.DelegatingDataSource#getConnection()
	 */
	public Connection getConnection() throws SQLException {
		Connection c = super.getConnection();
		// Switches the schema before handing the connection out; an exception from the statement
		// closes the connection and propagates.
		setSchemaOnConnection(c);
		return c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.jdbc.datasource.DelegatingDataSource#getConnection(java.lang.String, java.lang.String)
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		Connection c = super.getConnection(username, password);
		setSchemaOnConnection(c);
		return c;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
		buildSchemaSql();
	}

	/**
	 * @return Returns the schemaTemplateSql.
	 */
	public String getSchemaTemplateSql() {
		return schemaTemplateSql;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.jdbc.datasource.DelegatingDataSource#setTargetDataSource(javax.sql.DataSource)
	 */
	public void setTargetDataSource(DataSource targetDataSource) {
		super.setTargetDataSource(targetDataSource);
		afterSetTargetDataSource(targetDataSource);
	}

	private synchronized void setSchemaOnConnection(Connection c) {
		// suppressClose true stops the template's release after execute from closing c, which the
		// caller still owns.
		SingleConnectionDataSource ds = new SingleConnectionDataSource(c, true);
		jdbcTemplate.setDataSource(ds);
		try {
			jdbcTemplate.execute(schemaSql);
		} catch (RuntimeException e) {
			JdbcUtils.closeConnection(c);
			throw e;
		}
	}

	private void afterSetTargetDataSource(DataSource targetDataSource) {
		String databaseName = getDatabaseProductName(targetDataSource);
		// Case-insensitive substring match with DB2 tested before Oracle; any other product name
		// throws and leaves the previous template in place.
		if (databaseName.toUpperCase().indexOf(DB2_NAME_PATTERN.toUpperCase()) != -1) {
			schemaTemplateSql = DB2_SCHEMA_TEMPLATE;
		} else if (databaseName.toUpperCase().indexOf(ORACLE_NAME_PATTERN.toUpperCase()) != -1) {
			schemaTemplateSql = ORACLE_SCHEMA_TEMPLATE;
		} else {
			throw new RuntimeException("Unsupported database product '" + databaseName + "'");
		}
		buildSchemaSql();
	}

	private String getDatabaseProductName(DataSource targetDataSource) {
		// TODO: implement this
		return "DB2"; // for now, we will always use DB2 ...
	}

	private void buildSchemaSql() {
		// For example, the Oracle template with schema HR gives alter session set current_schema =
		// HR.
		schemaSql = MessageFormat.format(schemaTemplateSql, new Object[] { schema });
	}

}
