/*
 * An excerpt of the FileExcerptStore: its data file <name>.pdf or <name>.csv and its properties
 * file <name>.props in the excerpts directory. The name ends in the GemDb's load time in
 * LOADTIME_PATTERN after its last '_', e.g. sales_r1_20261225090000.
 */
package nl.cyrofen.datamining.excerptcore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The constructor reads the excerpt's properties file and takes the load time from the name. After
 * that it serves the data file's streams and keeps the status, empty flag and end time in the
 * properties. Each change rewrites the whole properties file. The data file's extension follows
 * the format property, so getInputStream and getOutputStream open a PDF or a CSV file by it. The
 * properties are read only in the constructor, so another instance with the same name sees a
 * change only when it is built anew.
 */
public class FileExcerpt implements Excerpt
{
	public static final String GEMDB = "gemdb";
	public static final String REPORT = "report";

	private String name;
	private Properties props = new Properties();
	private Date loadTime;
	private ExcerptDefinition excerptDefinition;

	/**
	 * Throws an ExcerptCoreException when the properties file is missing or unreadable, or when
	 * the text after the last '_' does not parse with LOADTIME_PATTERN. A name without '_' makes
	 * lastIndexOf give -1, so the whole name is parsed.
	 */
	public FileExcerpt(String name, ExcerptCore core) throws ExcerptCoreException
	{
		this.name = name;
		try (InputStream in = new FileInputStream(file(ExcerptBase.PROPS_EXT)))
		{
			props.load(in);
			loadTime = new SimpleDateFormat(ExcerptBase.LOADTIME_PATTERN).parse(name.substring(name.lastIndexOf('_') + 1));
		}
		catch (IOException | ParseException e)
		{
			throw new ExcerptCoreException(e);
		}
		// Both lookups run once, after the file is read. With the JDBC core, an unknown GemDb name
		// or report ID gives null here.
		excerptDefinition = new ExcerptDefinitionImpl(core.getGemDbStore().getGemDb(props.getProperty(GEMDB)),
				core.getReportStore().getReport(props.getProperty(REPORT)));
	}

	public String getName()
	{
		return name;
	}

	public InputStream getInputStream() throws ExcerptCoreException
	{
		try
		{
			return new FileInputStream(dataFile());
		}
		catch (IOException e)
		{
			throw new ExcerptCoreException(e);
		}
	}

	public OutputStream getOutputStream() throws ExcerptCoreException
	{
		try
		{
			return new FileOutputStream(dataFile());
		}
		catch (IOException e)
		{
			throw new ExcerptCoreException(e);
		}
	}

	/**
	 * Persists at once: save rewrites the whole properties file, including any status set earlier
	 * on this instance.
	 */
	public void setEmpty(boolean empty) throws ExcerptCoreException
	{
		props.setProperty(ExcerptBase.EMPTY, String.valueOf(empty));
		save();
	}

	public ExcerptStatus getStatus()
	{
		// A missing message reads as empty; ExcerptBase.getStatus turns the stored status text
		// into its code.
		return new ExcerptStatusImpl(ExcerptBase.getStatus(props.getProperty(ExcerptBase.STATUS)),
				props.getProperty(ExcerptBase.MESSAGE, ""));
	}

	public boolean isEmpty()
	{
		// Without an empty property the ExcerptBase default applies; Boolean.valueOf reads any
		// text other than "true", in any case, as false.
		return Boolean.valueOf(props.getProperty(ExcerptBase.EMPTY, String.valueOf(ExcerptBase.DEFAULT_EMPTY)));
	}

	/**
	 * An excerpt made for one user only names that user.
	 */
	public boolean isScoping()
	{
		// getUser gives "" when the properties have no user name, so such an excerpt is not
		// scoping.
		return getUser().length() > 0;
	}

	public ExcerptDefinition getExcerptDefinition()
	{
		return excerptDefinition;
	}

	public Date getLoadTime()
	{
		return loadTime;
	}

	public String getFormat()
	{
		return ExcerptBase.getFormat(ExcerptBase.getFormat(props.getProperty(ExcerptBase.FORMAT, "")));
	}

	public String getUser()
	{
		return props.getProperty(ExcerptBase.USERNAME, "");
	}

	public void setGenerationStatus(ExcerptStatus status) throws ExcerptCoreException
	{
		props.setProperty(ExcerptBase.STATUS, ExcerptBase.getStatus(status.getStatus()));
		props.setProperty(ExcerptBase.MESSAGE, status.getMessage());
		// The end time is the moment of this call, written in the same pattern as the load time in
		// the name.
		props.setProperty(ExcerptBase.END_TIME, new SimpleDateFormat(ExcerptBase.LOADTIME_PATTERN).format(new Date()));
		save();
	}

	private File dataFile()
	{
		// Any format other than PDF gets the CSV extension.
		return file(ExcerptBase.getFormat(getFormat()) == ExcerptBase.PDF ? ExcerptBase.PDF_EXT : ExcerptBase.CSV_EXT);
	}

	private File file(String extension)
	{
		// The directory is the root dir followed directly by EXCERPT_DIR; no separator is added
		// between them.
		return new File(ExcerptBase.getRootDir() + ExcerptBase.EXCERPT_DIR, name + extension);
	}

	private void save() throws ExcerptCoreException
	{
		// Truncates and rewrites the file; Properties.store still writes a timestamp comment line
		// when no header is given.
		try (OutputStream out = new FileOutputStream(file(ExcerptBase.PROPS_EXT)))
		{
			props.store(out, null);
		}
		catch (IOException e)
		{
			throw new ExcerptCoreException(e);
		}
	}
}
