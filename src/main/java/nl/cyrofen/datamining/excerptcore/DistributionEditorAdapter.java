/*
 * Operations an editor uses on distribution tasks: list them, look one up by ID or title, create,
 * copy, delete and save tasks, and read the mail settings and the available users, reports, GemDbs
 * and formats. saveGlobal takes the mail settings and a collection of tasks in one call. Every
 * method declares EditorAdapterException, and the collections are untyped.
 */
package nl.cyrofen.datamining.excerptcore;

import java.util.Collection;

public interface DistributionEditorAdapter {
	public Collection getAllTasks() throws EditorAdapterException; 
	public DistributionTask getTaskById(int id) throws EditorAdapterException; 
	public DistributionTask getTaskByTitle(String title) throws EditorAdapterException; 
	public DistributionTask newTask() throws EditorAdapterException; 
	public DistributionTask copyTask(DistributionTask task) throws EditorAdapterException;
	public void deleteTask(DistributionTask task) throws EditorAdapterException;
	public void saveTask(DistributionTask task) throws EditorAdapterException;

	public EaMailSettings getEmailSettings() throws EditorAdapterException;
	public Collection getAvailableUsers() throws EditorAdapterException;
	public void saveGlobal(EaMailSettings settings, Collection tasksToSave) throws EditorAdapterException;
	public Collection getAvailableReports() throws EditorAdapterException;
	public Collection getAvailableGemDbs() throws EditorAdapterException;
	public Collection getAvailableFormats() throws EditorAdapterException;
	
}
