/*
 * One generated excerpt: read and write streams for its content, empty and scoping flags, a
 * status, its definition, a load time, a format and a user. Only the stream getters, setEmpty and
 * setGenerationStatus declare ExcerptCoreException.
 */
package nl.cyrofen.datamining.excerptcore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public interface Excerpt
{
	public InputStream getInputStream() throws ExcerptCoreException;

	public OutputStream getOutputStream() throws ExcerptCoreException;

	public void setEmpty(boolean empty) throws ExcerptCoreException;

	public ExcerptStatus getStatus();

	public boolean isEmpty();
	
	public boolean isScoping();
	
	public ExcerptDefinition getExcerptDefinition();

	public Date getLoadTime();

	public String getFormat();
	
	public String getUser();

	public void setGenerationStatus(ExcerptStatus status)
			throws ExcerptCoreException;
}
