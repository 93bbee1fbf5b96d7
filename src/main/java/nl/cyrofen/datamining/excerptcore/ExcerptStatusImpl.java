/*
 * An excerpt's status as its properties file holds it: an ExcerptBase status code and a message.
 */
package nl.cyrofen.datamining.excerptcore;

public class ExcerptStatusImpl implements ExcerptStatus
{
	private int status;
	private String message;

	public ExcerptStatusImpl(int status, String message)
	{
		this.status = status;
		this.message = message;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
