/*
 * The database URL, user and schema the excerpt core connects with.
 */
package nl.cyrofen.datamining.excerptcore;

public class ExcerptCoreDbCredentials
{
	private String url;
	private String user;
	private String schema;

	public ExcerptCoreDbCredentials(String url, String user, String schema)
	{
		this.url = url;
		this.user = user;
		this.schema = schema;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUser()
	{
		return user;
	}

	public String getSchema()
	{
		return schema;
	}
}
