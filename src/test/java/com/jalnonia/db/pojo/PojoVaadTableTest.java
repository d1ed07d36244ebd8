/*
 * Drives AETableContainer over a PojoVaadTable subclass whose rows are plain Task objects in a
 * list, so the container reaches those objects only through the overridden hooks. SelectRows hands
 * over every task, and the tests expect the store filters and the parent value to narrow them
 * after that. InsertUpdateRow and DeleteRowById apply a commit to the list, and the vd methods map
 * field numbers 0, 1 and 2 to id, owner and what. fill resets the list before each test to three
 * tasks with ids 1 to 3 and owners 7, 8 and 7.
 */
package com.jalnonia.db.pojo;

import static org.junit.Assert.*;

import com.jalnonia.db.AEFilter;
import com.jalnonia.db.AERawItem;
import com.jalnonia.db.AESort;
import com.jalnonia.db.AETableContainer;
import com.jalnonia.db.AETransactionData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class PojoVaadTableTest {

	/** The caller's objects. */
	static class Task {
		/**
		 * stamp counts the writes to a task and serves as its time stamp.
		 */
		long id, owner, stamp;
		String what;

		Task(long id, long owner, String what) {
			this.id = id;
			this.owner = owner;
			this.what = what;
		}
	}

	/** The caller's engine over a plain list. */
	static class TaskTable extends PojoVaadTable {
		private static final long serialVersionUID = 1L;
		final List<Task> tasks = new ArrayList<Task>();
		/**
		 * The last id in use; it starts at 3 to match the tasks fill adds, so the first insert
		 * gets 4.
		 */
		long lastId = 3;

		@Override
		public List<Object> SelectRows(String tblname, String tblname_base, int limit, int offset, ArrayList<AEFilter> aeFilter,
			ArrayList<AESort> aeSort) {
			// Returns a copy of every task and ignores the limit, offset, filters and sorts.
			return new ArrayList<Object>(tasks);
		}

		@Override
		public void InsertUpdateRow(String tblname, String tblname_base, AERawItem item, AETransactionData dat, boolean finalCommit)
			throws Exception {
			// An item whose key is not in the list is new: it gets the next id, and setPrimaryKey
			// gives the item that key before its properties are copied onto the task.
			Task task = find(item.getIdKey());
			if (task == null) {
				task = new Task(++lastId, 0, null);
				tasks.add(task);
				item.setPrimaryKey(task.id);
			}
			item.copyPropertiesToEntity(task, this);
			// Each write bumps the stamp, and the item is committed with the new value.
			task.stamp++;
			item.commit(task.stamp);
		}

		@Override
		public void DeleteRowById(String tblname, String tblname_base, long keyId, AETransactionData transdata, boolean finalCommit) {
			// For an unknown id find returns null, and removing null from a list with no null
			// elements changes nothing.
			tasks.remove(find(keyId));
		}

		Task find(long id) {
			for (Task task : tasks)
				if (task.id == id)
					return task;
			return null;
		}

		@Override
		public Object vdGetFieldValue(Object entity, String fieldName, int fieldNo) {
			Task task = (Task) entity;
			// Field 0 gives id, field 1 gives owner, and any other number gives what.
			return fieldNo == 0 ? (Object) task.id : fieldNo == 1 ? (Object) task.owner : task.what;
		}

		@Override
		public void vdSetFieldValue(Object entity, String fieldName, int fieldNo, Object value) {
			Task task = (Task) entity;
			if (fieldNo == 1)
				task.owner = (Long) value;
			else
				task.what = (String) value;
		}

		@Override
		public Object vdGetTimeStamp(Object entity) {
			return ((Task) entity).stamp;
		}

		@Override
		public long vdGetPrimaryId(Object rowObject) {
			return ((Task) rowObject).id;
		}
	}

	private TaskTable engine;

	@Before
	public void fill() {
		engine = new TaskTable();
		engine.tasks.add(new Task(1, 7, "call"));
		engine.tasks.add(new Task(2, 8, "mail"));
		engine.tasks.add(new Task(3, 7, "read"));
	}

	AETableContainer tasks(String parentColumn) throws Exception {
		return new AETableContainer("Task", new String[] {"id", "owner", "what"}, new Object[] {0L, 0L, ""},
			new Class<?>[] {Long.class, Long.class, String.class}, true, "id", parentColumn, engine);
	}

	static String ids(AETableContainer table) {
		StringBuilder s = new StringBuilder();
		for (Object id : table.getItemIds())
			s.append(id).append(' ');
		return s.toString().trim();
	}

	@Test
	public void tableOverTheCallersObjects() throws Exception {
		AETableContainer table = tasks(null);
		// The container lists ids in the order SelectRows returned them.
		assertEquals("1 2 3", ids(table));
		table.getContainerProperty(2L, "what").setValue("post");
		table.addNewItem(new Object[] {null, 9L, "walk"});
		table.removeItem(1L);
		table.commit();
		// One edit, one insert given id 4 and one delete leave three tasks.
		assertEquals(3, engine.tasks.size());
		assertEquals("post", engine.find(2).what);
		assertEquals(9L, engine.find(4).owner);
		assertNull(engine.find(1));

		AETableContainer fresh = tasks(null);
		assertEquals("2 3 4", ids(fresh));
		assertEquals("walk", fresh.getContainerProperty(4L, "what").getValue());
	}

	@Test
	public void storeFiltersKeepTheRowsThatSatisfyThem() throws Exception {
		AETableContainer table = tasks(null);
		AEFilter.FilterOperator[] operators = AEFilter.FilterOperator.values();
		// Expected ids for each operator with id and 2 (IN uses 1 and 3), in the order
		// FilterOperator.values() returns them, so this array must follow that order.
		String[] kept = {"2", "3", "2 3", "1 3", "1", "1 2", "1 3"};
		for (int i = 0; i < operators.length; i++) {
			table.AppEngineClearAllFilters();
			table.AppEngineAddFilter("id", operators[i], operators[i] == AEFilter.FilterOperator.IN ? new Object[] {1L, 3L} : 2L);
			table.refreshGeneral();
			assertEquals(operators[i].toString(), kept[i], ids(table));
		}
		table.AppEngineClearAllFilters();
		table.AppEngineAddFilter("what", AEFilter.FilterOperator.EQUAL, "mail");
		table.refreshGeneral();
		assertEquals("2", ids(table));
	}

	@Test
	public void parentBoundTableShowsOneParentsRows() throws Exception {
		AETableContainer table = tasks("owner");
		// With no parent value set, every task is shown.
		assertEquals("1 2 3", ids(table));
		table.setTableParentNewValue(7L);
		assertEquals("1 3", ids(table));
		// The new task's owner is left null and is expected to take the parent value 7, as find(4)
		// confirms.
		table.addNewItem(new Object[] {null, null, "walk"});
		table.commit();
		assertEquals(7L, engine.find(4).owner);
		table.setTableParentNewValue(8L);
		assertEquals("2", ids(table));
	}
}
