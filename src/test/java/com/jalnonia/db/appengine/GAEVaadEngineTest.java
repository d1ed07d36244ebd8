/*
 * Exercises AETableContainer over GAEVaadEngine against an in-memory local datastore. Rows are
 * added, committed, reloaded through a fresh container, edited, removed and rolled back, and store
 * filters, sorts and a parent column narrow what is loaded. The helper is set up before each test
 * and torn down after it, so every test starts with an empty store, ids begin again at 1, and no
 * test sees another's rows. column flattens one property into strings for comparison, and tasks
 * builds a parent-bound table.
 */
package com.jalnonia.db.appengine;

import static org.junit.Assert.*;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.jalnonia.db.AEFilter;
import com.jalnonia.db.AESort;
import com.jalnonia.db.AETableContainer;
import com.jalnonia.db.AETableDefinition;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GAEVaadEngineTest {
	/**
	 * Configured with only a local datastore service; it must be set up before any container is
	 * built in a test.
	 */
	private final LocalServiceTestHelper helper = new LocalServiceTestHelper(new LocalDatastoreServiceTestConfig());

	@Before
	public void setUp() {
		helper.setUp();
	}

	@After
	public void tearDown() {
		helper.tearDown();
	}

	/**
	 * Reads one column in the order getItemIds returns and turns each value into its string form,
	 * so the list compares against a toString literal; a null value becomes "null".
	 */
	static List<String> column(AETableContainer table, String column) {
		List<String> values = new ArrayList<String>();
		for (Object id : table.getItemIds())
			values.add(String.valueOf(table.getContainerProperty(id, column).getValue()));
		return values;
	}

	/**
	 * Builds a three-column Task table keyed by id; parentColumn is handed to the container as its
	 * parent column, "owner" in the last test.
	 */
	static AETableContainer tasks(String parentColumn) throws Exception {
		return new AETableContainer("Task", new String[] {"id", "owner", "what"}, new Object[] {0L, 0L, ""},
			new Class<?>[] {Long.class, Long.class, String.class}, true, "id", parentColumn, new GAEVaadEngine());
	}

	@Test
	public void tableIsStoredReloadedEditedAndRolledBack() throws Exception {
		// The two new rows take ids 1 and 2 in the order they are added, and the reload below
		// looks them up by those ids.
		AETableContainer table = PeopleExample.people();
		Object ann = table.addItem();
		table.getContainerProperty(ann, "name").setValue("Ann");
		table.getContainerProperty(ann, "age").setValue(31);
		table.addNewItem(new Object[] {null, "Bob", 25});
		table.commit();
		assertTrue(table.isCommitted());

		// A new container loads what the commit stored, not what the first container holds.
		AETableContainer fresh = PeopleExample.people();
		assertEquals(2, fresh.size());
		assertEquals("Ann", fresh.getContainerProperty(1L, "name").getValue());
		assertEquals(31, fresh.getContainerProperty(1L, "age").getValue());
		assertEquals("Bob", fresh.getContainerProperty(2L, "name").getValue());

		fresh.getContainerProperty(1L, "age").setValue(32);
		fresh.removeItem(2L);
		fresh.commit();
		AETableContainer third = PeopleExample.people();
		assertEquals(1, third.size());
		assertEquals(32, third.getContainerProperty(1L, "age").getValue());

		// The edit and the added row are not committed; the added row gets id 3, the next after
		// the two already used.
		third.getContainerProperty(1L, "age").setValue(50);
		Object added = third.addItem();
		assertEquals(3L, added);
		// Rollback drops the uncommitted edit and the added row, leaving the committed state.
		third.rollback();
		assertEquals(1, third.size());
		assertEquals(32, third.getContainerProperty(1L, "age").getValue());
		// A pending removal is undone by rollback in the same way.
		third.removeItem(1L);
		third.rollback();
		assertEquals(32, third.getContainerProperty(1L, "age").getValue());
	}

	@Test
	public void tableDefinitionGivesTheContainer() throws Exception {
		GAEVaadEngine engine = new GAEVaadEngine() {
			{
				// The defaults are given in other types than their columns ("0" for a Long, 7 for
				// a String, "3" for an Integer); the asserts below expect a new row to hold them
				// converted to the column type.
				tableInfo = new AETableDefinition("Note", new String[] {"id", "text", "rank"}, new Object[] {"0", 7, "3"},
					new Class<?>[] {Long.class, String.class, Integer.class}, "id", null);
			}
		};
		AETableContainer notes = engine.getContainer();
		Object id = notes.addItem();
		assertEquals("7", notes.getContainerProperty(id, "text").getValue());
		assertEquals(3, notes.getContainerProperty(id, "rank").getValue());
		notes.commit();
		// A second getContainer call loads from the store and so sees the committed row.
		assertEquals(1, engine.getContainer().size());
	}

	@Test
	public void loadedWholeNumbersTakeTheColumnType() throws Exception {
		AETableContainer table = PeopleExample.people();
		table.addNewItem(new Object[] {null, "Ann", 31});
		table.commit();
		// Each row is committed through its own container, so this one holds one row loaded from
		// the store and one added in memory; the ascending age sort expects both ages to compare
		// as the same type.
		AETableContainer second = PeopleExample.people();
		second.addNewItem(new Object[] {null, "Bob", 25});
		second.commit();
		second.sort(new Object[] {"age"}, new boolean[] {true});
		assertEquals("[Bob, Ann]", column(second, "name").toString());
	}

	@Test
	public void storeFilterAndSortChangeWhatIsLoaded() throws Exception {
		AETableContainer table = PeopleExample.people();
		table.addNewItem(new Object[] {null, "Ann", 31});
		table.addNewItem(new Object[] {null, "Bob", 25});
		table.addNewItem(new Object[] {null, "Cid", 40});
		table.commit();
		AETableContainer view = PeopleExample.people();
		view.AppEngineAddFilter("age", AEFilter.FilterOperator.GREATER_THAN, 30);
		view.AppEngineAddSort("age", AESort.SortDirection.DESCENDING);
		// The store filter and sort take effect only when refreshGeneral reloads: age above 30,
		// highest first.
		view.refreshGeneral();
		assertEquals("[Cid, Ann]", column(view, "name").toString());
		view.AppEngineClearAllFilters();
		// After the filters are cleared, refresh reloads all three rows, and the order shows the
		// descending sort still applies.
		view.refresh();
		assertEquals("[Cid, Ann, Bob]", column(view, "name").toString());
	}

	@Test
	public void parentBoundTablesAndTheGeneralView() throws Exception {
		AETableContainer table = tasks("owner");
		// With a parent column but no parent value, the container is in its general view and
		// refuses new rows.
		try {
			table.addItem();
			fail("a row was added in the general parent view");
		} catch (UnsupportedOperationException e) {
			assertEquals("Column parent must be set before", e.getMessage());
		}
		table.setTableParentNewValue(7L);
		// The alias is the table name with the parent value appended.
		assertEquals("Task_7", table.tableName_Alias);
		// The owner column is left null; the "[8]" assert below expects it filled from the parent
		// value.
		table.addNewItem(new Object[] {null, null, "call"});
		table.addNewItem(new Object[] {null, null, "read"});
		table.commit();
		table.setTableParentNewValue(8L);
		table.addNewItem(new Object[] {null, null, "mail"});
		table.commit();
		// Switching the parent reloads, so only the rows of parent 8 are shown.
		assertEquals("[mail]", column(table, "what").toString());
		assertEquals("[8]", column(table, "owner").toString());
		table.setTableParentNewValue(7L);
		assertEquals("[call, read]", column(table, "what").toString());
		// A null parent returns to the general view, which after refresh lists the rows of every
		// parent in insertion order.
		table.setTableParentNewValue(null);
		table.refresh();
		assertEquals("[call, read, mail]", column(table, "what").toString());
	}
}
