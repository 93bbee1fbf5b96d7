/*
 * Mutable status of an excerpt: a numeric status code plus a message.
 */
package nl.cyrofen.datamining.excerptcore;

public interface ExcerptStatus
{
	public int getStatus();
	public void setStatus(int status);
	public String getMessage();
	public void setMessage(String message);
}
