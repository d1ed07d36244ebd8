/*
 * Runs as a stand-alone program over a local datastore that lives only between setUp and tearDown.
 * Each argument of the form name:age becomes a new row, all rows are committed together, and a
 * second container loads them back and prints id, name and age ordered by age.
 */
package com.jalnonia.db.appengine;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.jalnonia.db.AETableContainer;
import com.jalnonia.db.AEUniqueIndexViolationException;

/**
 * The README's example: stores name:age pairs in the local datastore, reloads and prints them
 * sorted by age. A repeated name is refused by the table's unique index.
 */
public class PeopleExample {

	/**
	 * Each call builds a new container over the same People kind; GAEVaadEngineTest uses it too.
	 */
	static AETableContainer people() throws Exception {
		return new AETableContainer("People", new String[] {"id", "name", "age"}, new Object[] {0L, "", 0},
			new Class<?>[] {Long.class, String.class, Integer.class}, true, "id", new GAEVaadEngine());
	}

	public static void main(String[] args) throws Exception {
		LocalServiceTestHelper helper = new LocalServiceTestHelper(new LocalDatastoreServiceTestConfig());
		helper.setUp();
		try {
			AETableContainer table = people();
			table.addUniqueIndex(new String[] {"name"});
			for (String pair : args) {
				// An argument with no colon gives -1, so substring throws; the part after the
				// first colon must parse as an int or valueOf throws NumberFormatException.
				int colon = pair.indexOf(':');
				table.addNewItem(new String[] {"name", "age"},
					new Object[] {pair.substring(0, colon), Integer.valueOf(pair.substring(colon + 1))});
			}
			try {
				// The unique index is checked at commit, after every row is queued, so a duplicate
				// name prints its message and nothing is listed.
				table.commit();
			} catch (AEUniqueIndexViolationException e) {
				System.out.println(e.getMessage());
				return;
			}
			AETableContainer reloaded = people();
			reloaded.sort(new Object[] {"age"}, new boolean[] {true});
			for (Object id : reloaded.getItemIds())
				System.out.println(id + " " + reloaded.getContainerProperty(id, "name") + " " + reloaded.getContainerProperty(id, "age"));
		} finally {
			// Runs on the early return as well, so the local services are released in every case.
			helper.tearDown();
		}
	}
}
