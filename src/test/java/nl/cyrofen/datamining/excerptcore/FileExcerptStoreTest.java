/*
 * Checks ExcerptStore cleaning against files laid out under a temporary root: one PDF excerpt, its
 * properties, and an assignment of it to a user of task 7. A first clean keeps both excerpt files.
 * After an ini file sets the store size to 0, a second clean removes the excerpts and the
 * assignment entry. cleanAssignments then removes the directory of task 7, which the fresh
 * database does not contain.
 */
package nl.cyrofen.datamining.excerptcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileExcerptStoreTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	@Test
	public void cleaningDropsAssignmentsOfRemovedTasksAndKeepsStoreWithinItsSize() throws Exception
	{
		ExcerptCore core = TestDatabase.createCore("store");
		TestDatabase.connect(core, root.getRoot().getPath());
		write("excerpts/sales_r1_20261224060000.pdf", "%PDF-1.4");
		write("excerpts/sales_r1_20261224060000.props", "status=success\nformat=pdf\ngemdb=sales\nreport=r1\n");
		write("distribute/7/ann/sales_r1_20261224060000", "");
		ExcerptStore store = core.getExcerptStore();

		// While no ExcerptStore.ini exists, cleaning leaves both excerpt files in place.
		store.cleanStore();
		assertEquals(2, new File(root.getRoot(), "excerpts").list().length);
		write("ExcerptStore.ini", "[settings]\nstoresize = 0\n");
		store.cleanStore();
		assertEquals(0, new File(root.getRoot(), "excerpts").list().length);
		assertEquals(0, new File(root.getRoot(), "distribute/7/ann").list().length);

		store.cleanAssignments(core.getDistributionTaskStore()); // no task 7
		assertTrue(!new File(root.getRoot(), "distribute/7").exists());
	}

	/**
	 * Parent directories are made first, so any relative path under the root can be written.
	 */
	private void write(String name, String content) throws Exception
	{
		File file = new File(root.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
	}
}
