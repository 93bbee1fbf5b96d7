/*
 * A user who receives excerpts by mail, as the users table holds it.
 */
package nl.cyrofen.datamining.excerptcore;

public class User implements CachedObject
{
	private String name;
	private String address;
	private boolean deleted;

	public User(String name, String address, boolean deleted)
	{
		this.name = name;
		this.address = address;
		this.deleted = deleted;
	}

	public String getName()
	{
		return name;
	}

	public String getAddress()
	{
		return address;
	}

	public boolean isDeleted()
	{
		return deleted;
	}
}
