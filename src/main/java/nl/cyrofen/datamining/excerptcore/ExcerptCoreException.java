/*
 * Checked exception of the excerpt core; its constructors forward nothing, a message or a cause to
 * Exception.
 */
package nl.cyrofen.datamining.excerptcore;

@SuppressWarnings("serial")
public class ExcerptCoreException extends Exception
{
	public ExcerptCoreException()
	{
		super();
	}
	
	public ExcerptCoreException(String message)
	{
		super(message);
	}
	
	public ExcerptCoreException(Throwable cause)
	{
		super(cause);
	}
}
