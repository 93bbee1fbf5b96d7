/*
 * Shared constants and static helpers for excerpts: status words and codes, schedule periods,
 * property keys, file extensions, format names and codes and store settings, plus conversions
 * between names and codes. Its only state is the static root directory, which setRootDir keeps
 * ending in a separator and getRootDir reads back.
 */
package nl.cyrofen.datamining.excerptcore;

import java.io.File;

public class ExcerptBase
{
	public static final String OK = "ok";
	public static final String IN_PROGRESS = "working";
	public static final String SUCCESS = "success";
	public static final String FAILED = "failed";	
	
	public static final int NEVER = 0;
	public static final int DAILY = 1;
	public static final int WEEKLY = 2;
	public static final int MONTHLY = 3;
	public static final int ANNUALY = 4;
	/**
	 * Numeric status codes that the two getStatus methods convert to and from the SUCCESS,
	 * IN_PROGRESS and FAILED words; OK has no numeric counterpart.
	 */
	public static final int ST_SUCCESS = 0;
	public static final int ST_IN_PROGRESS = 1;
	public static final int ST_FAILED = 2;
	
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	public static final String END_TIME = "endtime";
	public static final String FORMAT = "format";
	public static final String USERNAME = "username";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String EMPTY = "empty";
	public static final boolean DEFAULT_EMPTY = true;
	
	public static final String DB_LOAD_IN_PROGRESS = "Database loading in progress";
	public static final String DB_LOADED_SUCCESS = "Database was loaded successfully";
	public static final String DB_LOAD_FAILED = "Database load was failed";
	
	public static final String EXCERPT_GENERATION_IN_PROGRESS = "Excerpt generation in progress";
	public static final String EXCERPT_GENERATED_SUCCESSFULLY = "Excerpt was generated successfully";
	public static final String EXCERPT_GENERATION_FAILED = "Error occurs during excerpt generation";
	
	public static final String EXCERPT_DIR = "excerpts";
	public static final String DISTRIBUTE_DIR = "distribute";
	
	public static final String PROPS_EXT = ".props";
	public static final String PDF_EXT = ".pdf";
	public static final String CSV_EXT = ".csv";
	
	public static final int PDF = 0;
	public static final int CSV = 1;
	public static final String PDF_FORMAT = "pdf";
	public static final String CSV_FORMAT = "csv";
	
	public static final String LOADTIME_PATTERN = "yyyyMMddHHmmss";
	
	public static final String EXCERPT_STORE_INI = "ExcerptStore.ini";
	public static final String SECTION_SETTINGS = "settings";
	public static final String MAX_SIZE = "storesize";
	/**
	 * Counted in megabytes; 1024 Mb at BYTES_IN_MB bytes each is 1073741824 bytes.
	 */
	public static final long DEFAULT_MAX_SIZE = 1024; // 1024 Mb
	public static final int BYTES_IN_MB = 1048576; // 1024 * 1024
	
	/**
	 * Defaults to the current directory; because it is static, one value is shared by the whole
	 * JVM.
	 */
	private static String s_strPath = "." + File.separator;
	
	public static String getRootDir()
	{
		return s_strPath;
	}
	
	/**
	 * A null argument is ignored. Otherwise a separator is appended unless the path already ends
	 * in a slash or backslash, so "data" becomes "data" plus File.separator while "data/" is kept
	 * as it is.
	 */
	public static void setRootDir(String rootDir)
	{
		if (rootDir != null)
		{
			if (! (rootDir.endsWith("\\") || rootDir.endsWith("/")) )
				rootDir = rootDir + File.separator;
			
			s_strPath = rootDir;
		}
	}
	
	/**
	 * Maps 0 to "pdf" and 1 to "csv"; any other code, such as 5, yields the empty string.
	 */
	public static String getFormat(int formatCode)
	{
		String strFormat = "";
		switch (formatCode)
		{
		case PDF:
			strFormat = PDF_FORMAT;
			break;
		case CSV:
			strFormat = CSV_FORMAT;
			break;		
		}
		return strFormat;
	}
	
	/**
	 * Only an exact, case-sensitive "pdf" gives PDF; every other name, including "PDF" or "",
	 * gives CSV. formatName must not be null, since equals is called on it.
	 */
	public static int getFormat(String formatName)
	{
		int nFormat = CSV;
		if (formatName.equals(PDF_FORMAT))
			nFormat = PDF;
		
		return nFormat;
	}

	/**
	 * Matching ignores case, so "Success" gives ST_SUCCESS and "WORKING" gives ST_IN_PROGRESS;
	 * null, "failed" and any other text, OK's "ok" included, give ST_FAILED.
	 */
	public static int getStatus(String status) 
	{
		if (status != null)
		{
			if (status.compareToIgnoreCase(SUCCESS) == 0)
				return ST_SUCCESS;
			else if (status.compareToIgnoreCase(IN_PROGRESS) == 0)
				return ST_IN_PROGRESS;
		}
		return ST_FAILED;
	}
	
	/**
	 * Inverse of getStatus(String) for the three known codes; any other code, such as 7, falls
	 * through to "failed".
	 */
	public static String getStatus(int statusCode) 
	{
		String status;
		switch (statusCode) 
		{
		case ST_SUCCESS:
			status = ExcerptBase.SUCCESS;
			break;
		case ST_IN_PROGRESS:
			status = ExcerptBase.IN_PROGRESS;
			break;
		case ST_FAILED:
		default:
			status = ExcerptBase.FAILED;
			break;
		}
		return status;
	}
}
