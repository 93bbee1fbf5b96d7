/*
 * ExcerptStore over files under the excerpt root (ExcerptBase.getRootDir):
 *   excerpts/<name>.pdf or .csv, excerpts/<name>.props   an excerpt (see FileExcerpt)
 *   distribute/<task ID>/<user name>/<name>             an empty file: the excerpt waits to be
 *                                                      mailed to that recipient of that task
 *   ExcerptStore.ini                                   [settings] storesize=<megabytes>
 */
package nl.cyrofen.datamining.excerptcore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;

public class FileExcerptStore implements ExcerptStore
{
	private static final Category log = Category.getInstance(FileExcerptStore.class.getName());

	private ExcerptCore core;

	public FileExcerptStore(ExcerptCore core)
	{
		this.core = core;
	}

	/**
	 * The recipient's pending excerpts of the task, in name order.
	 */
	public Collection getExcerpts(DistributionTask task, User user) throws ExcerptCoreException
	{
		Collection excerpts = new ArrayList();
		for (File assignment : list(assignmentDir(task, user)))
			excerpts.add(new FileExcerpt(assignment.getName(), core));
		return excerpts;
	}

	public void removeAssignment(Excerpt excerpt, DistributionTask task, User user)
	{
		new File(assignmentDir(task, user), ((FileExcerpt) excerpt).getName()).delete();
	}

	/**
	 * Drops the assignments of every task the task store no longer holds.
	 */
	public void cleanAssignments(DistributionTaskStore taskStore) throws ExcerptCoreException
	{
		for (File taskDir : list(dir(ExcerptBase.DISTRIBUTE_DIR)))
			if (taskStore.getTask(Integer.parseInt(taskDir.getName())) == null)
				delete(taskDir);
	}

	/**
	 * Deletes the excerpts no assignment refers to; while the store is still larger than its
	 * storesize, the oldest excerpts go too, with their assignments.
	 */
	public void cleanStore() throws ExcerptCoreException
	{
		Map<String, List<File>> assignments = new HashMap<>();
		for (File taskDir : list(dir(ExcerptBase.DISTRIBUTE_DIR)))
			for (File userDir : list(taskDir))
				for (File assignment : list(userDir))
					assignments.computeIfAbsent(assignment.getName(), name -> new ArrayList<>()).add(assignment);
		File[] files = list(dir(ExcerptBase.EXCERPT_DIR));
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		long size = 0;
		for (File file : files)
			size += file.length();
		long maxSize = maxSize() * ExcerptBase.BYTES_IN_MB;
		for (File file : files)
		{
			String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
			if (assignments.containsKey(name) && size <= maxSize)
				continue;
			if (assignments.containsKey(name))
			{
				log.warn("Excerpt store is larger than " + maxSize + " bytes, removing excerpt " + name);
				for (File assignment : assignments.remove(name))
					assignment.delete();
			}
			size -= file.length();
			if (!file.delete())
				throw new ExcerptCoreException("Cannot delete " + file);
		}
	}

	/**
	 * storesize of ExcerptStore.ini's settings section, in megabytes.
	 */
	private long maxSize() throws ExcerptCoreException
	{
		File ini = new File(ExcerptBase.getRootDir(), ExcerptBase.EXCERPT_STORE_INI);
		if (!ini.exists())
			return ExcerptBase.DEFAULT_MAX_SIZE;
		try
		{
			String section = "";
			for (String line : Files.readAllLines(ini.toPath()))
			{
				line = line.trim();
				if (line.startsWith("["))
					section = line;
				else if (section.equals("[" + ExcerptBase.SECTION_SETTINGS + "]") && line.indexOf('=') > 0
						&& line.substring(0, line.indexOf('=')).trim().equals(ExcerptBase.MAX_SIZE))
					return Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
			}
		}
		catch (IOException | NumberFormatException e)
		{
			throw new ExcerptCoreException(e);
		}
		return ExcerptBase.DEFAULT_MAX_SIZE;
	}

	private static File dir(String name)
	{
		return new File(ExcerptBase.getRootDir() + name);
	}

	private static File assignmentDir(DistributionTask task, User user)
	{
		return new File(dir(ExcerptBase.DISTRIBUTE_DIR), task.getId() + File.separator + user.getName());
	}

	/**
	 * The files of a directory in name order; none when it does not exist.
	 */
	private static File[] list(File dir)
	{
		File[] files = dir.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static void delete(File file)
	{
		for (File child : list(file))
			delete(child);
		file.delete();
	}
}
