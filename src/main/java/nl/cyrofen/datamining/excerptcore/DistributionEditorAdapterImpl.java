/*
 * DistributionEditorAdapter over an ExcerptCore: tasks go through its DistributionTaskStore, the
 * mail settings through its EmailSettings, and the available users, reports and GemDbs are those
 * of its stores that are not deleted. Every failure of the core reaches the caller as an
 * EditorAdapterException with that failure as its cause.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DistributionEditorAdapterImpl implements DistributionEditorAdapter
{
	private interface CoreCall
	{
		Object call() throws ExcerptCoreException;
	}

	private ExcerptCore core;

	public DistributionEditorAdapterImpl(ExcerptCore core)
	{
		this.core = core;
	}

	public Collection getAllTasks() throws EditorAdapterException
	{
		return (Collection) call(() -> core.getDistributionTaskStore().getAllTasks());
	}

	public DistributionTask getTaskById(int id) throws EditorAdapterException
	{
		return (DistributionTask) call(() -> core.getDistributionTaskStore().getTask(id));
	}

	public DistributionTask getTaskByTitle(String title) throws EditorAdapterException
	{
		return (DistributionTask) call(() -> core.getDistributionTaskStore().getTaskByTitle(title));
	}

	public DistributionTask newTask() throws EditorAdapterException
	{
		return (DistributionTask) call(() -> core.getDistributionTaskStore().createTask());
	}

	/**
	 * A new unsaved task with the task's excerpts, recipients, schedule, body, format and empty
	 * flag; the title is left for the editor to give.
	 */
	public DistributionTask copyTask(DistributionTask task) throws EditorAdapterException
	{
		DistributionTask copy = newTask();
		copy.setExcerpts(new ArrayList(task.getExcerpts()));
		copy.setRecipients(new ArrayList(task.getRecipients()));
		Schedule schedule = new ScheduleImpl();
		schedule.loadFromVector(task.getSchedule().toVector());
		copy.setSchedule(schedule);
		copy.setBody(task.getBody());
		copy.setFormat(task.getFormat());
		copy.setEmptyEnabled(task.isEmptyEnabled());
		return copy;
	}

	public void deleteTask(DistributionTask task) throws EditorAdapterException
	{
		call(() -> core.getDistributionTaskStore().removeTaskAndNotify(task));
	}

	/**
	 * Fails when updateTask reports an invalid schedule (-1); the task is then not saved.
	 */
	public void saveTask(DistributionTask task) throws EditorAdapterException
	{
		if (((Integer) call(() -> core.getDistributionTaskStore().updateTask(task))).intValue() == -1)
			throw new EditorAdapterException("The schedule of task " + task.getTitle() + " is not valid");
	}

	public EaMailSettings getEmailSettings() throws EditorAdapterException
	{
		EmailSettings settings = core.getEmailSettings();
		return (EaMailSettings) call(() -> new EaMailSettingsImpl(settings.getEmailSettings(),
				settings.getNotifyToAddress()));
	}

	public void saveGlobal(EaMailSettings settings, Collection tasksToSave) throws EditorAdapterException
	{
		call(() -> {
			core.getEmailSettings().setEmailSettings(settings.getHostSettings());
			core.getEmailSettings().setNotifyToAddress(settings.getNotificationAddress());
			return null;
		});
		for (Iterator it = tasksToSave.iterator(); it.hasNext();)
			saveTask((DistributionTask) it.next());
	}

	public Collection getAvailableUsers() throws EditorAdapterException
	{
		return available(() -> core.getUserStore().getAllUsers());
	}

	public Collection getAvailableReports() throws EditorAdapterException
	{
		return available(() -> core.getReportStore().getAllReports());
	}

	public Collection getAvailableGemDbs() throws EditorAdapterException
	{
		return available(() -> core.getGemDbStore().getAllGemDbs());
	}

	/**
	 * PDF only when the core can send PDF excerpts, and CSV.
	 */
	public Collection getAvailableFormats()
	{
		Collection formats = new ArrayList();
		if (core.isPdfAvailable())
			formats.add(ExcerptBase.PDF_FORMAT);
		formats.add(ExcerptBase.CSV_FORMAT);
		return formats;
	}

	/**
	 * The objects of the collection the store gives that are not deleted.
	 */
	private static Collection available(CoreCall all) throws EditorAdapterException
	{
		Collection available = new ArrayList();
		for (Iterator it = ((Collection) call(all)).iterator(); it.hasNext();)
		{
			CachedObject object = (CachedObject) it.next();
			if (!object.isDeleted())
				available.add(object);
		}
		return available;
	}

	private static Object call(CoreCall call) throws EditorAdapterException
	{
		try
		{
			return call.call();
		}
		catch (ExcerptCoreException | RuntimeException e)
		{
			throw new EditorAdapterException(e);
		}
	}
}
